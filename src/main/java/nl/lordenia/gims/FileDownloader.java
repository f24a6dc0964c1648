package nl.lordenia.gims;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// PLACEHOLDER: to be written for real.
public class FileDownloader
	extends Service
{
	public IBinder onBind(Intent intent) { return null; }
}
