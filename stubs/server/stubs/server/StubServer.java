/*
 * StubServer: the replacement for the app's own backend, which can't be had. One JDK HTTP server on
 * 127.0.0.1:80 answers every backend host the app names (they all resolve to 127.0.0.1 through
 * stubs/hosts and -Djdk.net.hosts.file), dispatching on the path and the m and a parameters
 * (query and form body merged) whatever the Host header. It also answers the microblog APIs and
 * their sign-in pages (Microblog). All of it is answered over HTTPS on 127.0.0.1:443 as well, for
 * the hosts the certificate names (the microblog hosts, the passports and the article page).
 *
 * Everything it answers derives from stubs/data.json plus what is posted while it runs.
 * Ports: -Dstub.port (default 80), -Dstub.sslport (default 443, -1 turns HTTPS off);
 * data file: -Dstub.data (default stubs/data.json); keystore: -Dstub.keystore (default
 * stubs/test-keystore.p12, password changeit).
 *
 * The keystore was made with the JDK's keytool:
 *   keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 36500 \
 *     -dname "CN=api.weibo.com, O=stub test" \
 *     -ext "SAN=dns:api.weibo.com,dns:upload.api.weibo.com,dns:open.t.qq.com,dns:api.t.163.com,
 *           dns:api.renren.com,dns:graph.renren.com,dns:openapi.qzone.qq.com,dns:passport.portal.example,
 *           dns:passport.wiki-portal.example,dns:passport.vallavex.com,dns:www1.vallavex.com,
 *           dns:localhost,ip:127.0.0.1" \
 *     -storetype PKCS12 -keystore stubs/test-keystore.p12 -storepass changeit
 *   keytool -exportcert -alias stub -keystore stubs/test-keystore.p12 -storepass changeit -rfc -file /tmp/stub.pem
 *   keytool -importcert -noprompt -alias stub -file /tmp/stub.pem -storetype PKCS12 \
 *     -keystore stubs/test-truststore.p12 -storepass changeit
 * Clients trust it with -Djavax.net.ssl.trustStore=stubs/test-truststore.p12
 * -Djavax.net.ssl.trustStorePassword=changeit.
 *
 * Start: javac -d /tmp/ss $(find stubs/server -name '*.java') &&
 *        java -Djdk.net.hosts.file=stubs/hosts -cp /tmp/ss stubs.server.StubServer
 * or StubServer.start() from a test (StubServer.stop() makes it unreachable until the next start()).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static boolean started;
    private static Backend backend;
    private static Microblog microblog;
    private static HttpServer http;
    private static HttpsServer https;

    public static synchronized void start() {
        // the flag is a system property, so a class loaded again by another class loader (a test
        // sandbox) still finds the one server of this JVM
        if (started || System.getProperty("stub.server.running") != null) {
            return;
        }
        try {
            if (System.getProperty("java.awt.headless") == null) {
                System.setProperty("java.awt.headless", "true");
            }
            if (backend == null) {
                String data = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/data.json"))),
                        StandardCharsets.UTF_8);
                backend = new Backend(data);
                microblog = new Microblog(backend);
            }
            InetAddress local = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            http = HttpServer.create(new InetSocketAddress(local, Integer.getInteger("stub.port", 80)), 50);
            http.createContext("/", StubServer::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            int sslPort = Integer.getInteger("stub.sslport", 443);
            if (sslPort >= 0) {
                https = HttpsServer.create(new InetSocketAddress(local, sslPort), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                https.createContext("/", StubServer::handle);
                https.setExecutor(http.getExecutor());
                https.start();
            }
            started = true;
            System.setProperty("stub.server.running", "true");
        } catch (java.net.BindException e) {
            // another JVM's StubServer already holds the port: use that one
            System.err.println("stub server: port in use, using the server already there (" + e.getMessage() + ")");
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    /**
     * Stops answering, so the backend is unreachable as on a device without it, until start() is
     * called again; what was posted stays.
     */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        started = false;
        System.clearProperty("stub.server.running");
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/test-keystore.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on 127.0.0.1:" + Integer.getInteger("stub.port", 80));
        Thread.currentThread().join();
    }

    /** One request: query and form body merged, multipart parts kept. */
    static final class Req {
        String method;
        String host;
        String path;
        String rawPath;
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        HttpExchange ex;

        String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String p(String name, String def) {
            String v = p(name);
            return v == null ? def : v;
        }

        List<String> all(String name) {
            List<String> v = params.get(name);
            return v == null ? new ArrayList<String>() : v;
        }

        long n(String name, long def) {
            String v = p(name);
            if (v == null) {
                return def;
            }
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    /** One answer; status is 200 unless a sign-in page redirects. */
    static final class Resp {
        int code = 200;
        String type;
        byte[] body;
        String location;
        String cookie;

        static Resp json(Object value) {
            Resp r = new Resp();
            r.type = "application/json; charset=utf-8";
            r.body = Json.write(value).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp html(String html) {
            Resp r = new Resp();
            r.type = "text/html; charset=utf-8";
            r.body = html.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp bytes(String type, byte[] body) {
            Resp r = new Resp();
            r.type = type;
            r.body = body;
            return r;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = read(ex);
            synchronized (backend) {
                resp = microblog.handle(req);
                if (resp == null) {
                    resp = backend.handle(req);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = Resp.json(Json.obj("status", 0, "msg", "服务器出错：" + e));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        if (resp.location != null) {
            ex.getResponseHeaders().set("Location", resp.location);
        }
        if (resp.cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", resp.cookie);
        }
        ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.ex = ex;
        req.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        req.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        req.rawPath = ex.getRequestURI().getRawPath();
        req.path = ex.getRequestURI().getPath();
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        byte[] body = buf.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), req.params);
        }
        return req;
    }

    static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
        }
    }

    static String decode(String s) {
        // form bodies are read as ISO-8859-1, so their bytes come back before UTF-8 decoding
        String text = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static void parseMultipart(byte[] body, String type, Req req) {
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2;
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (name != null) {
                if (filename != null) {
                    req.files.put(name, content);
                } else {
                    req.params.computeIfAbsent(name, x -> new ArrayList<String>())
                            .add(new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
