package nl.lordenia.gims;

/**
 * The once-per-process decision whether the action bar's home button navigates up.
 */
final class HomeAsUpState
{
	boolean initialized;
	boolean useHomeAsUp;
}
