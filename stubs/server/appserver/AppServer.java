/*
 * Stand-in for the app's own server, the base URL in R.string.dsellumAlways (loopback, port 8765):
 *   POST push/api-user/           keeps the device JSON that PushRegistrar posts (in <store>/devices.json)
 *   POST push/img/                answers {"img":"a,b"}: the names of the img_<name>.jpg files it holds
 *   GET  push/img/img_<name>.jpg  the background images ImageDownloadTask fetches
 *   GET  <key>/                   the pages WebPageActivity loads (<www>/<key>/index.html)
 *   GET  a/<package>.banner.html  the web banner of the verse image
 * Start (from the project folder): java stubs/server/appserver/AppServer.java [port] [www folder] [store folder]
 * The port defaults to $APP_SERVER_PORT or 8765; it listens on loopback only.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
    private static final Pattern REG_ID = Pattern.compile("\"gcm_regid\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern IMAGE = Pattern.compile("img_(.+)\\.jpg");

    private final HttpServer server;
    private final File www;
    private final File store;
    private final Map<String, String> devices = new LinkedHashMap<>();
    private final AtomicInteger busy = new AtomicInteger();

    public AppServer(int port, File www, File store) throws IOException {
        this.www = www.getCanonicalFile();
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    /** Stops once the answers under way are sent (at most a second later). */
    public void stop() throws InterruptedException {
        for (int i = 0; i < 100 && busy.get() > 0; i++) Thread.sleep(10);
        server.stop(0);
    }

    /** The device JSON documents kept so far, one per token. */
    public synchronized List<String> devices() {
        return new ArrayList<>(devices.values());
    }

    private void handle(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/push/api-user/") && ex.getRequestMethod().equals("POST")) {
                register(ex, body);
            } else if (path.equals("/push/img/")) {
                send(ex, 200, "application/json", ("{\"img\":\"" + String.join(",", imageNames()) + "\"}").getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(ex, path);
            }
        } finally {
            ex.close();
            busy.decrementAndGet();
        }
    }

    private void register(HttpExchange ex, String body) throws IOException {
        Matcher m = REG_ID.matcher(body);
        if (!body.trim().startsWith("{") || !m.find() || m.group(1).isEmpty()) {
            send(ex, 400, "application/json", "{\"success\":0,\"error\":\"gcm_regid missing\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int count;
        synchronized (this) {
            devices.put(m.group(1), body.trim());
            count = devices.size();
            store.mkdirs();
            Files.write(new File(store, "devices.json").toPath(),
                    ("[" + String.join(",\n", devices.values()) + "]\n").getBytes(StandardCharsets.UTF_8));
        }
        send(ex, 200, "application/json", ("{\"success\":1,\"devices\":" + count + "}").getBytes(StandardCharsets.UTF_8));
    }

    private List<String> imageNames() {
        TreeSet<String> names = new TreeSet<>();
        String[] files = new File(www, "push/img").list();
        if (files != null) {
            for (String f : files) {
                Matcher m = IMAGE.matcher(f);
                if (m.matches()) names.add(m.group(1));
            }
        }
        return new ArrayList<>(names);
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        File file = new File(www, path.endsWith("/") ? path + "index.html" : path).getCanonicalFile();
        if (!file.getPath().startsWith(www.getPath() + File.separator) || !file.isFile()) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".jpg") ? "image/jpeg" : path.endsWith("/") || path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) throws IOException {
        String env = System.getenv("APP_SERVER_PORT");
        int port = Integer.parseInt(args.length > 0 ? args[0] : env != null ? env : "8765");
        File www = new File(args.length > 1 ? args[1] : "stubs/server/www");
        File store = new File(args.length > 2 ? args[2] : "stubs/server/store");
        AppServer appServer = new AppServer(port, www, store);
        appServer.start();
        System.out.println("App server stand-in on " + appServer.server.getAddress() + " serving " + www + ", keeping devices in " + store);
    }
}
