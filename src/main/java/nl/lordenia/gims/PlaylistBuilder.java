/*
 * Gathers a screen's playlist settings through setters that each return this, and build() creates
 * a new Playlist from them on every call. The repeat mode and play order are set before any track
 * is added, so in SHUFFLE mode each add reshuffles the order.
 */
package nl.lordenia.gims;

import android.content.Context;

import java.io.IOException;

/**
 * Builds a screen's playlist. With BuildMode.AUTOMATIC every file in the asset folder given by
 * setPath becomes an ASSET track, titled by its file name without the extension.
 */
public class PlaylistBuilder
{
	private Context context;
	private String path;
	private BuildMode buildMode;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String owner;

	public PlaylistBuilder(Context context)
	{
		this.context = context;
	}

	public PlaylistBuilder setContext(Context context)
	{
		this.context = context;
		return this;
	}

	public PlaylistBuilder setPath(String path)
	{
		this.path = path;
		return this;
	}

	public PlaylistBuilder setBuildMode(BuildMode buildMode)
	{
		this.buildMode = buildMode;
		return this;
	}

	public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode)
	{
		this.playlistMode = playlistMode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistBuilder setOwner(String owner)
	{
		this.owner = owner;
		return this;
	}

	public Playlist build()
	{
		Playlist playlist = new Playlist(path, owner);
		playlist.setRepeatMode(repeatMode);
		playlist.setPlaylistMode(playlistMode);
		// Any other build mode, or a null path, gives a playlist with no tracks.
		if (buildMode == BuildMode.AUTOMATIC && path != null) {
			try {
				String[] files = context.getAssets().list(path);
				if (files != null) {
					for (String file : files) {
						int dot = file.lastIndexOf('.');
						// "intro.mp3" gives "intro" and "a.b.ogg" gives "a.b", while ".hidden"
						// stays whole because dot > 0 skips a leading dot.
						String title = dot > 0 ? file.substring(0, dot) : file;
						playlist.add(new AudioItem(file, title, "", TrackType.ASSET));
					}
				}
			} catch (IOException e) {
				// A failed listing is only printed, and build() still returns the playlist with no
				// tracks.
				e.printStackTrace();
			}
		}
		return playlist;
	}
}
