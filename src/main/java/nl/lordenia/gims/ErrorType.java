package nl.lordenia.gims;

/**
 * What Audio114192_PlaylistManager is doing or last did, travelling in broadcasts by its name.
 */
public enum ErrorType
{
	NONE,
	LOADING,
	LOADED,
	NOT_LOADED,
	ERROR_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
