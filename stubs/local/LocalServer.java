// Stands in for the remote hosts the app talks to (connectivity, download, SSL, config, ad endpoints): a local HTTP and HTTPS server.
package local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTP on the given port: GET /generate_204 answers 204, GET /download?bytes=N sends N bytes (4 MB
 * without N), any POST answers {"ok":true}, any other GET sends stubs/server/PATH (index.json for a
 * folder) with Last-Modified and 304 for If-Modified-Since, else 404. HTTPS on the next port serves
 * the same with a certificate for 127.0.0.1 that keytool makes once into the temp folder, which
 * this JVM's HttpsURLConnection then trusts, as a device trusts a real host's, also when another
 * JVM holds the ports.
 */
public class LocalServer {
    private static final long DEFAULT_DOWNLOAD = 4 << 20;
    private static final String STORE_PASSWORD = "localserver";
    private static HttpServer http;

    public static synchronized void start(int port) throws Exception {
        if (http != null) {
            return;
        }
        SSLContext sslContext = sslContext();
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            // already served by another test sandbox's copy of this class or another JVM, with the same key
            return;
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port + 1), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        ExecutorService executor = Executors.newCachedThreadPool();
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", handler);
            server.setExecutor(executor);
            server.start();
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        File file = new File("stubs/server" + (path.endsWith("/") ? path + "index.json" : path));
        if ("POST".equals(exchange.getRequestMethod())) {
            send(exchange, 200, "{\"ok\":true}".getBytes("UTF-8"));
        } else if (path.equals("/generate_204")) {
            exchange.sendResponseHeaders(204, -1);
        } else if (path.equals("/download")) {
            long bytes = query != null && query.startsWith("bytes=") ? Long.parseLong(query.substring(6)) : DEFAULT_DOWNLOAD;
            exchange.sendResponseHeaders(200, bytes);
            OutputStream out = exchange.getResponseBody();
            byte[] chunk = new byte[64 * 1024];
            for (long left = bytes; left > 0; left -= chunk.length) {
                out.write(chunk, 0, (int) Math.min(left, chunk.length));
            }
        } else if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            long modified = file.lastModified() / 1000 * 1000;
            String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            try {
                if (since != null && format.parse(since).getTime() >= modified) {
                    exchange.sendResponseHeaders(304, -1);
                    exchange.close();
                    return;
                }
            } catch (ParseException e) {
            }
            exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(modified)));
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
        exchange.close();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static SSLContext sslContext() throws Exception {
        File store = new File(System.getProperty("java.io.tmpdir"), "localserver-127.0.0.1.p12");
        if (!store.isFile()) {
            File made = File.createTempFile("localserver", ".p12");
            made.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", made.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-alias", "local",
                    "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "3650").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            try {
                Files.createLink(store.toPath(), made.toPath());
            } catch (FileAlreadyExistsException e) {
                // another JVM made it first: all use that one
            }
            made.delete();
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        // sets up the JDK's TLS classes now, before a test sandbox puts its Conscrypt provider first
        context.createSSLEngine();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }
}
