package nl.lordenia.gims;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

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
}
