package nl.lordenia.gims;

/**
 * The listener of a cache that AudioCacheLoader loaded: every change becomes the service's
 * STATUS_CHANGE broadcast, as with ServiceCacheListener.
 */
final class LoadedCacheListener
	extends ServiceCacheListener
{
	LoadedCacheListener(AudioCacheLoaderReceiver receiver)
	{
		super(receiver.service);
	}
}
