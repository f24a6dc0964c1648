package nl.lordenia.gims;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one playlist screen with the current track, the shuffle and repeat modes and the
 * player state. Shuffling changes the play order, not the order in which the list shows the
 * tracks.
 */
public class Playlist
{
// Private data------------------------------------------------------------------------------------

	private final String folder;
	private final String owner;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * Item indexes in play order: ascending while SEQUENTIAL, shuffled while SHUFFLE.
	 */
	private final List<Integer> order = new ArrayList<Integer>();
	private int currentIndex = -1;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState playerState = PlaybackState.Stopped;

// Constructors------------------------------------------------------------------------------------

	/**
	 * @param folder the asset folder of the playlist's ASSET tracks
	 * @param owner the class name of the screen the playlist belongs to
	 */
	public Playlist(String folder, String owner)
	{
		this.folder = folder != null ? folder : "";
		this.owner = owner != null ? owner : "";
	}

// Public methods----------------------------------------------------------------------------------

	/**
	 * A screen's playlist is expanded by Audio114192_PlaylistManager when the screen defines its
	 * tracks as resource arrays named after it ("Audio114192_track_files" and the like).
	 */
	public static boolean isExpandable(Context context)
	{
		return context.getResources().getIdentifier(context.getClass().getSimpleName()
			+ "_track_files", "array", context.getPackageName()) != 0;
	}

	/**
	 * Playlists pass between the screen, AudioService and the playlist manager's thread; the
	 * manager hands them over while holding this lock, so taking it makes its last writes visible.
	 */
	public static synchronized void sync()
	{
	}

	public void add(AudioItem item)
	{
		order.add(items.size());
		items.add(item);
		if (playlistMode == PlaylistMode.SHUFFLE) {
			shuffle();
		}
	}

	public String getFolder()
	{
		return folder;
	}

	public String getOwner()
	{
		return owner;
	}

	public int size()
	{
		return items.size();
	}

	public boolean isValidIndex(int index)
	{
		return index >= 0 && index < items.size();
	}

	public AudioItem getItem(int index)
	{
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getUri(int index)
	{
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	public int indexOf(AudioItem item)
	{
		for (int i = 0; i < items.size(); i += 1) {
			if (AudioItem.isSame(items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOf(String uri)
	{
		for (int i = 0; i < items.size(); i += 1) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public void setCurrentIndex(int index)
	{
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public boolean isCurrentIndex(int index)
	{
		return index != -1 && index == currentIndex;
	}

	public AudioItem getCurrentItem()
	{
		return getItem(currentIndex);
	}

	/**
	 * Moves to the next track in play order. A manual step past the end starts over; at the end
	 * of a track, ONE_TRACK stays on it and only ALL_TRACKS starts over.
	 *
	 * @return false when there is no next track, the current index is then unchanged
	 */
	public boolean next(AdvanceReason reason)
	{
		if (items.isEmpty()) {
			return false;
		}
		if (currentIndex == -1) {
			currentIndex = order.get(0);
			return true;
		}
		if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK) {
			return true;
		}
		int position = order.indexOf(currentIndex) + 1;
		if (position == order.size()) {
			if (reason != AdvanceReason.MANUAL && repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentIndex = order.get(position);
		return true;
	}

	/**
	 * Moves to the previous track in play order; before the first comes the last.
	 */
	public boolean previous()
	{
		if (items.isEmpty()) {
			return false;
		}
		int position = currentIndex == -1 ? 0 : order.indexOf(currentIndex);
		currentIndex = order.get(position == 0 ? order.size() - 1 : position - 1);
		return true;
	}

	public PlaylistMode getPlaylistMode()
	{
		return playlistMode;
	}

	/**
	 * SEQUENTIAL puts the play order back to the list's order; switching to SHUFFLE shuffles it.
	 */
	public void setPlaylistMode(PlaylistMode playlistMode)
	{
		boolean changed = this.playlistMode != playlistMode;
		this.playlistMode = playlistMode;
		if (playlistMode == PlaylistMode.SEQUENTIAL) {
			Collections.sort(order);
		} else if (changed) {
			shuffle();
		}
	}

	/**
	 * A new random play order that starts with the current track.
	 */
	public void shuffle()
	{
		Collections.shuffle(order);
		if (currentIndex != -1) {
			order.remove(Integer.valueOf(currentIndex));
			order.add(0, currentIndex);
		}
	}

	/**
	 * True when the other playlist plays the same tracks in the same order.
	 */
	public boolean hasSameOrder(Playlist other)
	{
		if (other == null || other.size() != size()) {
			return false;
		}
		for (int i = 0; i < order.size(); i += 1) {
			if (!AudioItem.isSame(items.get(order.get(i)), other.items.get(other.order.get(i)))) {
				return false;
			}
		}
		return true;
	}

	public RepeatMode getRepeatMode()
	{
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
	}

	public PlaybackState getPlayerState()
	{
		return playerState;
	}

	public void setPlayerState(PlaybackState playerState)
	{
		this.playerState = playerState;
	}

	/**
	 * True for the very same playlist object.
	 */
	public boolean isSame(Playlist other)
	{
		return this == other;
	}

	/**
	 * True when the other playlist is built from the same source for the same screen, though it
	 * may have been loaded or expanded again since.
	 */
	public boolean matches(Playlist other)
	{
		return other != null && folder.equals(other.folder) && owner.equals(other.owner);
	}
}
