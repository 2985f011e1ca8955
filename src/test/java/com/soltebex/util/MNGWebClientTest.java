/*
 * Runs MNGWebClient's GET and POST against a JDK HttpServer on the loopback address. The single
 * handler records the request's X-Mng header and body, then answers by path: JSON by default,
 * plain text at /text, and a dropped connection at /cut, so the tests can check the response code,
 * body and chosen header.
 */
package com.soltebex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** MNGWebClient against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MNGWebClientTest {

    private HttpServer server;
    private String base;
    private String receivedHeader;
    private String receivedBody;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back to build base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Runs on the server's thread and stores what it saw in fields the tests read after the call
     * returns.
     */
    private void answer(HttpExchange exchange) throws IOException {
        receivedHeader = exchange.getRequestHeaders().getFirst("X-Mng");
        receivedBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        byte[] body = (path.equals("/text") ? "not json" : "{\"ads\":[1]}").getBytes(StandardCharsets.UTF_8);
        // A length of 0 starts a chunked body; throwing before it is finished leaves the client
        // with a response cut short.
        if (path.equals("/cut")) {
            // The connection drops before the whole body is sent.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body);
            exchange.getResponseBody().flush();
            throw new IOException("dropped");
        }
        // The GET reports Expires; the POST names X-Sent as the header it wants reported.
        exchange.getResponseHeaders().set("Expires", "Thu, 01 Jan 2037 00:00:00 GMT");
        exchange.getResponseHeaders().set("X-Sent", "1234");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    @Test
    public void getReturnsTheJsonBodyCodeAndExpiry() throws Exception {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Mng", "v1");
        MNGWebClient.ResponseObject response = MNGWebClient.executeHttpGet(base + "/config", headers);
        assertEquals(200, response.getResponseCode());
        assertEquals("{\"ads\":[1]}", response.getResponseBody());
        assertEquals("Thu, 01 Jan 2037 00:00:00 GMT", response.getExpires());
        assertEquals("v1", receivedHeader);

        // A body that is not JSON comes back as an empty string, and a cut response surfaces as an
        // IOException.
        assertEquals("", MNGWebClient.executeHttpGet(base + "/text", new HashMap<String, String>()).getResponseBody());
        assertThrows(IOException.class, () -> MNGWebClient.executeHttpGet(base + "/cut", new HashMap<String, String>()));
    }

    @Test
    public void postSendsJsonAndReturnsTheDateHeader() throws Exception {
        // The last argument names the response header returned through getExpires, here X-Sent
        // with 1234.
        MNGWebClient.ResponseObject response = MNGWebClient.executeHttpPost(base + "/events",
                new HashMap<String, String>(), "{\"event\":\"shown\"}", "X-Sent");
        assertEquals(200, response.getResponseCode());
        assertEquals("{\"event\":\"shown\"}", receivedBody);
        assertEquals("1234", response.getExpires());
    }
}
