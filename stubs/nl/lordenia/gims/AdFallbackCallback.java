/*
 * Stand-in for the ad SDK's fallback callback: what a network calls when it has no ad, so that
 * the next network can try. AdFallbackManager implements it.
 */
package nl.lordenia.gims;

import android.app.Activity;
import android.view.View;

public interface AdFallbackCallback
{
    void resetFallbackIndex();

    void showNextFallback(Activity activity, View view);
}
