package nl.lordenia.gims;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * Checks on a background thread that a file is not in use, by taking an exclusive lock on it for
 * a moment. AudioService holds a shared lock on a cached file while it plays it.
 */
final class FileCheckTask
	extends AsyncTask<String, Void, Boolean>
{
	private final DeleteCacheFileCallback callback;

	FileCheckTask(DeleteCacheFileCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		try (RandomAccessFile file = new RandomAccessFile(paths[0], "rw")) {
			FileLock lock = file.getChannel().tryLock();
			if (lock != null) {
				lock.release();
				return Boolean.TRUE;
			}
		} catch (IOException | OverlappingFileLockException e) {
			// locked by this process or not accessible: in use
		}
		return Boolean.FALSE;
	}

	@Override
	protected void onPostExecute(Boolean available)
	{
		callback.onFileChecked(available.booleanValue());
	}
}
