package nl.lordenia.gims;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the tests and the start command: it launches the screen through its
 * launcher intent and runs the services that the app starts and binds, one instance per class.
 */
final class TestHost
{
	private static final Map<Class<?>, Service> services = new HashMap<>();
	/**
	 * Robolectric lists bind intents among the started services; these are only bound.
	 */
	private static final Set<Intent.FilterComparison> bindOnly = new HashSet<>();
	private static int startId;

	private TestHost()
	{
	}

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	@SuppressWarnings("unchecked")
	static <T extends Service> T service(Class<T> serviceClass)
	{
		Service service = services.get(serviceClass);
		if (service == null) {
			service = Robolectric.buildService(serviceClass).create().get();
			services.put(serviceClass, service);
		}
		return (T)service;
	}

	private static void bindable(Class<? extends Service> serviceClass, Intent intent)
	{
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
			new ComponentName(app(), serviceClass), service(serviceClass).onBind(intent));
	}

	/**
	 * Starts Audio114192 as Android launches it and runs it to resumed, with the services it binds
	 * at hand, then lets the playlist manager finish its first load.
	 */
	static ActivityController<Audio114192> launch()
	{
		return launch(Audio114192.class,
			app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/**
	 * The same for the screen class and intent given.
	 */
	static <T extends Audio114192> ActivityController<T> launch(Class<T> screen, Intent intent)
	{
		services.clear();
		// The cache service comes first: AudioService may bind it as it is created.
		Intent cacheBind = new Intent(app(), AudioCacheService.class);
		bindOnly.add(new Intent.FilterComparison(cacheBind));
		bindable(AudioCacheService.class, cacheBind);
		Intent audioBind = new Intent("nl.lordenia.gims.audio.action.START", null, app(),
			AudioService.class);
		bindOnly.add(new Intent.FilterComparison(audioBind));
		bindable(AudioService.class, audioBind);
		bindable(AudioService.class, new Intent(service(AudioService.class).getPlayAction(), null,
			app(), AudioService.class));
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		await(() -> controller.get().getListAdapter() != null
			&& !Audio114192_PlaylistManager.isBusy(app()));
		return controller;
	}

	/**
	 * Runs every service start that is waiting, and what the main thread has to do.
	 */
	static void runServices()
	{
		for (int i = 0; i < 100; i += 1) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app()).getNextStartedService();
			if (intent == null) {
				return;
			}
			if (bindOnly.contains(new Intent.FilterComparison(intent))) {
				continue;
			}
			try {
				Class<? extends Service> serviceClass =
					Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				service(serviceClass).onStartCommand(intent, 0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Runs services and the main thread until the condition holds; fails after ten seconds.
	 */
	static void await(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			runServices();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
