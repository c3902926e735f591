/*
 * Checks Retrofit with a GsonConverterFactory whose Gson skips fields lacking @Expose, against a
 * local HTTP server started fresh for each test. The server answers GET with fixed JSON that also
 * carries note. For a POST it records the Content-Type and body text, then echoes that body back,
 * so one round trip shows both what was sent and what was parsed.
 */
package gson.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

@RunWith(RobolectricTestRunner.class)
public class GsonConverterFactoryTest {

    static class WhiteList {
        @Expose String response;
        @Expose List<String> whitelist;
        String note;
    }

    interface WhiteListApi {
        @GET("whitelist.txt") Call<WhiteList> read();
        @POST("whitelist") Call<WhiteList> write(@Body WhiteList list);
    }

    private HttpServer server;
    private String received;
    private String receivedType;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the test reads back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] answer = "{\"response\":\"OK\",\"whitelist\":[\"a.b\",\"c.d\"],\"note\":\"hidden\"}"
                    .getBytes(StandardCharsets.UTF_8);
            if ("POST".equals(exchange.getRequestMethod())) {
                receivedType = exchange.getRequestHeaders().getFirst("Content-Type");
                received = readAll(exchange.getRequestBody());
                // A POST gets back exactly the bytes it sent, so the echoed object is whatever the
                // converter wrote.
                answer = received.getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void readsAndWritesOnlyExposedFields() throws Exception {
        WhiteListApi api = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .addConverterFactory(GsonConverterFactory.create(
                        new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
                .build()
                .create(WhiteListApi.class);

        WhiteList read = api.read().execute().body();
        assertEquals("OK", read.response);
        assertEquals(Arrays.asList("a.b", "c.d"), read.whitelist);
        // The server's note value is dropped on reading.
        assertNull(read.note);

        read.response = "città";
        read.note = "local";
        WhiteList echoed = api.write(read).execute().body();
        // note stays out of the body even though it was set locally, and the non-ASCII text
        // arrives intact as UTF-8.
        assertEquals("{\"response\":\"città\",\"whitelist\":[\"a.b\",\"c.d\"]}", received);
        assertEquals("application/json; charset=UTF-8", receivedType);
        assertEquals("città", echoed.response);
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies the stream in chunks of up to 1024 bytes until read signals end of stream with
        // -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
