/*
 * Collects six track tags through setters that each return this, so calls can be chained, and
 * build() copies the current values into a new MetadataResult. A tag that is never set stays "",
 * and setting a tag again keeps only the last value.
 */
package nl.lordenia.gims;

/**
 * Collects the tags of a track into a MetadataResult; a null tag becomes "".
 */
final class MetadataBuilder
{
	private String title = "";
	private String artist = "";
	private String album = "";
	private String year = "";
	private String duration = "";
	private String genre = "";

	/**
	 * Strips whitespace from both ends, so " Pop " becomes "Pop" and null becomes "", which means
	 * no tag from this builder is ever null.
	 */
	private static String tag(String value)
	{
		return value != null ? value.trim() : "";
	}

	MetadataBuilder title(String title)
	{
		this.title = tag(title);
		return this;
	}

	MetadataBuilder artist(String artist)
	{
		this.artist = tag(artist);
		return this;
	}

	MetadataBuilder album(String album)
	{
		this.album = tag(album);
		return this;
	}

	MetadataBuilder year(String year)
	{
		this.year = tag(year);
		return this;
	}

	MetadataBuilder duration(String duration)
	{
		this.duration = tag(duration);
		return this;
	}

	MetadataBuilder genre(String genre)
	{
		this.genre = tag(genre);
		return this;
	}

	MetadataResult build()
	{
		return new MetadataResult(title, artist, album, year, duration, genre);
	}
}
