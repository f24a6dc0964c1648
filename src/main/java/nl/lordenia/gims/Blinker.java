package nl.lordenia.gims;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task every interval on the main thread while running is set. Audio114192 starts it by
 * posting runnable and stops it by removing runnable and clearing running.
 */
final class Blinker
{
	final Handler handler;
	final Runnable runnable;
	final long interval;
	boolean running;

	Blinker(final Runnable task)
	{
		handler = new Handler(Looper.getMainLooper());
		interval = 500;
		runnable = new Runnable() {
			public void run()
			{
				task.run();
				if (running) {
					handler.postDelayed(this, interval);
				}
			}
		};
	}
}
