package nl.lordenia.gims;

import android.content.Intent;

import java.io.File;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map of a start intent as JSON to the file FILENAME in the app's private
 * files, on a worker thread, and answers with the SAVED or ERROR broadcast that
 * AudioCacheSaverReceiver reads. Every save is written: a save holds the only
 * copy of that cache, so none is ever dropped and CANCELLED is never sent.
 */
public class AudioCacheSaver
	extends WorkerService
{
	private static final String BROADCAST = "nl.lordenia.gims.AudioCacheSaver.broadcast.";
	private static final String EXTRA = "nl.lordenia.gims.extra.";

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId)
	{
		final String filename = intent != null ? intent.getStringExtra(EXTRA + "FILENAME") : null;
		AudioCacheMap cache = intent != null
			? (AudioCacheMap)intent.getParcelableExtra(EXTRA + "AUDIO_CACHE") : null;
		// Taken here, on the thread that changes the map, so the worker writes a consistent copy.
		final String json = cache != null ? cache.toJson() : null;
		runJob(startId, new Runnable() {
			public void run()
			{
				save(filename, json);
			}
		});
		return START_NOT_STICKY;
	}

	/**
	 * Written through a temp file, so a failed save leaves the old file whole.
	 */
	private void save(String filename, String json)
	{
		String result = "ERROR";
		if (filename != null && filename.length() > 0 && json != null) {
			try {
				writeText(new File(getFilesDir(), filename), json);
				result = "SAVED";
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent(BROADCAST + result);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA + "FILENAME", filename);
		sendBroadcast(intent);
	}
}
