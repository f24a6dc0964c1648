/*
 * Feeds a ListView from a Playlist. getCount and getItem read the playlist, giving 0 and null
 * while it is null. getView fills each row's two text views from the AudioItem at that position.
 * setPlaylist swaps the list and calls notifyDataSetChanged so the view redraws.
 */
package nl.lordenia.gims;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist as rows of title and description; the current track's title is bold.
 */
public class PlaylistAdapter
	extends BaseAdapter
{
	private final LayoutInflater inflater;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist)
	{
		super();
		inflater = LayoutInflater.from(context);
		this.playlist = playlist;
	}

	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	public int getCount()
	{
		return playlist != null ? playlist.size() : 0;
	}

	public Object getItem(int position)
	{
		return playlist != null ? playlist.getItem(position) : null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		// The ListView hands back rows to reuse, so a row is inflated only when none is given.
		if (row == null) {
			row = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// This relies on the ListView asking only for positions below getCount, so the playlist is
		// non-null and the item exists here.
		AudioItem item = playlist.getItem(position);
		TextView title = (TextView)row.findViewById(android.R.id.text1);
		title.setText(item.getTitle());
		// The typeface is set in both cases because a reused row may still be bold from the track
		// it showed before.
		title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		((TextView)row.findViewById(android.R.id.text2)).setText(item.getDescription());
		return row;
	}
}
