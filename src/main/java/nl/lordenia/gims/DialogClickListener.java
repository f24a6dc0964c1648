/*
 * Clears the activity's showingTrackInfo flag on any click in the dialog; the which argument is
 * ignored, so every button behaves the same.
 */
package nl.lordenia.gims;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
    final Audio114192 activity;
    
    DialogClickListener(final Audio114192 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.showingTrackInfo = false;
    }
}
