package nl.lordenia.gims;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Passes a screen's lifecycle to the ad hooks: AdFallbackManager's network slots and
 * AdController's banner and exit interstitial.
 */
final class ActivityHelper
{
	private ActivityHelper()
	{
	}

	static void setupContentLayout(Activity activity, LinearLayout contentLayout)
	{
		if (contentLayout != null) {
			AdController.setupBanner(activity, contentLayout);
		}
	}

	static void onCreate(Activity activity)
	{
		AdFallbackManager.onCreate(activity);
	}

	static void onStart(Activity activity)
	{
		AdFallbackManager.onStart();
	}

	/**
	 * A screen that comes back starts the fallback walk from the first network again.
	 */
	static void onRestart()
	{
		AdFallbackCallback fallback = new AdFallbackManager();
		fallback.resetFallbackIndex();
	}

	static void onResume(Activity activity)
	{
		AdFallbackManager.onResume(activity);
	}

	static void onPause(Activity activity)
	{
		AdFallbackManager.onPause(activity);
	}

	static void onStop(Activity activity)
	{
		AdFallbackManager.onStop();
	}

	static void onDestroy(Activity activity)
	{
		AdFallbackManager.onDestroy();
	}

	static void onBackPressed(Activity activity)
	{
		AdController.onBackPressed(activity);
	}
}
