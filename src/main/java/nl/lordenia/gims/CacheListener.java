package nl.lordenia.gims;

/**
 * Hears every change of a cache entry, with the entry's status after it.
 */
interface CacheListener
{
	void onCacheChanged(String key, CacheStatus status);
}
