package nl.lordenia.gims;

/**
 * Formats a time in milliseconds as "m:ss", for example 75000 as "1:15".
 */
final class TimeFormatter
{
	private TimeFormatter()
	{
	}

	static String format(int millisecs)
	{
		int seconds = Math.max(millisecs, 0) / 1000;
		int minutes = seconds / 60;
		seconds %= 60;
		return minutes + (seconds < 10 ? ":0" : ":") + seconds;
	}
}
