// Stand-in for the app's two outside HTTPS services: runs the dictionary service
// (www.dictionary-service.example) and the pay service (pay.example) on one local HTTPS server.
package example.service;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One HTTPS server on 127.0.0.1:443 that hands each request to the dictionary or the pay service
 * by its Host header. The TLS key comes from the PKCS12 keystore named by the system property
 * {@code stub.keystore} (default {@code target/stub-keystore.p12}, made by stubs/make-keystore.sh)
 * with password {@code stub.keystore.password} (default {@code changeit}); the services' data
 * comes from the folder {@code stub.data} (default {@code stubs/data}).
 */
public class StubServer {

    public static final String DICTIONARY_HOST = "www.dictionary-service.example";
    public static final String PAY_HOST = "pay.example";

    private static StubServer running;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final DictionaryService dictionary;
    private final PayService pay;

    private StubServer(File dataDir, File keystore, char[] password) throws Exception {
        dictionary = new DictionaryService(dataDir);
        pay = new PayService(new File(dataDir, "pay.properties"));
        server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, password)));
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, "stub-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.start();
    }

    /**
     * Starts the server, or returns the one already running in this JVM.
     */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer(
                        new File(System.getProperty("stub.data", "stubs/data")),
                        new File(System.getProperty("stub.keystore", "target/stub-keystore.p12")),
                        System.getProperty("stub.keystore.password", "changeit").toCharArray());
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start: " + e, e);
            }
        }
        return running;
    }

    /**
     * Stops the server and frees the port; a later start() makes a new one with fresh data.
     */
    public void stop() {
        synchronized (StubServer.class) {
            server.stop(0);
            executor.shutdownNow();
            if (running == this)
                running = null;
        }
    }

    public DictionaryService dictionary() {
        return dictionary;
    }

    public PayService pay() {
        return pay;
    }

    /**
     * Runs the server until the process is killed.
     */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on https://127.0.0.1:443 for "
                + DICTIONARY_HOST + " and " + PAY_HOST);
        Thread.currentThread().join();
    }

    private static SSLContext sslContext(File keystore, char[] password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        try {
            store.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory factory =
                KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase(Locale.ROOT);
            int colon = host.lastIndexOf(':');
            if (colon >= 0)
                host = host.substring(0, colon);
            if (DICTIONARY_HOST.equals(host))
                dictionary.handle(exchange);
            else if (PAY_HOST.equals(host))
                pay.handle(exchange);
            else
                sendStatus(exchange, 404);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendStatus(exchange, 500);
        } finally {
            exchange.close();
        }
    }

    // Helpers shared by both services.

    static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The query parameters, decoded as UTF-8; a repeated name keeps its first value.
     */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null)
            return params;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!params.containsKey(name))
                params.put(name, value);
        }
        return params;
    }

    /**
     * URL-decodes as UTF-8; throws IllegalArgumentException on a malformed escape.
     */
    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8",
                json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    static void sendStatus(HttpExchange exchange, int status) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8",
                (status + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // A length of 0 would mean chunked to HttpServer; -1 is its "no body".
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
