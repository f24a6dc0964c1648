package nl.lordenia.gims;

/**
 * Why a playlist moves to another track: a user's request, or the end of the current track.
 */
public enum AdvanceReason
{
	MANUAL,
	TRACK_ENDED
}
