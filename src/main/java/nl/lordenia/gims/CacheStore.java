package nl.lordenia.gims;

/**
 * The audio cache: entries by URI with their file path, status, progress and completeness.
 */
interface CacheStore
{
	void setListener(CacheListener listener);

	String getCacheFolder();

	CacheItem getItem(String key);

	void setProgress(String key, int progress);

	void setProgressAndStatus(String key, int progress, CacheStatus status);

	void setFilePath(String key, String path);

	void setStatus(String key, CacheStatus status);

	void setComplete(String key, boolean complete);

	boolean contains(String key);

	/**
	 * True for an entry whose file is complete.
	 */
	boolean isCached(String key);

	CacheStatus getStatus(String key);

	String getFilePath(String key);

	String getTempPath(String key);

	String createFilePath(String key);
}
