/*
 * Launches the playlist screen through TestHost. Checks that its list holds one AudioItem per
 * entry of the track-title string array, in the array's order, and that the seek bar view exists.
 */
package nl.lordenia.gims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenStartTest
{
	@Test
	public void startsAndListsTheSamplePlaylistFromItsArrays()
	{
		Audio114192 screen = TestHost.launch().get();
		ListView list = screen.getListView();
		String[] titles = screen.getResources().getStringArray(R.array.Audio114192_track_titles);
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i += 1) {
			assertEquals(titles[i], ((AudioItem)list.getAdapter().getItem(i)).getTitle());
		}
		assertNotNull(screen.findViewById(R.id.seekbar));
	}
}
