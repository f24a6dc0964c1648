package nl.lordenia.gims;

/**
 * Where a cache entry stands. READY: the entry is known and idle, its file may or may not be
 * complete.
 */
public enum CacheStatus
{
	NONE,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	READY
}
