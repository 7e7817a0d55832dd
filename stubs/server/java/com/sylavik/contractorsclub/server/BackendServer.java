/*
 * Backend stand-in (stubs/server): the app's PHP-style backend as a small HTTP server on the JDK's
 * com.sun.net.httpserver. Scripts are registered by path under /api/; uploaded files are served
 * under /api/files/. Run it with `mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.sylavik.contractorsclub.server.BackendServer -Dexec.args=8080`; tests start
 * it in-process with start(0).
 */
package com.sylavik.contractorsclub.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class BackendServer {

    private final HttpServer server;
    private final Store store = new Store();
    private final Map<String, Script> scripts = new LinkedHashMap<>();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store.setBaseUrl(baseUrl());
        scripts.put("login.php", new AuthScripts.Login());
        scripts.put("register.php", new AuthScripts.Register());
        scripts.put("reset.php", new AuthScripts.Reset());
        scripts.put("painters/controller.php", HomesScripts::hierarchy);
        scripts.merge("painters/controller.php", PaintersScripts::painters, PaintersScripts::either);
        scripts.put("dealers/controller.php", PaintersScripts::dealers);
        scripts.put("projects.php", PaintersScripts::projects);
        scripts.put("claims.php", PaintersScripts::claimsScript);
        scripts.put("productionMaster.php", PaintersScripts::productionMaster);
        scripts.put("field_visit.php", new FieldVisitScripts.FieldVisit());
        scripts.put("home_location.php", new FieldVisitScripts.HomeLocation());
        scripts.put("dealer_location.php", new FieldVisitScripts.DealerLocation());
        scripts.put("location_detail.php", new FieldVisitScripts.LocationDetail());
        scripts.put("location_summary.php", new FieldVisitScripts.LocationSummary());
        scripts.put("directions/json", new FieldVisitScripts.Directions());
        scripts.put("upcountry_visit.php", new TravelScripts.UpcountryVisit());
        scripts.put("new_travel.php", new TravelScripts.NewTravel());
        server.createContext("/", this::serve);
    }

    /** Starts a server on the port (0 = a free one) of this machine's loopback address. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's ApiUtil.BASE_URL is to point at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/api/files/")) {
                byte[] data = store.file(path.substring("/api/files/".length()));
                send(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
                return;
            }
            String name = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
            Script script = scripts.get(name);
            if (script == null) {
                send(exchange, 404, ("no script " + name).getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            JsonElement reply;
            synchronized (store) {
                reply = script.handle(new Request(exchange, name), store);
            }
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = start(port);
        System.out.println("Backend stand-in at " + backend.baseUrl());
    }
}
