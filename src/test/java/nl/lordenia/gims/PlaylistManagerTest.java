/*
 * Checks how Audio114192_PlaylistManager builds the screen's playlist and keeps it in a JSON file
 * in the app's files folder. A first launch expands the playlist from the screen's resource arrays
 * and saves it. A later launch shows the saved file while it is less than a day old, and a screen
 * with no arrays builds its list at once from its asset folder. Refresh expands again while the
 * refresh menu item shows a progress view. close() waits until the manager is idle, so the file is
 * written before a test reads it.
 */
package nl.lordenia.gims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
	private static File savedFile()
	{
		// The save file is named after the screen class.
		return new File(TestHost.app().getFilesDir(), "Audio114192_playlist.json");
	}

	private static String firstTitle(Audio114192 screen)
	{
		return ((AudioItem)screen.getListAdapter().getItem(0)).getTitle();
	}

	private static View refreshProgress(Audio114192 screen) throws Exception
	{
		// The refresh item is private, so it is read by reflection; its action view is set only
		// while a refresh is running.
		Field field = Audio114192.class.getDeclaredField("refreshMenuItem");
		field.setAccessible(true);
		return ((MenuItem)field.get(screen)).getActionView();
	}

	private static void close(ActivityController<Audio114192> controller)
	{
		// Pausing, stopping and destroying runs the screen's stop path, which saves the playlist.
		controller.pause().stop().destroy();
		TestHost.await(() -> !Audio114192_PlaylistManager.isBusy(TestHost.app()));
	}

	@Test
	public void firstStartExpandsAndSavesThenALaterStartLoadsTheSavedFile() throws Exception
	{
		ActivityController<Audio114192> first = TestHost.launch();
		// By the end of the launch the playlist has already been expanded and saved.
		assertEquals(ErrorType.SAVED, Audio114192_PlaylistManager.getStatus(TestHost.app()));
		String json = new String(Files.readAllBytes(savedFile().toPath()), StandardCharsets.UTF_8);
		assertTrue(json.contains("Local Stream"));
		close(first);

		// The saved file is what a later start shows, with the stored modes applied again.
		Files.write(savedFile().toPath(),
			json.replace("Morning Tone", "Saved Tone").getBytes(StandardCharsets.UTF_8));
		// The stored repeat mode must be applied to the loaded playlist on the next launch.
		TestHost.app().getSharedPreferences("nl.lordenia.gims.AudioActivity", 0).edit()
			.putString("REPEAT_MODE", "ALL_TRACKS").commit();
		ActivityController<Audio114192> second = TestHost.launch();
		assertEquals("Saved Tone", firstTitle(second.get()));
		assertEquals(RepeatMode.ALL_TRACKS, second.get().playlist.getRepeatMode());
		close(second);

		// A file older than a day is not loaded: the playlist is expanded from the arrays again.
		assertTrue(savedFile().setLastModified(System.currentTimeMillis() - 2 * 86400000L));
		// The file is now two days old, or 2 × 86400000 ms, so it is ignored and the edited "Saved
		// Tone" does not appear.
		assertEquals("Morning Tone", firstTitle(TestHost.launch().get()));
	}

	/**
	 * A screen with no track arrays named after it: its playlist is not expandable.
	 */
	public static class ScreenWithoutArrays
		extends Audio114192
	{
	}

	@Test
	public void aPlaylistThatIsNotExpandableIsBuiltAtOnceFromTheAssetFolder()
	{
		// The subclass has no arrays named after it, so its two entries come from the assets, and
		// the first title is the bare name "evening_tone".
		Audio114192 screen = TestHost.launch(ScreenWithoutArrays.class,
			new Intent(TestHost.app(), ScreenWithoutArrays.class)).get();
		assertEquals(2, screen.getListAdapter().getCount());
		assertEquals("evening_tone", firstTitle(screen));
	}

	@Test
	public void stopSavesTheCurrentTrack() throws Exception
	{
		ActivityController<Audio114192> controller = TestHost.launch();
		// The current index set here has to appear in the JSON written on close.
		controller.get().playlist.setCurrentIndex(2);
		close(controller);
		String json = new String(Files.readAllBytes(savedFile().toPath()), StandardCharsets.UTF_8);
		assertTrue(json.contains("\"currentIndex\":2"));
	}

	@Test
	public void refreshExpandsAgainWithProgressUntilExpandedAndAnErrorEndsTheProgress()
		throws Exception
	{
		Audio114192 screen = TestHost.launch().get();
		// An empty playlist with the same folder and owner gives refresh something to fill.
		screen.playlist = new Playlist(screen.playlist.getFolder(), screen.playlist.getOwner());
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		assertNotNull(refreshProgress(screen));
		TestHost.await(() -> !Audio114192_PlaylistManager.isBusy(TestHost.app()));
		// The refresh fills all four tracks, and the progress view is gone afterwards.
		assertEquals(4, screen.playlist.size());
		assertNull(refreshProgress(screen));

		screen.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
		// The refresh's started intent is taken before it runs. Its titles extra is pointed at
		// another array, which makes expansion fail.
		Intent expand = shadowOf(TestHost.app()).getNextStartedService();
		expand.putExtra("nl.lordenia.gims.PlaylistManager.extra.TITLES_RES_ID",
			R.array.activity_000_titles);
		// Delivered by hand with start id 1, so the changed intent is the one that runs.
		TestHost.service(Audio114192_PlaylistManager.class).onStartCommand(expand, 0, 1);
		TestHost.await(() -> !Audio114192_PlaylistManager.isBusy(TestHost.app()));
		assertEquals(ErrorType.ERROR_EXPANDING, Audio114192_PlaylistManager.getStatus(TestHost.app()));
		// The failure sets the ERROR_EXPANDING status and still removes the progress view.
		assertNull(refreshProgress(screen));
	}
}
