/*
 * Turns a finished metadata load for one AudioItem into the track info dialog. It removes dialog 3
 * and clears the task, takes the title and description from the item and the artist, album and
 * year from the result, then prepares and shows dialog 2.
 */
package nl.lordenia.gims;

final class MetadataCallback implements MetadataListener
{
    final Audio114192 activity;
    final AudioItem item;
    
    MetadataCallback(final Audio114192 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onMetadataLoaded(final MetadataResult metadataResult) {
        this.activity.removeDialog(3);
        this.activity.clearMetadataTask();
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year as empty strings rather than null; the
        // shoutcast field is emptied in both cases.
        if (metadataResult != null) {
            this.activity.trackInfoArtist = metadataResult.getArtist();
            this.activity.trackInfoAlbum = metadataResult.getAlbum();
            this.activity.trackInfoYear = metadataResult.getYear();
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.prepareTrackInfoDialog();
        this.activity.showingTrackInfo = true;
        // The descriptor is released after the dialog text is prepared and before dialog 2 is
        // shown.
        this.activity.releaseTrackDescriptor();
        this.activity.showDialog(2);
    }
}
