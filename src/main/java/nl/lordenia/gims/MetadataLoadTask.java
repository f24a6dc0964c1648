/*
 * Reads tags from an asset file in the background with MediaMetadataRetriever and delivers a
 * MetadataResult to a listener on the main thread. doInBackground passes the descriptors to
 * loadMetadata, which returns MetadataResult.empty() when the descriptor is null or the retriever
 * throws; readTags builds the result otherwise. onPostExecute hands the result to the listener
 * unless the task was cancelled, and onCancelled drops the listener so nothing is delivered
 * afterwards.
 */
package nl.lordenia.gims;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask implements MetadataTask
{
    /**
     * onCancelled sets this to null, and onPostExecute checks it as well as isCancelled.
     */
    private MetadataListener listener;
    
    public MetadataLoadTask(final MetadataListener listener) {
        this.listener = listener;
    }
    
    /**
     * Needs at least one element; only descriptors[0] is read and any further descriptors are
     * ignored.
     */
    private static MetadataResult loadMetadata(final AssetFileDescriptor... descriptors) {
        if (descriptors[0] != null) {
            final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                final AssetFileDescriptor assetFileDescriptor = descriptors[0];
                // Offset and length restrict reading to this asset's own bytes inside the shared
                // file.
                mediaMetadataRetriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                return readTags(mediaMetadataRetriever);
            }
            catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            finally {
                // The retriever is released on every path, including after the successful return.
                try {
                    mediaMetadataRetriever.release();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return MetadataResult.empty();
    }
    
    /**
     * The tags of the retriever's data source; the artist falls back to the album artist when it
     * is absent.
     */
    static MetadataResult readTags(final MediaMetadataRetriever retriever) {
        final String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        return new MetadataBuilder()
            .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
            .artist(artist != null ? artist
                : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
            .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
            .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
            .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
            .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
            .build();
    }
    
    @Override
    protected final Object doInBackground(final Object[] params) {
        return loadMetadata((AssetFileDescriptor[])params);
    }
    
    @Override
    protected final void onCancelled() {
        this.listener = null;
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        final MetadataResult metadataResult = (MetadataResult)result;
        // A result that arrives after cancellation is dropped.
        if (!this.isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(metadataResult);
        }
    }
}
