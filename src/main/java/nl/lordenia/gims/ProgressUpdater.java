/*
 * Updates the activity's seek bar and current-time label from the service's playback position, and
 * reposts itself every second while playback runs. It returns early when the service or the seek
 * bar is missing.
 */
package nl.lordenia.gims;

final class ProgressUpdater implements Runnable
{
    final Audio114192 activity;
    
    ProgressUpdater(final Audio114192 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (this.activity.audioService == null) {
            return;
        }
        if (this.activity.seekBar == null) {
            return;
        }
        int position;
        if ((position = this.activity.audioService.getPosition()) != -1) {
            this.activity.seekBar.setProgress(position);
            this.activity.setTimeCurrent(TimeFormatter.format(position));
        }
        else {
            // A position of -1 is still passed to the seek bar, while the label shows 0:00 instead
            // of a formatted time.
            this.activity.seekBar.setProgress(position);
            this.activity.setTimeCurrent("0:00");
        }
        // Reschedule once a second while playback is running.
        if (this.activity.audioService.isPlaying()) {
            this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
        }
    }
}
