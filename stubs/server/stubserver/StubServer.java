// Stands in for the app's backend, which can't be had: an HTTP server on 127.0.0.1 that answers the
// gateway ({sysUrl}ncag/, see Gateway) and the servlets the parts register, from the data it stores (Store).
// Start: java -cp <test-classes>:<classes>:<test class path> stubserver.StubServer [port] (README), or in a test:
// StubServer s = StubServer.start(0); ... s.stop();
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** Answers one path: returns a String (sent as text/JSON), byte[] (sent as is) or an object (sent as JSON). */
    public interface Route {
        Object serve(Request req) throws Exception;
    }

    public final Store store = new Store();
    public final Gateway gateway = new Gateway(this);
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer http;
    private final java.util.List<Runnable> stopHooks = new java.util.concurrent.CopyOnWriteArrayList<>();

    public StubServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        store.load(new File(System.getProperty("stubserver.data", "stubs/server/stubserver/data")));
        route("/ncag/", gateway::serve);
        // Each part registers its gateway functions and servlets here, one line each:
        Foundation.register(this);
        stubserver.start.Start.register(this);
        stubserver.mail.Mail.register(this);
        stubserver.meeting.Conference.register(this);
        stubserver.meeting.Meetings.register(this);
        stubserver.meeting.VideoMeetings.register(this);
        stubserver.im.Im.register(this);
        stubserver.contacts.Contacts.register(this);
        stubserver.sport.Sport.register(this);
        stubserver.work.Work.register(this);
    }

    /** Starts a stand-in on the port (0: a free one). */
    public static StubServer start(int port) throws Exception {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stubserver.port", "18080"));
        System.out.println("server stand-in at " + start(port).url());
    }

    /** Runs when the stand-in stops (a part's own servers). */
    public void onStop(Runnable r) {
        stopHooks.add(r);
    }

    public void stop() {
        http.stop(0);
        stopHooks.forEach(Runnable::run);
        executor.shutdownNow();
    }

    /** The base the app takes as its ACache "sysUrl" (ends with "/"). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Serves every path that starts with prefix (the longest prefix wins). */
    public void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    /** The stand-in SMS gateway: records the text in the store (table "sms": tel, text) and the log. */
    public void sms(String tel, String text) {
        JSONObject row = new JSONObject();
        row.put("tel", tel);
        row.put("text", text);
        store.add("sms", row);
        log("SMS to " + tel + ": " + text);
    }

    public void log(String line) {
        System.out.println("[stubserver] " + line);
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String best = null;
            for (String prefix : routes.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            Object out;
            int status = 200;
            if (best == null) {
                status = 404;
                out = "no route for " + path;
            } else {
                try {
                    out = routes.get(best).serve(new Request(ex));
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 500;
                    out = String.valueOf(e);
                }
            }
            byte[] bytes = out instanceof byte[] ? (byte[]) out
                    : (out instanceof String ? (String) out : JSON.toJSONString(out)).getBytes(StandardCharsets.UTF_8);
            String text = out instanceof byte[] ? null : new String(bytes, StandardCharsets.UTF_8).trim();
            ex.getResponseHeaders().set("Content-Type", text == null ? "application/octet-stream"
                    : text.startsWith("{") || text.startsWith("[") ? "application/json; charset=UTF-8" : "text/html; charset=UTF-8");
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** One request: its query and form fields (url-encoded or multipart) in params, multipart files in files. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public final byte[] body;
        public final HttpExchange exchange;

        Request(HttpExchange ex) throws Exception {
            exchange = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
            form(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(text());
            } else if (type.startsWith("multipart/form-data")) {
                multipart("--" + type.replaceAll("^.*boundary=\"?([^\";]+)\"?.*$", "$1"));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        private void multipart(String boundary) {
            String s = new String(body, StandardCharsets.ISO_8859_1);
            int pos = s.indexOf(boundary);
            while (pos >= 0 && !s.startsWith("--", pos + boundary.length())) {
                int headEnd = s.indexOf("\r\n\r\n", pos);
                int next = s.indexOf("\r\n" + boundary, headEnd);
                if (headEnd < 0 || next < 0) {
                    return;
                }
                String head = s.substring(pos, headEnd);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
                String name = attr(head, "name");
                String fileName = attr(head, "filename");
                if (fileName != null) {
                    files.put(name, data);
                    fileNames.put(name, fileName);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
                pos = next + 2;
            }
        }

        private static String attr(String head, String name) {
            Matcher m = Pattern.compile("(?<![a-zA-Z])" + name + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }
    }
}
