package nl.lordenia.gims;

/**
 * The state of AudioService's player. Idle: nothing loaded since the service started.
 */
public enum PlaybackState
{
	Idle,
	Preparing,
	Playing,
	Paused,
	Stopped
}
