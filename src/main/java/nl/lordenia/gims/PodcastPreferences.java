package nl.lordenia.gims;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's player settings, in the shared preferences file "nl.lordenia.gims.PodcastPreferences".
 */
final class PodcastPreferences
{
	private PodcastPreferences()
	{
	}

	/**
	 * The kind of track the player screens play, STREAM unless set otherwise.
	 */
	static TrackType getTrackType(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences
			("nl.lordenia.gims.PodcastPreferences", Context.MODE_PRIVATE);
		return TrackType.valueOf(prefs.getString("TRACK_TYPE", TrackType.STREAM.name()));
	}
}
