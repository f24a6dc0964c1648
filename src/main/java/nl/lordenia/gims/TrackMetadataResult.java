package nl.lordenia.gims;

/**
 * What a stream's stats page tells: status (0 offline), listener counts, bitrate in kbps and the
 * song now playing. none() stands for a page that was not fetched or did not answer.
 */
final class TrackMetadataResult
{
	private static final TrackMetadataResult NONE = new TrackMetadataResult(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	TrackMetadataResult(int currentListeners, int status, int peakListeners, int maxListeners,
		int uniqueListeners, int bitrate, String songTitle)
	{
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle != null ? songTitle : "";
	}

	static TrackMetadataResult none()
	{
		return NONE;
	}

	int getCurrentListeners()
	{
		return currentListeners;
	}

	int getStatus()
	{
		return status;
	}

	int getPeakListeners()
	{
		return peakListeners;
	}

	int getMaxListeners()
	{
		return maxListeners;
	}

	int getUniqueListeners()
	{
		return uniqueListeners;
	}

	int getBitrate()
	{
		return bitrate;
	}

	String getSongTitle()
	{
		return songTitle;
	}
}
