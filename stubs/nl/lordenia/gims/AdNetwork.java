/*
 * Stand-in for an ad network SDK's adapter base, which is not part of this app. Every network
 * built on it shows no ads; the lifecycle hooks do nothing.
 */
package nl.lordenia.gims;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public abstract class AdNetwork
{
    AdFallbackCallback fallbackCallback;
    boolean isFallback;

    protected abstract boolean isAdEnabled();

    protected abstract boolean isViewReady(Activity activity, View view);

    public abstract boolean showAd(Activity activity, ViewGroup viewGroup, AdRequest adRequest);

    protected abstract int getPriority();

    void onCreate(final Activity activity) {
    }

    void onResume(final Activity activity) {
    }

    void onPause(final Activity activity) {
    }
}
