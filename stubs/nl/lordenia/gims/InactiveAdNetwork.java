/*
 * Stand-in base of the ad network adapters whose SDKs are not part of this app: it is never
 * enabled and shows no ads.
 */
package nl.lordenia.gims;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class InactiveAdNetwork extends AdNetwork
{
    @Override
    protected final boolean isAdEnabled() {
        return false;
    }

    @Override
    protected final boolean isViewReady(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean showAd(Activity activity, ViewGroup viewGroup, AdRequest adRequest) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}
