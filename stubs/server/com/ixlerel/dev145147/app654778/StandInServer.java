package com.ixlerel.dev145147.app654778;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the audio host that the app's playlists name: a small local HTTP server on the JDK's
 * com.sun.net.httpserver. It is compiled with the tests, not into the app; the tests and the start command run it.
 * <ul>
 * <li>{@code /audio/<name>}: the file {@code src/main/assets/<name>}, with Range. A query {@code trickle=<ms>}
 * sends the body in small pieces with that pause between them.</li>
 * <li>{@code /stream}: a live stream, audio that is sent for a few seconds and then ends.</li>
 * <li>{@code /7.html}: the stream's status page, as {@link #setStreamStatus} sets it.</li>
 * <li>{@code /playlists/<name>.m3u}: an M3U playlist whose entries are this server's audio files.</li>
 * <li>{@code /html/<name>}: an HTML page, where audio was asked for.</li>
 * </ul>
 * Anything else answers 404. A query {@code delay=<ms>} holds any reply back for that long, and
 * {@link #setReplyDelay} holds back every reply, for requests whose URLs come from the app's own data.
 */
public class StandInServer {
    /** The port that the shipped track arrays name. */
    public static final int PORT = 8765;
    /** Status line of an online stream: listeners, status, peak, max, unique, bitrate, song title. */
    public static final String ONLINE = "3,1,10,100,2,128,Test Artist - Test, Song";
    public static final String OFFLINE = "0,0,10,100,0,0,";
    /** A 200 reply whose page holds no status line. */
    public static final String NO_STATUS_LINE = "<p>Nothing to see</p>";

    private static StandInServer shared;

    private final HttpServer server;
    private final File audioFolder;
    private volatile String streamStatus = ONLINE;
    private volatile long replyDelay;

    public StandInServer(int port, File audioFolder) throws IOException {
        this.audioFolder = audioFolder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server on {@link #PORT}, started once for the whole run. */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = new StandInServer(PORT, new File("src/main/assets"));
        }
        return shared;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The body of the status page; null makes the page answer 404. */
    public void setStreamStatus(String status) {
        streamStatus = status;
    }

    /** Holds every reply back for this long; 0 answers at once again. */
    public void setReplyDelay(long millis) {
        replyDelay = millis;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            pause(query, "delay");
            sleep(replyDelay);
            if (path.startsWith("/audio/")) {
                sendFile(exchange, new File(audioFolder, path.substring("/audio/".length())), query);
            } else if (path.equals("/stream") || path.equals("/;stream.mp3")) {
                sendStream(exchange);
            } else if (path.equals("/7.html") && streamStatus != null) {
                send(exchange, 200, "text/html", "<html><body>" + streamStatus + "</body></html>");
            } else if (path.startsWith("/playlists/") && path.endsWith(".m3u")) {
                String base = "http://127.0.0.1:" + getPort() + "/audio/";
                send(exchange, 200, "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,Chime\n" + base + "chime.wav\n"
                        + "#EXTINF:-1,Bells\n" + base + "bells.wav\n");
            } else if (path.startsWith("/html/")) {
                send(exchange, 200, "text/html", "<html><body><p>Sign in first</p></body></html>");
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (IOException e) {
            // The client went away.
        } finally {
            exchange.close();
        }
    }

    private void sendFile(HttpExchange exchange, File file, String query) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "Not found");
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int from = 0;
        int to = data.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        boolean partial = matcher != null && matcher.matches();
        if (partial) {
            if (!matcher.group(1).isEmpty()) {
                from = Integer.parseInt(matcher.group(1));
                if (!matcher.group(2).isEmpty()) {
                    to = Math.min(to, Integer.parseInt(matcher.group(2)));
                }
            } else {
                from = Math.max(0, data.length - Integer.parseInt(matcher.group(2)));
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".mp3") ? "audio/mpeg" : "audio/wav");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = from; i <= to; i += 512) {
                out.write(data, i, Math.min(512, to - i + 1));
                out.flush();
                pause(query, "trickle");
            }
        }
    }

    private void sendStream(HttpExchange exchange) throws IOException {
        byte[] tone = Files.readAllBytes(new File(audioFolder, "intro.wav").toPath());
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", "Stand-in stream");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < 10; i++) {
                out.write(tone);
                out.flush();
                sleep(300);
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void pause(String query, String name) {
        Matcher matcher = query == null ? null : Pattern.compile("(?:^|&)" + name + "=(\\d+)").matcher(query);
        if (matcher != null && matcher.find()) {
            sleep(Long.parseLong(matcher.group(1)));
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
