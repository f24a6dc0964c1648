package nl.lordenia.gims;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a SHOUTcast stream's stats page ("7.html" at the stream's host and port) on a
 * background thread. Its body reads "CURRENTLISTENERS,STATUS,PEAKLISTENERS,MAXLISTENERS,
 * UNIQUELISTENERS,BITRATE,SONGTITLE", and the song title may hold commas. The listener hears the
 * result; a failed fetch is reported with the stream URI and an error code first, then
 * TrackMetadataResult.none(). A cancelled task delivers nothing.
 */
final class IcyMetadataTask
	extends AsyncTask<String, Void, TrackMetadataResult>
	implements MetadataTask
{
// Package data------------------------------------------------------------------------------------

	/**
	 * The page did not answer, or reading it failed.
	 */
	static final int ERROR_NO_ANSWER = -1;
	/**
	 * The page answered, but not with stats.
	 */
	static final int ERROR_NOT_STATS_PAGE = -3;

// Private data------------------------------------------------------------------------------------

	private static final int TIMEOUT_MILLISECS = 10000;
	/**
	 * A stats page is short; a server that answers with audio instead is not read on.
	 */
	private static final int MAX_PAGE_BYTES = 8192;
	private static final Pattern BODY =
		Pattern.compile("<body>(.*?)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private TrackLoadListener listener;
	private String streamUri;
	private int errorCode;

// Constructors------------------------------------------------------------------------------------

	IcyMetadataTask(TrackLoadListener listener)
	{
		this.listener = listener;
	}

// AsyncTask methods-------------------------------------------------------------------------------

	@Override
	protected TrackMetadataResult doInBackground(String... uris)
	{
		streamUri = uris[0];
		String page;
		try {
			URL stream = new URL(streamUri);
			URL url = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			try {
				connection.setConnectTimeout(TIMEOUT_MILLISECS);
				connection.setReadTimeout(TIMEOUT_MILLISECS);
				// SHOUTcast servers send the stream itself, not the page, to players.
				connection.setRequestProperty("User-Agent", "Mozilla/5.0");
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					errorCode = ERROR_NOT_STATS_PAGE;
					return null;
				}
				page = read(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			errorCode = ERROR_NO_ANSWER;
			return null;
		}
		TrackMetadataResult result = parse(page);
		if (result == null) {
			errorCode = ERROR_NOT_STATS_PAGE;
		}
		return result;
	}

	@Override
	protected void onCancelled()
	{
		listener = null;
	}

	@Override
	protected void onPostExecute(TrackMetadataResult result)
	{
		if (!isCancelled() && listener != null) {
			if (result == null) {
				listener.onError(streamUri, errorCode);
				result = TrackMetadataResult.none();
			}
			listener.onSourceReady(result);
		}
	}

// Private methods---------------------------------------------------------------------------------

	private static String read(InputStream in)
		throws IOException
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; bytes.size() < MAX_PAGE_BYTES && (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/**
	 * @return null when the page holds no stats
	 */
	private static TrackMetadataResult parse(String page)
	{
		Matcher body = BODY.matcher(page);
		if (!body.find()) {
			return null;
		}
		String[] fields = body.group(1).split(",", 7);
		if (fields.length < 7) {
			return null;
		}
		try {
			return new TrackMetadataResult(Integer.parseInt(fields[0].trim()),
				Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
				Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()),
				Integer.parseInt(fields[5].trim()), fields[6].trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
