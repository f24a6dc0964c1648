package nl.lordenia.gims;

/**
 * Where a playlist track comes from: a file in the app's assets, a file on the web that can be
 * downloaded into the cache, or a live stream.
 */
public enum TrackType
{
	ASSET,
	FILE,
	STREAM;

	public boolean isStream()
	{
		return this == STREAM;
	}
}
