/*
 * Gets the application from ActivityThread rather than from a Context the caller passes in. It
 * returns false when the application, the connectivity service or the active network is missing.
 */
package nl.lordenia.gims;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks Android's connectivity service whether a network is connected.
 */
final class NetworkUtil
{
	private NetworkUtil()
	{
	}

	static boolean isNetworkAvailable()
	{
		Context context = ActivityThread.currentApplication();
		ConnectivityManager manager = context != null
			? (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}
}
