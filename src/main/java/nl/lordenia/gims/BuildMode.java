package nl.lordenia.gims;

/**
 * How PlaylistBuilder fills a playlist. AUTOMATIC takes every file in the playlist's asset folder.
 */
public enum BuildMode
{
	AUTOMATIC
}
