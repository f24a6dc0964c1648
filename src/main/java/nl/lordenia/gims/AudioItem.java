package nl.lordenia.gims;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The URI is a file name in the playlist's asset folder for an ASSET
 * track, and a web address otherwise.
 */
public class AudioItem
	implements Parcelable
{
// Public data-------------------------------------------------------------------------------------

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		public AudioItem createFromParcel(Parcel in)
		{
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
				TrackType.valueOf(in.readString()));
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			return item;
		}

		public AudioItem[] newArray(int size)
		{
			return new AudioItem[size];
		}
	};

// Private data------------------------------------------------------------------------------------

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType type;
	private String artist = "";
	private String album = "";
	private String year = "";

// Constructors------------------------------------------------------------------------------------

	public AudioItem(String uri, String title, String description, TrackType type)
	{
		this.uri = uri;
		this.title = title != null ? title : "";
		this.description = description != null ? description : "";
		this.type = type;
	}

// Public methods----------------------------------------------------------------------------------

	/**
	 * True when both are the same track: the same URI and title. Two nulls are not the same.
	 */
	public static boolean isSame(AudioItem a, AudioItem b)
	{
		return a != null && b != null && a.uri.equals(b.uri) && a.title.equals(b.title);
	}

	public String getUri()
	{
		return uri;
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public TrackType getType()
	{
		return type;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getYear()
	{
		return year;
	}

	public boolean isAsset()
	{
		return type == TrackType.ASSET;
	}

	/**
	 * The path of an ASSET track in the assets: folder "audio" and URI "a.mp3" give "audio/a.mp3";
	 * a null or empty folder leaves the URI as it is.
	 */
	public String getAssetPath(String folder)
	{
		return folder != null && folder.length() > 0 ? folder + "/" + uri : uri;
	}

	/**
	 * Web files can be downloaded into the cache; assets and streams cannot.
	 */
	public boolean isDownloadable()
	{
		return type == TrackType.FILE;
	}

	/**
	 * Shared text names the web address of a web track; an asset's file name means nothing to
	 * others.
	 */
	public boolean includeUri()
	{
		return type != TrackType.ASSET;
	}

// Parcelable methods------------------------------------------------------------------------------

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(type.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}
}
