/*
 * Drives the launched playlist screen through its menus and checks what they produce. Sharing,
 * from a track's context menu or from the options menu, is read back as the next started send
 * intent. The about item is read from the latest dialog. The navigation test gives the screen a
 * parent activity before launch, so that the home item has somewhere to go up to.
 */
package nl.lordenia.gims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareAboutNavigationTest
{
	/**
	 * Takes the next started activity from the shadow, so each call consumes one intent; it fails
	 * unless that intent is a send.
	 */
	private static String sharedText(Audio114192 screen)
	{
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		return intent.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void sharesATrackFromTheContextMenuAndTheScreenFromTheMenu()
	{
		Audio114192 screen = TestHost.launch().get();
		RoboMenuItem item = new RoboMenuItem();
		// Here group 4 is the share entry and the item id is the playlist position. Position 3,
		// the stream, is shared with its URI appended; position 0 is shared by title alone.
		item.setGroupId(4);
		item.setItemId(3);
		screen.onContextItemSelected(item);
		AudioItem stream = screen.playlist.getItem(3);
		assertEquals("Listening to Local Stream " + stream.getUri(), sharedText(screen));
		item.setItemId(0);
		screen.onContextItemSelected(item);
		assertEquals("Listening to Morning Tone", sharedText(screen));

		screen.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		assertEquals("Listening to Playlist", sharedText(screen));
	}

	@Test
	public void aboutShowsTheVersionOfThePackage()
	{
		Audio114192 screen = TestHost.launch().get();
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("Version 4.6.2",
			((TextView)about.findViewById(R.id.app_version)).getText().toString());
	}

	@Test
	public void listsTheScreensWithThisOneSelectedAndGoesUpToTheParent()
	{
		ComponentName component = new ComponentName(TestHost.app(), Audio114192.class);
		// Copies the package's first registered activity, names Audio114192 as its parent and
		// re-registers it before launch, so the launched screen finds a parent.
		ActivityInfo info = new ActivityInfo(shadowOf(TestHost.app().getPackageManager())
			.getInternalMutablePackageInfo(TestHost.app().getPackageName()).activities[0]);
		info.parentActivityName = component.getClassName();
		shadowOf(TestHost.app().getPackageManager()).addOrUpdateActivity(info);
		Audio114192 screen = TestHost.launch().get();
		ActionBar actionBar = screen.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
		assertEquals(0, actionBar.getSelectedNavigationIndex());

		assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		Intent up = shadowOf(screen).getNextStartedActivity();
		assertEquals(component, up.getComponent());
		// Besides the HomeAsUp extra, FLAG_ACTIVITY_CLEAR_TOP is required so that going up returns
		// to an existing instance of the parent rather than stacking a new one.
		assertTrue(up.getBooleanExtra("HomeAsUp", false));
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
