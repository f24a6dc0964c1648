/*
 * Shows dialog 2 with track info from a loaded result. It removes dialog 3, stores the item and
 * result, prepares and shows the dialog, and only then starts fetching stream info for the item's
 * URI.
 */
package nl.lordenia.gims;

final class TrackLoadRunnable implements Runnable
{
    final AudioItem item;
    final TrackMetadataResult result;
    final Audio114192 activity;
    
    TrackLoadRunnable(final Audio114192 activity, final AudioItem item, final TrackMetadataResult result) {
        super();
        this.activity = activity;
        this.item = item;
        this.result = result;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.result);
        this.activity.prepareTrackInfoDialog();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.fetchStreamInfo(this.item.getUri());
    }
}
