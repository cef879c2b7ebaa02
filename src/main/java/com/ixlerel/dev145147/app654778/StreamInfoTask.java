/*
 * Fetches the status page on a worker thread and reports on the main thread. doInBackground builds
 * the /7.html address from the stream uri, reads the page and parses it. When it fails, it stores
 * the reason in the code field, which onPostExecute then passes to the listener. Every null result
 * comes with a failure code set. The streamUri and code fields are written in the background and
 * read afterwards, and AsyncTask makes those writes visible to onPostExecute.
 */
package com.ixlerel.dev145147.app654778;

import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches the status of a live stream: the /7.html page of the stream's host and port, whose body is one line
 * "current listeners,status,peak,max,unique listeners,bitrate,song title" (the song title may hold commas).
 */
final class StreamInfoTask extends TrackInfoTask<String, StreamInfo> {
    /** No status page there: a reply other than 200, or a uri that is not http(s). */
    static final int STATUS_NOT_FOUND = -1;
    /** The server could not be reached or read; a later try may work. */
    static final int STATUS_IO_ERROR = -2;
    /** The page holds no status line. */
    static final int STATUS_BAD_REPLY = -3;

    /** Both calls come on the main thread: onStatus(stream uri, code) on failure, then onStreamInfo(null). */
    interface PlaybackListener {
        void onStreamInfo(StreamInfo info);

        void onStatus(String streamUri, int code);
    }

    private final PlaybackListener listener;
    private String streamUri;
    /**
     * Is 0 on success, or else one of the STATUS_ constants, and is always set before
     * doInBackground returns.
     */
    private int code;

    StreamInfoTask(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamInfo doInBackground(String... uris) {
        streamUri = uris[0];
        try {
            URL stream = new URL(streamUri);
            if (!stream.getProtocol().equals("http") && !stream.getProtocol().equals("https")) {
                code = STATUS_NOT_FOUND;
                return null;
            }
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) page.openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Servers of this kind send the audio, not the page, to a client that is not a browser.
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                // getResponseCode throws IOException when the server can't be reached, which ends
                // in STATUS_IO_ERROR.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    code = STATUS_NOT_FOUND;
                    return null;
                }
                StreamInfo info = parse(read(connection.getInputStream()));
                code = info != null ? 0 : STATUS_BAD_REPLY;
                return info;
            } finally {
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            code = STATUS_NOT_FOUND;
        } catch (IOException e) {
            code = STATUS_IO_ERROR;
        }
        return null;
    }

    @Override
    protected void onPostExecute(StreamInfo info) {
        // onStatus comes first, so a listener has the failure code before it sees the null info.
        if (info == null) {
            listener.onStatus(streamUri, code);
        }
        listener.onStreamInfo(info);
    }

    /** At most 8 KB, so that a server that sends audio instead is not read on and on. */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // The limit is checked before each read, so up to 1023 bytes past 8192 can be kept,
            // e.g. 8191 bytes plus one full 1024-byte read gives 9215.
            while (out.size() < 8192 && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The status line of the page, or null when it holds none. */
    private static StreamInfo parse(String page) {
        // Strips the tags and splits into at most seven fields, so commas stay in the title, e.g.
        // "<body>12,1,40,100,9,128,Song, Live</body>" gives bitrate 128 and title "Song, Live".
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        // All six numbers are required, and a reply with no seventh field leaves songTitle empty.
        if (fields.length < 6) {
            return null;
        }
        try {
            StreamInfo info = new StreamInfo();
            info.currentListeners = Integer.parseInt(fields[0].trim());
            info.status = Integer.parseInt(fields[1].trim());
            info.peakListeners = Integer.parseInt(fields[2].trim());
            info.maxListeners = Integer.parseInt(fields[3].trim());
            info.uniqueListeners = Integer.parseInt(fields[4].trim());
            info.bitrate = Integer.parseInt(fields[5].trim());
            if (fields.length == 7) {
                // Decodes entities such as &amp; that survive the tag strip.
                info.songTitle = Html.fromHtml(fields[6]).toString().trim();
            }
            return info;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
