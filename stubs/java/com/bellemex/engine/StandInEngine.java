// Stand-in for the ad engine (an ad service that cannot be had here): a small HTTP server on this
// machine that answers provisioning, ad requests, media notifications and click tracking, and serves the media
// and calendar files its ads name. Start it with
//   java -cp target/classes com.bellemex.engine.StandInEngine [port] [folder]
// and point the SDK at it with the system property bellemex.engine=http://127.0.0.1:<port>.
package com.bellemex.engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInEngine {

    /** One request the engine received: its path and its parameters (query, or form body). */
    public static class Received {
        public final String path;
        public final Map<String, String> params;

        Received(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private final HttpServer server;
    private final File folder;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());

    /**
     * @param port   0 for any free port
     * @param folder holds ads/&lt;sid&gt;.json and media/
     */
    public StandInEngine(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the SDK's bellemex.engine setting takes. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Received> getReceived() {
        synchronized (received) {
            return new ArrayList<Received>(received);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if ("POST".equals(exchange.getRequestMethod())) {
                query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            }
            Map<String, String> params = parseForm(query);
            received.add(new Received(path, params));
            if (path.equals("/map/provisioning")) {
                reply(exchange, 200, "application/json",
                        "{\"sdkEnabled\":true,\"sessionInfo\":{\"key\":\"standin\",\"keyIndex\":\"1\"}}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/map/engine/sdk")) {
                reply(exchange, 200, "application/json", adFor(params.get("sid")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/map/engine/adnotification") || path.equals("/click")) {
                reply(exchange, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("/media/") && !path.contains("..")) {
                File file = new File(new File(folder, "media"), path.substring("/media/".length()));
                if (file.isFile()) {
                    reply(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                } else {
                    reply(exchange, 404, "text/plain", new byte[0]);
                }
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The ad of that sid, with "{engine}" replaced by this server's base URL; noAd for an
     * unknown sid.
     */
    private String adFor(String sid) throws IOException {
        File ad = new File(new File(folder, "ads"), sid + ".json");
        if (sid == null || !sid.matches("[A-Za-z0-9_-]+") || !ad.isFile()) {
            return "{\"status\":\"noAd\"}";
        }
        return new String(Files.readAllBytes(ad.toPath()), StandardCharsets.UTF_8).replace("{engine}", getBaseUrl());
    }

    private static String contentType(String name) {
        if (name.endsWith(".ics")) {
            return "text/calendar";
        } else if (name.endsWith(".wav")) {
            return "audio/wav";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }

    private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (form == null) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
            params.put(key, eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "");
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = new File(args.length > 1 ? args[1] : "stubs/engine");
        StandInEngine engine = new StandInEngine(port, folder);
        engine.start();
        System.out.println("Stand-in ad engine at " + engine.getBaseUrl() + ", serving " + folder.getAbsolutePath());
    }
}
