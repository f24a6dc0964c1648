/*
 * Checks setting a track as a ringtone, notification or alarm sound from the screen's context
 * menu. Menu groups 1, 2 and 3 pick the type and the position picks the track. A successful pick
 * copies the asset into the matching external storage folder and registers it in the MediaStore as
 * the system default. A refused pick shows a toast and starts no SetRingtoneService. broadcasts()
 * counts the service's broadcasts by action, and toneServiceStarted() looks through the queue of
 * started services.
 */
package nl.lordenia.gims;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest
{
	/**
	 * The action that signals a tone was set; each pick waits for its count to rise.
	 */
	private static final String SET = "nl.lordenia.gims.SetRingtoneService.RINGTONE_SET";

	/**
	 * Launched when the field is set, which runs before the storage is mounted in mountStorage.
	 */
	private final Audio114192 screen = TestHost.launch().get();

	@Before
	public void mountStorage()
	{
		// Robolectric starts with no external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void setsAnAssetTrackAsEachToneType() throws Exception
	{
		// Parallel arrays indexed together: entry i belongs to menu group i + 1.
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
			RingtoneManager.TYPE_ALARM};
		String[] dirs = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS,
			Environment.DIRECTORY_ALARMS};
		String[] columns = {MediaStore.Audio.Media.IS_RINGTONE,
			MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
		byte[] asset;
		// The first track's asset bytes, which each copied file must match.
		try (InputStream in = screen.getAssets().open(screen.playlist.getFolder() + "/"
			+ screen.playlist.getUri(0))) {
			asset = in.readAllBytes();
		}
		for (int i = 0; i < types.length; i += 1) {
			// Counting before the pick makes each pass wait for its own broadcast, not an earlier
			// one.
			int sets = broadcasts(SET);
			pick(i + 1, 0);
			TestHost.await(() -> broadcasts(SET) > sets);
			// The system default for this type is read back and its MediaStore row queried.
			Uri tone = RingtoneManager.getActualDefaultRingtoneUri(screen, types[i]);
			try (Cursor row = screen.getContentResolver().query(tone, null, null, null, null)) {
				assertTrue(row.moveToFirst());
				File file = new File(row.getString(row.getColumnIndexOrThrow(
					MediaStore.MediaColumns.DATA)));
				// The MediaStore names the file; Robolectric's adds a number to the name.
				assertEquals(new File(Environment.getExternalStorageDirectory(), dirs[i]),
					file.getParentFile());
				assertTrue(file.getName().matches("morning_tone.*\\.wav"));
				assertArrayEquals(asset, Files.readAllBytes(file.toPath()));
				assertEquals("Morning Tone", row.getString(row.getColumnIndexOrThrow(
					MediaStore.MediaColumns.TITLE)));
				// The flag column for this type must be 1 on the row.
				assertEquals(1, row.getInt(row.getColumnIndexOrThrow(columns[i])));
			}
		}
		// No pick may have sent an error broadcast.
		assertEquals(0, broadcasts("nl.lordenia.gims.SetRingtoneService.ERROR"));
	}

	@Test
	public void refusesStreamsMissingStorageAndRingtonesWithoutAPhone()
	{
		// Position 3 is the stream. It is refused with a toast that names the notification sound.
		pick(2, 3);
		assertEquals(screen.getString(R.string.unable_to_set_live_stream,
			screen.getString(R.string.notification_sound)), ShadowToast.getTextOfLatestToast());
		assertFalse(toneServiceStarted());

		// Without a phone, ringtones are refused while the other types still depend on storage.
		shadowOf((TelephonyManager)screen.getSystemService(Context.TELEPHONY_SERVICE))
			.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		pick(1, 0);
		assertEquals(screen.getString(R.string.unable_to_set_ringtone_on_wifi),
			ShadowToast.getTextOfLatestToast());
		assertFalse(toneServiceStarted());

		// With storage unmounted, the alarm pick is refused, and its toast names the alarm sound.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		pick(3, 0);
		assertEquals(screen.getString(R.string.unable_to_set_no_external_storage,
			screen.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
		assertFalse(toneServiceStarted());
	}

	private void pick(int group, int position)
	{
		RoboMenuItem item = new RoboMenuItem();
		item.setItemId(position);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
	}

	private int broadcasts(String action)
	{
		int count = 0;
		for (Intent intent : shadowOf(TestHost.app()).getBroadcastIntents()) {
			count += action.equals(intent.getAction()) ? 1 : 0;
		}
		return count;
	}

	private boolean toneServiceStarted()
	{
		// Each call removes a started intent from the queue, so the loop clears the queue up to
		// the first tone service it finds.
		for (Intent intent; (intent = shadowOf(TestHost.app()).getNextStartedService()) != null; ) {
			if (intent.getComponent().getClassName().equals(SetRingtoneService.class.getName())) {
				return true;
			}
		}
		return false;
	}
}
