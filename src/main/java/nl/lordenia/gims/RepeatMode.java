package nl.lordenia.gims;

/**
 * What a playlist does when a track ends: stop at the end, repeat the track, or start over.
 */
public enum RepeatMode
{
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
