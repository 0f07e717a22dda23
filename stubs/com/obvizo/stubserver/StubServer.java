// Stand-in for the app's content backend (and, later, the outside web services it calls).
// Not part of the app: it runs in-process for the start and the tests, on 127.0.0.1:80 (http)
// and 127.0.0.1:443 (https). The host names reach it through -Djdk.net.hosts.file=stubs/hosts;
// the certificate (stubs/server/keystore.p12) is trusted through -Djavax.net.ssl.trustStore.
package com.obvizo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the servers and routes each request to a site by its Host header.
 * Every request is recorded; tests read the records with {@link #received(String)}.
 */
public final class StubServer {

    public static final String DEFAULT_DATA_DIR = "stubs/server/data";
    public static final String KEYSTORE = "stubs/server/keystore.p12";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    // Kept in the system properties, so that the servers start once per JVM and the records are
    // shared even when the class is loaded by several class loaders (Robolectric sandboxes).
    private static final String STATE_KEY = "com.obvizo.stubserver.received";

    /** Host name -> site. Hosts not listed answer 404. */
    private static final Map<String, Site> SITES = new HashMap<String, Site>();
    static {
        BackendSite backend = new BackendSite();
        SITES.put("backend.example", backend);
        SITES.put("users.example", backend);
        SITES.put("api.twitter.com", new TwitterSite());
        SITES.put("graph.facebook.com", new SocialSites.Facebook());
        SITES.put("api.linkedin.com", new SocialSites.Linkedin());
        SocialSites.Tumblr tumblr = new SocialSites.Tumblr();
        SITES.put("www.tumblr.com", tumblr);
        SITES.put("api.tumblr.com", tumblr);
        SITES.put("getpocket.com", new SocialSites.Pocket());
        SITES.put("a.tiles.mapbox.com", new TileSite());
    }

    private StubServer() {
    }

    /** Starts the http (80) and https (443) servers on 127.0.0.1; does nothing when already started. */
    public static void start() {
        Map<Object, Object> props = System.getProperties();
        synchronized (props) {
            if (props.get(STATE_KEY) != null) {
                return;
            }
            // Created from a daemon thread: the servers' own threads inherit it, so they never keep
            // the JVM alive.
            final Exception[] failure = new Exception[1];
            Thread starter = new Thread(() -> {
                try {
                    startServers();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }, "stubserver-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (failure[0] != null) {
                throw new IllegalStateException("stub server could not start", failure[0]);
            }
            props.put(STATE_KEY, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        }
    }

    private static void startServers() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] { http, https }) {
            final String scheme = server == https ? "https" : "http";
            server.createContext("/", exchange -> dispatch(exchange, scheme));
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread t = new Thread(task, "stubserver-" + scheme);
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    /**
     * The requests received so far whose path starts with pathPrefix (e.g. "/apiv3/submitForm/"),
     * oldest first. Each record holds "_method", "_scheme", "_host", "_path", "_query", "_body"
     * (the body as UTF-8 text), the query and form parameters by name, and for each uploaded file
     * part: name -> file name, name + ".content" -> content as UTF-8 text, name + ".size" -> bytes.
     * Sites may add keys of their own (e.g. "_id_reponse" for a submitted form).
     */
    public static List<Map<String, String>> received(String pathPrefix) {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        List<Map<String, String>> all = records();
        synchronized (all) {
            for (Map<String, String> rec : all) {
                if (rec.get("_path").startsWith(pathPrefix)) {
                    result.add(new LinkedHashMap<String, String>(rec));
                }
            }
        }
        return result;
    }

    /** Forgets the recorded requests. */
    public static void clearReceived() {
        records().clear();
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> records() {
        Object list = System.getProperties().get(STATE_KEY);
        return list == null ? new ArrayList<Map<String, String>>() : (List<Map<String, String>>) list;
    }

    /**
     * A data file: looked up first in the directory named by the system property stub.data.dir
     * (read at each call, so a test can point it at a directory of its own), then in
     * stubs/server/data.
     */
    static File dataFile(String relativePath) {
        String dir = System.getProperty("stub.data.dir");
        if (dir != null) {
            File f = new File(dir, relativePath);
            if (f.exists()) {
                return f;
            }
        }
        return new File(DEFAULT_DATA_DIR, relativePath);
    }

    /** Names of the files in a data directory (both the stub.data.dir one and the default one). */
    static List<String> dataFileNames(String relativeDir) {
        TreeSet<String> names = new TreeSet<String>();
        for (String dir : new String[] { System.getProperty("stub.data.dir"), DEFAULT_DATA_DIR }) {
            String[] list = dir == null ? null : new File(dir, relativeDir).list();
            if (list != null) {
                names.addAll(Arrays.asList(list));
            }
        }
        return new ArrayList<String>(names);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, KEYSTORE_PASSWORD);
        }
        // SunJSSE explicitly: Robolectric may put Conscrypt first among the providers.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, KEYSTORE_PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        // Inside Robolectric, Conscrypt may be the first security provider; the JDK's TLS classes
        // then fail to initialise (Conscrypt has no binary-field EC curves). Initialise them once
        // (the first SSLEngine does it) with Conscrypt set aside.
        Provider first = Security.getProviders()[0];
        boolean conscrypt = "Conscrypt".equals(first.getName());
        if (conscrypt) {
            Security.removeProvider(first.getName());
        }
        try {
            ctx.createSSLEngine();
        } finally {
            if (conscrypt) {
                Security.insertProviderAt(first, 1);
            }
        }
        return ctx;
    }

    // ---------------------------------------------------------------- requests and replies

    /** One request, already parsed. */
    static final class Request {
        String scheme;
        String host;
        String method;
        String path;
        String query;
        byte[] body;
        com.sun.net.httpserver.Headers headers;
        /** Query and form parameters (text); an uploaded file gives its file name here. */
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        /** What received() returns for this request; a site may add keys. */
        final Map<String, String> record = Collections.synchronizedMap(new LinkedHashMap<String, String>());

        String param(String name) {
            return params.get(name);
        }
    }

    /** One answer. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        }

        /** The file's bytes, or 404 when it does not exist. */
        static Reply file(File f) throws IOException {
            if (!f.isFile()) {
                return notFound();
            }
            String name = f.getName().toLowerCase(Locale.ROOT);
            String type = name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                    : name.endsWith(".gif") ? "image/gif"
                    : name.endsWith(".ttf") ? "font/ttf"
                    : name.endsWith(".otf") ? "font/otf"
                    : name.endsWith(".json") ? "application/json; charset=utf-8"
                    : "application/octet-stream";
            return new Reply(200, type, Files.readAllBytes(f.toPath()));
        }
    }

    /** A served host. Returns null for a path it does not know (404). */
    interface Site {
        Reply handle(Request request) throws Exception;
    }

    private static void dispatch(HttpExchange exchange, String scheme) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange, scheme);
            records().add(request.record);
            Site site = SITES.get(request.host);
            reply = site == null ? null : site.handle(request);
            if (reply == null) {
                reply = Reply.notFound();
            }
        } catch (Throwable t) {
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static Request read(HttpExchange exchange, String scheme) throws IOException {
        Request r = new Request();
        r.scheme = scheme;
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.toLowerCase(Locale.ROOT);
        r.host = host.indexOf(':') >= 0 ? host.substring(0, host.indexOf(':')) : host;
        r.method = exchange.getRequestMethod();
        r.headers = exchange.getRequestHeaders();
        r.path = exchange.getRequestURI().getRawPath();
        r.query = exchange.getRequestURI().getRawQuery();
        try (InputStream in = exchange.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        parseUrlEncoded(r.query, r.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(r.body, StandardCharsets.UTF_8), r.params);
        } else if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                parseMultipart(r, m.group(1));
            }
        }
        r.record.put("_method", r.method);
        r.record.put("_scheme", scheme);
        r.record.put("_host", r.host);
        r.record.put("_path", r.path);
        r.record.put("_query", r.query == null ? "" : r.query);
        r.record.put("_body", new String(r.body, StandardCharsets.UTF_8));
        r.record.putAll(r.params);
        for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
            r.record.put(file.getKey() + ".content", new String(file.getValue(), StandardCharsets.UTF_8));
            r.record.put(file.getKey() + ".size", String.valueOf(file.getValue().length));
        }
        return r;
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Request r, String boundary) {
        byte[] body = r.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("[; ]name=\"([^\"]*)\"");
        Pattern filePattern = Pattern.compile("filename=\"([^\"]*)\"");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            Matcher name = namePattern.matcher(headers);
            if (name.find()) {
                Matcher file = filePattern.matcher(headers);
                if (file.find()) {
                    r.params.put(name.group(1), file.group(1));
                    r.files.put(name.group(1), content);
                } else {
                    r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
