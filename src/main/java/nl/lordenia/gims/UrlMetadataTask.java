package nl.lordenia.gims;

import android.os.AsyncTask;

// PLACEHOLDER: signatures only, to be written for real.
final class UrlMetadataTask
	extends AsyncTask<String, Void, Object>
	implements MetadataTask
{
	UrlMetadataTask(MetadataListener listener) { }
	protected Object doInBackground(String... uris) { return null; }
}
