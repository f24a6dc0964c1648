package nl.lordenia.gims;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

/**
 * Opens the screen picked from the action bar's navigation list. Picking the current screen does
 * nothing; after opening another, the list shows the current screen again.
 */
final class NavigationListener
	implements ActionBar.OnNavigationListener
{
	private final Context context;
	private final int index;
	private final Activity activity;
	private final ActionBar actionBar;

	NavigationListener(Context context, int index, Activity activity, ActionBar actionBar)
	{
		this.context = context;
		this.index = index;
		this.activity = activity;
		this.actionBar = actionBar;
	}

	public boolean onNavigationItemSelected(int itemPosition, long itemId)
	{
		Class<?> screen = ActionBarUtils.getActivityClass(itemPosition);
		if (itemPosition != index && screen != null) {
			AdLauncher.launch(activity, new Intent(context, screen));
			actionBar.setSelectedNavigationItem(index);
		}
		return true;
	}
}
