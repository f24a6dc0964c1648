/*
 * Installs playlists that the playlist manager service loads or expands into the activity and
 * hands them to the playback service, keeping the stored shuffle and repeat modes. A failed load
 * starts an expansion instead, and a finished expansion or an expansion error hides the refresh
 * spinner.
 */
package nl.lordenia.gims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver
	extends BroadcastReceiver
{
// Package data------------------------------------------------------------------------------------

	final Audio114192 audioActivity;

// Constructors------------------------------------------------------------------------------------

	public PlaylistManagerReceiver(Audio114192 activity)
	{
		super();
		audioActivity = activity;
	}

// BroadcastReceiver methods-----------------------------------------------------------------------

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("nl.lordenia.gims.Audio114192.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Checked before the activity's playlist is replaced, so it compares the service with
			// the old list; a service without a playlist also counts.
			boolean isPlaylist = false;
			if (audioActivity.audioService != null
				&& (audioActivity.audioService.getPlaylist() == null
				|| audioActivity.audioService.getPlaylist().matches(audioActivity.playlist))) {
				isPlaylist = true;
			}
			// Modes are read from the stored preferences before the swap and applied to the
			// incoming playlist, so it follows the user's current choice.
			final RepeatMode savedRepeatMode = audioActivity.getRepeatMode();
			final PlaylistMode savedPlaylistMode = audioActivity.getShuffleMode();
			Playlist playlist = Audio114192_PlaylistManager.getPlaylist();
			if (playlist != null) {
				audioActivity.playlist = playlist;
				audioActivity.playlist.setRepeatMode(savedRepeatMode);
				audioActivity.playlist.setPlaylistMode(savedPlaylistMode);
				audioActivity.updateServicePlaylist(audioActivity.playlist);
				audioActivity.refreshListAdapter(audioActivity.getListView());
				audioActivity.updateShuffleIndicator(audioActivity.getShuffleMode());
				audioActivity.updateRepeatIndicator(audioActivity.getRepeatMode());
				// Only this loaded branch saves the playlist back; the expanded branch does not.
				audioActivity.savePlaylist();
				if (isPlaylist) {
					audioActivity.audioService.setPlaylist(audioActivity.playlist);
					audioActivity.audioService.updatePlaylist();
				}

				// The seek bar and blinking time are brought in line with a service that may be
				// paused on this list.
				audioActivity.updateSeekBar();

				// Blink the time while paused
				if (audioActivity.audioService != null
					&& audioActivity.isPlayingPlaylist()
					&& audioActivity.audioService.getState() == PlaybackState.Paused) {
					audioActivity.startTimeBlink();
				}
			}
		} else if ("nl.lordenia.gims.Audio114192.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
			.equals(action)) {
			// When the load fails, the playlist is expanded from resources instead.
			audioActivity.expandPlaylist();
		} else if ("nl.lordenia.gims.Audio114192.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
			.equals(action)) {
			boolean isPlaylist = false;
			if (audioActivity.audioService != null
				&& (audioActivity.audioService.getPlaylist() == null
				|| audioActivity.audioService.getPlaylist().matches(audioActivity.playlist))) {
				isPlaylist = true;
			}
			final RepeatMode savedRepeatMode = audioActivity.getRepeatMode();
			final PlaylistMode savedPlaylistMode = audioActivity.getShuffleMode();
			Playlist playlist = Audio114192_PlaylistManager.getPlaylist();
			if (playlist != null) {
				audioActivity.playlist = playlist;
				audioActivity.playlist.setRepeatMode(savedRepeatMode);
				audioActivity.playlist.setPlaylistMode(savedPlaylistMode);
				audioActivity.updateServicePlaylist(audioActivity.playlist);
				audioActivity.refreshListAdapter(audioActivity.getListView());
				audioActivity.updateShuffleIndicator(audioActivity.getShuffleMode());
				audioActivity.updateRepeatIndicator(audioActivity.getRepeatMode());
				if (isPlaylist) {
					audioActivity.audioService.setPlaylist(audioActivity.playlist);
					audioActivity.audioService.updatePlaylist();
				}
			}
			// Runs even when the manager returns no playlist, so the spinner does not stay up.
			audioActivity.hideRefreshProgress();
		} else if ("nl.lordenia.gims.Audio114192.PlaylistManager.broadcast.PLAYLIST_SAVED"
			.equals(action)) {
		// Nothing to do once the playlist is saved
		} else if ("nl.lordenia.gims.Audio114192.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra
				("nl.lordenia.gims.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for an unknown name; only ERROR_EXPANDING hides the spinner.
				ErrorType status = ErrorType.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING:
						audioActivity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
