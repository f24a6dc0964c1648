package nl.lordenia.gims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache broadcasts. Every intent it gets is ignored, and nothing here sets
 * audioActivity.
 */
public class AudioCacheServiceReceiver
	extends BroadcastReceiver
{
// Package data------------------------------------------------------------------------------------

	Audio114192 audioActivity;

// BroadcastReceiver methods-----------------------------------------------------------------------

	@Override
	public void onReceive(Context context, Intent intent)
	{
	// Cache broadcasts need no handling here
	}
}
