package nl.lordenia.gims;

import android.view.View;

final class BlinkRunnable implements Runnable
{
    final Audio114192 activity;
    
    BlinkRunnable(final Audio114192 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        // Each run toggles the label between visible and invisible; invisible keeps its layout
        // space. timeHidden records whether the last run hid it.
        if (this.activity.timeCurrentView != null) {
            if (this.activity.timeHidden) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.activity.timeHidden = !this.activity.timeHidden;
        }
    }
}
