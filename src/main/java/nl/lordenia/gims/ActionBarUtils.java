package nl.lordenia.gims;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;

/**
 * The app's screens in the order of R.array.activity_000_titles, which the action bar's
 * navigation list shows, and the up navigation between them.
 */
final class ActionBarUtils
{
	private static final Class<?>[] ACTIVITIES = { Audio114192.class };
	private static final String DASHBOARD = "nl.lordenia.gims.Dashboard_000";

	private ActionBarUtils()
	{
	}

	/**
	 * The position of the activity's screen in the navigation list, or -1 when it has none.
	 */
	static int getActivityIndex(Activity activity)
	{
		for (int i = 0; i < ACTIVITIES.length; i += 1) {
			if (ACTIVITIES[i] == activity.getClass()) {
				return i;
			}
		}
		return -1;
	}

	static Class<?> getActivityClass(int index)
	{
		return index >= 0 && index < ACTIVITIES.length ? ACTIVITIES[index] : null;
	}

	/**
	 * The screen's title from the navigation list, or the app's name for a screen not in it.
	 */
	static String getActivityTitle(Context context, int index)
	{
		String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
		if (index >= 0 && index < titles.length) {
			return titles[index];
		}
		return context.getString(R.string.app_name);
	}

	/**
	 * The class of the parent screen that the manifest names for this one, or null.
	 */
	static Class<?> getUpClass(Activity activity)
	{
		String name = NavUtils.getParentActivityName(activity);
		if (name != null && !isAlias(name)) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * True for a component name with no class of its own, such as an activity alias.
	 */
	static boolean isAlias(String className)
	{
		try {
			Class.forName(className);
			return false;
		} catch (ClassNotFoundException e) {
			return true;
		}
	}

	/**
	 * The title gives way to the navigation list unless showTitle is set; the home button
	 * navigates up when useHomeAsUp is set.
	 */
	static void setupActionBar(ActionBar actionBar, boolean showTitle, boolean useHomeAsUp)
	{
		actionBar.setDisplayShowTitleEnabled(showTitle);
		actionBar.setDisplayHomeAsUpEnabled(useHomeAsUp);
		actionBar.setHomeButtonEnabled(useHomeAsUp);
	}

	/**
	 * Up may lead to the dashboard only when the app has one.
	 */
	static boolean canNavigateToDashboard()
	{
		return !isAlias(DASHBOARD);
	}
}
