// Stand-in server for the app's REST API (http://api.example/v1/...) and its IM service (http://im.example/im/...): in memory, on port 80 of the address the hosts file gives api.example (127.0.0.1).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Start with StandInServer.start() (idempotent, in-process) or run main. Each area registers its
 * endpoints in register(): s.api("GET", "/users/{id}", handler) serves http://api.example/v1/users/7
 * (r.segment("id") is "7"); s.route(...) takes a full path. Requests run one at a time.
 */
public final class StandInServer {
    public static final String BASE = "http://api.example";
    public static final int PORT = 80;

    /** Every area, in the order they register (and seed). */
    static final List<Area> AREAS = Arrays.asList(new AuthRoutes(), new ImRoutes(), new FriendRoutes(), new GroupRoutes(),
            new HomeworkRoutes(), new DiscoverRoutes(), new AccountRoutes());

    private static volatile boolean started;
    private final List<String[]> patterns = new ArrayList<String[]>();
    private final List<Handler> handlers = new ArrayList<Handler>();

    public static void main(String[] args) {
        start();
        System.out.println("[standin] serving api.example and im.example on 127.0.0.1:" + PORT);
    }

    /** Starts the server once; later calls (and a server already bound by this JVM) do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        final StandInServer s = new StandInServer();
        synchronized (Store.class) {
            for (Area a : AREAS) {
                a.register(s);
            }
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), PORT), 64);
            http.createContext("/", new HttpHandler() {
                public void handle(HttpExchange ex) throws IOException {
                    s.serve(ex);
                }
            });
            http.setExecutor(Executors.newSingleThreadExecutor());
            http.start();
        } catch (BindException e) {
            System.out.println("[standin] port " + PORT + " is taken; using the server already there");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        started = true;
    }

    /** An endpoint of the REST API, path relative to /v1 ("{name}" segments match anything). */
    public void api(String method, String path, Handler h) {
        route(method, "/v1" + path, h);
    }

    /** An endpoint with its full path. */
    public void route(String method, String path, Handler h) {
        List<String> p = new ArrayList<String>();
        p.add(method.toUpperCase());
        p.addAll(Arrays.asList(path.replaceAll("^/+|/+$", "").split("/")));
        patterns.add(p.toArray(new String[0]));
        handlers.add(h);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            Req r = new Req(ex);
            if (r.method.equals("GET") && r.path.startsWith("/files/")) {
                String name = Req.decode(r.path.substring(7));
                byte[] data;
                synchronized (Store.class) {
                    data = Store.files.get(name);
                }
                if (data == null) {
                    throw new Fail(404, 404, "no such file");
                }
                send(ex, 200, data, type(name));
                return;
            }
            Handler h = match(r);
            if (h == null) {
                throw new Fail(404, 404, "no such endpoint: " + r.method + " " + r.path);
            }
            synchronized (Store.class) {
                reply = h.handle(r);
            }
            if (reply == null) {
                reply = new LinkedHashMap<String, Object>();
            }
        } catch (Fail f) {
            status = f.status;
            reply = error(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = error(500, String.valueOf(e));
        }
        send(ex, status, Json.write(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private Handler match(Req r) {
        String[] segs = r.path.replaceAll("^/+|/+$", "").split("/");
        int best = -1;
        int bestScore = -1;
        for (int k = 0; k < patterns.size(); k++) {
            String[] p = patterns.get(k);
            if (p.length != segs.length + 1 || !p[0].equals(r.method)) {
                continue;
            }
            int score = 0;
            for (int j = 0; j < segs.length && score >= 0; j++) {
                String want = p[j + 1];
                score = want.startsWith("{") ? score : want.equals(segs[j]) ? score + 1 : -1;
            }
            if (score > bestScore) {
                best = k;
                bestScore = score;
            }
        }
        if (best < 0) {
            return null;
        }
        String[] p = patterns.get(best);
        for (int j = 0; j < segs.length; j++) {
            if (p[j + 1].startsWith("{")) {
                r.params.put(p[j + 1].substring(1, p[j + 1].length() - 1), Req.decode(segs[j]));
            }
        }
        return handlers.get(best);
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", new Json.Raw(String.valueOf(code)));
        m.put("message", message == null ? "" : message);
        return m;
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".amr") ? "audio/amr"
                : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
