/*
 * Connects the playback service to the Audio114192 activity. On connect it stores the service,
 * refreshes the seek bar, starts the time blink when playback is paused, and reconciles the
 * activity's playlist with the one the service holds. On disconnect it only clears the connected
 * flag and leaves the service reference in place.
 */
package nl.lordenia.gims;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
    final Audio114192 activity;
    
    AudioServiceConnection(final Audio114192 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioService, or these casts
        // throw.
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.startTimeBlink();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist playlist = this.activity.audioService.getPlaylist();
            // A non-empty service playlist is adopted only when it matches the activity's, and the
            // activity's current index is then pushed to the service. When it does not match,
            // neither side changes. A null or empty service playlist is replaced by the activity's
            // own.
            if (playlist != null && playlist.size() != 0) {
                if (this.activity.playlist.matches(playlist)) {
                    this.activity.playlist = playlist;
                    this.activity.audioService.updatePlaylist();
                    this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
                    final PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.updatePlaylist();
                this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
            }
            // The list adapter is refreshed only when the activity has flagged a pending scroll
            // restore.
            if (this.activity.pendingScrollRestore) {
                this.activity.refreshListAdapter(this.activity.getListView());
            }
        }
        // Progress updates start on every connect, even when the activity has no playlist.
        this.activity.getListView().post(this.activity.progressRunnable);
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.serviceConnected = false;
    }
}
