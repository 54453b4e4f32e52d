/*
 * Stand-in for the vendor's servers, which can't be reached from here: one small HTTP (port 80) and
 * HTTPS (port 443) server on 127.0.0.1. The SDK keeps its host names; ../hosts maps them to this
 * machine (-Djdk.net.hosts.file) and the self-signed certificate made by the build names them.
 * Each area registers its endpoints in its own class; every answer is computed from the request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** One endpoint: computes the answer from the request. */
    public interface Endpoint {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String host, String path, Map<String, String> query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Query and form parameters together, form last. */
        public Map<String, String> params() {
            Map<String, String> all = new LinkedHashMap<>(query);
            String type = header("Content-Type");
            if (type == null || type.contains("x-www-form-urlencoded")) {
                all.putAll(parse(bodyText()));
            }
            return all;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Map<String, Endpoint> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    private StandInServer() {
    }

    /** Answers {@code path} on every host, or on one host when the key is "host/path" (every path under it when it ends in "/"). */
    public static void on(String key, Endpoint endpoint) {
        ROUTES.put(key, endpoint);
    }

    /** Brings the server up once per JVM. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        ProbeEndpoints.register();
        UpdateEndpoints.register();
        CoinPayEndpoints.register();
        PayGatewayEndpoints.register();
        DownloadEndpoints.register();
        AntiAddictionEndpoints.register();
        OrderIdEndpoints.register();
        PayStatsEndpoints.register();
        PluginConfigEndpoints.register();
        LoginEndpoints.register();
        AppInfoEndpoints.register();
        PayEndpoints.register();
        PayAdEndpoints.register();
        BulletinEndpoints.register();
        FloatEndpoints.register();
        ShareEndpoints.register();
        SupportPageEndpoints.register();
        FeedbackEndpoints.register();
        QuitEndpoints.register();
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            if (http != null) {
                http.stop(0);
            }
            http = null;
            throw new IllegalStateException("ports 80/443 are taken: another stand-in server runs on this machine", e);
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContextWithoutConscrypt()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", StandInServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    /**
     * Robolectric puts Conscrypt first among the security providers; the JDK's TLS classes fail to
     * set up their EC groups through it. They are set up once here with Conscrypt left out.
     */
    private static SSLContext sslContextWithoutConscrypt() throws Exception {
        Provider[] providers = Security.getProviders();
        for (Provider p : providers) {
            if (p.getName().startsWith("Conscrypt")) {
                Security.removeProvider(p.getName());
            }
        }
        try {
            SSLContext context = sslContext();
            context.createSSLEngine();
            return context;
        } finally {
            for (int i = 0; i < providers.length; i++) {
                if (providers[i].getName().startsWith("Conscrypt")) {
                    Security.insertProviderAt(providers[i], i + 1);
                }
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Endpoint endpoint = ROUTES.get(host + path);
            if (endpoint == null) {
                endpoint = ROUTES.get(path);
            }
            // a key ending in "/" answers every path under it
            for (Map.Entry<String, Endpoint> route : ROUTES.entrySet()) {
                if (endpoint == null && route.getKey().endsWith("/") && (host + path).startsWith(route.getKey())) {
                    endpoint = route.getValue();
                }
            }
            if (endpoint == null) {
                response = Response.text(404, "no stand-in for " + host + path);
            } else {
                Request request = new Request(exchange.getRequestMethod(), host, path,
                        parse(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(),
                        readAll(exchange.getRequestBody()));
                response = endpoint.handle(request);
            }
        } catch (Exception e) {
            response = Response.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** Parses "a=1&b=2" (URL-encoded) into a map. */
    public static Map<String, String> parse(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                map.put(pair, "");
            }
        }
        return map;
    }

    /** The first of the fields that is missing or empty in the parameters, or null when all are there. */
    static String missing(Map<String, String> params, String... fields) {
        for (String field : fields) {
            if (params.get(field) == null || params.get(field).isEmpty()) {
                return field;
            }
        }
        return null;
    }

    /** MD5 as 32 lower-case hex digits. */
    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
