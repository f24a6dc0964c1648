/*
 * Prepares AdController, then shows it an IntentAdRequest wrapping the activity and intent, in
 * that order.
 */
package nl.lordenia.gims;

import android.app.Activity;
import android.content.Intent;

public final class AdLauncher
{
    public static void launch(final Activity activity, final Intent intent) {
        AdController.prepare();
        AdController.show(activity, new IntentAdRequest(activity, intent));
    }
}
