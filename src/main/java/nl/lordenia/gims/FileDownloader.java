package nl.lordenia.gims;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI over HTTP to TO_PATH on a worker thread, one file at a time, first to the
 * temp path (TO_PATH + ".part") and renamed when complete. Answers with the DOWNLOADING,
 * DOWNLOADED, CANCELLED and ERROR broadcasts that FileDownloaderReceiver reads.
 * The CANCEL action stops the download of its FROM_URI.
 */
public class FileDownloader
	extends WorkerService
{
	private static final String ACTION_CANCEL = "nl.lordenia.gims.FileDownloader.action.CANCEL";

	private static final String BROADCAST = "nl.lordenia.gims.FileDownloader.broadcast.";
	private static final String EXTRA = "nl.lordenia.gims.extra.";

	/**
	 * The queued and running downloads by FROM_URI.
	 */
	private final Map<String, Download> downloads = new ConcurrentHashMap<String, Download>();
	private volatile int lastStartId;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String fromUri = intent != null ? intent.getStringExtra(EXTRA + "FROM_URI") : null;
		if (fromUri != null && fromUri.length() > 0) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				Download download = downloads.get(fromUri);
				if (download != null) {
					download.cancel();
				}
			} else if (intent.getStringExtra(EXTRA + "TO_PATH") != null
				&& !downloads.containsKey(fromUri)) {
				// A second request for a URI already queued or running is dropped.
				Download download = new Download(intent, fromUri);
				downloads.put(fromUri, download);
				execute(download);
			}
		}
		// Set after the download is listed, so stopWhenIdle never stops a service with work.
		lastStartId = startId;
		stopWhenIdle();
		return START_NOT_STICKY;
	}

	/**
	 * Stops the service once no download is queued or running.
	 */
	private void stopWhenIdle()
	{
		int startId = lastStartId;
		if (downloads.isEmpty()) {
			stopSelf(startId);
		}
	}

	/**
	 * One download; cancel() comes from the main thread while it is queued or runs.
	 */
	private final class Download
		implements Runnable
	{
		final Intent request;
		final String fromUri;
		final String toPath;
		private volatile boolean cancelled;
		/**
		 * Set once the part file is renamed to TO_PATH; a later cancel changes nothing.
		 */
		private boolean finished;

		Download(Intent request, String fromUri)
		{
			this.request = request;
			this.fromUri = fromUri;
			this.toPath = request.getStringExtra(EXTRA + "TO_PATH");
		}

		/**
		 * The transfer stops after the read in progress; a stalled one at the read timeout.
		 * (Disconnecting from here would wait for that read on some HttpURLConnections.)
		 */
		void cancel()
		{
			cancelled = true;
		}

		public void run()
		{
			File part = new File(toPath + ".part");
			try {
				String error = download(part);
				if (finished) {
					broadcast("DOWNLOADED", null);
				} else {
					part.delete();
					if (error != null) {
						broadcast("ERROR", error);
					} else {
						broadcast("CANCELLED", null);
					}
				}
			} finally {
				downloads.remove(fromUri);
				stopWhenIdle();
			}
		}

		/**
		 * Downloads to the part file and renames it to TO_PATH; returns an error message, or null
		 * when the file is complete or the download was cancelled.
		 */
		private String download(File part)
		{
			if (cancelled) {
				return null;
			}
			try {
				HttpURLConnection http = (HttpURLConnection)new URL(fromUri).openConnection();
				try {
					http.setConnectTimeout(15000);
					http.setReadTimeout(30000);
					String accept = request.getStringExtra(EXTRA + "ACCEPT_HEADER");
					if (accept != null) {
						http.setRequestProperty("Accept", accept);
					}
					int code = http.getResponseCode();
					if (code < 200 || code > 299) {
						return "HTTP " + code + " " + http.getResponseMessage() + ": " + fromUri;
					}
					String mimeType = mimeType(http.getContentType());
					List<String> refused = request.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
					if (refused != null && mimeType != null) {
						for (String type : refused) {
							if (mimeType.equalsIgnoreCase(type)) {
								return "Unacceptable MIME type " + mimeType + ": " + fromUri;
							}
						}
					}
					broadcast("DOWNLOADING", null);
					try (InputStream in = http.getInputStream();
						OutputStream out = new FileOutputStream(part)) {
						byte[] buffer = new byte[8192];
						for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
							out.write(buffer, 0, n);
						}
					}
				} finally {
					http.disconnect();
				}
				if (cancelled) {
					return null;
				}
				if (!part.renameTo(new File(toPath))) {
					return "Cannot rename " + part + " to " + toPath;
				}
				finished = true;
				return null;
			} catch (IOException | RuntimeException e) {
				return cancelled ? null : e.toString();
			}
		}

		private void broadcast(String name, String errorMessage)
		{
			Intent intent = new Intent(BROADCAST + name);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setPackage(getPackageName());
			intent.putExtra(EXTRA + "FROM_URI", fromUri);
			intent.putExtra(EXTRA + "TO_PATH", toPath);
			intent.putExtra(EXTRA + "AUTOPLAY", request.getBooleanExtra(EXTRA + "AUTOPLAY", false));
			if (errorMessage != null) {
				intent.putExtra(EXTRA + "ERROR_MESSAGE", errorMessage);
			}
			sendBroadcast(intent);
		}
	}

	/**
	 * The MIME type of a Content-Type header, without its parameters; null without a header.
	 */
	private static String mimeType(String contentType)
	{
		if (contentType == null) {
			return null;
		}
		int end = contentType.indexOf(';');
		return (end < 0 ? contentType : contentType.substring(0, end)).trim().toLowerCase(Locale.ROOT);
	}
}
