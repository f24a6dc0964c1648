package nl.lordenia.gims;

final class BlinkRunnable implements Runnable
{
    final Audio114192 activity;
    
    BlinkRunnable(final Audio114192 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        // Each run toggles the label between visible (0) and invisible (4); invisible keeps its
        // layout space. timeHidden records whether the last run hid it.
        if (this.activity.timeCurrentView != null) {
            if (this.activity.timeHidden) {
                this.activity.timeCurrentView.setVisibility(0);
            }
            else {
                this.activity.timeCurrentView.setVisibility(4);
            }
            this.activity.timeHidden = !this.activity.timeHidden;
        }
    }
}
