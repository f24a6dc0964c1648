/*
 * Reads the state of a freshly launched screen straight from its views and adapter rather than
 * from stored fields. The title, each row with its type and description, the current track, the
 * times, the seek bar and the control states are printed. The decor view is then rendered into an
 * ARGB bitmap and saved as a PNG.
 */
package nl.lordenia.gims;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not a test: mvn -B test -Dtest=StartScreen. It launches the
 * playlist screen in Robolectric as Android launches it, prints what the screen shows and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen
{
	@Test
	public void start() throws Exception
	{
		Audio114192 screen = TestHost.launch().get();
		System.out.println("== " + screen.getString(R.string.app_name) + ": "
			+ ActionBarUtils.getActivityTitle(screen, screen.playerIndex));
		ListAdapter rows = screen.getListAdapter();
		for (int i = 0; i < rows.getCount(); i += 1) {
			AudioItem item = (AudioItem)rows.getItem(i);
			System.out.println((i + 1) + ". " + item.getTitle() + " (" + item.getType() + ") - "
				+ item.getDescription());
		}
		System.out.println("Now playing: " + text(screen, R.id.track_title));
		System.out.println("Time: " + text(screen, R.id.time_current) + " / "
			+ text(screen, R.id.time_total) + ", seek bar "
			+ (((SeekBar)screen.findViewById(R.id.seekbar)).isEnabled() ? "enabled" : "disabled"));
		System.out.println("Controls: shuffle " + screen.getShuffleMode() + ", previous, "
			+ (screen.findViewById(R.id.play).getVisibility() == View.VISIBLE ? "play" : "pause")
			+ ", next, repeat " + screen.getRepeatMode());
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so it relies on setup having laid the
		// window out, since createBitmap rejects a zero width or height. The class's NATIVE
		// graphics mode is what lets draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 is ignored; try-with-resources closes the
			// stream even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen drawn to " + png.getAbsolutePath());
	}

	private static String text(Audio114192 screen, int id)
	{
		// String.valueOf turns a null text into "null" instead of throwing; the cast requires the
		// id to name a TextView.
		return String.valueOf(((TextView)screen.findViewById(id)).getText());
	}
}
