/*
 * Worker service that writes the map AudioCacheService holds for a cache file back to that file
 * and reports SAVED or ERROR by a local broadcast. Requests run one at a time. On Android O and
 * later, every start first puts the service in the foreground with a saving notification on the
 * audio_cache channel.
 */
package com.ixlerel.dev145147.app654778;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Saves the map that AudioCacheService holds under a cache file's name to that file, one request at a time on a
 * worker thread, and broadcasts SAVED or ERROR locally with the FILENAME. It is started as a foreground service, so
 * on Android O and later it shows the "saving" notification while it runs.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground runs on each start command, before the request is queued for the worker,
        // so the notification is shown before saving begins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(R.id.audio_cache_save_notification, new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.audio_notification_saving))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.ic_save_white_24dp)
                    .setShowWhen(false)
                    .build());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FILENAME");
        AudioCacheMap map = AudioCacheService.getCacheMap(filename);
        String result = "ERROR";
        // When no map is registered under the name, the outcome is ERROR, the same as a failed
        // write.
        if (map != null) {
            try {
                map.save(this, filename, new CacheTask());
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.ixlerel.dev145147.app654778.AudioCacheSaver.broadcast." + result)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra("com.ixlerel.dev145147.app654778.extra.FILENAME", filename));
    }
}
