/*
 * Stand-in for the ad SDK's interstitial request: its intent is started once the ad is over, or
 * at once when there is none.
 */
package nl.lordenia.gims;

import android.app.Activity;
import android.content.Intent;

public final class IntentAdRequest extends AdRequest
{
    private final Activity activity;
    private final Intent intent;

    public IntentAdRequest(final Activity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    void onAdFinished() {
        activity.startActivity(intent);
    }
}
