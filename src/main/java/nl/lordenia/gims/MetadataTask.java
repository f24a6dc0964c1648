package nl.lordenia.gims;

/**
 * A running track-info load that the screen can cancel; AsyncTask.cancel(boolean) implements it.
 */
interface MetadataTask
{
	boolean cancel(boolean mayInterruptIfRunning);
}
