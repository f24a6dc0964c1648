package nl.lordenia.gims;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

/**
 * Plays the tracks of the playlist a screen hands over, one MediaPlayer for all of them. The
 * screen binds it for the getters and starts it with the play, pause, stop, previous and next
 * intents; it reports back with the broadcasts AudioServiceReceiver reads.
 */
public class AudioService
	extends Service
	implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener
{
// Private data------------------------------------------------------------------------------------

	private static final String ACTION_PREFIX = "nl.lordenia.gims.audio.action.";
	private static final String BROADCAST_PREFIX = "nl.lordenia.gims.broadcast.";
	private static final String EXTRA_PREFIX = "nl.lordenia.gims.extra.";

	private final IBinder binder = new ServiceBinder(this);
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		}

		public void onServiceDisconnected(ComponentName name)
		{
			cacheService = null;
		}
	};
	private AudioCacheService cacheService;
	private boolean cacheBound;
	private MediaPlayer player;
	private PlaybackState state = PlaybackState.Idle;
	/**
	 * True while the player holds a prepared track: from onPrepared until it is reset.
	 */
	private boolean prepared;
	private Playlist playlist;
	/**
	 * The index of currentItem in the playlist; the track PLAY starts when it names none.
	 */
	private int currentIndex = -1;
	/**
	 * The track last loaded into the player; null until the first one is.
	 */
	private AudioItem currentItem;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Auto advance: whether the end of a track moves on as the playlist's repeat and playlist
	 * modes say. setAutoAdvance(false) holds for the next command only: the screen calls it before
	 * it plays a tapped track, which then plays alone (at its end it repeats under ONE_TRACK and
	 * otherwise stops). Every command resets it, so the play, previous and next buttons play on.
	 */
	private boolean autoAdvance = true;
	/**
	 * The auto advance of the track that plays now.
	 */
	private boolean advancing = true;
	private int playerType;
	/**
	 * The cached file being played and the shared lock on it, which keeps FileCheckTask from
	 * deleting it.
	 */
	private FileInputStream lockedFile;
	private FileLock fileLock;

