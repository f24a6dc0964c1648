/*
 * Stand-in for the ad SDK's lookup of a network's ad view in a screen. No network places an ad
 * view, so there is none to find.
 */
package nl.lordenia.gims;

import android.view.View;

public final class AdViewFinder
{
    private AdViewFinder() {
    }

    static View findAdView(final View container, final int priority) {
        return null;
    }
}
