/*
 * Stand-in for the app's whitelist server (not the real server): a small HTTP server on this
 * machine that answers GET /timcheckapp/whitelist.txt with {"response":...,"whitelist":[...]}
 * built from the reply word and the packages it is given. Point the app at it with the system
 * property timcheckapp.whitelist.url = baseUrl(); the default stays the code's URL.
 */
package whitelist;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class WhitelistStandIn implements AutoCloseable {

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    public WhitelistStandIn(String response, List<String> packages) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/timcheckapp/whitelist.txt", exchange -> {
            requests.incrementAndGet();
            JsonObject reply = new JsonObject();
            reply.addProperty("response", response);
            JsonArray list = new JsonArray();
            for (String pkg : packages) {
                list.add(pkg);
            }
            reply.add("whitelist", list);
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The base URL to set as timcheckapp.whitelist.url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int requestCount() {
        return requests.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
