package nl.lordenia.gims;

/**
 * Hears the tags that a metadata task read from a track.
 */
interface MetadataListener
{
	void onMetadataLoaded(MetadataResult metadataResult);
}
