/*
 * Keeps cache entries for track uris in a LinkedHashMap in access order, so every get or put moves
 * an entry to the end and the front is the least recently used. Setters go through edit, which
 * creates a missing entry, and then through changed, which tells statusListener the entry's state.
 * Public methods lock the map. load and merge lock only around writes, so reading a file or
 * copying another map never holds both locks. Entries round-trip through save and load as a JSON
 * array of objects with key, state, marked, fileName and progress.
 */
package com.ixlerel.dev145147.app654778;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.ixlerel.dev145147.app654778.CacheItem.CacheState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The cache entries of one cache file, by track uri, the most recently used last. Setting any value of an unknown
 * uri creates its entry, and every change is told to statusListener. Past maxSize the least recently used entry is
 * dropped and its saved file deleted, which deleteListener hears of. The saved tracks live in getDirectory(), in the
 * app's own folder on external storage; the map is kept as a JSON array in an app-private file.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onDeleted(String key, String filePath, boolean success);
    }

    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Both listeners are called while this map's lock is held, on whatever thread made the change.
     */
    DeleteListener deleteListener;
    CacheBinderState.Listener statusListener;

    private final int maxSize;
    /**
     * 16 and 0.75 are the usual capacity and load factor. true selects access order, so a get
     * counts as a use as well as a put.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
            // This runs after every insertion: with maxSize 3, a fourth new key makes size 4, and
            // the eldest entry is dropped.
            if (size() <= maxSize) {
                return false;
            }
            String name = eldest.getValue().fileName;
            // An entry without a file name, or whose file no longer exists, is dropped without a
            // deleteListener call.
            File file = name != null ? new File(getDirectory(), name) : null;
            if (file != null && file.exists()) {
                boolean deleted = file.delete();
                if (deleteListener != null) {
                    deleteListener.onDeleted(eldest.getKey(), file.getPath(), deleted);
                }
            }
            return true;
        }
    };

    public AudioCacheMap() {
        this(AudioCacheService.getDefaultCacheSize(), null);
    }

    public AudioCacheMap(int maxSize, DeleteListener deleteListener) {
        this.maxSize = maxSize;
        this.deleteListener = deleteListener;
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // An unknown key gets CacheItem.empty() instead of null and is not added to the map.
        return item != null ? item : CacheItem.empty();
    }

    public synchronized boolean hasItem(String key) {
        return items.containsKey(key);
    }

    public synchronized boolean isCached(String key) {
        // containsKey leaves the order alone, but the get that follows moves a known key to the
        // most recent end. The same holds for getStatus, getFilePath and getFileName.
        return hasItem(key) && items.get(key).marked;
    }

    public synchronized void setCached(String key, boolean cached) {
        // Like every setter, this creates an entry for an unknown key, so setting false still adds
        // one.
        edit(key).marked = cached;
        changed(key);
    }

    public synchronized CacheState getStatus(String key) {
        return hasItem(key) ? items.get(key).state : CacheState.NONE;
    }

    public synchronized void setStatus(String key, CacheState status) {
        edit(key).state = status;
        changed(key);
    }

    public synchronized void setStatus(String key, int progress, CacheState status) {
        edit(key).progress = progress;
        // The progress is written directly and setStatus is called afterwards, so both values
        // cause a single notification.
        setStatus(key, status);
    }

    public synchronized void setProgress(String key, int progress) {
        edit(key).progress = progress;
        changed(key);
    }

    /**
     * The path of the entry's saved file. A key that is not an entry is taken for a file name in getDirectory(), as
     * the screens pass CacheItem.fileName here. "" when there is no file name.
     */
    public synchronized String getFilePath(String key) {
        String name = hasItem(key) ? items.get(key).fileName : key;
        // An entry with fileName "a.mp3" gives getDirectory() followed by "/a.mp3". A null or
        // empty name gives "", not the directory.
        return name != null && name.length() > 0 ? new File(getDirectory(), name).getPath() : "";
    }

    /** Keeps the file's name: every saved file is in getDirectory(). */
    public synchronized void setFilePath(String key, String path) {
        // Only the last path segment is kept, so a path in another folder comes back from
        // getFilePath as one in getDirectory().
        edit(key).fileName = new File(path).getName();
        changed(key);
    }

    public synchronized String getFileName(String key) {
        String name = hasItem(key) ? items.get(key).fileName : null;
        return name != null ? name : "";
    }

    /** The app's own music folder on external storage, which needs no Context to find. */
    public String getDirectory() {
        // The folder is built from this class's Java package name and is not read from a Context.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + AudioCacheMap.class.getPackage().getName()
                + "/files/" + Environment.DIRECTORY_MUSIC).getPath();
    }

    /** The same path each time for a uri: a name made from the uri, with the uri's file extension. */
    public String generateFilePath(String key) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(key);
        // nameUUIDFromBytes makes a type 3 UUID from an MD5 hash of the bytes, so one uri always
        // gives one name.
        String name = UUID.nameUUIDFromBytes(key.getBytes()).toString();
        // An extension is added only when MimeTypeMap finds one in the uri; for example, a uri
        // ending in ".mp3" gives a name ending in ".mp3".
        return new File(getDirectory(), extension.length() > 0 ? name + "." + extension : name).getPath();
    }

    /** Takes in other's entries; where both hold a uri, other's entry wins. */
    public void merge(AudioCacheMap other) {
        Map<String, CacheItem> entries;
        synchronized (other) {
            // The copy is taken under other's lock, which is released before this map is locked.
            entries = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            // putAll goes through put, so the merged entries become the most recent in other's
            // order. They can push this map's older entries past maxSize and get their files
            // deleted.
            items.putAll(entries);
        }
    }

    /**
     * Adds the entries kept in the app-private file filename, in the order saved, until task is cancelled.
     * Throws FileNotFoundException when there is no such file.
     */
    public void load(Context context, String filename, CacheTask task) throws IOException {
        StringBuilder text = new StringBuilder();
        // openFileInput throws FileNotFoundException for a missing file, and it reaches the caller
        // as is. The lines are joined without separators, which JSON parsing does not need.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                text.append(line);
            }
        }
        try {
            JSONArray entries = new JSONArray(text.toString());
            // Cancellation stops between entries and keeps the ones already added.
            for (int i = 0; i < entries.length() && !task.isCancelled(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                CacheItem item = new CacheItem();
                // valueOf throws IllegalArgumentException for a state name that is not a constant.
                // It is caught below with the JSON errors, so one bad entry fails the whole load
                // after the earlier entries were added.
                item.state = CacheState.valueOf(entry.getString("state"));
                item.marked = entry.getBoolean("marked");
                // save leaves out a null fileName, because JSONObject.put with null removes the
                // key, and optString brings it back as null.
                item.fileName = entry.optString("fileName", null);
                item.progress = entry.getInt("progress");
                synchronized (this) {
                    items.put(entry.getString("key"), item);
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Unreadable cache file " + filename, e);
        }
    }

    /** Writes the entries to the app-private file filename, unless task is cancelled first. */
    public void save(Context context, String filename, CacheTask task) throws IOException {
        JSONArray entries = new JSONArray();
        try {
            // The entries are copied under the lock, so the file write below runs without holding
            // it.
            synchronized (this) {
                for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                    CacheItem item = entry.getValue();
                    entries.put(new JSONObject().put("key", entry.getKey()).put("state", item.state.name())
                            .put("marked", item.marked).put("fileName", item.fileName).put("progress", item.progress));
                }
            }
        } catch (JSONException e) {
            throw new IOException("Unwritable cache entry", e);
        }
        // When the task is cancelled after the copy, the file is left as it was.
        if (!task.isCancelled()) {
            try (Writer writer = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE), "UTF-8")) {
                writer.write(entries.toString());
            }
        }
    }

    /**
     * This is called only from synchronized methods, so it runs under the map's lock. Putting a
     * new entry may drop the eldest one.
     */
    private CacheItem edit(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    private void changed(String key) {
        if (statusListener != null) {
            // Listeners get only the key and its state, so a change of progress or file name
            // arrives with an unchanged state.
            statusListener.onStatusChanged(key, items.get(key).state);
        }
    }
}
