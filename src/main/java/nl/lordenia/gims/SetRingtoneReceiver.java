package nl.lordenia.gims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered between onStart and onStop for SetRingtoneService results. Both RINGTONE_SET and
 * ERROR reach onReceive and are ignored, so no message follows setting a tone.
 */
public class SetRingtoneReceiver
	extends BroadcastReceiver
{
// Package data------------------------------------------------------------------------------------

	final Audio114192 audioActivity;

// Constructors------------------------------------------------------------------------------------

	public SetRingtoneReceiver(Audio114192 activity)
	{
		super();
		audioActivity = activity;
	}

// BroadcastReceiver methods-----------------------------------------------------------------------

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("nl.lordenia.gims.SetRingtoneService.RINGTONE_SET".equals(action)) {
		// Nothing to do once the ringtone is set
		} else if ("nl.lordenia.gims.SetRingtoneService.ERROR".equals(action)) {
		// Errors are not shown here
		}
	}
}
