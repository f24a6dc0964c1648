/*
 * Scrolls the given ScrollView vertically to the activity's trackInfoScrollY, reading the value
 * when it runs rather than when it was created.
 */
package nl.lordenia.gims;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable
{
    final ScrollView scrollView;
    final Audio114192 activity;
    
    ScrollToPositionRunnable(final Audio114192 activity, final ScrollView scrollView) {
        super();
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
