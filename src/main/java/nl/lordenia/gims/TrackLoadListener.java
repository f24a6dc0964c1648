package nl.lordenia.gims;

/**
 * Hears how fetching a stream's stats page went. onError comes first when it failed, with the
 * stream's URI and one of IcyMetadataTask's error codes; onSourceReady comes either way, with
 * TrackMetadataResult.none() after a failure.
 */
interface TrackLoadListener
{
	void onError(String source, int errorCode);

	void onSourceReady(TrackMetadataResult trackMetadataResult);
}
