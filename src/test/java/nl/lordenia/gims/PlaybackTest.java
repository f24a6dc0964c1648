/*
 * Checks playback from the screen's controls, list and menus through AudioService, using
 * Robolectric's ShadowMediaPlayer in place of a real player. Each data source handed to a player
 * is recorded in sources and reported as LENGTH ms long with no preparation delay, so advancing
 * the main looper clock plays a track to its end. The shadow of the newest player is kept in
 * player so a test can raise errors on it. The playlist runs Morning Tone, Evening Tone, Web
 * Sample, Local Stream at indexes 0 to 3, and awaitPlaying/awaitStopped wait until the service,
 * the buttons and the title agree.
 */
package nl.lordenia.gims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest
{
	/**
	 * One minute, which is why the seek bar's maximum is 60000 and the total time reads "1:00".
	 */
	private static final int LENGTH = 60000;
	/**
	 * One entry for each data source a player is given; the count shows whether a track was
	 * reloaded or resumed.
	 */
	private final List<DataSource> sources = new ArrayList<>();
	private ShadowMediaPlayer player;
	private Audio114192 screen;
	private AudioService service;

	@Before
	public void launch()
	{
		// Called for each data source: it records the source, then reports LENGTH ms with a
		// preparation delay of 0.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			sources.add(ds);
			return new ShadowMediaPlayer.MediaInfo(LENGTH, 0);
		});
		// Each new player replaces the stored shadow, so player always points to the latest one.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = shadow);
		screen = TestHost.launch().get();
		service = TestHost.service(AudioService.class);
	}

	@Test
	public void tappingARowPlaysItFromItsSource() throws IOException
	{
		tap(1);
		awaitPlaying("Evening Tone");
		assertEquals(1, screen.playlist.getCurrentIndex());
		tap(3);
		awaitPlaying("Local Stream");
		// A stream plays from its URI unchanged.
		assertEquals(DataSource.toDataSource(screen.playlist.getUri(3)), last());
		// A downloaded file plays from the cache, locked against deletion while it plays.
		String uri = screen.playlist.getUri(2);
		// A temp file in the cache folder stands in for the downloaded copy of the web track.
		File file = File.createTempFile("web", ".wav", screen.getCacheDir());
		AudioCacheService cache = TestHost.service(AudioCacheService.class);
		cache.setFilePath(uri, file.getPath());
		cache.setComplete(uri, true);
		tap(2);
		awaitPlaying("Web Sample");
		// The source differs from the web URI, so playback used the cache file.
		assertNotEquals(DataSource.toDataSource(uri), last());
		// Run directly on the test thread: the check gives false while the file plays and true
		// once another track has taken over.
		assertFalse(new FileCheckTask(null).doInBackground(file.getPath()));
		tap(0);
		awaitPlaying("Morning Tone");
		assertTrue(new FileCheckTask(null).doInBackground(file.getPath()));
	}

	@Test
	public void playPauseAndTheStopItemMoveThePlayerAndTheButtonsFollow()
	{
		click(R.id.play);
		awaitPlaying("Morning Tone");
		elapse(5000);
		click(R.id.pause);
		TestHost.await(() -> shows(R.id.play) && !shows(R.id.pause));
		assertEquals(PlaybackState.Paused, service.getState());
		elapse(5000);
		click(R.id.play);
		awaitPlaying("Morning Tone");
		// The delta of 999 ms allows for timing. Together with a single entry in sources, it shows
		// that play resumed the paused player at about 5000 ms.
		assertEquals(5000, service.getPosition(), 999);
		assertEquals(1, sources.size());
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.stop));
		awaitStopped();
	}

	@Test
	public void previousAndNextMoveTheServiceWhileItPlaysThisList()
	{
		tap(0);
		awaitPlaying("Morning Tone");
		click(R.id.next);
		awaitPlaying("Evening Tone");
		click(R.id.prev);
		awaitPlaying("Morning Tone");
		// Going back from index 0 wraps round to the last track, index 3.
		click(R.id.prev);
		awaitPlaying("Local Stream");
		assertEquals(3, screen.playlist.getCurrentIndex());
	}

	@Test
	public void previousAndNextMoveOnlyTheSelectionWhileTheServiceHoldsAnotherList()
	{
		// With another playlist in the service, next and prev only move the screen's selection. No
		// service is started and the service stays Idle.
		service.setPlaylist(new Playlist("elsewhere", "Other"));
		click(R.id.next);
		assertEquals(0, screen.playlist.getCurrentIndex());
		click(R.id.prev);
		click(R.id.prev);
		assertEquals(2, screen.playlist.getCurrentIndex());
		assertNull(shadowOf(TestHost.app()).peekNextStartedService());
		assertEquals(PlaybackState.Idle, service.getState());
	}

	@Test
	public void draggingTheSeekBarSeeksAndTheTimeFollows()
	{
		tap(0);
		awaitPlaying("Morning Tone");
		SeekBar bar = (SeekBar)screen.findViewById(R.id.seekbar);
		assertEquals(LENGTH, bar.getMax());
		assertEquals("1:00", text(R.id.time_total));
		// Calls the listener directly with fromUser true, as a drag would.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
		TestHost.await(() -> bar.getProgress() >= 30000);
		assertEquals(30000, service.getPosition(), 999);
		assertEquals("0:30", text(R.id.time_current));
		// Advancing the clock by 2000 ms moves both the bar and the time: 30000 becomes 32000,
		// shown as "0:32".
		elapse(2000);
		assertEquals(32000, bar.getProgress());
		assertEquals("0:32", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatIndicatorsAndMenuItemsSetAndStoreTheModes()
	{
		// One click on the shuffle box turns shuffle on. Two clicks on the repeat box take it from
		// OFF to ALL_TRACKS, and the menu items then set both modes directly.
		click(R.id.indicator_shuffle_box);
		assertModes(PlaylistMode.SHUFFLE, R.drawable.ic_indicator_shuffle_on, RepeatMode.OFF,
			R.drawable.ic_indicator_repeat_off);
		click(R.id.indicator_repeat_box);
		click(R.id.indicator_repeat_box);
		assertModes(PlaylistMode.SHUFFLE, R.drawable.ic_indicator_shuffle_on,
			RepeatMode.ALL_TRACKS, R.drawable.ic_indicator_repeat_all);
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.shuffle_mode_off));
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_single));
		assertModes(PlaylistMode.SEQUENTIAL, R.drawable.ic_indicator_shuffle_off,
			RepeatMode.ONE_TRACK, R.drawable.ic_indicator_repeat_one);
	}

	@Test
	public void contextItemsPlayPauseStopAndRewindATrack()
	{
		// Group 14 plays the row and 18 rewinds it; the position must drop under one second.
		context(14, 1);
		awaitPlaying("Evening Tone");
		elapse(5000);
		context(18, 1);
		TestHost.await(() -> service.getPosition() < 1000);
		// Group 16 on a row that is not playing leaves playback running. On the playing row it
		// pauses.
		context(16, 0);
		assertTrue(service.isPlaying());
		context(16, 1);
		TestHost.await(() -> shows(R.id.play));
		assertEquals(PlaybackState.Paused, service.getState());
		// Group 15 starts the row at position 2, and group 17 on it stops playback.
		context(15, 2);
		awaitPlaying("Web Sample");
		context(17, 2);
		awaitStopped();
	}

	@Test
	public void aTrackEndingMovesOnAsTheRepeatModeSays()
	{
		click(R.id.play);
		awaitPlaying("Morning Tone");
		// With repeat off the end of a track moves to the next one. Under single repeat the same
		// track is loaded again, which makes the third source.
		elapse(LENGTH);
		awaitPlaying("Evening Tone");
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_single));
		elapse(LENGTH);
		awaitPlaying("Evening Tone");
		assertEquals(3, sources.size());
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_all));
		// Two prevs from index 1 reach index 3. Under repeat all its end wraps to index 0, while
		// under repeat off the end of the last track stops.
		click(R.id.prev);
		click(R.id.prev);
		awaitPlaying("Local Stream");
		elapse(LENGTH);
		awaitPlaying("Morning Tone");
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.repeat_mode_off));
		click(R.id.prev);
		awaitPlaying("Local Stream");
		elapse(LENGTH);
		awaitStopped();
		// A tapped track plays alone.
		tap(0);
		awaitPlaying("Morning Tone");
		elapse(LENGTH);
		awaitStopped();
	}

	@Test
	public void aPlayerErrorStopsAndShowsTheMessageAsTitle()
	{
		tap(0);
		awaitPlaying("Morning Tone");
		// An error of (100, 0) from the player stops playback and puts the message with both codes
		// in the title.
		player.invokeErrorListener(100, 0);
		awaitStopped("Unable to play Morning Tone (error 100, 0)");
		// Makes setting this source throw, so the exception's own message appears in the title.
		ShadowMediaPlayer.addException(DataSource.toDataSource(screen.playlist.getUri(3)),
			new IOException("refused"));
		tap(3);
		awaitStopped("Unable to play Local Stream (refused)");
	}

	private void awaitPlaying(String title)
	{
		TestHost.await(() -> service.isPlaying() && shows(R.id.pause) && !shows(R.id.play)
			&& title.equals(text(R.id.track_title)));
		// Also checks that the service's current item matches the title shown on screen.
		assertEquals(title, service.getCurrentItem().getTitle());
	}

	private void awaitStopped()
	{
		awaitStopped("");
	}

	private void awaitStopped(String title)
	{
		TestHost.await(() -> service.isStopped() && shows(R.id.play) && !shows(R.id.pause)
			&& title.equals(text(R.id.track_title)) && "0:00".equals(text(R.id.time_current)));
		// Once stopped, the service reports position -1 while the screen shows "0:00".
		assertEquals(-1, service.getPosition());
	}

	private void assertModes(PlaylistMode shuffle, int shuffleIcon, RepeatMode repeat,
		int repeatIcon)
	{
		// The modes are stored under these preference keys, with SEQUENTIAL and OFF as defaults.
		SharedPreferences prefs = screen.getSharedPreferences("nl.lordenia.gims.AudioActivity", 0);
		assertEquals(shuffle.name(), prefs.getString("PLAYLIST_MODE", "SEQUENTIAL"));
		assertEquals(repeat.name(), prefs.getString("REPEAT_MODE", "OFF"));
		assertEquals(shuffle, service.getPlaylistMode());
		assertEquals(repeat, service.getRepeatMode());
		assertEquals(shuffleIcon, icon(R.id.indicator_shuffle));
		assertEquals(repeatIcon, icon(R.id.indicator_repeat));
	}

	private int icon(int id)
	{
		// Resource id the shown drawable was built from, used to tell the indicator icons apart.
		return shadowOf(((ImageView)screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void click(int id)
	{
		screen.findViewById(id).performClick();
		// Runs pending started services after the click, so commands sent to AudioService take
		// effect.
		TestHost.runServices();
	}

	private void tap(int position)
	{
		shadowOf(screen.getListView()).performItemClick(position);
	}

	private void context(int group, int position)
	{
		RoboMenuItem item = new RoboMenuItem();
		item.setItemId(position);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
		TestHost.runServices();
	}

	private void elapse(int millis)
	{
		// Moves the main looper clock ahead and runs tasks that fall due in that time, including
		// the shadow player's progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private boolean shows(int id)
	{
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String text(int id)
	{
		return ((TextView)screen.findViewById(id)).getText().toString();
	}

	private DataSource last()
	{
		return sources.get(sources.size() - 1);
	}
}
