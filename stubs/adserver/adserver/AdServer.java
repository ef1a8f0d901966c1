// Stand-in for the ad server the SDK posts to (Ads.baseUrl, https://adserver.example). It serves
// no real ads: it answers "b/get" from inventory.json beside it and counts the tracking GETs.
// The JVM reaches it by settings only: -Djdk.net.hosts.file=stubs/adserver/hosts maps
// adserver.example to 127.0.0.1, and the key store the build makes (target/adserver.p12) is both
// its TLS key and the JVM's trust store (-Djavax.net.ssl.trustStore).
// Protocol, as com.cyratro.sdk.device.HttpRequester writes and reads it: the body is URL-safe
// Base64 (padded) of a 32-byte IV followed by the JSON XORed with the IV, repeated; the answer is
// encoded the same way.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdServer {
    private static final int IV_LENGTH = 32;
    // The running server is kept JVM-wide: each Robolectric sandbox loads this class anew.
    private static final String RUNNING = "adserver.running";
    private static AdServer instance;

    private final HttpServer server;
    private final AtomicInteger adRequests = new AtomicInteger();
    private final AtomicInteger trackingHits = new AtomicInteger();
    private volatile JSONObject lastRequest;

    /**
     * Starts the stand-in on 127.0.0.1:443, or returns it if this class loader's one still runs.
     * One started by another sandbox of this JVM is stopped first; one held by another JVM is
     * waited for up to 30 s.
     */
    public static synchronized AdServer start() throws Exception {
        Object running = System.getProperties().get(RUNNING);
        if (instance == null || running != instance.server) {
            if (running instanceof HttpServer) {
                ((HttpServer) running).stop(0);
            }
            instance = new AdServer();
            System.getProperties().put(RUNNING, instance.server);
        }
        return instance;
    }

    private AdServer() throws Exception {
        char[] password = System.getProperty("adserver.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("adserver.keystore", "target/adserver.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = null;
        for (int tries = 0; https == null; tries++) {
            try {
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (BindException e) {
                if (tries == 60) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.start();
        server = https;
    }

    public synchronized void stop() {
        synchronized (AdServer.class) {
            server.stop(0);
            System.getProperties().remove(RUNNING, server);
            instance = null;
        }
    }

    public int adRequests() {
        return adRequests.get();
    }

    public int trackingHits() {
        return trackingHits.get();
    }

    /** The last decoded request body, or null. */
    public JSONObject lastRequest() {
        return lastRequest;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                JSONObject request = new JSONObject(decode(new String(body, StandardCharsets.US_ASCII).trim()));
                lastRequest = request;
                adRequests.incrementAndGet();
                answer = encode(answer(request).toString()).getBytes(StandardCharsets.US_ASCII);
            } else {
                // GETs: tracking pixels are counted; a banner's click url gets the same answer.
                if (exchange.getRequestURI().getPath().startsWith("/track/")) {
                    trackingHits.incrementAndGet();
                }
                answer = "ok".getBytes(StandardCharsets.US_ASCII);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            return;
        } finally {
            exchange.getRequestBody().close();
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** At most c inventory banners that fit in w x h; none unless the type is "b/get". */
    static JSONObject answer(JSONObject request) throws Exception {
        String file = System.getProperty("adserver.inventory", "stubs/adserver/inventory.json");
        JSONObject inventory = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        JSONArray all = inventory.getJSONArray("banners");
        JSONArray chosen = new JSONArray();
        if ("b/get".equals(request.optString("type"))) {
            int w = request.optInt("w"), h = request.optInt("h"), c = request.optInt("c", 1);
            for (int i = 0; i < all.length() && chosen.length() < c; i++) {
                JSONObject banner = all.getJSONObject(i);
                if (banner.getInt("contentWidth") <= w && banner.getInt("contentHeight") <= h) {
                    chosen.put(banner);
                }
            }
        }
        return new JSONObject().put("configVersion", inventory.getLong("configVersion")).put("banners", chosen);
    }

    static String decode(String text) {
        byte[] raw = Base64.getUrlDecoder().decode(text);
        byte[] iv = Arrays.copyOfRange(raw, 0, IV_LENGTH);
        return new String(xor(Arrays.copyOfRange(raw, IV_LENGTH, raw.length), iv), StandardCharsets.UTF_8);
    }

    static String encode(String json) {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] data = xor(json.getBytes(StandardCharsets.UTF_8), iv);
        byte[] raw = Arrays.copyOf(iv, IV_LENGTH + data.length);
        System.arraycopy(data, 0, raw, IV_LENGTH, data.length);
        return Base64.getUrlEncoder().encodeToString(raw);
    }

    private static byte[] xor(byte[] data, byte[] iv) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ iv[i % iv.length]);
        }
        return out;
    }
}
