/*
 * Turns the playback service's broadcasts into updates of the activity's seek bar, time label,
 * title, play/pause buttons and list rows. Nothing is updated unless the service is playing the
 * activity's own playlist, so broadcasts about another list are ignored.
 */
package nl.lordenia.gims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver
	extends BroadcastReceiver
{
// Package data------------------------------------------------------------------------------------

	final Audio114192 audioActivity;

// Constructors------------------------------------------------------------------------------------

	public AudioServiceReceiver(Audio114192 activity)
	{
		super();
		// Holds the activity it updates; onStart registers it and onStop unregisters it.
		audioActivity = activity;
	}

// BroadcastReceiver methods-----------------------------------------------------------------------

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (this.audioActivity.isPlayingPlaylist()) {
			if ("nl.lordenia.gims.broadcast.STATE_CHANGED".equals(action))
			   {
				String stateName = intent.getStringExtra
					("nl.lordenia.gims.extra.STATE");
				// The state name must be a PlaybackState constant; valueOf throws for a null or
				// unknown name.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
					case Playing:
						this.audioActivity.updateSeekBar();
						this.audioActivity.updatePlayPauseButtons(true);
						this.audioActivity.stopTimeBlink();
						break;
					// Preparing shows the pause button and resets the position to 0:00 while the
					// new title is taken from the service.
					case Preparing:
						if (this.audioActivity.audioService != null) {
							this.audioActivity.setTrackTitle
								(this.audioActivity.audioService.getNowPlayingText());
						}
						this.audioActivity.updatePlayPauseButtons(true);
						this.audioActivity.stopTimeBlink();
						if (this.audioActivity.seekBar != null) {
							this.audioActivity.seekBar.setProgress(0);
						}
						this.audioActivity.setTimeCurrent("0:00");
						break;
					// Paused shows Play and starts the blinking time.
					case Paused:
						this.audioActivity.updatePlayPauseButtons(false);
						this.audioActivity.startTimeBlink();
						break;
					// Stopped resets the bar and time, shows Play, stops the blink, and blanks the
					// title unless it already shows the no-track string.
					case Stopped:
						if (this.audioActivity.seekBar == null) {
							this.audioActivity.seekBar = (SeekBar)this.audioActivity.findViewById
								(R.id.seekbar);
						}
						if (this.audioActivity.seekBar != null) {
							this.audioActivity.seekBar.setProgress(0);
						}
						this.audioActivity.setTimeCurrent("0:00");
						this.audioActivity.updatePlayPauseButtons(false);
						this.audioActivity.stopTimeBlink();
						if (this.audioActivity.statusText != null
							&& !this.audioActivity.statusText.equals
							(this.audioActivity.getString(R.string.no_track))) {
							this.audioActivity.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// Every state change redraws the list so the rows reflect the new state.
				BaseAdapter listAdapter = (BaseAdapter) this.audioActivity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("nl.lordenia.gims.broadcast.POSITION_CHANGED".equals
				(action)) {
				if (this.audioActivity.seekBar != null) {
					int seekPosition = intent.getIntExtra
						("nl.lordenia.gims.extra.SEEK_POSITION", 0);
					this.audioActivity.seekBar.setProgress(seekPosition);
					this.audioActivity.setTimeCurrent(TimeFormatter.format(seekPosition));
				}
			} else if ("nl.lordenia.gims.broadcast.NOW_PLAYING_TEXT_CHANGED".equals
				(action)) {
				String message = intent.getStringExtra
					("nl.lordenia.gims.extra.NOW_PLAYING_TEXT");
				// Example: an empty text becomes the no-track string; a non-empty text arriving
				// while the service is stopped becomes "" unless the title already reads no-track.
				if (message == null || message.length() == 0) {
					message = this.audioActivity.getString(R.string.no_track);
				} else {
					if (this.audioActivity.audioService != null) {
						if (this.audioActivity.audioService.getState()
							== PlaybackState.Stopped) {
							if (this.audioActivity.statusText
								!= null
								&& !this.audioActivity.statusText
								.equals(this.audioActivity.getString(R.string.no_track))) {
								message = "";
							}
						}
					}
				}
				this.audioActivity.setTrackTitle(message);
			} else if ("nl.lordenia.gims.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to do for a track change
			} else if ("nl.lordenia.gims.broadcast.ERROR".equals(action)) {
				// The error text replaces the title; a missing message leaves it as it is.
				String message = intent.getStringExtra
					("nl.lordenia.gims.extra.ERROR_MESSAGE");
				if (message != null) {
					this.audioActivity.setTrackTitle(message);
				}
			}
		}
	}
}
