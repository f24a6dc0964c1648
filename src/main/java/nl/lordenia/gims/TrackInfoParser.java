package nl.lordenia.gims;

/**
 * Owner of TrackInfo records; nothing else names it.
 */
final class TrackInfoParser
{
}
