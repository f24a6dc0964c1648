package nl.lordenia.gims;

/**
 * The listener of a cache that AudioCacheLoader loaded: every change becomes the service's
 * STATUS_CHANGE broadcast, as with ServiceCacheListener.
 */
final class LoadedCacheListener
	implements CacheListener
{
	final AudioCacheLoaderReceiver receiver;

	LoadedCacheListener(AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	public void onCacheChanged(String key, CacheStatus status)
	{
		receiver.service.broadcastStatusChange(key, status);
	}
}
