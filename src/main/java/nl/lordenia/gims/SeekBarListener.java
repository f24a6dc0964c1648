/*
 * Reacts only to user drags of the seek bar. The current-time label always follows the drag, but
 * the service seeks only while a playlist is playing. Changes made by code, or made when there is
 * no service, are ignored, and touch start and stop do nothing.
 */
package nl.lordenia.gims;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio114192 activity;
    
    SeekBarListener(final Audio114192 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }
}
