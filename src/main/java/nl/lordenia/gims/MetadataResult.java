/*
 * Holds six final tag strings; empty() returns one shared instance in which every tag is "". Only
 * artist, album and year have getters.
 */
package nl.lordenia.gims;

/**
 * The tags read from a track; a tag that is absent is "".
 */
final class MetadataResult
{
	/**
	 * Created once, when the class loads; one instance can be shared because every field is final.
	 */
	private static final MetadataResult EMPTY = new MetadataBuilder().build();

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

	MetadataResult(String title, String artist, String album, String year, String duration,
		String genre)
	{
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	static MetadataResult empty()
	{
		return EMPTY;
	}

	String getArtist()
	{
		return artist;
	}

	String getAlbum()
	{
		return album;
	}

	String getYear()
	{
		return year;
	}
}
