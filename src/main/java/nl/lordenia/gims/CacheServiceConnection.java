/*
 * Tracks the audio cache service for Audio114192. On connect it stores the service, sets
 * cacheServiceBound and switches the cache to the activity's own cache file; on disconnect it
 * clears both the flag and the reference.
 */
package nl.lordenia.gims;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
    final Audio114192 activity;
    
    CacheServiceConnection(final Audio114192 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.cacheServiceBound = true;
        this.activity.audioCacheService.switchCache("Audio114192_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.cacheServiceBound = false;
        this.activity.audioCacheService = null;
    }
}
