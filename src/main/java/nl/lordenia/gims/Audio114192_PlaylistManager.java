/*
 * Runs three kinds of job named by the intent's action: LOAD reads a saved playlist, EXPAND
 * rebuilds the current playlist's tracks from four string-array resources named in the intent, and
 * SAVE writes the playlist out. Each kind has its own counter, raised when the intent arrives and
 * lowered when its job ends, so isBusy, isExpanding and isSaving can be asked from the screen's
 * thread. sStatus holds the job in progress and then its outcome, which broadcast sets just before
 * it sends the matching action. An EXPAND can chain a save of its result when the intent asks for
 * it.
 */
package nl.lordenia.gims;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads, expands and saves Audio114192's playlist on a worker thread, one job at a time. The
 * playlist passes through the static setPlaylist and getPlaylist; results come back as
 * broadcasts. A saved playlist is a JSON file in the app's private files.
 */
public class Audio114192_PlaylistManager
	extends WorkerService
{
// Private data------------------------------------------------------------------------------------

	private static final String ACTION = "nl.lordenia.gims.Audio114192.PlaylistManager.action.";
	private static final String BROADCAST = "nl.lordenia.gims.Audio114192.PlaylistManager.broadcast.";
	/**
	 * Senders must use this exact prefix for FILENAME, MAX_AGE_MILLISECS, SAVE_AFTER_EXPANDING and
	 * the resource id extras.
	 */
	private static final String EXTRA = "nl.lordenia.gims.PlaylistManager.extra.";

	private static Playlist sPlaylist;
	/**
	 * Volatile, so a reader on another thread sees the latest status without taking a lock.
	 */
	private static volatile ErrorType sStatus = ErrorType.NONE;
	/**
	 * Counts rather than flags, because several jobs of one kind can be queued at once; each job
	 * lowers its count by one.
	 */
	private static final AtomicInteger sLoading = new AtomicInteger();
	private static final AtomicInteger sExpanding = new AtomicInteger();
	private static final AtomicInteger sSaving = new AtomicInteger();

// Public methods----------------------------------------------------------------------------------

	public static boolean isBusy(Context context)
	{
		// One queued load and one queued save give 2, so the manager counts as busy until both
		// have finished.
		return sLoading.get() + sExpanding.get() + sSaving.get() > 0;
	}

	public static boolean isExpanding(Context context)
	{
		return sExpanding.get() > 0;
	}

	public static boolean isSaving(Context context)
	{
		return sSaving.get() > 0;
	}

	/**
	 * What the manager is doing, or the outcome of its last job.
	 */
	public static ErrorType getStatus(Context context)
	{
		return sStatus;
	}

	public static void setPlaylist(Playlist playlist)
	{
		// The lock is the Playlist class object, so any other code that synchronizes on
		// Playlist.class is serialized with these accessors.
		synchronized (Playlist.class) {
			sPlaylist = playlist;
		}
	}

	public static Playlist getPlaylist()
	{
		synchronized (Playlist.class) {
			return sPlaylist;
		}
	}

// Service methods---------------------------------------------------------------------------------

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId)
	{
		// A null intent leaves action null and falls through to stopSelf below.
		final String action = intent != null ? intent.getAction() : null;
		final String filename = intent != null ? intent.getStringExtra(EXTRA + "FILENAME") : null;
		// The busy counts go up before the job is queued, so the screen sees the manager busy
		// from here on.
		if ((ACTION + "LOAD").equals(action)) {
			sLoading.incrementAndGet();
			sStatus = ErrorType.LOADING;
			// A missing extra gives 0, which load reads as no age limit.
			final long maxAge = intent.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 0);
			runJob(startId, new Runnable() {
				public void run()
				{
					load(filename, maxAge);
					// Lowered only after load has sent its broadcast, so a receiver reacting to it
					// still sees the manager busy.
					sLoading.decrementAndGet();
				}
			});
		} else if ((ACTION + "EXPAND").equals(action)) {
			sExpanding.incrementAndGet();
			sStatus = ErrorType.EXPANDING;
			// Taken on the calling thread, so the job expands the playlist as it was when the
			// request arrived, even if setPlaylist runs before the job does.
			final Playlist playlist = getPlaylist();
			runJob(startId, new Runnable() {
				public void run()
				{
					boolean expanded = expand(playlist, intent);
					sExpanding.decrementAndGet();
					if (expanded && intent.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false)) {
						// sStatus is not set to SAVING here, so it reads EXPANDED until the save
						// reports its own outcome.
						sSaving.incrementAndGet();
						// getPlaylist now returns the playlist that expand has just set.
						save(getPlaylist(), filename);
						sSaving.decrementAndGet();
					}
				}
			});
		} else if ((ACTION + "SAVE").equals(action)) {
			sSaving.incrementAndGet();
			sStatus = ErrorType.SAVING;
			final Playlist playlist = getPlaylist();
			runJob(startId, new Runnable() {
				public void run()
				{
					save(playlist, filename);
					sSaving.decrementAndGet();
				}
			});
		} else {
			// An unknown action queues nothing and ends only this start.
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

// Private methods---------------------------------------------------------------------------------

	private void broadcast(String name, ErrorType status)
	{
		// Set before sending, so a receiver that calls getStatus sees the outcome it was told
		// about.
		sStatus = status;
		Intent intent = new Intent(BROADCAST + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sent as the enum name; a receiver turns it back with valueOf.
		intent.putExtra(EXTRA + "STATUS", status.name());
		sendBroadcast(intent);
	}

	/**
	 * A missing file, one older than maxAge (0: any age) or one that does not parse is not
	 * loaded, and the screen then expands the playlist anew.
	 */
	private void load(String filename, long maxAge)
	{
		File file = filename != null ? new File(getFilesDir(), filename) : null;
		// For example, maxAge 3600000 and a file last changed two hours ago gives 7200000 >
		// 3600000, so the file is not loaded.
		if (file == null || !file.isFile()
			|| maxAge > 0 && System.currentTimeMillis() - file.lastModified() > maxAge) {
			broadcast("PLAYLIST_NOT_LOADED", ErrorType.NOT_LOADED);
			return;
		}
		try {
			JSONObject json = new JSONObject(readText(file));
			Playlist playlist = new Playlist(json.getString("folder"), json.getString("owner"));
			playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
			JSONArray items = json.getJSONArray("items");
			for (int i = 0; i < items.length(); i += 1) {
				JSONObject item = items.getJSONObject(i);
				playlist.add(new AudioItem(item.getString("uri"), item.getString("title"),
					item.getString("description"), TrackType.valueOf(item.getString("type"))));
			}
			// Set after all items are added, so the index points into the full track list.
			playlist.setCurrentIndex(json.getInt("currentIndex"));
			playlist.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
			setPlaylist(playlist);
			broadcast("PLAYLIST_LOADED", ErrorType.LOADED);
		} catch (IOException | JSONException | IllegalArgumentException e) {
			e.printStackTrace();
			broadcast("PLAYLIST_NOT_LOADED", ErrorType.ERROR_LOADING);
		}
	}

	/**
	 * Fills the playlist's folder, owner and modes with the tracks of the four arrays: file,
	 * title, description and TrackType name. The arrays must be of one length.
	 */
	private boolean expand(Playlist base, Intent intent)
	{
		try {
			Resources res = getResources();
			// A missing id extra gives 0, for which getStringArray throws
			// Resources.NotFoundException, caught below.
			String[] files = res.getStringArray(intent.getIntExtra(EXTRA + "FILES_RES_ID", 0));
			String[] titles = res.getStringArray(intent.getIntExtra(EXTRA + "TITLES_RES_ID", 0));
			String[] descriptions = res.getStringArray
				(intent.getIntExtra(EXTRA + "DESCRIPTIONS_RES_ID", 0));
			String[] types = res.getStringArray(intent.getIntExtra(EXTRA + "TRACK_TYPES_RES_ID", 0));
			if (base == null || titles.length != files.length
				|| descriptions.length != files.length || types.length != files.length) {
				throw new IllegalArgumentException("playlist arrays do not match");
			}
			// A new object is built, so base stays as it was; base's current index is not carried
			// over.
			Playlist playlist = new Playlist(base.getFolder(), base.getOwner());
			playlist.setRepeatMode(base.getRepeatMode());
			for (int i = 0; i < files.length; i += 1) {
				playlist.add(new AudioItem(files[i], titles[i], descriptions[i],
					TrackType.valueOf(types[i])));
			}
			playlist.setPlaylistMode(base.getPlaylistMode());
			setPlaylist(playlist);
			broadcast("PLAYLIST_EXPANDED", ErrorType.EXPANDED);
			return true;
		} catch (Resources.NotFoundException | IllegalArgumentException e) {
			e.printStackTrace();
			// Reported under the general ERROR action; the status ERROR_EXPANDING tells it apart
			// from a failed save.
			broadcast("ERROR", ErrorType.ERROR_EXPANDING);
			return false;
		}
	}

	private void save(Playlist playlist, String filename)
	{
		File file = filename != null ? new File(getFilesDir(), filename) : null;
		try {
			// Routed through the catch so a null playlist or filename is reported as ERROR_SAVING
			// like a write failure.
			if (playlist == null || file == null) {
				throw new IOException("nothing to save");
			}
			JSONArray items = new JSONArray();
			for (int i = 0; i < playlist.size(); i += 1) {
				AudioItem item = playlist.getItem(i);
				items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
					.put("description", item.getDescription()).put("type", item.getType().name()));
			}
			// The keys match those load reads back, including the enum names for the modes and
			// track types.
			JSONObject json = new JSONObject().put("folder", playlist.getFolder())
				.put("owner", playlist.getOwner()).put("currentIndex", playlist.getCurrentIndex())
				.put("playlistMode", playlist.getPlaylistMode().name())
				.put("repeatMode", playlist.getRepeatMode().name()).put("items", items);
			writeText(file, json.toString());
			broadcast("PLAYLIST_SAVED", ErrorType.SAVED);
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			broadcast("ERROR", ErrorType.ERROR_SAVING);
		}
	}
}
