/*
 * Handles the saver service's result broadcasts for the service that created it. A result counts
 * only when its file name matches service.savingFile, the save in progress. Success, cancel and
 * error each rebroadcast to the app and clear the saving state. If switchCache left a pendingFile,
 * each of them then starts loading that file, so a cache switch waits until the current cache has
 * been written or the save has stopped.
 */
package nl.lordenia.gims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;
	
	public AudioCacheSaverReceiver(AudioCacheService audioCacheService) {
		service = audioCacheService;
	}
	
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("nl.lordenia.gims.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String fileName = intent.getStringExtra("nl.lordenia.gims.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFile)) {
			
				//inform main thread
				service.broadcastSaved(fileName);
				
				service.saving = false;
				service.savingFile = "";
				
				// The saving state is cleared before loadCache runs, so a later save is not
				// blocked. Example: with "a.dat" loaded, switchCache("b.dat") sets pendingFile to
				// "b.dat" and saves "a.dat"; the SAVED result for "a.dat" arrives here and starts
				// loading "b.dat".
				if (service.pendingFile != null && service.pendingFile.length() > 0) {
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
		
		} else if("nl.lordenia.gims.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String fileName = intent.getStringExtra("nl.lordenia.gims.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFile)) {

				//inform main thread
				service.broadcastCancelled(fileName);
				
				service.saving = false;
				service.savingFile = "";
				
				// A cancelled save still releases the pending switch, so the next cache loads even
				// though the current one was not fully written.
				if (service.pendingFile != null && service.pendingFile.length() > 0) {
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
		} else if ("nl.lordenia.gims.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String fileName = intent.getStringExtra("nl.lordenia.gims.extra.FILENAME");
			if (fileName != null && fileName.equals(service.savingFile)) {
				//inform main thread
				service.broadcastError();
				
				service.saving = false;
				service.savingFile = "";
				
				// On a save error the pending switch goes ahead as well.
				if (service.pendingFile != null && service.pendingFile.length() > 0) {
					service.loadCache(service.pendingFile);
					service.pendingFile = "";
				}
			}
		}				
	}
}
