/*
 * Playlist keeps items in the order they were added and an order array that maps play positions to
 * indexes; currentIndex is always an index into items, and next() and previous() turn it into a
 * position in the active mode, step, and turn it back. PlaylistBuilder gathers tracks, expanding
 * M3U entries, before build() makes the list and shuffles it in SHUFFLE mode. PlaylistLoader turns
 * a playlist into one JSON file and back, and its setState keeps a cancel from being overwritten
 * by later progress.
 */
package com.ixlerel.dev145147.app654778;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The tracks of a screen, with the current track, the shuffle order and the shuffle and repeat
 * modes. A PlaylistBuilder makes it from the resource arrays; a PlaylistLoader saves it to a file
 * and reads it back.
 */
public class Playlist {

    /** The type string of a track-array entry that names an M3U playlist on a server. */
    static final String EXPANDABLE_TYPE = "playlist";

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    /** Why the playlist moves on: the user asked for it, or the current track came to its end. */
    public enum AdvanceReason { MANUAL, END_OF_TRACK }

    public enum PlaylistSource { AUTOMATIC }

    private static final Random RANDOM = new Random();

    public String id;
    public String name;
    public String ownerClassName;
    public PlaylistSource source;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
    /** The assets' folder under the app's assets; null or empty for the root. */
    public String folder;

    private final List<AudioItem> items = new ArrayList<>();
    // the play order in SHUFFLE mode: order[position] is an index into items
    private int[] order = new int[0];
    /**
     * -1 means no current track; setCurrentIndex and moveTo keep it either -1 or a valid index.
     */
    private int currentIndex = -1;

    private Playlist() {
    }

    /** Whether some entry of the track-types array names a playlist on a server, which EXPAND fetches. */
    public static boolean isExpandable(Context context, int trackTypesRes, int filesRes) {
        // Uses the same exact, case-sensitive match on the type string as addTracks, so the two
        // agree on which entries are playlists.
        return Arrays.asList(context.getResources().getStringArray(trackTypesRes)).contains(EXPANDABLE_TYPE);
    }

    /** Called before a service playlist is compared with a screen's; there is nothing to prepare. */
    public static void prepare() {
    }

    public int size() {
        return items.size();
    }

    public AudioItem getItem(int index) {
        // Out-of-range indexes, -1 included, give null instead of throwing.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /** The current index, or -1 when there is no current track. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // An out-of-range index clears the current track instead of failing.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public boolean isCurrentIndex(int index) {
        // -1 never counts as current, even when there is no current track and currentIndex is -1
        // too.
        return index != -1 && index == currentIndex;
    }

    /** The index of this very item, or -1. */
    public int indexOf(AudioItem item) {
        return items.indexOf(item);
    }

