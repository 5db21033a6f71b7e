/*
 * Stand-in for the event server behind GlobalConfig.URL_EVENT, which can't be had here. It accepts
 * POSTs on 127.0.0.1, Base64-decodes and AES/ECB/PKCS5Padding-decrypts each body with the key,
 * prints the event JSON on one line and answers 200; a body that doesn't decrypt gets 400 and a
 * printed error. Run: java stubs/EventServer.java [port] [key] (defaults 8080 and DEFAULT_KEY).
 * The tests start it in-process on port 0 and read the decrypted events from events().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EventServer {
    public static final String DEFAULT_KEY = "0123456789abcdef";

    private final HttpServer server;
    private final SecretKeySpec key;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    public EventServer(int port, String key) throws IOException {
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The decrypted events, in the order they arrived. */
    public BlockingQueue<String> events() {
        return events;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            String event = new String(cipher.doFinal(Base64.getDecoder().decode(body.trim())), StandardCharsets.UTF_8);
            System.out.println(event);
            events.add(event);
            code = 200;
        } catch (Exception e) {
            System.out.println("error: body does not decrypt: " + e);
            code = 400;
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String key = args.length > 1 ? args[1] : DEFAULT_KEY;
        EventServer server = new EventServer(port, key);
        server.start();
        System.out.println("EventServer listening on http://127.0.0.1:" + server.port() + "/");
    }
}
