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
        // The binder must be a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException.
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateButtons();
        Audio114192.logStatus();
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.showPausedState();
        }
        if (this.activity.component != null && this.activity.audioService != null) {
            final Playlist playlist = this.activity.audioService.getPlaylist();
            // A non-empty service playlist may replace the activity's list, and the adapter then
            // shows it. A null or empty one is overwritten by the activity's list instead.
            if (playlist != null && playlist.size() != 0) {
                if (this.activity.component.shouldReplaceWith(playlist)) {
                    this.activity.component = playlist;
                    this.activity.audioService.refreshPlaylist();
                    // The index is pushed after the refresh so it applies to the refreshed list.
                    this.activity.audioService.setCurrentIndex(nl.lordenia.gims.Audio114192.currentListIndex());
                    nl.lordenia.gims.Audio114192.currentListIndex();
                    final PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            else {
                this.activity.audioService.setPlaylist(this.activity.component);
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setCurrentIndex(nl.lordenia.gims.Audio114192.currentListIndex());
            }
            nl.lordenia.gims.Audio114192.currentListIndex();
            // Selection and playback resume only after the playlist and index are in place.
            if (this.activity.resumeOnConnect) {
                this.activity.restoreSelection();
                this.activity.resumePlayback();
            }
        }
        // Progress updates start on every connect, even when the activity has no component.
        this.activity.startProgressUpdates();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.serviceBound = false;
    }
}
