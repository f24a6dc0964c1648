/*
 * Runs AudioCacheService against a local HTTP server, both through start intents and through the
 * screen's context menu, and checks the cached files, the statuses and the broadcasts that come
 * back. The server's reply depends on the path: ".html" is served as text/html, "/missing" answers
 * 500, "/slow" keeps sending, and anything else sends BODY once as audio/wav. Every request's
 * Accept header is recorded, so a test can tell whether the network was used. A receiver collects
 * the service's broadcasts into received, and got() searches them. setUp waits for the service's
 * first load before any test starts, so tests do not race with it.
 */
package nl.lordenia.gims;

import static nl.lordenia.gims.AudioCacheService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class CacheTest
{
	/**
	 * Extra names the service reads from its start intents; got() also matches broadcasts on the
	 * URI extra.
	 */
	private static final String URI = "nl.lordenia.gims.extra.FROM_URI";
	private static final String NAME = "nl.lordenia.gims.extra.FILENAME";
	/**
	 * A normal path sends these bytes exactly once, so a finished download must equal them byte
	 * for byte.
	 */
	private static final byte[] BODY = "RIFF-not-really-a-wav".getBytes();

	/**
	 * The server's handler threads add to this list while the test thread reads it, which is why
	 * it is a copy-on-write list.
	 */
	private final List<String> accepts = new CopyOnWriteArrayList<>();
	/**
	 * Filled by the receiver registered in setUp and searched in arrival order by got().
	 */
	private final List<Intent> received = new ArrayList<>();
	private HttpServer server;
	private Audio114192 screen;
	private AudioCacheService service;

	@Before
	public void setUp() throws IOException
	{
		// Port 0 lets the system pick a free port, and url() reads the real one back; a backlog of
		// 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// With a pool, one long "/slow" reply does not hold up other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			// Recorded even for paths that fail, so a test that expects no request at all can
			// check that this list is empty.
			accepts.add(exchange.getRequestHeaders().getFirst("Accept"));
			String path = exchange.getRequestURI().getPath();
			// Serving "/page.html" as text/html lets a test check that a download with a non-audio
			// type is refused.
			exchange.getResponseHeaders().add("Content-Type",
				path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/wav");
			// A length of 0 means a chunked reply of open length. "/missing" still gets a body, so
			// only the 500 status makes it fail.
			exchange.sendResponseHeaders(path.startsWith("/missing") ? 500 : 200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				// "/slow" trickles until the client goes away (at most ten seconds)
				for (int i = path.startsWith("/slow") ? 500 : 1; i > 0; i -= 1) {
					out.write(BODY);
					out.flush();
					// The last or only write skips the pause. For "/slow" that gives 499 pauses of
					// 20 ms, about ten seconds of sending.
					Thread.sleep(i > 1 ? 20 : 0);
				}
			} catch (InterruptedException e) {
				// The handler may only throw IOException, so the interruption is wrapped.
				throw new IOException(e);
			}
		});
		server.start();
		// The screen is launched first, then the cache service it runs is looked up.
		screen = TestHost.launch().get();
		service = TestHost.service(AudioCacheService.class);
		// the screen's switch to its cache file, not saved yet, so it loads empty
		TestHost.await(() -> !service.loading);
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {BROADCAST_DOWNLOADED, BROADCAST_ALREADY_IN_CACHE,
			BROADCAST_DELETED, BROADCAST_SAVED, BROADCAST_ERROR}) {
			filter.addAction(action);
		}
		// An intent matches only if each of its categories is in the filter, so adding the default
		// one lets broadcasts that carry it through.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		TestHost.app().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent)
			{
				received.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private String url(String path)
	{
		// Builds a URL on the port the server really bound to.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Returns the first broadcast with this action and, unless uri is null, this URI extra. It
	 * returns null when there is none, so callers can poll it.
	 */
	private Intent got(String action, String uri)
	{
		for (Intent intent : received) {
			if (intent.getAction().equals(action)
				&& (uri == null || uri.equals(intent.getStringExtra(URI)))) {
				return intent;
			}
		}
		return null;
	}

	/**
	 * Sends a start intent with a single extra to AudioCacheService, the way outside callers do.
	 */
	private static void start(String action, String extra, String value)
	{
		TestHost.app().startService(new Intent(action, null, TestHost.app(), AudioCacheService.class)
			.putExtra(extra, value));
	}

	/** Puts a cached file for the URI in the cache folder. */
	private File cached(String uri) throws IOException
	{
		// Writes BODY at the path the service would choose and records it as complete, so the URI
		// counts as cached without any download.
		File file = new File(service.createFilePath(uri));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), BODY);
		service.setFilePath(uri, file.getPath());
		service.setComplete(uri, true);
		return file;
	}

	/** The screen's playlist becomes one FILE track per URL. */
	private void playlist(String... urls)
	{
		// Assigned straight to the screen, so context-menu positions index into these URLs.
		Playlist playlist = new Playlist("", "CacheTest");
		for (String url : urls) {
			playlist.add(new AudioItem(url, url, "", TrackType.FILE));
		}
		screen.playlist = playlist;
	}

	private void menu(int group, int position)
	{
		// The constructor argument is the item id, which the screen reads as the list position;
		// the group id selects the action.
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		assertTrue(screen.onContextItemSelected(item));
	}

	@Test
	public void downloadIntentCachesTheFileAndASecondAnswersAlreadyInCache() throws IOException
	{
		String url = url("/tone.wav");
		start(ACTION_DOWNLOAD, URI, url);
		TestHost.await(() -> got(BROADCAST_DOWNLOADED, url) != null);
		File file = new File(service.getFilePath(url));
		assertEquals(service.getCacheFolder(), file.getParent());
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
		assertEquals(CacheStatus.DOWNLOADED, service.getStatus(url));
		assertEquals(List.of("audio/*"), accepts);

		start(ACTION_DOWNLOAD, URI, url);
		TestHost.await(() -> got(BROADCAST_ALREADY_IN_CACHE, url) != null);
		assertEquals(CacheStatus.READY, service.getStatus(url));
		assertEquals(1, accepts.size());
	}

	@Test
	public void deleteIntentRemovesTheCachedFile() throws IOException
	{
		String url = url("/tone.wav");
		// cached() puts the file in place without a download, so only the delete path is
		// exercised.
		File file = cached(url);
		start(ACTION_DELETE, URI, url);
		TestHost.await(() -> got(BROADCAST_DELETED, url) != null);
		assertFalse(file.exists());
		assertFalse(service.isCached(url));
		assertEquals(CacheStatus.READY, service.getStatus(url));
	}

	@Test
	public void savedCacheLoadsBackWithItsEntries()
	{
		String url = url("/tone.wav");
		// The entry is set by hand: a path, complete, progress 7 and READY.
		service.setFilePath(url, "/somewhere/tone.wav");
		service.setComplete(url, true);
		service.setProgressAndStatus(url, 7, CacheStatus.READY);
		start(ACTION_SAVE_CACHE, NAME, "saved.dat");
		TestHost.await(() -> got(BROADCAST_SAVED, null) != null);
		// Changed after the save, so the load has to bring back 7 and READY in place of 99 and
		// ERROR.
		service.setProgressAndStatus(url, 99, CacheStatus.ERROR);

		start(ACTION_LOAD_CACHE, NAME, "saved.dat");
		TestHost.await(() -> "saved.dat".equals(service.loadedFile));
		assertEquals("/somewhere/tone.wav", service.getFilePath(url));
		assertTrue(service.isCached(url));
		assertEquals(7, service.getItem(url).progress);
		assertEquals(CacheStatus.READY, service.getStatus(url));
	}

	@Test
	public void switchCacheSavesTheLoadedCacheAndLoadsTheOther()
	{
		// Right after setUp the loaded file is the screen's own cache file.
		assertEquals("Audio114192_cache.dat", service.loadedFile);
		String url = url("/tone.wav");
		service.setProgress(url, 5);
		start(ACTION_SAVE_CACHE, NAME, "two.dat");
		// Waiting for the save to end keeps the later edits out of two.dat.
		TestHost.await(() -> !service.saving);
		// Renaming the loaded file makes switchCache save the current state, with progress 2, to
		// one.dat before it loads two.dat. That is why switching back gives 2 and not 5.
		service.loadedFile = "one.dat";
		service.setProgress(url, 2);

		service.switchCache("two.dat");
		TestHost.await(() -> "two.dat".equals(service.loadedFile));
		assertEquals(5, service.getItem(url).progress);
		service.switchCache("one.dat");
		TestHost.await(() -> "one.dat".equals(service.loadedFile));
		assertEquals(2, service.getItem(url).progress);
	}

	@Test
	public void noNetworkNoDownload()
	{
		ConnectivityManager manager = (ConnectivityManager)TestHost.app()
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports an active Wi-Fi network that is disconnected.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
			NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
			NetworkInfo.State.DISCONNECTED));
		String url = url("/tone.wav");
		// With no connection the request is refused at once. After pending services run, the
		// status is still NONE and no request reached the server.
		assertFalse(service.downloadFile(url, false, false));
		TestHost.runServices();
		assertEquals(CacheStatus.NONE, service.getStatus(url));
		assertTrue(accepts.isEmpty());
	}

	@Test
	public void refusedMimeTypeAndServerErrorAnswerError()
	{
		for (String url : new String[] {url("/page.html"), url("/missing.wav")}) {
			// Both downloads are accepted when asked for and fail only later, on the server's
			// reply.
			assertTrue(service.downloadFile(url, false, false));
			TestHost.await(() -> service.getStatus(url) == CacheStatus.ERROR);
			// Neither the final file nor its temp file may be left behind, and the URI must not
			// count as cached.
			assertFalse(new File(service.getFilePath(url)).exists());
			assertFalse(new File(service.getTempPath(url)).exists());
			assertFalse(service.isCached(url));
		}
		assertNotNull(got(BROADCAST_ERROR, null));
	}

	@Test
	public void unknownKeyOrUnreadableCacheFileChangesNothing() throws IOException
	{
		// Fills a cache file name with BODY, which is not a cache file the service can read.
		Files.write(new File(TestHost.app().getFilesDir(), "unknown.dat").toPath(), BODY);
		String url = url("/unknown.wav");
		// Cancelling a URI the service does not know starts no service.
		service.cancelDownload(url);
		assertNull(shadowOf(TestHost.app()).getNextStartedService());
		start(ACTION_DELETE, URI, url);
		start(ACTION_LOAD_CACHE, NAME, "unknown.dat");
		// Deleting the unknown URI sends no DELETED, and loading the unreadable file keeps the
		// screen's cache loaded; at least one ERROR broadcast must come.
		TestHost.await(() -> !service.loading);
		assertFalse(service.contains(url));
		assertEquals("Audio114192_cache.dat", service.loadedFile);
		assertNull(got(BROADCAST_DELETED, null));
		assertNotNull(got(BROADCAST_ERROR, null));
	}

	@Test
	public void menuGroups11And12DownloadWithAndWithoutAutoplay()
	{
		String first = url("/first.wav");
		String second = url("/second.wav");
		playlist(first, second);
		// Group 11 downloads the first row and group 12 the second; only the first row's
		// DOWNLOADED broadcast carries autoplay as true.
		menu(11, 0);
		menu(12, 1);
		TestHost.await(() -> got(BROADCAST_DOWNLOADED, first) != null
			&& got(BROADCAST_DOWNLOADED, second) != null);
		assertTrue(got(BROADCAST_DOWNLOADED, first).getBooleanExtra(EXTRA_AUTOPLAY, false));
		assertFalse(got(BROADCAST_DOWNLOADED, second).getBooleanExtra(EXTRA_AUTOPLAY, true));
		assertTrue(screen.isCached(first) && screen.isCached(second));
	}

	@Test
	public void menuGroup13CancelsTheRunningDownload()
	{
		// "/slow" keeps the download running long enough to see DOWNLOADING and cancel it midway.
		String url = url("/slow.wav");
		playlist(url);
		menu(12, 0);
		TestHost.await(() -> service.getStatus(url) == CacheStatus.DOWNLOADING);
		menu(13, 0);
		// After the cancel, neither the final file nor the temp file may exist.
		TestHost.await(() -> service.getStatus(url) == CacheStatus.CANCELLED);
		assertFalse(new File(service.getFilePath(url)).exists());
		assertFalse(new File(service.getTempPath(url)).exists());
	}

	@Test
	public void menuGroup18ResetsTheStoredPosition()
	{
		String url = url("/tone.wav");
		playlist(url);
		service.setProgress(url, 40);
		// Checked right away, without waiting, so the position must be zero as soon as the menu
		// call returns.
		menu(18, 0);
		assertEquals(0, service.getItem(url).progress);
	}

	@Test
	public void menuGroup19DeletesTheCachedFile() throws IOException
	{
		String url = url("/tone.wav");
		File file = cached(url);
		playlist(url);
		// Group 19 deletes the cached file of the row and clears its cached state on the screen as
		// well.
		menu(19, 0);
		TestHost.await(() -> got(BROADCAST_DELETED, url) != null);
		assertFalse(file.exists() || screen.isCached(url));
	}
}
