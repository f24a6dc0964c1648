/*
 * Handles the loader service's result broadcasts for the service that created it. A result counts
 * only when its file name matches service.loadingFile, the load in progress, so a result from an
 * earlier load cannot replace the cache. On success it swaps in the parcelled cache map, clears a
 * matching pending switch, attaches a new listener, rebroadcasts and then resets the loading
 * state. Cancel and error results are rebroadcast and reset the loading state.
 */
package nl.lordenia.gims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;
	
	public AudioCacheLoaderReceiver(AudioCacheService audioCacheService) {
		service = audioCacheService;
	}
	
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("nl.lordenia.gims.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("nl.lordenia.gims.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFile)) {
								
				//take over the loaded cache
				service.loadedFile = fileName;
				service.cache = (AudioCacheMap) intent.getParcelableExtra("nl.lordenia.gims.extra.AUDIO_CACHE");
				
				// pendingFile holds a requested switch; once that same file has loaded the request
				// is done, so it is cleared and AudioCacheSaverReceiver will not load it again
				// after the next save.
				if (service.loadedFile.equals(service.pendingFile)) {
					service.pendingFile = "";
				}
				
				// The taken-over map replaces the one that onCreate gave a ServiceCacheListener,
				// so a LoadedCacheListener wrapping this receiver is set on it here.
				service.cache.setListener(new LoadedCacheListener(this));
				
				service.broadcastLoaded(fileName);
				
				// loadingFile is reset only after the swap and broadcast, so until then loadCache
				// still refuses a second load of the same name.
				service.loading = false;
				service.loadingFile = "";		
			}
		} else if("nl.lordenia.gims.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String fileName = intent.getStringExtra("nl.lordenia.gims.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFile)) {
				//inform main thread
				service.broadcastCancelled(fileName);
				
				service.loading = false;
				service.loadingFile = "";
			}
		} else if ("nl.lordenia.gims.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String fileName = intent.getStringExtra("nl.lordenia.gims.extra.FILENAME");
			if (fileName != null && fileName.equals(service.loadingFile)) {
				//inform main thread
				service.broadcastError();
				
				service.loading = false;
				service.loadingFile = "";
			}
		}				
	}
}
