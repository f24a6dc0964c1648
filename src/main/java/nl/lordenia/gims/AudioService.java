package nl.lordenia.gims;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// PLACEHOLDER: signatures only, to be written for real.
public class AudioService
	extends Service
{
	public IBinder onBind(Intent intent) { return new ServiceBinder(this); }
	public String getPlayAction() { return "nl.lordenia.gims.audio.action.PLAY"; }
	public String getPauseAction() { return "nl.lordenia.gims.audio.action.PAUSE"; }
	public String getStopAction() { return "nl.lordenia.gims.audio.action.STOP"; }
	public String getPreviousAction() { return "nl.lordenia.gims.audio.action.PREVIOUS"; }
	public String getNextAction() { return "nl.lordenia.gims.audio.action.NEXT"; }
	public void setPlaylist(Playlist playlist) { }
	public Playlist getPlaylist() { return null; }
	public void updatePlaylist() { }
	public void setAutoAdvance(boolean autoAdvance) { }
	public void setCurrentIndex(int index) { }
	public void seekTo(int position) { }
	public RepeatMode getRepeatMode() { return RepeatMode.OFF; }
	public void setRepeatMode(RepeatMode repeatMode) { }
	public PlaylistMode getPlaylistMode() { return PlaylistMode.SEQUENTIAL; }
	public PlaybackState getState() { return PlaybackState.Idle; }
	public boolean isIdle() { return true; }
	public boolean isStopped() { return false; }
	public boolean isPrepared() { return false; }
	public boolean isPlaying() { return false; }
	public String getNowPlayingText() { return ""; }
	public AudioItem getCurrentItem() { return null; }
	public int getDuration() { return -1; }
	public int getPosition() { return -1; }
}
