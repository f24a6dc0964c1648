package nl.lordenia.gims;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache as a map of entries by URI. It travels in intents to and from AudioCacheSaver
 * and AudioCacheLoader. Files go to the cache folder on external storage, named after the URI.
 */
public class AudioCacheMap
	implements CacheStore, Parcelable
{
	/**
	 * A map that stands for "no cache"; AudioCacheService replaces it with a fresh one.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		public AudioCacheMap createFromParcel(Parcel in)
		{
			AudioCacheMap map = new AudioCacheMap();
			for (int count = in.readInt(); count > 0; count -= 1) {
				CacheItem item = new CacheItem();
				String key = in.readString();
				item.filePath = in.readString();
				item.status = CacheStatus.valueOf(in.readString());
				item.progress = in.readInt();
				item.complete = in.readInt() != 0;
				map.items.put(key, item);
			}
			return map;
		}

		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};

	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	private CacheListener listener;

	public void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	public String getCacheFolder()
	{
		return new File(Environment.getExternalStorageDirectory(),
			"Android/data/nl.lordenia.gims/cache/audio").getPath();
	}

	public CacheItem getItem(String key)
	{
		CacheItem item = items.get(key);
		return item != null ? item : CacheItem.empty();
	}

	/**
	 * The entry for the key, added when there is none yet.
	 */
	private CacheItem entry(String key)
	{
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	private void changed(String key)
	{
		if (listener != null) {
			listener.onCacheChanged(key, items.get(key).status);
		}
	}

	public void setProgress(String key, int progress)
	{
		entry(key).progress = progress;
		changed(key);
	}

	public void setProgressAndStatus(String key, int progress, CacheStatus status)
	{
		CacheItem item = entry(key);
		item.progress = progress;
		item.status = status;
		changed(key);
	}

	public void setFilePath(String key, String path)
	{
		entry(key).filePath = path != null ? path : "";
		changed(key);
	}

	public void setStatus(String key, CacheStatus status)
	{
		entry(key).status = status;
		changed(key);
	}

	public void setComplete(String key, boolean complete)
	{
		entry(key).complete = complete;
		changed(key);
	}

	public boolean contains(String key)
	{
		return key != null && items.containsKey(key);
	}

	public boolean isCached(String key)
	{
		return contains(key) && items.get(key).complete;
	}

	public CacheStatus getStatus(String key)
	{
		return getItem(key).status;
	}

	public String getFilePath(String key)
	{
		return getItem(key).filePath;
	}

	public String getTempPath(String key)
	{
		return getFilePath(key) + ".part";
	}

	/**
	 * A path in the cache folder named after the URI: its characters other than letters, digits,
	 * dots, dashes and underscores become underscores.
	 */
	public String createFilePath(String key)
	{
		return new File(getCacheFolder(), key.replaceAll("[^A-Za-z0-9._-]", "_")).getPath();
	}

	/**
	 * The entries as JSON, the form of the cache files that AudioCacheSaver writes.
	 */
	String toJson()
	{
		try {
			JSONArray array = new JSONArray();
			for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
				CacheItem item = entry.getValue();
				array.put(new JSONObject().put("uri", entry.getKey()).put("filePath", item.filePath)
					.put("status", item.status.name()).put("progress", item.progress)
					.put("complete", item.complete));
			}
			return new JSONObject().put("items", array).toString();
		} catch (JSONException e) {
			// only a null name or a non-finite number fails, and there are none
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The map that toJson gave; IllegalArgumentException for an unknown status.
	 */
	static AudioCacheMap fromJson(String json)
		throws JSONException
	{
		AudioCacheMap map = new AudioCacheMap();
		JSONArray array = new JSONObject(json).getJSONArray("items");
		for (int i = 0; i < array.length(); i += 1) {
			JSONObject entry = array.getJSONObject(i);
			CacheItem item = new CacheItem();
			item.filePath = entry.getString("filePath");
			item.status = CacheStatus.valueOf(entry.getString("status"));
			item.progress = entry.getInt("progress");
			item.complete = entry.getBoolean("complete");
			map.items.put(entry.getString("uri"), item);
		}
		return map;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.filePath);
			out.writeString(item.status.name());
			out.writeInt(item.progress);
			out.writeInt(item.complete ? 1 : 0);
		}
	}
}
