package nl.lordenia.gims;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A started service that does its work off the main thread, on one worker thread, one job at a
 * time.
 */
abstract class WorkerService
	extends Service
{
	private ExecutorService worker;

	@Override
	public void onCreate()
	{
		super.onCreate();
		worker = Executors.newSingleThreadExecutor();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		worker.shutdown();
		super.onDestroy();
	}

	final void execute(Runnable job)
	{
		worker.execute(job);
	}

	/**
	 * Runs the job of the start with this id, then stops the service unless a later start came.
	 */
	final void runJob(final int startId, final Runnable job)
	{
		worker.execute(new Runnable() {
			public void run()
			{
				job.run();
				stopSelf(startId);
			}
		});
	}

	/**
	 * The whole file as UTF-8 text.
	 */
	static String readText(File file)
		throws IOException
	{
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copy(in, bytes);
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Copies the rest of the stream to out.
	 */
	static void copy(InputStream in, OutputStream out)
		throws IOException
	{
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * Writes the text as UTF-8 to a temp file beside the file and renames it, so a failed write
	 * leaves the old file whole.
	 */
	static void writeText(File file, String text)
		throws IOException
	{
		File temp = new File(file.getPath() + ".tmp");
		try {
			try (OutputStream out = new FileOutputStream(temp)) {
				out.write(text.getBytes(StandardCharsets.UTF_8));
			}
			if (!temp.renameTo(file)) {
				throw new IOException("cannot replace " + file);
			}
		} catch (IOException e) {
			temp.delete();
			throw e;
		}
	}
}
