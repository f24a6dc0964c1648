/*
 * Passes track loading results back to the activity. A ready source goes with the item to
 * loadTrackInfo, and an error only records the failing source in lastBad7Html, never reaching the
 * activity otherwise.
 */
package nl.lordenia.gims;

final class TrackErrorListener implements TrackLoadListener
{
    final AudioItem item;
    final Audio114192 activity;
    
    TrackErrorListener(final Audio114192 activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onError(final String source, final int errorCode) {
        // Only these two codes record the failing source; all other codes are ignored.
        switch (errorCode) {
            case IcyMetadataTask.ERROR_NOT_STATS_PAGE:
            case IcyMetadataTask.ERROR_NO_ANSWER: {
                this.activity.lastBad7Html = source;
                break;
            }
        }
    }
    
    @Override
    public final void onSourceReady(final TrackMetadataResult trackMetadataResult) {
        this.activity.loadTrackInfo(this.item, trackMetadataResult);
    }
}