// Service methods---------------------------------------------------------------------------------

	@Override
	public void onCreate()
	{
		super.onCreate();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnSeekCompleteListener(this);
		cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection,
			BIND_AUTO_CREATE);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		if (intent != null) {
			playerType = intent.getIntExtra(EXTRA_PREFIX + "PLAYER_TYPE", playerType);
		}
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent != null ? intent.getAction() : null;
		boolean advance = autoAdvance;
		autoAdvance = true;
		if (action != null) {
			playerType = intent.getIntExtra(EXTRA_PREFIX + "PLAYER_TYPE", playerType);
			if (action.equals(getPlayAction())) {
				play(intent.getIntExtra(EXTRA_PREFIX + "TRACK_INDEX", -1), advance);
			} else if (action.equals(getPauseAction())) {
				pause();
			} else if (action.equals(getStopAction())) {
				stop();
			} else if (action.equals(getPreviousAction())) {
				step(false, advance);
			} else if (action.equals(getNextAction())) {
				step(true, advance);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		resetPlayer();
		player.release();
		player = null;
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		cacheService = null;
		super.onDestroy();
	}

// MediaPlayer listener methods--------------------------------------------------------------------

	public void onPrepared(MediaPlayer mp)
	{
		prepared = true;
		// A pause that came while preparing keeps the prepared track paused.
		if (state == PlaybackState.Preparing) {
			mp.start();
			setState(PlaybackState.Playing);
		}
	}

	public void onCompletion(MediaPlayer mp)
	{
		boolean again = false;
		if (playlist != null && currentItem != null && playlist.isValidIndex(currentIndex)) {
			playlist.setCurrentIndex(currentIndex);
			again = advancing ? playlist.next(AdvanceReason.TRACK_ENDED)
				: repeatMode == RepeatMode.ONE_TRACK;
		}
		if (again) {
			load(playlist.getCurrentIndex());
		} else {
			stop();
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		fail("error " + what + ", " + extra);
		return true;
	}

	public void onSeekComplete(MediaPlayer mp)
	{
		if (prepared) {
			Intent intent = newBroadcast("POSITION_CHANGED");
			intent.putExtra(EXTRA_PREFIX + "SEEK_POSITION", mp.getCurrentPosition());
			sendBroadcast(intent);
		}
	}

// Public methods----------------------------------------------------------------------------------

	public String getPlayAction()
	{
		return ACTION_PREFIX + "PLAY";
	}

	public String getPauseAction()
	{
		return ACTION_PREFIX + "PAUSE";
	}

	public String getStopAction()
	{
		return ACTION_PREFIX + "STOP";
	}

	public String getPreviousAction()
	{
		return ACTION_PREFIX + "PREVIOUS";
	}

	public String getNextAction()
	{
		return ACTION_PREFIX + "NEXT";
	}

	/**
	 * The playlist to play from; the very object the screen shows.
	 */
	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
	}

	public Playlist getPlaylist()
	{
		return playlist;
	}

	/**
	 * Re-reads the playlist after it was set or changed: its repeat mode, and the index of the
	 * loaded track in it (the playlist's own current index while nothing is loaded). The playlist
	 * takes the player state, which the screen saves with it.
	 */
	public void updatePlaylist()
	{
		if (playlist != null) {
			repeatMode = playlist.getRepeatMode();
			int index = currentItem != null ? playlist.indexOf(currentItem) : -1;
			currentIndex = index != -1 ? index : playlist.getCurrentIndex();
			playlist.setPlayerState(state);
		}
	}

	public void setAutoAdvance(boolean autoAdvance)
	{
		this.autoAdvance = autoAdvance;
	}

	/**
	 * Selects the track the next PLAY without an index starts; what plays now goes on.
	 */
	public void setCurrentIndex(int index)
	{
		currentIndex = playlist != null && playlist.isValidIndex(index) ? index : -1;
	}

	/**
	 * Moves the prepared track to the position in milliseconds; POSITION_CHANGED follows once the
	 * player is there.
	 */
	public void seekTo(int position)
	{
		if (prepared) {
			player.seekTo(position);
		}
	}

	public RepeatMode getRepeatMode()
	{
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public PlaylistMode getPlaylistMode()
	{
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public PlaybackState getState()
	{
		return state;
	}

	public boolean isIdle()
	{
		return state == PlaybackState.Idle;
	}

	public boolean isStopped()
	{
		return state == PlaybackState.Stopped;
	}

	public boolean isPrepared()
	{
		return prepared;
	}

	public boolean isPlaying()
	{
		return state == PlaybackState.Playing;
	}

	/**
	 * The loaded track's title; "" before any is loaded, which the screen shows as no_track.
	 */
	public String getNowPlayingText()
	{
		return currentItem != null ? currentItem.getTitle() : "";
	}

	public AudioItem getCurrentItem()
	{
		return currentItem;
	}

	/**
	 * In milliseconds; -1 unless a track is prepared.
	 */
	public int getDuration()
	{
		return prepared ? player.getDuration() : -1;
	}

	/**
	 * In milliseconds; -1 unless a track is prepared.
	 */
	public int getPosition()
	{
		return prepared ? player.getCurrentPosition() : -1;
	}

// Private methods---------------------------------------------------------------------------------

	/**
	 * Plays the track at index, or the current one when index names none. The loaded track
	 * resumes when paused and goes on when already playing.
	 */
	private void play(int index, boolean advance)
	{
		if (playlist == null || playlist.size() == 0) {
			return;
		}
		if (!playlist.isValidIndex(index)) {
			index = currentIndex;
		}
		if (!playlist.isValidIndex(index)) {
			playlist.setCurrentIndex(-1);
			playlist.next(AdvanceReason.MANUAL);
			index = playlist.getCurrentIndex();
		}
		advancing = advance;
		if (index == currentIndex && AudioItem.isSame(playlist.getItem(index), currentItem)
			&& (state == PlaybackState.Paused || state == PlaybackState.Playing
			|| state == PlaybackState.Preparing)) {
			if (state == PlaybackState.Paused) {
				if (prepared) {
					player.start();
					setState(PlaybackState.Playing);
				} else {
					setState(PlaybackState.Preparing);
				}
			}
		} else {
			load(index);
		}
	}

	private void pause()
	{
		if (state == PlaybackState.Playing) {
			player.pause();
			setState(PlaybackState.Paused);
		} else if (state == PlaybackState.Preparing) {
			setState(PlaybackState.Paused);
		}
	}

	/**
	 * Ends playback; the current track stays selected. Nothing loaded stays Idle.
	 */
	private void stop()
	{
		if (state != PlaybackState.Idle && state != PlaybackState.Stopped) {
			resetPlayer();
			setState(PlaybackState.Stopped);
		}
	}

	/**
	 * Plays the next or the previous track in the playlist's play order.
	 */
	private void step(boolean forward, boolean advance)
	{
		if (playlist != null && playlist.size() != 0) {
			playlist.setCurrentIndex(currentIndex);
			if (forward) {
				playlist.next(AdvanceReason.MANUAL);
			} else {
				playlist.previous();
			}
			advancing = advance;
			load(playlist.getCurrentIndex());
		}
	}

	/**
	 * Makes the track at index current and prepares it; onPrepared starts it.
	 */
	private void load(int index)
	{
		resetPlayer();
		currentIndex = index;
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		setState(PlaybackState.Preparing);
		sendBroadcast(newBroadcast("TRACK_CHANGED"));
		Intent intent = newBroadcast("NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra(EXTRA_PREFIX + "NOW_PLAYING_TEXT", getNowPlayingText());
		sendBroadcast(intent);
		try {
			setDataSource(currentItem);
			player.prepareAsync();
		} catch (IOException | IllegalArgumentException | IllegalStateException
			| SecurityException e) {
			fail(e.getMessage());
		}
	}

	/**
	 * An asset from the playlist's folder, a downloaded file from the cache (locked while it
	 * plays), anything else from its URI.
	 */
	private void setDataSource(AudioItem item)
		throws IOException
	{
		String uri = item.getUri();
		if (item.isAsset()) {
			AssetFileDescriptor descriptor = getAssets()
				.openFd(item.getAssetPath(playlist.getFolder()));
			try {
				player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
					descriptor.getLength());
			} finally {
				descriptor.close();
			}
		} else if (item.isDownloadable() && cacheService != null && cacheService.isCached(uri)
			&& new File(cacheService.getFilePath(uri)).exists()) {
			lockedFile = new FileInputStream(cacheService.getFilePath(uri));
			fileLock = lockedFile.getChannel().lock(0, Long.MAX_VALUE, true);
			player.setDataSource(lockedFile.getFD());
		} else {
			player.setDataSource(uri);
		}
	}

	/**
	 * Empties the player and lets go of the cached file it played.
	 */
	private void resetPlayer()
	{
		prepared = false;
		player.reset();
		try {
			if (fileLock != null) {
				fileLock.release();
			}
			if (lockedFile != null) {
				lockedFile.close();
			}
		} catch (IOException e) {
			// closing the channel releases the lock anyway
		}
		fileLock = null;
		lockedFile = null;
	}

	private void fail(String reason)
	{
		String title = getNowPlayingText();
		resetPlayer();
		setState(PlaybackState.Stopped);
		Intent intent = newBroadcast("ERROR");
		intent.putExtra(EXTRA_PREFIX + "ERROR_MESSAGE", getString(R.string.unable_to_play, title)
			+ (reason != null ? " (" + reason + ")" : ""));
		sendBroadcast(intent);
	}

	private void setState(PlaybackState state)
	{
		this.state = state;
		if (playlist != null) {
			playlist.setPlayerState(state);
		}
		Intent intent = newBroadcast("STATE_CHANGED");
		intent.putExtra(EXTRA_PREFIX + "STATE", state.name());
		intent.putExtra(EXTRA_PREFIX + "PLAYER_TYPE", playerType);
		sendBroadcast(intent);
	}

	private Intent newBroadcast(String name)
	{
		Intent intent = new Intent(BROADCAST_PREFIX + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		return intent;
	}
}
