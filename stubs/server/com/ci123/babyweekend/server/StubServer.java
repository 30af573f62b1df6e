package com.ci123.babyweekend.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own HTTP server (which can't be had): the JDK's HttpServer on 127.0.0.1
 * (port 80 by default) and HttpsServer (443), one handler set for every host name. The app's URLs
 * stay as written; a hosts file (-Djdk.net.hosts.file=src/test/hosts) sends their names here, and
 * the JVM trusts the build-made key store (stubs/server/make-keys.sh) through javax.net.ssl.trustStore.
 * <p>
 * Answers are computed from the data file (see Db) by the endpoints of Routes; /files/NAME serves
 * the folder "files" beside the data file (and uploads); any other .php/.html page gets a plain page.
 * The HTTPS key store is read from -Dstubserver.keystore (default target/server/server.p12),
 * password -Dstubserver.keystorePassword (default changeit). -Dstubserver.log=true logs each request.
 */
public class StubServer {
    private final Path dataFile;
    private final int httpPortWanted;
    private final int httpsPortWanted;
    private final Routes routes = Routes.table();
    private final Set<String> warned = Collections.synchronizedSet(new HashSet<>());
    private final boolean log = Boolean.getBoolean("stubserver.log");
    private Db db;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    /** Ports: 80 and 443 for the app's URLs; 0 = any free port; a negative port = that server off. */
    public StubServer(Path dataFile, int httpPort, int httpsPort) {
        this.dataFile = dataFile;
        this.httpPortWanted = httpPort;
        this.httpsPortWanted = httpsPort;
    }

    /** Loads the data and starts serving; returns the running server (stop() it when done). */
    public static StubServer start(Path dataFile, int httpPort, int httpsPort) throws IOException {
        return new StubServer(dataFile, httpPort, httpsPort).start();
    }

    public synchronized StubServer start() throws IOException {
        if (pool != null) {
            return this;
        }
        db = new Db(dataFile);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        try {
            if (httpPortWanted >= 0) {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPortWanted), 64);
                http.createContext("/", ex -> handle(ex, false));
                http.setExecutor(pool);
                http.start();
            }
            if (httpsPortWanted >= 0) {
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPortWanted), 64);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                https.createContext("/", ex -> handle(ex, true));
                https.setExecutor(pool);
                https.start();
            }
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    /** Stops the cleartext port only: from then on just HTTPS requests reach the server. */
    public synchronized void stopHttp() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The data the server answers from (tests may read what was stored, or prepare records). */
    public Db data() {
        return db;
    }

    /** The bound HTTP port, or -1 when off. */
    public int httpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    /** The bound HTTPS port, or -1 when off. */
    public int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    private static SSLContext sslContext() throws IOException {
        Path store = Paths.get(System.getProperty("stubserver.keystore", "target/server/server.p12"));
        char[] pass = System.getProperty("stubserver.keystorePassword", "changeit").toCharArray();
        if (!Files.isRegularFile(store)) {
            throw new IOException("stub server: no key store at " + store.toAbsolutePath()
                    + " (the build makes it: stubs/server/make-keys.sh; or pass -Dstubserver.keystore, or httpsPort -1)");
        }
        try (InputStream in = Files.newInputStream(store)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            // The first provider's TLS: the JDK's, or Conscrypt's under Robolectric (which puts Conscrypt
            // first; the JDK's TLS then fails to initialise in that JVM: "unhandled field class ECFieldF2m").
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            SSLContext ctx = SSLContext.getInstance("TLS");
            kmf.init(ks, pass);
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("stub server: bad key store " + store, e);
        }
    }

    private void handle(HttpExchange ex, boolean secure) {
        int status = 500;
        String path = "?";
        try {
            Req q = new Req(ex, secure);
            path = q.path.replaceAll("/{2,}", "/");
            Object result;
            Routes.Handler h = routes.find(path);
            if (h != null) {
                synchronized (db) {
                    result = h.handle(q, db);
                }
            } else if (path.startsWith("/files/")) {
                result = file(path.substring(7));
            } else if (isPage(path)) {
                if (path.contains("/ios/") && !path.contains("/view/") && warned.add(path)) {
                    System.err.println("[stub server] no endpoint for " + path + ": answering with a page");
                }
                result = Out.page(title(path), q);
            } else {
                result = null;
            }
            Out.Raw raw;
            if (result instanceof Out.Raw) {
                raw = (Out.Raw) result;
            } else if (result instanceof JSONObject || result instanceof JSONArray) {
                byte[] body = JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect)
                        .getBytes(StandardCharsets.UTF_8);
                raw = new Out.Raw(200, "application/json; charset=utf-8", body);
            } else {
                raw = new Out.Raw(404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
            status = raw.status;
            send(ex, raw);
        } catch (Throwable t) {
            System.err.println("[stub server] " + path + ": " + t);
            t.printStackTrace();
            try {
                byte[] body = JSON.toJSONString(Out.fail("server error: " + t)).getBytes(StandardCharsets.UTF_8);
                send(ex, new Out.Raw(500, "application/json; charset=utf-8", body));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
            if (log) {
                System.out.println("[stub server] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                        + ex.getRequestURI() + " -> " + status);
            }
        }
    }

    private static void send(HttpExchange ex, Out.Raw raw) throws IOException {
        ex.getResponseHeaders().set("Content-Type", raw.type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(raw.status, head || raw.body.length == 0 ? -1 : raw.body.length);
        if (!head && raw.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(raw.body);
            }
        }
    }

    private Object file(String name) throws IOException {
        byte[] up = db.upload(name);
        if (up != null) {
            return new Out.Raw(200, type(name), up);
        }
        Path dir = db.filesDir().normalize();
        Path f = dir.resolve(name).normalize();
        if (!f.startsWith(dir) || !Files.isRegularFile(f)) {
            return null;
        }
        return new Out.Raw(200, type(name), Files.readAllBytes(f));
    }

    private static String type(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    /** A web page path: .php/.html/.htm/.jsp, a folder ("/"), or a last segment without a dot. */
    private static boolean isPage(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        return last.isEmpty() || !last.contains(".") || last.endsWith(".php") || last.endsWith(".html")
                || last.endsWith(".htm") || last.endsWith(".jsp");
    }

    /** settings.pages[path] when the data names the page, else its file name. */
    private String title(String path) {
        synchronized (db) {
            JSONObject pages = db.settings().getJSONObject("pages");
            if (pages != null && pages.getString(path) != null) {
                return pages.getString(path);
            }
        }
        String last = path.substring(path.lastIndexOf('/') + 1);
        return last.isEmpty() ? path : last;
    }

    /** java ... StubServer [dataFile [httpPort [httpsPort]]]: serves until the process is stopped. */
    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data/sample.json");
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        StubServer server = start(data, httpPort, httpsPort);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[stub server] " + data.toAbsolutePath() + " on http 127.0.0.1:" + server.httpPort()
                + ", https 127.0.0.1:" + server.httpsPort());
        Thread.currentThread().join();
    }
}
