/*
 * Runs the audio cache as an Android service. It holds one CacheStore map of download items and
 * starts FileDownloader, AudioCacheSaver and AudioCacheLoader to do network and disk work. Their
 * results come back through three receivers that are registered in onCreate and unregistered in
 * onDestroy. Those receivers write straight into the package-private fields loadedFile,
 * pendingFile, savingFile, loadingFile, saving, loading and cache, so this state is shared with
 * them. A cache switch runs switchCache, then saveCache of the current file, then the saver's
 * result, then loadCache of pendingFile, then the loader's result, which replaces cache. Each
 * outcome goes out as an app broadcast built by the broadcast* methods.
 */
package nl.lordenia.gims;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**<p>
 * A {@link android.app.Service Service} that keeps the audio cache, downloads audio
 * files into it and saves or loads the cache.</p>
 * 
 * Shortcut to public available methods:</br>
 * <br/><div>{@link #switchCache(String) switchCache}(String)</div>
 * <div>{@link #downloadFile(String, boolean, boolean) downloadFile}(String, boolean, boolean)</div>
 * <div>{@link #deleteFromCache(String) deleteFromCache}(String)</div>
 * <div>{@link #cancelDownload(String) cancelDownload}(String)</div>
 * <br/><div>{@link #contains(String) contains}(String)</div>
 * <div>{@link #isCached(String) isCached}(String)</div>
 * <div>{@link #getStatus(String) getStatus}(String)</div>
 * <div>{@link #getFilePath(String) getFilePath}(String)</div>
 * 
 * <p>Results and status changes are reported with Intent broadcasts.</p>
 * <br/>
 * Related classes: <br/>
 * {@link AudioCacheSaver AudioCacheSaver}<br/>
 * {@link AudioCacheLoader AudioCacheLoader}<br/>
 * {@link FileDownloader FileDownloader}<br/>
 * {@link ServiceBinder ServiceBinder} 
 */
public class AudioCacheService extends Service implements CacheStore {
	
	/* *********************************************************
	 *                     (constants)
	 * ********************************************************/
	
	//constant <ACTION> service Intent actions
	public static final String ACTION_START 		= "nl.lordenia.gims.AudioCache.action.START";
	/**
	 * onStartCommand dispatches on these actions; SAVE_CACHE and LOAD_CACHE read the FILENAME
	 * extra, while DOWNLOAD and DELETE read FROM_URI as the cache key.
	 */
	public static final String ACTION_SAVE_CACHE 	= "nl.lordenia.gims.AudioCache.action.SAVE_CACHE";
	public static final String ACTION_LOAD_CACHE 	= "nl.lordenia.gims.AudioCache.action.LOAD_CACHE";
	public static final String ACTION_SET_ITEM 		= "nl.lordenia.gims.AudioCache.action.SET_ITEM";
	public static final String ACTION_DOWNLOAD 		= "nl.lordenia.gims.AudioCache.action.DOWNLOAD";
	
	public static final String ACTION_DELETE		= "nl.lordenia.gims.AudioCache.action.DELETE";

	//constant <BROADCAST> service Intent broadcasts
	public static final String BROADCAST_DOWNLOADED		= "nl.lordenia.gims.AudioCache.broadcast.DOWNLOADED";
	/**
	 * Actions of the broadcasts this service sends; each is built by a broadcast* method or by
	 * downloadFile, always with the default category.
	 */
	public static final String BROADCAST_ALREADY_IN_CACHE	= "nl.lordenia.gims.AudioCache.broadcast.ALREADY_IN_CACHE";
	public static final String BROADCAST_STATUS_CHANGE		= "nl.lordenia.gims.AudioCache.broadcast.STATUS_CHANGE";
	public static final String BROADCAST_DOWNLOADING	= "nl.lordenia.gims.AudioCache.broadcast.DOWNLOADING";
	public static final String BROADCAST_SAVED			= "nl.lordenia.gims.AudioCache.broadcast.SAVED";
	public static final String BROADCAST_LOADED			= "nl.lordenia.gims.AudioCache.broadcast.LOADED";
	public static final String BROADCAST_CANCELLED		= "nl.lordenia.gims.AudioCache.broadcast.CANCELLED";
	public static final String BROADCAST_ERROR			= "nl.lordenia.gims.AudioCache.broadcast.ERROR";
	public static final String BROADCAST_DELETED		= "nl.lordenia.gims.AudioCache.broadcast.DELETED";
	
	/**
	 * Extra keys that downloadFile puts into the FileDownloader request; AUTOPLAY is also put into
	 * the DOWNLOADED and ALREADY_IN_CACHE broadcasts.
	 */
	public static final String EXTRA_AUTOPLAY					= "nl.lordenia.gims.extra.AUTOPLAY";
	public static final String EXTRA_OVERWRITE					= "nl.lordenia.gims.extra.OVERWRITE";
	public static final String EXTRA_ACCEPT_HEADER				= "nl.lordenia.gims.extra.ACCEPT_HEADER";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES	= "nl.lordenia.gims.extra.UNACCEPTABLE_MIME_TYPES";
	
	/* *********************************************************
	 *                     (variables)
	 * ********************************************************/
	
	CacheListener listener;

	
	private final Handler handler = new Handler();
	
	/**
	 * Each receiver is created and registered once in onCreate, then unregistered and set back to
	 * null in onDestroy; the null checks keep a receiver from being registered twice.
	 */
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;

	 //file name of the currently loaded cache
	String loadedFile = "";
	 //cache file to load once saving the current cache has finished
	String pendingFile = "";
	 //file names of the cache being saved / loaded
	String savingFile;
	/**
	 * An empty string means no save or load is in progress; the receivers reset these to "" when
	 * the matching result arrives. saveCache and loadCache drop a request for the file already in
	 * progress.
	 */
	String loadingFile;

	
	/**
	 * Replaced wholesale by AudioCacheLoaderReceiver when a load finishes and set to null in
	 * onDestroy; every accessor below checks it for null first.
	 */
	CacheStore cache = new AudioCacheMap();
	
	/**
	 * Set true by saveCache or loadCache, and false in onCreate, in onDestroy and by the matching
	 * receiver when a result arrives.
	 */
	boolean loading;
	boolean saving;

	/* *********************************************************
	 *                    (service (override))
	 * ********************************************************/

	public IBinder onBind(Intent intent) {
		// Each bind returns a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	public void onCreate() {

		// The field initializer already supplies a map; it is rebuilt only when it is null or the
		// shared EMPTY instance.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new ServiceCacheListener(this));
			
		if (downloaderReceiver == null) {
			// Downloader progress and results; registerAppReceiver registers these and the two
			// filters below unexported on API 33 and later.
			IntentFilter filter = new IntentFilter("nl.lordenia.gims.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("nl.lordenia.gims.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("nl.lordenia.gims.FileDownloader.broadcast.CANCELLED");
			filter.addAction("nl.lordenia.gims.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, filter);
			}
		}
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("nl.lordenia.gims.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("nl.lordenia.gims.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("nl.lordenia.gims.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				//on application start
				saving = false;
				savingFile = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("nl.lordenia.gims.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("nl.lordenia.gims.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("nl.lordenia.gims.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				//on application start
				loading = false;
				loadingFile = "";
			}	
		}

	}

	public int onStartCommand(Intent intent, int flags, int startId) {
	
		String action = intent.getAction();
		if (action.equals(ACTION_START)) {
			//nothing to do
		} else if (action.equals(ACTION_SAVE_CACHE)) {
			String filename = intent.getStringExtra("nl.lordenia.gims.extra.FILENAME");
			// A missing or empty FILENAME extra falls back to the default cache file name;
			// LOAD_CACHE below does the same.
			if (filename == null || filename.length() == 0) {
				filename = "nl.lordenia.gims_cache.dat";
			}
			saveCache(filename);
		
		} else if (action.equals(ACTION_LOAD_CACHE)) {
			String filename = intent.getStringExtra("nl.lordenia.gims.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				filename = "nl.lordenia.gims_cache.dat";
			}
			loadCache(filename);
		
		} else if (action.equals(ACTION_SET_ITEM)) {
			//not handled

		} else if (action.equals(ACTION_DOWNLOAD)) {
			// Both flags default to false when the extras are absent.
			downloadFile(intent.getStringExtra("nl.lordenia.gims.extra.FROM_URI")
					, intent.getBooleanExtra(EXTRA_OVERWRITE, false)
					, intent.getBooleanExtra(EXTRA_AUTOPLAY, false));
			
		} else if (action.equals(ACTION_DELETE)) {
			deleteFromCache(intent.getStringExtra("nl.lordenia.gims.extra.FROM_URI"));
		}
		
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// until another start request arrives.
		return Service.START_NOT_STICKY;
	}

	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when new clients bind after all have
		// unbound.
		return true;
	}

	/**
	 * The service is no longer used and is being destroyed.
	 */
	public void onDestroy() {
		
		// Receivers are unregistered and the saving and loading state reset first, so results that
		// arrive later no longer reach this service.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		
		//save the loaded cache
		saveCache(loadedFile);
		
		// The save above hands the current map to AudioCacheSaver before cache is nulled; if no
		// cache was ever loaded, loadedFile is empty and saveCache does nothing.
		if (cache != null) {
			cache.setListener(null);
		}
		// With cache null, every accessor returns its empty fallback and every setter does
		// nothing.
		cache = null;
	}

	/* *********************************************************
	 *                        (methods)
	 * ********************************************************/

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED limits delivery
		// to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private void saveCache(String filename) {

		// Skips an empty name, a null cache and a file already being saved. The cast requires
		// cache to be an AudioCacheMap, the type that is put into the intent for the saver.
		if (filename != null && filename.length() > 0 &&
			cache != null && 
			!filename.equals(savingFile)) {
			Intent intent = new Intent(this, AudioCacheSaver.class);			
			intent.putExtra("nl.lordenia.gims.extra.AUDIO_CACHE", (AudioCacheMap)cache);
			intent.putExtra("nl.lordenia.gims.extra.FILENAME", filename);
			
			// savingFile is set before startService so that AudioCacheSaverReceiver recognises the
			// result, and so that another saveCache of the same name is ignored until then.
			saving = true;
			savingFile = filename;
			
			startService(intent);

		}
	}
	/**
	 * Starts AudioCacheLoader for filename unless it is empty, cache is null or the same file is
	 * already loading; the loaded map comes back through AudioCacheLoaderReceiver, which replaces
	 * cache. It is package-private so AudioCacheSaverReceiver can start a pending load.
	 */
	final void loadCache(String filename) {
		
		if (filename != null && filename.length() > 0 &&
    			cache != null && 
    			!filename.equals(loadingFile)) {

    		Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("nl.lordenia.gims.extra.FILENAME", filename);			
			
			loading = true;
			loadingFile = filename;

			this.startService(intent);
			
			// Starting the pending file settles the switch request, so the saver receiver will not
			// start it a second time.
			if (filename.equals(pendingFile)) {
				pendingFile = "";
			}

		}
	}
	
	/**
	 * The read methods from here on delegate to cache and return "", CacheItem.empty(), false or
	 * CacheStatus.NONE when cache is null; the setters do nothing then.
	 */
	public final String getCacheFolder() {
		return (cache != null) ? cache.getCacheFolder() : "";
	}
	public final CacheItem getItem(String key) {
		return (cache != null) ? cache.getItem(key) : CacheItem.empty();
	}
	public final void setProgress(String key, int progress) {
		if (cache != null ) {
			cache.setProgress(key, progress);
		}
	}
	public final void setProgressAndStatus(String key, int progress, CacheStatus status) {
		if (cache != null ) {
			cache.setProgressAndStatus(key, progress, status);
		}
	}
	public final void setFilePath(String key, String path) {
		if (cache != null ) {
			cache.setFilePath(key, path);
		}
	}
	public final void setStatus(String key, CacheStatus status) {
		if (cache != null ) {
			cache.setStatus(key, status);
		}
	}
	public final void setComplete(String key, boolean complete) {
		if (cache != null ) {
			cache.setComplete(key, complete);
		}
	}

	public final void setListener(CacheListener l) {
		this.listener = l;
	}
	/** 
	 * @Param overwrite Option to overwrite an existing Audio file. 
	 */
	public final boolean downloadFile(String fromFile, boolean overwrite, boolean autoplay) {
		// Returns true when either an ALREADY_IN_CACHE broadcast was sent or a download was
		// started; returns false for a null cache, an empty URI or no network.
		boolean result = false;
		
		if (cache != null && fromFile != null && fromFile.length() > 0) {
			
			//if not set to overwrite
			if (false == overwrite && cache.isCached(fromFile)) {
				// This check applies only when not overwriting. A cached entry whose file still
				// exists is marked READY and reported without using the network; if the file is
				// gone, control falls through to a fresh download.
				String toFile = cache.getFilePath(fromFile);

				//if the file exists into file system
				if (new File(toFile).exists()) {
					//requested to be downloaded but it's already in the cache
					cache.setStatus(fromFile, CacheStatus.READY);

					Intent intent = new Intent();
					intent.setAction(BROADCAST_ALREADY_IN_CACHE);
					intent.addCategory(Intent.CATEGORY_DEFAULT);

					intent.putExtra("nl.lordenia.gims.extra.FROM_URI", 	fromFile);
					intent.putExtra("nl.lordenia.gims.extra.TO_PATH", 	toFile);
					intent.putExtra(EXTRA_AUTOPLAY, 				autoplay);

					sendBroadcast(intent); // send a broadcast to the main thread

					return true;
				}
			}
			
			// Without a network nothing is queued and the result stays false.
			if (NetworkUtil.isNetworkAvailable()) {

				//CacheStatus is set to DOWNLOADING only when the download has started 
				cache.setStatus(fromFile, CacheStatus.QUEUED);

				//create audio folder
				File file = new File(cache.getCacheFolder());
				// Makes sure the folder exists before the downloader writes into it; mkdirs
				// returns false both when the folder already exists and when it fails, and the
				// value is not used.
				file.mkdirs();		
				//create full audio file path 
				String toFile = cache.createFilePath(fromFile);
				//store full audio file path
				cache.setFilePath(fromFile, toFile);
				
				// create the intent that will be used to start the service
				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("nl.lordenia.gims.extra.FROM_URI", 	fromFile);
				// Reads back the path that setFilePath just stored for this key.
				intent.putExtra("nl.lordenia.gims.extra.TO_PATH", 	cache.getFilePath(fromFile));
				//sets a Accept request header to prevent application/octet-stream. 
				intent.putExtra(EXTRA_ACCEPT_HEADER,		"audio/*"); 
				intent.putExtra(EXTRA_AUTOPLAY, autoplay);
				// The downloader always gets overwrite false; the caller's flag only decides
				// whether the cached-file check above is skipped.
				intent.putExtra(EXTRA_OVERWRITE, false);
				//reject text/html responses
				ArrayList<String> unacceptable = new ArrayList<String>();
				unacceptable.add("text/html");
				intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptable);			
				
				// The item stays QUEUED until FileDownloaderReceiver hears DOWNLOADING for it.
				this.startService(intent); // start the download
				result = true;
				
			}

		}
		
		return result;
	}
	/**
	 * Only a DOWNLOADING item is cancelled, by sending the CANCEL action to FileDownloader; QUEUED
	 * and every other status are left alone. The status then changes when FileDownloaderReceiver
	 * gets the CANCELLED result.
	 */
	public final void cancelDownload(String fromFile) {
		if (cache != null && fromFile != null && fromFile.length() > 0) {
			//get file status
			CacheStatus status = cache.getStatus(fromFile);
			if (status == CacheStatus.QUEUED) {
				//a queued download is not cancelled
			} else if (status == CacheStatus.DOWNLOADING) {
				// An explicit intent carrying the CANCEL action, addressed to FileDownloader by
				// class.
				Intent intent = new Intent("nl.lordenia.gims.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
				intent.putExtra("nl.lordenia.gims.extra.FROM_URI", fromFile);
				startService(intent);
			}
		}
	}
	/**
	 * Returns true for any cached entry, even when no path was stored or the deletion happens
	 * later in FileCheckTask; returns false for a null cache, an empty URI, no network or an entry
	 * that is not cached.
	 */
	public final boolean deleteFromCache(String fromFile) {

		if (cache != null && fromFile != null && fromFile.length() > 0 
			&& NetworkUtil.isNetworkAvailable()) {
			
			//if in cache
			if (cache.isCached(fromFile)) {
				
				String toFile = cache.getFilePath(fromFile);
				//only if a path was created
				if (toFile != null && toFile.length() > 0) {
					// An existing file goes to FileCheckTask with a DeleteCacheFileCallback for
					// this URI and path; the outcome arrives asynchronously, so no status is
					// changed here.
					File file = new File(toFile);
					if (file.exists()) {
						
						//check if file is available, not currently in use
						new FileCheckTask(new DeleteCacheFileCallback(this, fromFile, toFile)).execute(toFile);

					} else {
						//was in cache, there was a path but the file wasn't there
						//change status
						cache.setComplete(fromFile, false);
						// A missing file marks the entry incomplete and sets it to READY.
						cache.setStatus(fromFile, CacheStatus.READY);
					}
				}
				
				return true;
			}
		}

		return false;
	}
	public final boolean contains(String key) {
		return (cache != null) ? cache.contains(key) : false;
	}
	public final boolean isCached(String key) {
		return (cache != null) ? cache.isCached(key) : false;
	}

	public final CacheStatus getStatus(String key) {
		return (cache != null) ? cache.getStatus(key) : CacheStatus.NONE;
	}
	public final String getFilePath(String key) {
		return (cache != null) ? cache.getFilePath(key) : "";
	}
	public final String getTempPath(String key) {
		return (cache != null) ? cache.getTempPath(key) : "";
	}
	public final String createFilePath(String key) {
		return (cache != null) ? cache.createFilePath(key) : "";
	}

	/* *********************************************************
	 * Disk worker methods
	 * ********************************************************/
		
	public final void switchCache(String filename) {
		// With no cache loaded, the file is loaded at once. With a different file loaded,
		// pendingFile is set and the current cache is saved first; AudioCacheSaverReceiver starts
		// the load when the save ends. Asking for the loaded file only drops a pending switch.
		// Example: with loadedFile "a.dat", switchCache("b.dat") saves "a.dat" and then loads
		// "b.dat".
		if (filename != null && filename.length() > 0){
			if (loadedFile != null && loadedFile.length() != 0) {
				//if not same as currently loaded cache
		    	if (!filename.equals(loadedFile)) {
		    	 
		    		//first finish saving current cache
		    		pendingFile = filename;
		    		saveCache(loadedFile);
		    	
		    	} else {
		    		
		    		pendingFile = "";
		    		
		    	}
			} else {
				
				//no cache loaded yet, just load the given file
				loadCache(filename);
				
			}
		}
	}
	
	/* *********************************************************
	 *         broadcast signal senders to the main thread
	 * ********************************************************/
	
	final void broadcastError() {
		
		// All three error senders use the same ERROR action: this one with an empty FILE extra,
		// broadcastFileError with a given FILE, and broadcastErrorMessage with both a FILE and an
		// ERROR_MESSAGE.
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("nl.lordenia.gims.extra.FILE", "");
		
		sendBroadcast(intent); 		
	}
	final void broadcastLoaded(String fileName) {

		Intent intent = new Intent();
		intent.setAction(BROADCAST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("nl.lordenia.gims.extra.FILENAME", fileName);
		
		sendBroadcast(intent); 
	}

	final void broadcastFileError(String errorFile) {
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("nl.lordenia.gims.extra.FILE", errorFile);
		
		sendBroadcast(intent); 		
	}
	final void broadcastCancelled(String fileName) {
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("nl.lordenia.gims.extra.FILENAME", fileName);
		
		sendBroadcast(intent); 
	}
	final void broadcastSaved(String fileName) {
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("nl.lordenia.gims.extra.FILENAME", fileName);
		
		sendBroadcast(intent); 
	}

	
	final void broadcastErrorMessage(String file, String errorMessage) {
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("nl.lordenia.gims.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra("nl.lordenia.gims.extra.FILE", file);
		
		sendBroadcast(intent); 		
	}
	
	final void broadcastStatusChange(String file, CacheStatus status) {
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_STATUS_CHANGE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The status travels as its enum name, which a receiver can turn back into a value with
		// CacheStatus.valueOf.
		intent.putExtra("nl.lordenia.gims.extra.STATUS", status.name());
		intent.putExtra("nl.lordenia.gims.extra.FILE", file);
		
		sendBroadcast(intent);
	}
	
	final void broadcastDownloading(String fromFile, String toFile) {
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("nl.lordenia.gims.extra.FROM_URI", fromFile);
		intent.putExtra("nl.lordenia.gims.extra.TO_PATH", toFile);
		
		sendBroadcast(intent); 		

	}
	final void broadcastDeleted(String fromFile, String toFile) {
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra("nl.lordenia.gims.extra.FROM_URI", fromFile);
		intent.putExtra("nl.lordenia.gims.extra.TO_PATH", toFile);
		
		sendBroadcast(intent); 		
	}
	final void broadcastDownloaded(String fromFile, String toFile, boolean autoplay) {
		
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Carries the autoplay flag that FileDownloaderReceiver read from the downloader's result.
		intent.putExtra("nl.lordenia.gims.extra.FROM_URI", 	fromFile);
		intent.putExtra("nl.lordenia.gims.extra.TO_PATH", 	toFile);			
		intent.putExtra(EXTRA_AUTOPLAY, autoplay);
		
		sendBroadcast(intent); 		
	}
	
}
