package nl.lordenia.gims;

import android.os.AsyncTask;

// PLACEHOLDER: signatures only, to be written for real.
final class IcyMetadataTask
	extends AsyncTask<String, Void, Object>
	implements MetadataTask
{
	IcyMetadataTask(TrackLoadListener listener) { }
	protected Object doInBackground(String... uris) { return null; }
}
