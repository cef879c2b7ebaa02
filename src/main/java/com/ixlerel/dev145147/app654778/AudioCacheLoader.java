/*
 * Worker service that loads a named cache file into a fresh AudioCacheMap, registers it with
 * AudioCacheService and then tells local listeners how it went. Requests queue and run one at a
 * time. The map is registered only after a complete load, so nothing is put when loading throws.
 */
package com.ixlerel.dev145147.app654778;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads a cache file for AudioCacheService, one request at a time on a worker thread. The loaded map is put under
 * the file's name in AudioCacheService's maps, and the outcome is broadcast locally: LOADED, FILE_NOT_FOUND or ERROR,
 * with the FILENAME and MERGE_AND_DELETE of the request.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FILENAME");
        String result = "LOADED";
        try {
            AudioCacheMap map = new AudioCacheMap();
            map.load(this, filename, new CacheTask());
            AudioCacheService.putCacheMap(filename, map);
        } catch (FileNotFoundException e) {
            // A missing file is reported apart from other failures; FileNotFoundException is a
            // subclass of IOException, so it has to be caught first.
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        // The action ends in the outcome, so receivers filter by it. MERGE_AND_DELETE is echoed
        // from the request, false when it is absent, for the receiver to act on.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.ixlerel.dev145147.app654778.AudioCacheLoader.broadcast." + result)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra("com.ixlerel.dev145147.app654778.extra.FILENAME", filename)
                        .putExtra("com.ixlerel.dev145147.app654778.extra.MERGE_AND_DELETE",
                                intent.getBooleanExtra("com.ixlerel.dev145147.app654778.extra.MERGE_AND_DELETE", false)));
    }
}
