/*
 * Checks AssetInfoTask and RemoteInfoTask, which read title, artist, album and year tags and hand
 * a TrackDetails to an InfoCallback. No real media is parsed: ShadowMediaMetadataRetriever is
 * given tags, or an exception, keyed by a data source built here. The tags are found only when the
 * task sets a source equal to that one, down to the asset's offset and length or the URI's header
 * map. finish() waits for a task and then delivers its callback by idling the main looper.
 */
package com.ixlerel.dev145147.app654778;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The tag readers, with tags that the host (Robolectric's MediaMetadataRetriever) holds for their data sources. */
@RunWith(RobolectricTestRunner.class)
public class TrackDetailsTaskTest {
    /**
     * Filled by the callback on the main looper; finish() takes exactly one result out, so each
     * task must call back once.
     */
    private final List<TrackDetails> results = new ArrayList<>();
    private final InfoCallback callback = new InfoCallback() {
        @Override
        public void onTrackDetails(TrackDetails details) {
            results.add(details);
        }
    };

    /**
     * The 20-second get only waits for the background work; the callback is delivered by the
     * looper idle that follows.
     */
    private TrackDetails finish(TrackInfoTask<?, ?> task) throws Exception {
        task.get(20, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        return results.remove(0);
    }

    /**
     * Registers one value for each of the four keys; any key not registered here, such as genre,
     * has no value for the source.
     */
    private static void addTags(DataSource source, String title, String artist, String album, String year) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
    }

    @Test
    public void assetInfoTaskReadsTheTagsOfAnAsset() throws Exception {
        AssetFileDescriptor file = RuntimeEnvironment.getApplication().getAssets().openFd("chime.wav");
        // The tags are keyed on the asset's descriptor, start offset and length, so the task must
        // set its source with those same three values.
        addTags(DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength()),
                "Chime", "Bell Ringers", "Sounds", "2019");
        AssetInfoTask task = new AssetInfoTask(callback);
        task.execute(file);
        TrackDetails details = finish(task);
        assertEquals("Chime", details.title);
        assertEquals("Bell Ringers", details.artist);
        assertEquals("Sounds", details.album);
        assertEquals("2019", details.year);
        // Genre was never tagged and comes back as an empty string, not null.
        assertEquals("", details.genre);
    }

    @Test
    public void remoteInfoTaskReadsTheTagsOfAUriOrGivesNull() throws Exception {
        String uri = "http://localhost/audio/bells.wav";
        // The key is built from the URI with an empty header map, matching how the task is
        // expected to set a remote source.
        addTags(DataSource.toDataSource(uri, new HashMap<String, String>()), "Bells", "Ringers", "Peals", "2020");
        RemoteInfoTask task = new RemoteInfoTask(callback);
        task.execute(uri);
        TrackDetails details = finish(task);
        assertEquals("Bells", details.title);
        assertEquals("Ringers", details.artist);
        assertEquals("Peals", details.album);
        assertEquals("2020", details.year);

        String unreadable = "http://localhost/audio/missing.wav";
        // Setting this source throws, and the task then hands null to the callback instead of a
        // TrackDetails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadable, new HashMap<String, String>()),
                new IllegalArgumentException("unreadable"));
        // A new task is built because an AsyncTask can be executed only once.
        task = new RemoteInfoTask(callback);
        task.execute(unreadable);
        assertNull(finish(task));
    }
}
