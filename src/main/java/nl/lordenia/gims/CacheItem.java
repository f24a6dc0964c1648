package nl.lordenia.gims;

/**
 * One cache entry: where its file is, its status, its progress and whether the file is
 * complete.
 */
public final class CacheItem
{
	private static final CacheItem EMPTY = new CacheItem();

	String filePath = "";
	CacheStatus status = CacheStatus.NONE;
	int progress;
	boolean complete;

	static CacheItem empty()
	{
		return EMPTY;
	}
}
