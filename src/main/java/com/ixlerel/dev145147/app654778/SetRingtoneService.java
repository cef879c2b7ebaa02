/*
 * Each request runs on the IntentService worker thread. It reads the item, folder and sound type
 * from the extras, copies the track, makes the copy the system default for that type, and then
 * broadcasts the outcome locally. Any IOException or RuntimeException along the way ends in the
 * ERROR broadcast instead of a crash. The toast is posted to the main looper because the worker
 * thread has none of its own.
 */
package com.ixlerel.dev145147.app654778;

import android.app.IntentService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track to the shared storage folder of its sound type and makes it the default ringtone, notification
 * sound or alarm sound. It answers with a RINGTONE_SET or ERROR broadcast, and tells the user in a toast.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Both the extras' keys and the two broadcast actions start with this prefix, so callers must
     * build their keys from the same string.
     */
    private static final String PREFIX = "com.ixlerel.dev145147.app654778.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type means ringtone, and any type other than alarm or notification is named
        // and filed as a ringtone too.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String typeName = getString(type == RingtoneManager.TYPE_ALARM ? R.string.alarm_sound
                : type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound : R.string.ringtone);
        String result;
        try {
            File file = copyTrack(item, folder, type);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, Uri.fromFile(file));
            result = PREFIX + "RINGTONE_SET";
            showToast(getString(R.string.ringtone_set, typeName));
        } catch (IOException | RuntimeException e) {
            result = PREFIX + "ERROR";
            showToast(getString(R.string.unable_to_set_ringtone, typeName));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(result));
    }

    private File copyTrack(AudioItem item, String folder, int type) throws IOException {
        File directory = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_ALARM
                ? Environment.DIRECTORY_ALARMS : type == RingtoneManager.TYPE_NOTIFICATION
                ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot make " + directory);
        }
        // An asset is looked up under the folder when one is given, e.g. folder "tones" and uri
        // "bell.mp3" give "tones/bell.mp3". The copy keeps only the last segment, "bell.mp3", so a
        // track with the same name overwrites it.
        String path = folder != null && !folder.isEmpty() ? folder + "/" + item.uri : item.uri;
        File file = new File(directory, Uri.parse(path).getLastPathSegment());
        try (InputStream in = item.isAsset() ? getAssets().open(path) : new URL(item.uri).openStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // The copy stops when read returns 0 or -1.
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
        }
        return file;
    }

    private void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SetRingtoneService.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
