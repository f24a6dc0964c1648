package nl.lordenia.gims;

import java.io.File;

/**
 * Told by FileCheckTask whether a cached file is free. A free file is deleted, its entry marked
 * incomplete and READY, and the service broadcasts DELETED.
 */
final class DeleteCacheFileCallback
{
	final AudioCacheService service;
	final String fromFile;
	final String toFile;

	DeleteCacheFileCallback(AudioCacheService service, String fromFile, String toFile)
	{
		this.service = service;
		this.fromFile = fromFile;
		this.toFile = toFile;
	}

	void onFileChecked(boolean available)
	{
		if (available && new File(toFile).delete()) {
			service.setComplete(fromFile, false);
			service.setStatus(fromFile, CacheStatus.READY);
			service.broadcastDeleted(fromFile, toFile);
		} else {
			service.broadcastErrorMessage(toFile, "File in use: " + toFile);
		}
	}
}
