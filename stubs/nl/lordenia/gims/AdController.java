/*
 * Stand-in for the ad SDK's interstitial controller. No ad service is reached: show() has no ad
 * to show, so the request finishes at once.
 */
package nl.lordenia.gims;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdController
{
    private AdController() {
    }

    static void prepare() {
    }

    static void show(final Activity activity, final AdRequest adRequest) {
        adRequest.onAdFinished();
    }

    /** A banner would go into the screen's content layout; no network has one to place. */
    static void setupBanner(final Activity activity, final LinearLayout contentLayout) {
    }

    /** An exit interstitial would show here; there is none. */
    static void onBackPressed(final Activity activity) {
    }
}
