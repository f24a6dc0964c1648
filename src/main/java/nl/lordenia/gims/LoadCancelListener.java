/*
 * When its dialog is cancelled while a metadata task exists, it cancels that task with
 * interruption, releases the track descriptor, clears the task and removes dialog 3. With no task,
 * nothing happens.
 */
package nl.lordenia.gims;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener
{
    final Audio114192 activity;
    
    LoadCancelListener(final Audio114192 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.metadataTask != null) {
            this.activity.metadataTask.cancel(true);
            this.activity.releaseTrackDescriptor();
            this.activity.clearMetadataTask();
            this.activity.removeDialog(3);
        }
    }
}
