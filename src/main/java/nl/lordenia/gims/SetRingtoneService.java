package nl.lordenia.gims;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Makes an asset track the default ringtone, notification sound or alarm on a worker thread: it
 * copies the track to the public folder for that kind of tone on external storage, adds it to the
 * MediaStore as that kind of tone and sets it through RingtoneManager. It broadcasts RINGTONE_SET
 * when done, ERROR when it failed.
 */
public class SetRingtoneService
	extends WorkerService
{
// Private data------------------------------------------------------------------------------------

	private static final String PREFIX = "nl.lordenia.gims.SetRingtoneService.";

// Service methods---------------------------------------------------------------------------------

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId)
	{
		final AudioItem item = intent != null
			? (AudioItem)intent.getParcelableExtra(PREFIX + "AUDIO_ITEM") : null;
		final String folder = item != null ? intent.getStringExtra(PREFIX + "AUDIO_FOLDER") : null;
		final int type = item != null ? intent.getIntExtra(PREFIX + "RINGTONE_TYPE", 0) : 0;
		runJob(startId, new Runnable() {
			public void run()
			{
				boolean set = false;
				try {
					set = item != null && setTone(item, folder, type);
				} catch (IOException | RuntimeException e) {
					e.printStackTrace();
				}
				Intent result = new Intent(PREFIX + (set ? "RINGTONE_SET" : "ERROR"));
				result.addCategory(Intent.CATEGORY_DEFAULT);
				sendBroadcast(result);
			}
		});
		return START_NOT_STICKY;
	}

// Private methods---------------------------------------------------------------------------------

	/**
	 * @return false for a type that is not a single tone type or when the MediaStore takes no row
	 */
	private boolean setTone(AudioItem item, String folder, int type)
		throws IOException
	{
		String directory;
		String column;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE :
				directory = Environment.DIRECTORY_RINGTONES;
				column = MediaStore.Audio.Media.IS_RINGTONE;
				break;
			case RingtoneManager.TYPE_NOTIFICATION :
				directory = Environment.DIRECTORY_NOTIFICATIONS;
				column = MediaStore.Audio.Media.IS_NOTIFICATION;
				break;
			case RingtoneManager.TYPE_ALARM :
				directory = Environment.DIRECTORY_ALARMS;
				column = MediaStore.Audio.Media.IS_ALARM;
				break;
			default :
				return false;
		}
		String asset = item.getAssetPath(folder);
		String name = new File(item.getUri()).getName();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle().length() > 0 ? item.getTitle() : name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
		values.put(column, true);
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
			? addToMediaStore(asset, name, directory, values)
			: addToStorage(asset, new File(Environment.getExternalStoragePublicDirectory(directory),
				name), values);
		if (uri == null) {
			return false;
		}
		RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		return true;
	}

	/**
	 * Since Android 10 the MediaStore makes the file in the folder that it is given, and the app
	 * writes it through the row's URI.
	 */
	private Uri addToMediaStore(String asset, String name, String directory, ContentValues values)
		throws IOException
	{
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
		ContentResolver resolver = getContentResolver();
		Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		if (uri != null) {
			try (OutputStream out = resolver.openOutputStream(uri)) {
				copy(asset, out);
			} catch (IOException e) {
				resolver.delete(uri, null, null);
				throw e;
			}
		}
		return uri;
	}

	/**
	 * Before Android 10 the app writes the file and the MediaStore row names it.
	 */
	private Uri addToStorage(String asset, File file, ContentValues values)
		throws IOException
	{
		if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
			throw new IOException("cannot create " + file.getParent());
		}
		try (OutputStream out = new FileOutputStream(file)) {
			copy(asset, out);
		}
		String path = file.getAbsolutePath();
		values.put(MediaStore.MediaColumns.DATA, path);
		Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
		// A row from an earlier copy of the same file would block the new one.
		getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
		return getContentResolver().insert(table, values);
	}

	private void copy(String asset, OutputStream out)
		throws IOException
	{
		try (InputStream in = getAssets().open(asset)) {
			copy(in, out);
		}
	}
}
