/*
 * Downloads a file named by a request intent on the IntentService worker thread and reports each
 * stage through local broadcasts that carry the request's extras. onHandleIntent reads the extras
 * and calls downloadFile, which resolves the target path, holds a Wi-Fi lock and hands a
 * ProgressReporter to DownloadManager.download. The outcome becomes a DOWNLOADED, ERROR or
 * CANCELLED broadcast. A cancel arrives through onStartCommand on the main thread, so the current
 * URI, timestamp and cancelled flag are volatile and shared with the reporter. onCreate must set
 * the broadcaster before any intent is handled.
 */
package com.ixlerel.dev145147.app654778;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    LocalBroadcastManager broadcaster;

    /**
     * Source URI of the request being handled, written by onHandleIntent and read by
     * onStartCommand to match a CANCEL against it.
     */
    private volatile String fromUri;

    /**
     * Timestamp of the current request, 0 when the extra is absent; a CANCEL with an older nonzero
     * timestamp is ignored.
     */
    private volatile long timestamp;

    /**
     * Set by a matching CANCEL or by onDestroy; onHandleIntent then reports CANCELLED instead of
     * DOWNLOADED.
     */
    private volatile boolean cancelled;

    /**
     * Reporter of the running download, replaced for each download so a cancel can also stop its
     * progress broadcasts.
     */
    volatile ProgressReporter progressReporter;

    @SuppressWarnings("unused")
    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the written file, or the existing file when overwrite is false and the target
     * exists, or null when either path is null or the download throws IOException.
     */
    private File downloadFile(@Nullable String fromUri, @Nullable String toPath, @Nullable String acceptHeader, @Nullable Collection<String> unacceptableMimeTypes, boolean overwrite, @Nullable Intent intent) {
        File downloaded = null;
        if (fromUri != null && toPath != null) {
            File to = new File(toPath);
            // A directory target gets the file name guessed from the URL appended, and an
            // unguessable name throws IllegalArgumentException, which nothing in this class
            // catches.
            if (to.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }

                to = new File(to, filename);
            }

            if (overwrite || !to.exists()) {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // A full Wi-Fi lock keeps Wi-Fi active during the transfer; turning off reference
                // counting lets the single release in finally free it.
                WifiManager.WifiLock wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

                try {
                    if (wifiLock != null) {
                        wifiLock.setReferenceCounted(false);
                        try {
                            wifiLock.acquire();
                        }
                        catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                    }

                    {
                        // DOWNLOADING carries every extra of the request, then FROM_URI and the
                        // resolved absolute TO_PATH, which replace any request values under those
                        // keys.
                        Intent msg = new Intent();
                        msg.setAction("com.ixlerel.dev145147.app654778.FileDownloader.broadcast.DOWNLOADING");
                        msg.addCategory(Intent.CATEGORY_DEFAULT);

                        if (intent != null) {
                            msg.putExtras(intent.getExtras());
                        }

                        // Append additional information
                        msg.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", fromUri);
                        msg.putExtra("com.ixlerel.dev145147.app654778.extra.TO_PATH", to.getAbsolutePath());

                        broadcaster.sendBroadcast(msg);
                    }

                    // The reporter gets a copy of the request intent so its PROGRESS broadcasts
                    // carry the same extras, and it is stored in the field before the download so
                    // a cancel can reach it.
                    progressReporter = new ProgressReporter(fromUri, new Intent(intent));

                    // The reporter serves as the ProgressCallback: it supplies the buffer size,
                    // takes the total size and answers each progress call with its cancelled flag.
                    DownloadManager.download(fromUri, to, acceptHeader, unacceptableMimeTypes, progressReporter);
                    // Reached only when download returned without throwing.
                    downloaded = to;
                }
                catch (IOException e) {
                    e.printStackTrace();
                    broadcastError(fromUri, e.getMessage(), intent);
                }
                finally {
                    // isHeld covers the case where acquire threw and the lock was never taken.
                    if (wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                }
            }
            else {
                // An existing target with overwrite false counts as downloaded without any
                // transfer.
                downloaded = to;
            }
        }

        return downloaded;
    }

    private  void broadcastCancelled(@Nullable String fromUri, @Nullable Intent originalIntent)
    {
        Intent msg = new Intent();
        msg.setAction("com.ixlerel.dev145147.app654778.FileDownloader.broadcast.CANCELLED");
        msg.addCategory(Intent.CATEGORY_DEFAULT);

        if (originalIntent != null) {
            msg.putExtras(originalIntent.getExtras());
        }

        // Append additional information
        msg.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", fromUri);

        broadcaster.sendBroadcast(msg);
    }

    /**
     * Used both for missing parameters and for I/O failures; the request's extras come first, then
     * FROM_URI and ERROR_MESSAGE.
     */
    private void broadcastError(@Nullable String fromUri, @Nullable String errorMessage, @Nullable Intent originalIntent) {
        Intent msg = new Intent();
        msg.setAction("com.ixlerel.dev145147.app654778.FileDownloader.broadcast.ERROR");
        msg.addCategory(Intent.CATEGORY_DEFAULT);

        if (originalIntent != null) {
            msg.putExtras(originalIntent.getExtras());
        }

        // Append additional information
        msg.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", fromUri);
        msg.putExtra("com.ixlerel.dev145147.app654778.extra.ERROR_MESSAGE", errorMessage);

        broadcaster.sendBroadcast(msg);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags both the service and the running reporter, so an in-flight download sees the
        // cancel through onProgress.
        cancelled = true;
        if (progressReporter != null) {
            progressReporter.cancelled = true;
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL was handled in onStartCommand; the copy queued here has nothing to download.
        if ("com.ixlerel.dev145147.app654778.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        // Stored before the download starts so onStartCommand can match a CANCEL against them.
        fromUri = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.ixlerel.dev145147.app654778.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev145147.app654778.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true when the extra is missing.
        boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev145147.app654778.extra.OVERWRITE", true);

        if (fromUri == null || toPath == null) {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
        }
        else {
            File downloaded = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

            // Cancellation takes precedence: a cancelled request broadcasts CANCELLED even when a
            // file was returned, and after an IOException this follows the ERROR broadcast.
            if (cancelled) {
                broadcastCancelled(fromUri, intent);
            }
            else if (downloaded != null) {
                Intent msg = new Intent();
                msg.setAction("com.ixlerel.dev145147.app654778.FileDownloader.broadcast.DOWNLOADED");
                msg.addCategory(Intent.CATEGORY_DEFAULT);

                if (intent != null) {
                    msg.putExtras(intent.getExtras());
                }

                // Append additional information
                msg.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", fromUri);
                msg.putExtra("com.ixlerel.dev145147.app654778.extra.TO_PATH", downloaded.getAbsolutePath());

                broadcaster.sendBroadcast(msg);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread while onHandleIntent may be busy on the worker thread, so a
        // CANCEL takes effect here at once instead of waiting in the queue.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.ixlerel.dev145147.app654778.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI");
                long timestamp = intent.getLongExtra("com.ixlerel.dev145147.app654778.extra.TIMESTAMP", 0);

                // An older cancel is rejected only when both timestamps are nonzero: a CANCEL
                // stamped 100 against a download stamped 200 is ignored, while 300, or 0 on either
                // side, is accepted.
                boolean isValidTimestamp = !(timestamp != 0 && this.timestamp != 0 && timestamp < this.timestamp);

                // A CANCEL without FROM_URI stops whatever is running; otherwise its URI must be
                // nonempty and equal the current one.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && isValidTimestamp)) {
                    cancelled = true;
                    if (progressReporter != null) {
                        progressReporter.cancelled = true;
                    }
                    // Names the download actually running, which matters when the CANCEL carried
                    // no URI.
                    broadcastCancelled(this.fromUri, intent);
                    stopSelf();
                }
            }
        }

        // Every intent, CANCEL included, is passed on to IntentService, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * An inner class, so its broadcasts go through the service's broadcaster; one instance per
     * download.
     */
    final class ProgressReporter implements DownloadManager.ProgressCallback {

        /**
         * Stays 0 until setTotalBytes is called; both the buffer size and the TOTAL_BYTES extra
         * depend on it.
         */
        private long totalBytes;

        private String fromUri;

        private Intent originalIntent;

        volatile boolean cancelled;

        ProgressReporter(String fromUri, @Nullable Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        /**
         * For example, a 100 MiB total gives a 5 MiB buffer, while a 10 MiB total gives 512 KiB,
         * so the 2 MiB floor (2 << 20 = 2097152 bytes) applies, as it does before the total is
         * known.
         */
        @Override
        public final int getBufferSize() {
            // 5% of total bytes, but at least a 2 MiB buffer
            return Math.max((int)(0.05 * totalBytes), 2 << 20);
        }

        @Override
        public final boolean onProgress(long copiedBytes) {
            // Once cancelled, no further PROGRESS is sent and true is returned to the caller.
            if (!cancelled) {
                Intent msg = new Intent();
                msg.setAction("com.ixlerel.dev145147.app654778.FileDownloader.broadcast.PROGRESS");
                msg.addCategory(Intent.CATEGORY_DEFAULT);

                if (originalIntent != null) {
                    msg.putExtras(originalIntent.getExtras());
                }

                // Append additional information
                msg.putExtra("com.ixlerel.dev145147.app654778.extra.FROM_URI", fromUri);
                msg.putExtra("com.ixlerel.dev145147.app654778.extra.PROGRESS_BYTES", copiedBytes);
                msg.putExtra("com.ixlerel.dev145147.app654778.extra.TOTAL_BYTES", totalBytes);

                broadcaster.sendBroadcast(msg);
            }

            return cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }
    }
}
