package nl.lordenia.gims;

/**
 * Type of Audio114192.pendingMetadata, a field that nothing reads or writes.
 */
final class PendingMetadata
{
}
