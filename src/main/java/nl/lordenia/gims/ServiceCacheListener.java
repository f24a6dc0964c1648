package nl.lordenia.gims;

/**
 * Turns every change of AudioCacheService's cache into its STATUS_CHANGE broadcast.
 */
class ServiceCacheListener
	implements CacheListener
{
	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service)
	{
		this.service = service;
	}

	public void onCacheChanged(String key, CacheStatus status)
	{
		service.broadcastStatusChange(key, status);
	}
}
