package nl.lordenia.gims;

/**
 * The order in which a playlist advances.
 */
public enum PlaylistMode
{
	SEQUENTIAL,
	SHUFFLE
}
