/*
 * Stand-in for the app's HTTP servers (api.example, eventapi.example, events-api.example,
 * api.outdoor.example, huodongapi.hiking.example, api.mobile.example, www.forum.example,
 * www.hiking.example): one small working server on 127.0.0.1:80, reached through the hosts file
 * stubs/hosts (-Djdk.net.hosts.file). Its state lives in memory, seeded from stubs/server-data.json.
 * This file holds the HTTP plumbing, the route table and the small endpoints; EventRoutes and
 * MessageRoutes add the rest. A later endpoint is one more route(...) line.
 */
package cn.zaldanix.hd.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StandInServer {

    /** A route answers a JSONObject (sent as JSON), a String (plain text, or a page when it starts with <html>) or byte[] (a PNG, or a package when it is a zip archive). */
    public interface Route {
        Object answer(Call call) throws Exception;
    }

    /** Thrown by a route: answered as {"success":false,"error":{"code","msg"}} with HTTP 200. */
    public static final class Fail extends RuntimeException {
        final String code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = String.valueOf(code);
        }
    }

    /** Set while a stand-in runs in this JVM (a system property, so every class loader sees it). */
    static final String RUNNING = "standin.server.running";
    /** Optional: makes the stand-in's clock run this many ms ahead of the machine's (tests, demos). */
    public static final String CLOCK_SKEW = "standin.clockSkewMillis";

    private static final Map<String, Route> exact = new HashMap<>();
    private static final Map<String, Route> prefixed = new LinkedHashMap<>();
    static Store store;
    static boolean verbose;

    private StandInServer() {
    }

    /** Registers a path (e.g. "/index.php/event/hoteventv2"); a path ending in '/' matches by prefix. */
    public static void route(String path, Route route) {
        (path.endsWith("/") ? prefixed : exact).put(path, route);
    }

    public static long now() {
        return System.currentTimeMillis() + Long.getLong(CLOCK_SKEW, 0L);
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        ensureStarted();
        System.out.println("stand-in server on http://127.0.0.1:80 (data " + dataFile() + ")");
        Thread.currentThread().join();
    }

    /** Starts the stand-in once per JVM; later calls (from any class loader) return at once. */
    public static synchronized void ensureStarted() throws IOException {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        store = new Store(JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile())), StandardCharsets.UTF_8)));
        route("/index.php/datetime/gettime", c -> String.valueOf(now()));
        route("/index.php/other/appnewest", StandInServer::appNewest);
        route("/uc_server/avatar.php", StandInServer::avatar);
        route("/img/", StandInServer::image);
        EventRoutes.register();
        MessageRoutes.register();
        LoginRoutes.register();
        DnsRoutes.register();
        SettingsRoutes.register();
        SearchRoutes.register();
        ApplyRoutes.register();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", StandInServer::serve);
        server.start();
        System.setProperty(RUNNING, "127.0.0.1:80");
    }

    static String dataFile() {
        return System.getProperty("standin.data", "stubs/server-data.json");
    }

    private static void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            Call call = new Call(ex);
            String path = ex.getRequestURI().getPath();
            Route route = exact.get(path);
            for (Map.Entry<String, Route> e : prefixed.entrySet()) {
                if (route == null && path.startsWith(e.getKey())) {
                    route = e.getValue();
                }
            }
            if (route == null) {
                status = 404;
                body = error("404", "no such path: " + path);
            } else {
                synchronized (store) {
                    body = route.answer(call);
                }
                if (body == null) {
                    status = 404;
                    body = "not found";
                }
            }
        } catch (Fail f) {
            body = error(f.code, f.getMessage());
        } catch (Exception e) {
            status = 500;
            body = error("500", String.valueOf(e));
        }
        byte[] bytes;
        String type;
        if (body instanceof byte[]) {
            bytes = (byte[]) body;
            type = bytes.length > 1 && bytes[0] == 'P' && bytes[1] == 'K' ? "application/vnd.android.package-archive" : "image/png";
        } else if (body instanceof String) {
            bytes = ((String) body).getBytes(StandardCharsets.UTF_8);
            type = ((String) body).startsWith("<html>") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
        } else {
            bytes = JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                    + ex.getRequestURI() + " -> " + status + " " + (body instanceof byte[] ? "png" : JSON.toJSONString(body)));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JSONObject error(String code, String msg) {
        JSONObject error = new JSONObject();
        error.put("code", code);
        error.put("msg", msg);
        return ok("success", false, "error", error);
    }

    /** {"success":true} plus the given key/value pairs. */
    static JSONObject ok(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        o.put("success", true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** One request: its parameters (query and url-encoded form), headers and cookies. */
    public static final class Call {
        final Map<String, String> params = new HashMap<>();
        final HttpExchange ex;
        final String path;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            URI uri = ex.getRequestURI();
            path = uri.getPath();
            parse(uri.getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                    parse(body);
                }
            }
        }

        private void parse(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        /** The parameter, trimmed; "" when absent. */
        public String str(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        public long num(String name, long fallback) {
            String v = str(name);
            if (v.isEmpty()) {
                return fallback;
            }
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                throw new Fail(400, "参数错误: " + name);
            }
        }

        /** A required number. */
        public long need(String name) {
            if (str(name).isEmpty()) {
                throw new Fail(400, "缺少参数: " + name);
            }
            return num(name, 0);
        }

        public String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v.trim();
        }

        public String cookie(String name) {
            for (String line : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
                for (String part : line.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1].trim();
                    }
                }
            }
            return "";
        }

        /**
         * The caller: the user of the session (cookie PHPSESSID, else header PHPSESSID), else of the
         * header user_id, else of the request parameter uidParam (null: none). A parameter naming
         * someone else than the session's user is refused. Null when nothing names a caller.
         */
        public Store.User caller(String uidParam) {
            String sid = cookie("PHPSESSID");
            if (sid.isEmpty()) {
                sid = header("PHPSESSID");
            }
            long claimed = uidParam == null ? 0 : num(uidParam, 0);
            if (!sid.isEmpty()) {
                Store.User u = store.bySession(sid);
                if (u == null) {
                    throw new Fail(401, "登录已过期，请重新登录");
                }
                if (claimed != 0 && claimed != u.uid) {
                    throw new Fail(403, "身份与登录用户不符");
                }
                return u;
            }
            long uid = claimed;
            if (!header("user_id").isEmpty()) {
                try {
                    uid = Long.parseLong(header("user_id"));
                } catch (NumberFormatException e) {
                    throw new Fail(400, "参数错误: user_id");
                }
            }
            return uid == 0 ? null : store.user(uid);
        }

        /** The caller, required. */
        public Store.User login(String uidParam) {
            Store.User u = caller(uidParam);
            if (u == null) {
                throw new Fail(401, "请先登录");
            }
            return u;
        }
    }

    private static Object appNewest(Call c) {
        if (!"android".equals(c.str("platform"))) {
            throw new Fail(400, "不支持的平台: " + c.str("platform"));
        }
        JSONObject app = new JSONObject(true);
        app.put("success", true);
        app.putAll(store.app);
        return app;
    }

    private static Object avatar(Call c) {
        Store.User u = store.users.get(c.num("uid", 0));
        int size = "small".equals(c.str("size")) ? 32 : "large".equals(c.str("size")) ? 120 : 64;
        return png(u == null ? 0xc8c8c8 : colour("avatar" + u.uid), size);
    }

    private static Object image(Call c) {
        String name = c.path.substring("/img/".length()).replaceAll("\\.png$", "");
        return store.images.contains(name) ? png(colour(name), 48) : null;
    }

    static int colour(String name) {
        return 0x404040 | (name.hashCode() * 0x9E3779B1 & 0xbfbfbf);
    }

    /** A square PNG of one colour. */
    static byte[] png(int rgb, int size) {
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        out.writeBytes(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        long v = crc.getValue();
        out.writeBytes(new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v});
    }
}
