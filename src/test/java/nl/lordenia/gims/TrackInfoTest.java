/*
 * Tests the track info feature of the playlist screen. Choosing group 6 in a track's context menu
 * loads the track's details in the background behind a progress dialog, then shows them in managed
 * dialog 2. Asset and web tracks take their tags from Robolectric's fake metadata retriever, which
 * each test seeds. The stream track takes listener stats from a 7.html page served by a local
 * HttpServer, whose text can be swapped between fetches. JUnit makes a new instance per test, so
 * each test gets its own launched screen and hit count.
 */
package nl.lordenia.gims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest
{
	private final ActivityController<Audio114192> host = TestHost.launch();
	private final Audio114192 screen = host.get();
	private final AtomicInteger pageHits = new AtomicInteger();
	private HttpServer server;
	/**
	 * Volatile because the server's handler thread reads it while the test thread replaces it
	 * between fetches.
	 */
	private volatile String page;

	@After
	public void stopServer()
	{
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void assetTracksShowTheirTagsAndHideMissingOnes() throws Exception
	{
		DataSource source = assetSource(0);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST,
			"The Band");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM,
			"Mornings");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR,
			"1999");
		AlertDialog dialog = trackInfo(0);
		assertEquals("Morning Tone", text(dialog, R.id.title_text));
		assertEquals("The Band", text(dialog, R.id.artist_text));
		assertEquals("Mornings", text(dialog, R.id.album_text));
		assertEquals("1999", text(dialog, R.id.year_text));
		// An asset track has no stats, so the shoutcast field is hidden and text returns null.
		assertNull(text(dialog, R.id.shoutcast_text));
		assertEquals("A short tone, shipped with the app.", text(dialog, R.id.description_text));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the button's dismissal run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		dialog = trackInfo(1);
		assertEquals("Evening Tone", text(dialog, R.id.title_text));
		assertNull(text(dialog, R.id.artist_text));
		assertNull(text(dialog, R.id.album_text));
		assertNull(text(dialog, R.id.year_text));
		// Cancelling, not only the button, must clear the screen's showingTrackInfo flag.
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.showingTrackInfo);
	}

	@Test
	public void assetTrackInfoGoesOnAfterARotationWhileThePlaylistLoads() throws Exception
	{
		ShadowMediaMetadataRetriever.addMetadata(assetSource(1),
			MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		screen.onContextItemSelected(menuItem(1));
		// Recreating while the load for position 1 is in flight stands for a rotation; the result
		// must still reach the new instance.
		Audio114192 rotated = host.recreate().get();
		// Android shows the loading dialog again as it restores the new screen, before the saved
		// playlist is back; Robolectric keeps no managed dialogs, so the test shows it.
		rotated.showDialog(3);
		TestHost.await(() -> rotated.showingTrackInfo && rotated.playlist != null);
		assertEquals("Evening Tone", rotated.trackInfoTitle);
		assertEquals("The Band", rotated.trackInfoArtist);
	}

	@Test
	public void webFileShowsTheTagsReadFromItsUri()
	{
		// A web file's tags are keyed by its URI string, unlike assets, which assetSource keys by
		// offset.
		ShadowMediaMetadataRetriever.addMetadata(screen.playlist.getUri(2),
			MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Web Band");
		ShadowMediaMetadataRetriever.addMetadata(screen.playlist.getUri(2),
			MediaMetadataRetriever.METADATA_KEY_YEAR, "2010");
		AlertDialog dialog = trackInfo(2);
		assertEquals("Web Sample", text(dialog, R.id.title_text));
		// The album-artist tag is what fills the artist field here.
		assertEquals("Web Band", text(dialog, R.id.artist_text));
		assertNull(text(dialog, R.id.album_text));
		assertEquals("2010", text(dialog, R.id.year_text));
	}

	@Test
	public void streamShowsTheStatsOfItsPage() throws Exception
	{
		// From "4,1,9,50,3,128,Band - Song, Live" the dialog shows 4 current listeners (3 unique),
		// peak 9, max 50 and 128 kbps. Everything after the sixth comma, commas included, becomes
		// the song. The upper-case closing tag still ends it.
		serve("<html><body>4,1,9,50,3,128,Band - Song, Live</BODY></html>", null);
		String nl = System.getProperty("line.separator");
		AlertDialog dialog = trackInfo(3);
		// The track title and the stream's song are joined by a blank line, using the platform
		// line separator.
		assertEquals("Local Stream" + nl + nl + "Band - Song, Live", text(dialog, R.id.title_text));
		assertEquals("Stream is online" + nl + "Current listeners: 4 (3 unique)" + nl
			+ "Peak listeners: 9" + nl + "Max listeners: 50" + nl + "Bitrate: 128 kbps",
			text(dialog, R.id.shoutcast_text));
		assertEquals("A live stream served by this machine.",
			text(dialog, R.id.description_text));

		// While the dialog is up, the stats are fetched again every ten seconds.
		page = "<html><body>6,1,9,50,5,128,Next Song</body></html>";
		// Advancing the main looper's clock ten seconds fires the refresh; await then lets the
		// background fetch finish and the fields update.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TestHost.await(() -> screen.trackInfoShoutcast.contains("Current listeners: 6 (5 unique)"));
		assertEquals("Local Stream" + nl + nl + "Next Song", screen.trackInfoTitle);
	}

	@Test
	public void streamWhosePageFailsShowsNoStatsAndIsNotFetchedAgain() throws Exception
	{
		// An answer that is not a stats page
		serve("<html><body>Not found</body></html>", null);
		// A 200 answer that holds no stats opens the dialog without the stats field and records
		// the URI. The second open makes no request, so the page is hit once.
		assertOpensWithoutStats();
		assertOpensWithoutStats();
		assertEquals(1, pageHits.get());
		// No answer at all
		server.stop(0);
		// A new URI on the stopped port is not the one recorded as bad, so it is fetched again and
		// the refused connection is recorded the same way.
		useStream("http://127.0.0.1:" + server.getAddress().getPort() + "/other");
		// The server is already stopped, so stopServer must skip it.
		server = null;
		assertOpensWithoutStats();
	}

	@Test
	public void cancellingTheLoadDeliversNothing() throws Exception
	{
		CountDownLatch release = new CountDownLatch(1);
		// The handler blocks on the latch, so the page cannot answer until the test releases it.
		serve("<html><body>4,1,9,50,3,128,Song</body></html>", release);
		screen.onContextItemSelected(menuItem(3));
		ProgressDialog progress = (ProgressDialog)ShadowDialog.getLatestDialog();
		// The task is kept here because cancelling must clear screen.metadataTask while the task
		// itself still runs to completion.
		AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>)screen.metadataTask;
		progress.cancel();
		// The cancel listener runs before the page answers.
		shadowOf(Looper.getMainLooper()).idle();
		release.countDown();
		TestHost.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(screen.metadataTask);
		assertFalse(screen.showingTrackInfo);
		// The late answer opens no track info dialog: the cancelled progress dialog is still the
		// latest one, and it is closed.
		assertEquals(progress, ShadowDialog.getLatestDialog());
		assertFalse(progress.isShowing());
	}

	@Test
	public void loadWithNoPendingItemShowsAToast()
	{
		// With no pending item, the loading dialog has nothing to load and reports failure with a
		// toast.
		screen.pendingItem = null;
		screen.showDialog(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.unable_to_get_track_info),
			ShadowToast.getTextOfLatestToast());
	}

	/**
	 * @return the fake retriever's key for the asset track
	 */
	private DataSource assetSource(int position) throws Exception
	{
		// The fake retriever keys a descriptor by its object; key the assets by offset instead.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// The key depends only on the asset's start offset, so it matches any later descriptor
		// opened for the same asset; closing this one does not change it.
		try (AssetFileDescriptor fd = screen.getAssets().openFd(screen.playlist.getFolder() + "/"
			+ screen.playlist.getUri(position))) {
			return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
				fd.getLength());
		}
	}

	private void assertOpensWithoutStats()
	{
		AlertDialog dialog = trackInfo(3);
		assertEquals("Local Stream", text(dialog, R.id.title_text));
		assertNull(text(dialog, R.id.shoutcast_text));
		assertEquals(screen.playlist.getUri(3), screen.lastBad7Html);
		dialog.cancel();
	}

	/**
	 * Serves a stats page on this machine and makes the playlist's stream play from there.
	 */
	private void serve(String page, CountDownLatch release) throws Exception
	{
		this.page = page;
		// Port 0 lets the system choose a free port, which getAddress reads back for the stream
		// URI; a backlog of 0 takes the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			// A hit is counted before waiting on the latch, so a request that is still blocked
			// counts too.
			pageHits.incrementAndGet();
			try {
				if (release != null) {
					release.await();
				}
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Reads the field, not the parameter, so a page swapped in later is what the next
			// fetch returns.
			byte[] body = this.page.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		useStream("http://127.0.0.1:" + server.getAddress().getPort() + "/stream");
	}

	/**
	 * Gives the playlist's stream this address.
	 */
	private void useStream(String uri)
	{
		// Keeps the first three items and rebuilds the fourth, the stream, with the same title,
		// description and type but the given URI.
		Playlist playlist = new Playlist(screen.playlist.getFolder(), screen.playlist.getOwner());
		for (int i = 0; i < 3; i += 1) {
			playlist.add(screen.playlist.getItem(i));
		}
		AudioItem stream = screen.playlist.getItem(3);
		playlist.add(new AudioItem(uri, stream.getTitle(), stream.getDescription(),
			stream.getType()));
		screen.playlist = playlist;
	}

	private static RoboMenuItem menuItem(int position)
	{
		RoboMenuItem item = new RoboMenuItem();
		item.setItemId(position);
		// Group 6 is the track-info entry; the item id is the playlist position.
		item.setGroupId(6);
		return item;
	}

	/**
	 * Picks "Track info" for the track and waits for dialog 2.
	 */
	private AlertDialog trackInfo(int position)
	{
		// Robolectric prepares a managed dialog only when it creates it, so this drops the last one.
		screen.removeDialog(2);
		screen.onContextItemSelected(menuItem(position));
		// Waits past the progress dialog: the latest dialog must be a showing dialog other than a
		// ProgressDialog, which here is the track info alert.
		TestHost.await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	/**
	 * @return the field's text, or null when the dialog hides it
	 */
	private static String text(Dialog dialog, int id)
	{
		TextView view = (TextView)dialog.findViewById(id);
		// A visible but empty field reads as an empty string, not null.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}
}
