/*
 * Ad network stub that always refuses: isAdEnabled, isViewReady and showAd all return false, and
 * getPriority returns 0.
 */
package nl.lordenia.gims;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdNetworkThree extends AdNetwork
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
