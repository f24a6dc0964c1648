package nl.lordenia.gims;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads tags from the first asset descriptor on a background thread and delivers them to the
 * listener unless the task was cancelled.
 */
public final class MetadataLoadTask extends AsyncTask implements MetadataTask
{
    private MetadataListener listener;
    
    public MetadataLoadTask(final MetadataListener listener) {
        this.listener = listener;
    }
    
    /**
     * Only descriptors[0] is read, and an empty array throws. A null first entry or any read
     * failure yields MetadataResult.empty().
     */
    private static MetadataResult loadMetadata(final AssetFileDescriptor... descriptors) {
        if (descriptors[0] != null) {
            final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                final AssetFileDescriptor assetFileDescriptor = descriptors[0];
                // Offset and length restrict reading to this asset's own bytes inside the shared
                // file. The artist falls back to key 13 when key 2 is absent.
                mediaMetadataRetriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                // Keys are MediaMetadataRetriever.METADATA_KEY_* values.
                return new MetadataBuilder().title(mediaMetadataRetriever.extractMetadata(7)).artist((mediaMetadataRetriever.extractMetadata(2) != null) ? mediaMetadataRetriever.extractMetadata(2) : mediaMetadataRetriever.extractMetadata(13)).album(mediaMetadataRetriever.extractMetadata(1)).year(mediaMetadataRetriever.extractMetadata(8)).duration(mediaMetadataRetriever.extractMetadata(9)).genre(mediaMetadataRetriever.extractMetadata(6)).build();
            }
            catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            finally {
                // The retriever is released on every path, including after a successful return.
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
    
    @Override
    protected final Object doInBackground(final Object[] params) {
        return loadMetadata((AssetFileDescriptor[])params);
    }
    
    @Override
    protected final void onCancelled() {
        // Dropping the listener means a result that arrives after cancellation is never delivered.
        this.listener = null;
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        final MetadataResult metadataResult = (MetadataResult)result;
        // Checked again because cancellation can race with completion.
        if (!this.isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(metadataResult);
        }
    }
}
