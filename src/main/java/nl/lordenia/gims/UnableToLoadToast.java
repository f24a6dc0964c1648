/*
 * Ends a failed track info load by removing dialog 3 and showing a long toast with the
 * unable_to_get_track_info message.
 */
package nl.lordenia.gims;

import android.widget.Toast;

final class UnableToLoadToast implements Runnable
{
    final Audio114192 activity;
    
    UnableToLoadToast(final Audio114192 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
