package nl.lordenia.gims;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a web file from its URI on a background thread and delivers them to the
 * listener unless the task was cancelled; a file that cannot be read gives MetadataResult.empty().
 */
final class UrlMetadataTask
	extends AsyncTask<String, Void, MetadataResult>
	implements MetadataTask
{
	private MetadataListener listener;

	UrlMetadataTask(MetadataListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected MetadataResult doInBackground(String... uris)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(uris[0], new HashMap<String, String>());
			return MetadataLoadTask.readTags(retriever);
		} catch (RuntimeException e) {
			// not readable or no such file: no tags
			return MetadataResult.empty();
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCancelled()
	{
		listener = null;
	}

	@Override
	protected void onPostExecute(MetadataResult result)
	{
		if (!isCancelled() && listener != null) {
			listener.onMetadataLoaded(result);
		}
	}
}