    /** The index of the first item with this uri, or -1. */
    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Items without a uri are skipped, and a null uri argument never matches.
            if (items.get(i).uri != null && items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the other one is this same playlist (the same id), possibly another copy of it. */
    public boolean isSamePlaylist(Playlist other) {
        // Two playlists without an id are never the same.
        return other != null && id != null && id.equals(other.id);
    }

    /** Whether the other one is this object, or already in the same shuffle order. */
    public boolean hasSameOrder(Playlist other) {
        // Only the order arrays are compared, not the items, so two unshuffled playlists of the
        // same length always match.
        return other == this || (other != null && Arrays.equals(order, other.order));
    }

    /** Makes a new random play order, which starts with the current track. */
    public void shuffle() {
        // The Fisher–Yates shuffle: each position, from the end down, swaps with a random one at
        // or before it.
        for (int i = order.length - 1; i > 0; i--) {
            swap(i, RANDOM.nextInt(i + 1));
        }
        if (currentIndex != -1) {
            // The current track's position is swapped to the front so play goes on through the new
            // order from it: order [2,0,1] with currentIndex 1 becomes [1,0,2].
            swap(0, positionOf(currentIndex));
        }
    }

    /**
     * Moves to the next track in play order (the shuffle order in SHUFFLE mode). At the end of a
     * track ONE_TRACK stays on it; after the last track only ALL_TRACKS wraps to the first.
     *
     * @return false when there is no next track; the current index then stays
     */
    public boolean next(AdvanceReason reason) {
        // Only an end-of-track advance repeats the track; a manual next in ONE_TRACK moves on as
        // usual, then stops at the end of the list as in OFF.
        if (reason == AdvanceReason.END_OF_TRACK && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
            return true;
        }
        // With no current track, next starts at position 0; otherwise it steps one position on in
        // play order. For example, SHUFFLE order [2,0,1] at index 0 (position 1) moves to position
        // 2, which is index 1.
        return moveTo(currentIndex == -1 ? 0 : position(currentIndex) + 1);
    }

    /**
     * Moves to the previous track in play order; before the first only ALL_TRACKS wraps to the last.
     *
     * @return false when there is no previous track; the current index then stays
     */
    public boolean previous() {
        // With no current track, previous asks for position -1, so only ALL_TRACKS gives a track,
        // the last one in play order.
        return moveTo(currentIndex == -1 ? -1 : position(currentIndex) - 1);
    }

    private boolean moveTo(int position) {
        // An empty list has no track to move to, in any repeat mode.
        if (items.isEmpty()) {
            return false;
        }
        if (position < 0 || position >= items.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            // ALL_TRACKS wraps: below 0 goes to the last position, past the end goes to position
            // 0.
            position = position < 0 ? items.size() - 1 : 0;
        }
        // A position becomes an index through order only in SHUFFLE mode; in SEQUENTIAL mode the
        // two are the same.
        currentIndex = shuffleMode == ShuffleMode.SHUFFLE ? order[position] : position;
        return true;
    }

    // the play position of an index in the current mode
    private int position(int index) {
        return shuffleMode == ShuffleMode.SHUFFLE ? positionOf(index) : index;
    }

    private int positionOf(int index) {
        for (int position = 0; position < order.length; position++) {
            if (order[position] == index) {
                return position;
            }
        }
        // A linear search, since order keeps no reverse map, so each next or previous in SHUFFLE
        // mode costs up to one step per track.
        return -1;
    }

    private void swap(int first, int second) {
        int index = order[first];
        order[first] = order[second];
        order[second] = index;
    }

    /**
     * order is rebuilt as 0..n-1 over all items, which is the sequential play order; build()
     * shuffles it afterwards when needed and getPlaylist() may overwrite it from the file.
     */
    private void setItems(List<AudioItem> tracks) {
        items.addAll(tracks);
        order = new int[items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
    }

    /**
     * Makes a playlist from the four resource arrays (files, titles, descriptions, track types).
     * Screens build theirs on the main thread from arrays without playlist entries; a PlaylistManager
     * expands the arrays on its worker thread, where each playlist entry is fetched and replaced by
     * the tracks that it lists.
     */
    public static class PlaylistBuilder {

        public String playlistId;
        public String name;
        public String ownerClassName;
        public PlaylistSource source;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;

        private final List<AudioItem> tracks = new ArrayList<>();
        /**
         * started, running and cancelled are volatile because addTracks runs on one thread while
         * others may call isPending, isRunning, isCancelled or cancel.
         */
        private volatile boolean started;
        private volatile boolean running;
        private volatile boolean cancelled;
        private boolean failed;
        /**
         * Held so that cancel() on another thread can disconnect the fetch under way.
         */
        private volatile HttpURLConnection connection;

        public PlaylistBuilder(Context context) {
        }

        public PlaylistBuilder(String playlistId, String name) {
            this.playlistId = playlistId;
            this.name = name;
        }

        public PlaylistBuilder fromResources(Context context, int filesRes, int titlesRes, int descriptionsRes,
                int trackTypesRes) {
            Resources resources = context.getResources();
            // The four arrays are matched by position, so titles, descriptions and types need at
            // least as many entries as files, or addTracks throws ArrayIndexOutOfBoundsException.
            return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                    resources.getStringArray(descriptionsRes), resources.getStringArray(trackTypesRes));
        }

        /**
         * Adds a track for each entry; a playlist entry is fetched and replaced by its tracks. When a
         * fetch fails, build() gives null.
         */
        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            // started stays true from here on, so isPending turns false even when the work is
            // cancelled at once.
            started = true;
            running = true;
            try {
                // The loop checks cancelled before each entry, so a cancel stops before the next
                // one; tracks already added stay, but build() returns null.
                for (int i = 0; i < files.length && !cancelled; i++) {
                    if (EXPANDABLE_TYPE.equals(trackTypes[i])) {
                        addPlaylistTracks(files[i], descriptions[i]);
                    } else {
                        // Other type strings are upper-cased and must name an AudioItem.TrackType
                        // constant; an unknown one throws IllegalArgumentException, which the
                        // IOException catch does not take.
                        tracks.add(new AudioItem(files[i], titles[i], descriptions[i],
                                AudioItem.TrackType.valueOf(trackTypes[i].toUpperCase(Locale.US))));
                    }
                }
            } catch (IOException e) {
                // Stops at the first failed fetch; the tracks gathered so far are kept, but
                // build() gives null.
                failed = true;
            } finally {
                // running goes false on every exit, including an unchecked exception.
                running = false;
            }
            return this;
        }

        // reads an M3U playlist: "#EXTINF:<seconds>,<title>" lines name the next URL line's track
        private void addPlaylistTracks(String url, String description) throws IOException {
            URL playlistUrl = new URL(url);
            // Stored before cancelled is checked: a cancel() after this line disconnects it, and
            // one before it is caught by the check.
            connection = (HttpURLConnection) playlistUrl.openConnection();
            if (cancelled) {
                return;
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String title = null;
                for (String line = reader.readLine(); line != null && !cancelled; line = reader.readLine()) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        // The title is everything after the first comma, so "#EXTINF:215,Song"
                        // gives "Song"; without a comma indexOf gives -1 and the whole line, tag
                        // included, becomes the title.
                        title = line.substring(line.indexOf(',') + 1);
                    } else if (!line.isEmpty() && !line.startsWith("#")) {
                        // Relative entries are resolved against the playlist's URL, so a bare file
                        // name points into the playlist's own directory.
                        String trackUrl = new URL(playlistUrl, line).toString();
                        // A URL line without a preceding #EXTINF takes its own URL as its title;
                        // the title is reset after use so it names only one track.
                        tracks.add(new AudioItem(trackUrl, title != null ? title : trackUrl, description,
                                AudioItem.TrackType.REMOTE));
                        title = null;
                    }
                }
            } finally {
                connection.disconnect();
            }
        }

        /** Stops the work from another thread; a fetch under way is broken off. */
        public void cancel() {
            cancelled = true;
            // Read once into a local, since the worker may replace the field between the null
            // check and the disconnect.
            HttpURLConnection current = connection;
            if (current != null) {
                current.disconnect();
            }
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isPending() {
            return !started && !cancelled;
        }

        public boolean isRunning() {
            return running;
        }

        /** The playlist, or null when the work was cancelled or a fetch failed. */
        public Playlist build() {
            // A cancel that came after addTracks finished still makes build() return null.
            if (cancelled || failed) {
                return null;
            }
            Playlist playlist = new Playlist();
            playlist.id = playlistId;
            playlist.name = name;
            playlist.ownerClassName = ownerClassName;
            playlist.source = source;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            playlist.setItems(tracks);
            // currentIndex is still -1 here, so the shuffle keeps no track at the front.
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
            return playlist;
        }
    }

    /**
     * Reads a playlist file from the app's storage in two steps, the header (its save time) and then
     * the playlist, and writes one. The file is a JSON object.
     */
    public static class PlaylistLoader {

        public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /** Set to CANCELLED from another thread to stop the loader. */
        public volatile LoaderState state = LoaderState.PENDING;
        /** When the file was saved, in milliseconds since the epoch. */
        public long timestamp;

        private final Playlist playlist;
        /**
         * Set by load() and read by getPlaylist(), which therefore has to come after it.
         */
        private JSONObject json;

        public PlaylistLoader() {
            this(null);
        }

        /** A loader that saves this playlist. */
        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        // a cancel that came in stays
        private void setState(LoaderState newState) {
            // Once CANCELLED, no later step can move the state on, even when load or save still
            // finish their work.
            if (state != LoaderState.CANCELLED) {
                state = newState;
            }
        }

        /**
         * Reads the file and its header's timestamp.
         *
         * @throws java.io.FileNotFoundException when there is no such file
         */
        public void load(Context context, String fileName) throws IOException {
            setState(LoaderState.RUNNING);
            StringBuilder text = new StringBuilder();
            // openFileInput throws FileNotFoundException when the file is missing; it passes
            // through as an IOException without setting FAILED.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.openFileInput(fileName), StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    text.append(line).append('\n');
                }
                json = new JSONObject(text.toString());
                // A file without a numeric timestamp fails here, before any other field is read.
                timestamp = json.getLong("timestamp");
            } catch (JSONException e) {
                setState(LoaderState.FAILED);
                throw new IOException("Unreadable playlist file " + fileName, e);
            }
        }

        /** The playlist of the file that load() read, or null when load() read none. */
        public Playlist getPlaylist(Context context) throws IOException {
            if (json == null) {
                return null;
            }
            try {
                Playlist loaded = new Playlist();
                // save() writes a null field by leaving its key out, so optString's null default
                // restores it as null.
                loaded.id = json.optString("id", null);
                loaded.name = json.optString("name", null);
                loaded.ownerClassName = json.optString("ownerClassName", null);
                loaded.folder = json.optString("folder", null);
                // Mode and type names must match enum constants; an unknown name throws
                // IllegalArgumentException, which is caught below as an unreadable playlist.
                loaded.source = json.has("source") ? PlaylistSource.valueOf(json.getString("source")) : null;
                loaded.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                loaded.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                List<AudioItem> tracks = new ArrayList<>();
                JSONArray array = json.getJSONArray("tracks");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject track = array.getJSONObject(i);
                    AudioItem item = new AudioItem(track.optString("uri", null), track.optString("title", null),
                            track.optString("description", null), AudioItem.TrackType.valueOf(track.getString("type")));
                    item.album = track.optString("album", null);
                    item.artist = track.optString("artist", null);
                    item.year = track.optString("year", null);
                    item.genre = track.optString("genre", null);
                    tracks.add(item);
                }
                loaded.setItems(tracks);
                JSONArray order = json.getJSONArray("order");
                // A saved order is used only when its length matches the track count; otherwise
                // the identity order from setItems stays.
                if (order.length() == loaded.order.length) {
                    for (int i = 0; i < order.length(); i++) {
                        loaded.order[i] = order.getInt(i);
                    }
                }
                // Set after the order, and an index outside the tracks becomes -1.
                loaded.setCurrentIndex(json.getInt("currentIndex"));
                // DONE is set only here, so after load() alone the state stays RUNNING.
                setState(LoaderState.DONE);
                return loaded;
            } catch (JSONException | IllegalArgumentException e) {
                setState(LoaderState.FAILED);
                throw new IOException("Unreadable playlist", e);
            }
        }

        /** Writes the playlist given to the constructor, stamped with the time now. */
        public void save(Context context, String fileName) throws IOException {
            setState(LoaderState.RUNNING);
            // MODE_PRIVATE replaces any earlier file of that name.
            try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                JSONArray tracks = new JSONArray();
                // save() needs a loader made with a playlist; for the no-argument constructor
                // playlist is null.
                for (AudioItem item : playlist.items) {
                    tracks.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                            .put("description", item.description).put("type", item.type.name())
                            .put("album", item.album).put("artist", item.artist).put("year", item.year)
                            .put("genre", item.genre));
                }
                JSONArray order = new JSONArray();
                for (int index : playlist.order) {
                    order.put(index);
                }
                // The timestamp is taken when the file is written and is left in the field for the
                // caller.
                timestamp = System.currentTimeMillis();
                JSONObject file = new JSONObject().put("timestamp", timestamp).put("id", playlist.id)
                        .put("name", playlist.name).put("ownerClassName", playlist.ownerClassName)
                        .put("folder", playlist.folder).put("source", playlist.source == null ? null : playlist.source.name())
                        .put("shuffleMode", playlist.shuffleMode.name()).put("repeatMode", playlist.repeatMode.name())
                        .put("currentIndex", playlist.currentIndex).put("tracks", tracks).put("order", order);
                // Written as one UTF-8 string, matching the UTF-8 reader in load().
                out.write(file.toString().getBytes(StandardCharsets.UTF_8));
                setState(LoaderState.DONE);
            } catch (JSONException e) {
                setState(LoaderState.FAILED);
                throw new IOException("Playlist not written", e);
            }
        }
    }
}
