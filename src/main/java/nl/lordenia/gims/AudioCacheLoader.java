package nl.lordenia.gims;

import android.content.Intent;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

/**
 * Reads the cache file FILENAME, as AudioCacheSaver wrote it, from the app's private files on a
 * worker thread, and answers with LOADED and the map as AUDIO_CACHE, or with ERROR for an
 * unreadable file, as AudioCacheLoaderReceiver reads them. A cache that was
 * never saved has no file yet and loads empty, so that the service saves it later. CANCELLED is
 * never sent: the receiver already drops the result of a load that a newer one replaced.
 */
public class AudioCacheLoader
	extends WorkerService
{
	private static final String BROADCAST = "nl.lordenia.gims.AudioCacheLoader.broadcast.";
	private static final String EXTRA = "nl.lordenia.gims.extra.";

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId)
	{
		final String filename = intent != null ? intent.getStringExtra(EXTRA + "FILENAME") : null;
		runJob(startId, new Runnable() {
			public void run()
			{
				load(filename);
			}
		});
		return START_NOT_STICKY;
	}

	private void load(String filename)
	{
		AudioCacheMap cache = null;
		File file = filename != null && filename.length() > 0 ? new File(getFilesDir(), filename) : null;
		if (file != null && !file.exists()) {
			cache = new AudioCacheMap();
		} else if (file != null && file.isFile()) {
			try {
				cache = AudioCacheMap.fromJson(readText(file));
			} catch (IOException | JSONException | IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent(BROADCAST + (cache != null ? "LOADED" : "ERROR"));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA + "FILENAME", filename);
		if (cache != null) {
			intent.putExtra(EXTRA + "AUDIO_CACHE", cache);
		}
		sendBroadcast(intent);
	}
}
