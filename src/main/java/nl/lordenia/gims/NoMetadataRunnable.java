/*
 * Shows the track info dialog for an item using only the item's own title and description. It
 * removes dialog 3, clears the task and releases the descriptor, leaves artist, album, year and
 * shoutcast empty, then prepares and shows dialog 2.
 */
package nl.lordenia.gims;

final class NoMetadataRunnable implements Runnable
{
    final AudioItem item;
    final Audio114192 activity;
    
    NoMetadataRunnable(final Audio114192 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearMetadataTask();
        this.activity.releaseTrackDescriptor();
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.prepareTrackInfoDialog();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
