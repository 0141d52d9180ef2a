// Stand-in for the app's backend (UrlConstant, all under /yzservice): a small working server on the JDK's
// HttpServer with in-memory state (State), the endpoints of the app (Api), uploaded files served back at
// /files/<name>, and the agreement and invite pages. Binds 127.0.0.1 on -Dyz.server.port (default 8088).
// Start: mvn -q compile exec:java -Dexec.mainClass=server.StubServer ; tests: StubServer.start().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Runs an HTTP server on the loopback address using the JDK's HttpServer, with a cached pool of
 * daemon threads, and sends every request through handle. handle first turns the query string and
 * the body (URL-encoded form or multipart/form-data) into a Req. It then routes by path: /files/
 * paths return bytes from State's file map, the two page paths return HTML from Api.page, and
 * every other path goes to Api.call, where a null result becomes a 404 JSON envelope and a
 * RuntimeException becomes a 500 one. Each read of State happens while holding State's monitor,
 * because requests run on several pool threads. Encrypted parameters are read through decrypt,
 * which builds the private key once under the class lock, decrypts 128-byte blocks in order and
 * returns null on any failure. stop clears the instance, so a later start binds a new server.
 */
public final class StubServer {
    /** Pairs with the public key in the app's RSAUtils (RSA/ECB/PKCS1Padding, 1024 bit). */
    static final String PRIVATE_KEY = ""
            + "MIICdhZQRYQBHpskyjjU6b0TWELQOKUDToOzcjGkLzMTEoVBEUgo71cKxRMY1A20VGtBNP1eSozX5oEu0MIzWWdCcYaCqS3iVPm/CSaLXH"
            + "YXcPCCJJpAd5ZyUH+HJpOGuVtkTB/8tJRMqarqcD/XFH58Rmjdk9zzgpG9QuaRgfSOwNg/dkSzlVHfhDqeiguREFbLDadCB7QmTI8ETZFR"
            + "hV/+iOAUWbGJHFKXqWC2hgyGx39cII8JwG4ovFvu3+jfouZk4bRTTB5LVn6Bki5iekCMmXvYCBeAKp3XaQMEjntK9Zkujpciv8nsxwzPdZ"
            + "mqusN1fs24rAP5srN11K9XIAQwYdCJV2+J/mFFiZEBlYAeRZu2lAYCxRT+RVuZLAfH6sepub4rhJkcbuX+MKIBPLPb6PLyMBURA6AUgjVz"
            + "Cu48Wt+1JMDeC60J9bo68SiqXdIgUDDGkKpBtkBP4KfaJxbKZMQPZfhMZwg8dQ5JKm9AGYPP6y8jMylEUaFczBaLC7456TKGgJDw07Z2gs"
            + "Idwwv5fKSwaqFFdazJj0wtq1wdjAFswGL8EfkshFh6nmfuNJIVEqYJrbER3HHgPfjUfQYYR22olRSOuJ5nttZ2ev+9euHXZxLNPLdEeiPt"
            + "On2xV2US5HZxNrzujCp6/Qvkj4YmPcX3kuKMVFjVEVuU4sE7KAd/kBoApRkaCtZG1FIcDz6jdq6V/r0dG5UwbuoCyNfdLPCIC6JEPTCUex"
            + "wkltRhf7O6rYupMJyYNJT6cH3XugPjj6IQkIx4yHlhjmwKn6uFFqd4qvS1ebDR2rZ6+1ZjDu92IL7u7M8mzwiilUflHpt1EsxmOyA5oAc=";
    private static PrivateKey key;
    private static StubServer instance;

    private final HttpServer http;
    private final State state;
    private final Api api;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        state = new State("http://127.0.0.1:" + http.getAddress().getPort());
        api = new Api(state);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts the server once per class loader; later calls return the running instance. */
    public static synchronized StubServer start() {
        if (instance == null) {
            int port = Integer.parseInt(System.getProperty("yz.server.port", "8088"));
            try {
                instance = new StubServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("stub server can't bind 127.0.0.1:" + port, e);
            }
        }
        return instance;
    }

    /** The running server's state (starts the server if needed). */
    public static State state() { return start().state; }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return state.base; }

    public static synchronized void stop() {
        if (instance != null) instance.http.stop(0);
        instance = null;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Stub server on " + start().baseUrl() + "/yzservice");
        Thread.currentThread().join();
    }

    /** One request: its parameters (query, form or multipart) and uploaded files. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String p(String name) { return params.get(name); }

        /** A value the app sent through RSAUtils.encryptData, decrypted; null if missing or undecryptable. */
        String dec(String name) { return decrypt(params.get(name)); }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req req = parse(ex);
            if (path.startsWith("/files/")) {
                byte[] f;
                synchronized (state) { f = state.files.get(path.substring(7)); }
                send(ex, f == null ? 404 : 200, f == null ? "text/plain" : contentType(path), f == null ? "not found".getBytes() : f);
            } else if (path.equals("/yzservice/agreement/yz") || path.equals("/yzservice/yqhy")) {
                String html;
                synchronized (state) { html = api.page(path, req); }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<html><body>页面不存在</body></html>" : html).getBytes(StandardCharsets.UTF_8));
            } else {
                Object json;
                int code = 200;
                synchronized (state) { json = api.call(path, req); }
                if (json == null) {
                    code = 404;
                    json = Api.result(0, 404, "接口不存在", null);
                }
                send(ex, code, "application/json; charset=utf-8", Api.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    Api.GSON.toJson(Api.result(0, 500, "系统繁忙,请稍后再试", null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        form(req, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(req, body, type);
        } else if (body.length > 0) {
            form(req, new String(body, StandardCharsets.UTF_8));
        }
        return req;
    }

    private static void form(Req req, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            req.params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** multipart/form-data: text parts become params, parts with a filename become files. */
    private static void multipart(Req req, byte[] body, String type) {
        String boundary = null;
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, next - 2 - (headEnd + 4))]; // content ends with CRLF
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    req.files.put(name, data);
                    req.fileNames.put(name, fileName);
                } else {
                    req.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String attr) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(attr + "=")) return part.substring(attr.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Base64 RSA/ECB/PKCS1Padding ciphertext (one or more 128-byte blocks) to text; null if it isn't one. */
    static String decrypt(String b64) {
        if (b64 == null || b64.trim().isEmpty()) return null;
        try {
            synchronized (StubServer.class) {
                if (key == null) key = KeyFactory.getInstance("RSA").generatePrivate(
                        new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            }
            byte[] c = Base64.getMimeDecoder().decode(b64.trim().replace(' ', '+'));
            if (c.length == 0 || c.length % 128 != 0) return null;
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < c.length; i += 128) out.write(cipher.doFinal(c, i, 128));
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
