/*
 * Turns FileDownloader broadcasts into cache updates for the service that created it. Each
 * broadcast is keyed by its FROM_URI extra and ignored when that is empty or not in service.cache.
 * DOWNLOADING and DOWNLOADED update the item and are resent to the app through the service.
 * CANCELLED only sets the status, and ERROR sets the status and sends an error broadcast. It reads
 * service.cache directly, so it depends on onDestroy unregistering it before cache is set to null.
 */
package nl.lordenia.gims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the FileDownloader broadcasts and updates the cache status. */
public class FileDownloaderReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;
	
	public FileDownloaderReceiver(AudioCacheService audioCacheService) {
		service = audioCacheService;
	}
	
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("nl.lordenia.gims.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String fromFile = intent.getStringExtra("nl.lordenia.gims.extra.FROM_URI");
			if (fromFile != null && fromFile.length() > 0) {
				// The only place in these classes where an item moves from QUEUED to DOWNLOADING
				// is here, once the downloader reports that it has started.
				if ( service.cache.contains(fromFile) ) {
					String toFile = intent.getStringExtra("nl.lordenia.gims.extra.TO_PATH");
					
					//set file status
					service.cache.setStatus(fromFile, CacheStatus.DOWNLOADING);

					//send signal to listener
					service.broadcastDownloading(fromFile, toFile);
				}
			}
		}
		if ("nl.lordenia.gims.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fromFile = intent.getStringExtra("nl.lordenia.gims.extra.FROM_URI");
			if (fromFile != null && fromFile.length() > 0) {
				if ( service.cache.contains(fromFile) ) {
					String toFile = intent.getStringExtra("nl.lordenia.gims.extra.TO_PATH");
					
					//set file status
					service.cache.setComplete(fromFile, true);
					service.cache.setStatus(fromFile, CacheStatus.DOWNLOADED);
					
					//send signal to listener
					boolean autoplay = intent.getBooleanExtra("nl.lordenia.gims.extra.AUTOPLAY",false);
					service.broadcastDownloaded(fromFile, toFile, autoplay);
				}
			}
		} else if("nl.lordenia.gims.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromFile = intent.getStringExtra("nl.lordenia.gims.extra.FROM_URI");
			if (fromFile != null && fromFile.length() > 0) {
				if ( service.cache.contains(fromFile) ) {
					//set file status
					service.cache.setStatus(fromFile, CacheStatus.CANCELLED);
				}
			}
		} else if ("nl.lordenia.gims.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromFile = intent.getStringExtra("nl.lordenia.gims.extra.FROM_URI");
			if (fromFile != null && fromFile.length() > 0) {
				if ( service.cache.contains(fromFile) ) {
					//set file status
					service.cache.setStatus(fromFile, CacheStatus.ERROR);						

					//send signal to listener
					String errorMessage = intent.getStringExtra("nl.lordenia.gims.extra.ERROR_MESSAGE");
					// A non-empty message goes out through broadcastFileError; an empty or missing
					// one through the generic broadcastError.
					if (errorMessage != null && errorMessage.length() > 0) {
						service.broadcastFileError(errorMessage);
					} else {
						service.broadcastError();
					}
				}
			}
		}
	}
}
