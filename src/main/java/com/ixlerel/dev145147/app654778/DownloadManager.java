/*
 * download() drives the work: connect() opens the request and follows redirects, the content type
 * is checked, fill() copies the body in chunks of getBufferSize() bytes into the .part file, and
 * onProgress sees the running total after each chunk. The methods are static and share no state.
 */
package com.ixlerel.dev145147.app654778;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * The HTTP download of one file into the app's storage, reporting progress to a ProgressCallback that can stop it.
 */
public final class DownloadManager {

    public interface ProgressCallback {
        /** The bytes to copy between two calls of onProgress; asked after setTotalBytes. */
        int getBufferSize();

        /** Returns true to stop the download. */
        boolean onProgress(long copiedBytes);

        /** The length the server announced, or -1. */
        void setTotalBytes(long totalBytes);
    }

    private DownloadManager() {
    }

    /**
     * Fetches fromUri into to. An answer other than 2xx, or of a type in unacceptableMimeTypes, throws. The body is
     * written beside to as to + ".part", which becomes to only once it is whole and is deleted when the download
     * fails or is stopped, so a file at to is always complete. A stopped download returns normally.
     */
    public static void download(String fromUri, File to, String acceptHeader, Collection<String> unacceptableMimeTypes, ProgressCallback callback) throws IOException {
        HttpURLConnection connection = connect(new URL(fromUri), acceptHeader);
        File part = new File(to.getPath() + ".part");
        try {
            String type = connection.getContentType();
            if (type != null && unacceptableMimeTypes != null
                    && unacceptableMimeTypes.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
                throw new IOException("Unacceptable content type " + type + " from " + fromUri);
            }
            // getContentLength() gives -1 when the length is unknown or does not fit in an int,
            // and that value is passed on unchanged.
            callback.setTotalBytes(connection.getContentLength());
            byte[] buffer = new byte[callback.getBufferSize()];
            to.getAbsoluteFile().getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                long copied = 0;
                // fill returns less than a full buffer only at the end of the stream, and 0 only
                // when nothing is left, so a short last chunk is still written before the loop
                // ends.
                for (int filled; (filled = fill(in, buffer)) > 0; ) {
                    out.write(buffer, 0, filled);
                    copied += filled;
                    if (callback.onProgress(copied)) {
                        // Returning skips the rename; the finally block then deletes the part
                        // file, so a stopped download leaves to as it was.
                        return;
                    }
                }
            }
            if (!part.renameTo(to)) {
                throw new IOException("Unable to write " + to);
            }
        } finally {
            connection.disconnect();
            // After a successful rename the part file is gone and this delete does nothing; it
            // matters when an exception or a stop came first.
            part.delete();
        }
    }

    /** Reads until buffer is full or the stream ends, and returns the count read. */
    private static int fill(InputStream in, byte[] buffer) throws IOException {
        int filled = 0;
        // Each read may return fewer bytes than asked, so reading resumes at the filled offset:
        // reads of 3000 and then 1096 bytes fill a 4096-byte buffer.
        for (int read; filled < buffer.length && (read = in.read(buffer, filled, buffer.length - filled)) != -1; ) {
            filled += read;
        }
        return filled;
    }

    /** Follows redirects itself too, since HttpURLConnection does not follow one between http and https. */
    private static HttpURLConnection connect(URL url, String acceptHeader) throws IOException {
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // A 3xx with a Location header is followed, resolved against the current url so
            // relative locations work; once five redirects are used, a further 3xx throws like any
            // other non-2xx answer.
            if (code / 100 == 3 && location != null && redirects < 5) {
                url = new URL(url, location);
            } else if (code / 100 != 2) {
                String message = "HTTP " + code + " " + connection.getResponseMessage() + " from " + url;
                connection.disconnect();
                throw new IOException(message);
            } else {
                return connection;
            }
            connection.disconnect();
        }
    }
}
