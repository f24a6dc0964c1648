/*
 * Ad network that never serves anything: ads are reported disabled, no view is ever ready, showAd
 * always returns false and its priority is 0.
 */
package nl.lordenia.gims;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdNetworkOne extends AdNetwork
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
