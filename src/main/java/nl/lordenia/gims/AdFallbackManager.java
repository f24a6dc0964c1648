/*
 * Keeps a process-wide set of optional ad network objects and a shared fallback position. It
 * forwards activity lifecycle events to whichever networks exist and picks a next network when an
 * ad view needs a fallback. All state is static, so every instance used as the AdFallbackCallback
 * shares one currentFallbackIndex. resetFallbackIndex rewinds that position, and showNextFallback
 * advances it by one before scanning up to maxFallbackIndex. A chosen network gets this manager as
 * its callback, is marked as a fallback, and is asked to check a view found under the given view.
 */
package nl.lordenia.gims;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements AdFallbackCallback
{
    private static final boolean debugMode = false;
    private static final boolean testMode = false;
    private static int networkIndex1 = -1;
    private static int networkIndex2 = -1;
    private static int networkIndex3 = -1;
    private static int networkIndex4 = -1;
    private static int networkIndex5 = -1;
    private static int networkIndex6 = -1;
    private static int networkIndex7 = 0;
    private static int networkIndex8 = -1;
    private static int networkIndex9 = -1;
    private static int networkIndex10 = -1;
    private static int networkIndex11 = -1;
    private static int networkIndex12 = -1;
    private static int networkIndex13 = -1;
    private static int networkIndex14 = -1;
    private static int networkIndex15 = -1;
    private static int networkIndex16 = -1;
    private static int networkIndex17 = -1;
    private static int networkIndex18 = -1;
    private static int networkIndex19 = -1;
    private static int networkIndex20 = -1;
    private static int networkIndex21 = -1;
    private static int networkIndex22 = -1;
    private static int networkIndex23 = -1;
    private static int networkIndex24 = -1;
    private static int networkIndex25 = -1;
    private static int networkIndex26 = -1;
    private static int networkIndex27 = -1;
    private static int networkIndex28 = -1;
    private static int networkIndex29 = -1;
    private static int networkIndex30 = -1;
    /**
     * The network fields start as null, and the forwarders in onCreate, onResume and onPause skip
     * any that are still null, so a network that was never created gets no lifecycle calls.
     */
    private static AdNetworkAlpha alphaNetwork;
    private static AdNetworkBravo bravoNetwork;
    private static AdNetworkCharlie charlieNetwork;
    private static AdNetworkDelta deltaNetwork;
    private static NoOpAdNetworkOne noOpNetworkOne;
    private static AdNetworkEcho echoNetwork;
    private static LeadBoltNetwork leadBoltNetwork;
    private static AdNetworkFoxtrot foxtrotNetwork;
    private static NoOpAdNetworkFour noOpNetworkFour;
    private static AdNetworkGolf golfNetwork;
    private static NoOpAdNetworkFive noOpNetworkFive;
    private static AdNetworkHotel hotelNetwork;
    private static NoOpAdNetworkThree noOpNetworkThree;
    private static NoOpAdNetworkTwo noOpNetworkTwo;
    private static AdNetworkIndia indiaNetwork;
    /**
     * Position in the fallback order, shared by all instances; resetFallbackIndex sets it to 0 and
     * showNextFallback increments it before each scan.
     */
    private static int currentFallbackIndex;
    /**
     * Last index the fallback scan visits, inclusive; it is set once, by the static initializer.
     */
    private static final int maxFallbackIndex;
    private static boolean loadingFlag = false;
    
    static {
        // Math.max yields 9 whether debugMode is false, max(0, 9), or true, max(1, 9), so the scan
        // bound is 9 either way.
        maxFallbackIndex = Math.max(debugMode ? 1 : 0, 9);
    }
    
    /**
     * Passes the activity to onCreate of every network that exists, in the same fixed order that
     * onResume and onPause use; a network created after this call never receives it.
     */
    static void onCreate(final Activity activity) {
        if (alphaNetwork != null) {
            alphaNetwork.onCreate(activity);
        }
        if (bravoNetwork != null) {
            bravoNetwork.onCreate(activity);
        }
        if (charlieNetwork != null) {
            charlieNetwork.onCreate(activity);
        }
        if (deltaNetwork != null) {
            deltaNetwork.onCreate(activity);
        }
        if (noOpNetworkOne != null) {
            noOpNetworkOne.onCreate(activity);
        }
        if (echoNetwork != null) {
            echoNetwork.onCreate(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onCreate(activity);
        }
        if (foxtrotNetwork != null) {
            foxtrotNetwork.onCreate(activity);
        }
        if (noOpNetworkFour != null) {
            noOpNetworkFour.onCreate(activity);
        }
        if (golfNetwork != null) {
            golfNetwork.onCreate(activity);
        }
        if (noOpNetworkFive != null) {
            noOpNetworkFive.onCreate(activity);
        }
        if (hotelNetwork != null) {
            hotelNetwork.onCreate(activity);
        }
        if (noOpNetworkThree != null) {
            noOpNetworkThree.onCreate(activity);
        }
        if (noOpNetworkTwo != null) {
            noOpNetworkTwo.onCreate(activity);
        }
        if (indiaNetwork != null) {
            indiaNetwork.onCreate(activity);
        }
    }
    
    /**
     * Unlike create, resume and pause, the start, stop and destroy events are not passed on to any
     * network.
     */
    static void onStart() {
    }
    
    /**
     * Forwards resume, with the activity, to each existing network in declaration order.
     */
    static void onResume(final Activity activity) {
        if (alphaNetwork != null) {
            alphaNetwork.onResume(activity);
        }
        if (bravoNetwork != null) {
            bravoNetwork.onResume(activity);
        }
        if (charlieNetwork != null) {
            charlieNetwork.onResume(activity);
        }
        if (deltaNetwork != null) {
            deltaNetwork.onResume(activity);
        }
        if (noOpNetworkOne != null) {
            noOpNetworkOne.onResume(activity);
        }
        if (echoNetwork != null) {
            echoNetwork.onResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onResume(activity);
        }
        if (foxtrotNetwork != null) {
            foxtrotNetwork.onResume(activity);
        }
        if (noOpNetworkFour != null) {
            noOpNetworkFour.onResume(activity);
        }
        if (golfNetwork != null) {
            golfNetwork.onResume(activity);
        }
        if (noOpNetworkFive != null) {
            noOpNetworkFive.onResume(activity);
        }
        if (hotelNetwork != null) {
            hotelNetwork.onResume(activity);
        }
        if (noOpNetworkThree != null) {
            noOpNetworkThree.onResume(activity);
        }
        if (noOpNetworkTwo != null) {
            noOpNetworkTwo.onResume(activity);
        }
        if (indiaNetwork != null) {
            indiaNetwork.onResume(activity);
        }
    }
    
    static void onStop() {
    }
    
    /**
     * Forwards pause to each existing network, in the same order as onResume.
     */
    static void onPause(final Activity activity) {
        if (alphaNetwork != null) {
            alphaNetwork.onPause(activity);
        }
        if (bravoNetwork != null) {
            bravoNetwork.onPause(activity);
        }
        if (charlieNetwork != null) {
            charlieNetwork.onPause(activity);
        }
        if (deltaNetwork != null) {
            deltaNetwork.onPause(activity);
        }
        if (noOpNetworkOne != null) {
            noOpNetworkOne.onPause(activity);
        }
        if (echoNetwork != null) {
            echoNetwork.onPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onPause(activity);
        }
        if (foxtrotNetwork != null) {
            foxtrotNetwork.onPause(activity);
        }
        if (noOpNetworkFour != null) {
            noOpNetworkFour.onPause(activity);
        }
        if (golfNetwork != null) {
            golfNetwork.onPause(activity);
        }
        if (noOpNetworkFive != null) {
            noOpNetworkFive.onPause(activity);
        }
        if (hotelNetwork != null) {
            hotelNetwork.onPause(activity);
        }
        if (noOpNetworkThree != null) {
            noOpNetworkThree.onPause(activity);
        }
        if (noOpNetworkTwo != null) {
            noOpNetworkTwo.onPause(activity);
        }
        if (indiaNetwork != null) {
            indiaNetwork.onPause(activity);
        }
    }
    
    static void onDestroy() {
    }
    
    /**
     * Rewinds the shared position, so the next showNextFallback call starts its scan at index 1.
     */
    @Override
    public final void resetFallbackIndex() {
        currentFallbackIndex = 0;
    }
    
    /**
     * A null view does nothing and leaves the index unchanged. Otherwise the index advances by one
     * and the loop scans from it through maxFallbackIndex. For example, right after a reset the
     * index becomes 1 and i runs from 1 to 9; once the index is past 9 the loop body never runs.
     */
    @Override
    public final void showNextFallback(final Activity activity, final View view) {
        if (view != null) {
            AdNetwork adNetwork = null;
            // The index is incremented before the loop, so each call moves the shared position
            // forward even when no network is chosen.
            currentFallbackIndex++;
            // Walk the fallback order from the index after the current one.
            for (int i = currentFallbackIndex; i <= maxFallbackIndex; ++i) {
                // A network is taken only when debugMode is set and i equals -1; the shared index
                // then jumps to i and the scan stops at that first match.
                if (debugMode && i == -1) {
                    currentFallbackIndex = i;
                    // Created lazily and kept in the static field, so later fallbacks reuse the
                    // same object.
                    if (leadBoltNetwork == null) {
                        leadBoltNetwork = new LeadBoltNetwork();
                    }
                    adNetwork = leadBoltNetwork;
                    break;
                }
            }
            if (adNetwork != null) {
                // The network will report back through this manager and is flagged as running as a
                // fallback before it is given a view.
                adNetwork.fallbackCallback = this;
                adNetwork.isFallback = true;
            }
            if (adNetwork != null) {
                // Looks for a view under the given view using the network's priority; if none
                // comes back, the network is not asked whether the view is ready.
                final View adView = AdViewFinder.findAdView(view, adNetwork.getPriority());
                if (adView != null) {
                    adNetwork.isViewReady(activity, adView);
                }
            }
        }
    }
}
