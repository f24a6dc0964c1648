/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, so
 * cancelling counts as closing it.
 */
package nl.lordenia.gims;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    final Audio114192 activity;
    
    DialogCancelListener(final Audio114192 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
