package money.etlwallpaper.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The HTTPS server behind the app's fixed URLs (the test JVM resolves their hosts to 127.0.0.1 and
 * trusts test.p12), and a wait for work that ends on a background thread.
 */
final class TestHttps {
    /** "host/path" to body; anything else answers 404. */
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Every request key in arrival order, so a test can check whether an address was fetched at
     * all.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    /** Keys whose body breaks off halfway, as a dropped connection does. */
    static final Set<String> cut = ConcurrentHashMap.newKeySet();
    private static HttpsServer server;

    static void start() throws Exception {
        char[] password = "testpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only a key manager is set: the server presents its certificate and asks clients for
        // none.
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            // The port is stripped from the Host header, so "localhost:443" and "localhost" map to
            // the same key.
            String key = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "")
                    + exchange.getRequestURI().getPath();
            requests.add(key);
            byte[] body = files.get(key);
            if (body != null && cut.contains(key)) {
                // A length of 0 selects chunked encoding, so half the body goes out and the
                // exception ends the exchange without the final chunk, as a dropped connection
                // would.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                throw new IOException("cut");
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    static void stop() {
        server.stop(0);
        files.clear();
        requests.clear();
        cut.clear();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The assertion fails the test once fifteen seconds have passed without the condition
            // holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
