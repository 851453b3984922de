/*
 * Runs an HTTP server on a system-chosen loopback port for tests. start() publishes its address in
 * the system property mrgs.host. Every request is recorded before it is answered, and answers come
 * from state the test sets beforehand: compliance per projectId, config, the /integration text and
 * the campaigns for /transfer. A path marked failing answers 500, an unknown path answers 200 with
 * status ok, and an exception while answering gives 400 with its text.
 */
package games.my.mrgs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's server (a game's server, not rebuilt here): a small HTTP server on
 * 127.0.0.1 that answers the SDK's endpoints from what its caller set. start() points the SDK at
 * it through the system property mrgs.host.
 */
public final class MRGSServerStandIn {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Request(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> compliance = new ConcurrentHashMap<>();
    private final Set<String> failingPaths = ConcurrentHashMap.newKeySet();
    private volatile JSONObject config;
    private volatile JSONObject campaigns;
    private volatile String integrationAnswer = "{\"status\":\"ok\"}";

    public MRGSServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public MRGSServerStandIn start() {
        server.start();
        System.setProperty("mrgs.host", "http://127.0.0.1:" + server.getAddress().getPort());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The compliance answered for the project, as its "response". */
    public void setCompliance(String projectId, JSONObject info) {
        compliance.put(projectId, info);
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }

    /** The "response" of a campaign check; none leaves it out of the answer. */
    public void setCampaigns(JSONObject campaigns) {
        this.campaigns = campaigns;
    }

    public void setIntegrationAnswer(String answer) {
        this.integrationAnswer = answer;
    }

    /** Requests to the path answer 500 while it fails. */
    public void setFailing(String path, boolean failing) {
        if (failing) {
            failingPaths.add(path);
        } else {
            failingPaths.remove(path);
        }
    }

    public List<Request> requests(String path) {
        List<Request> result = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                result.add(request);
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(exchange.getRequestMethod(), path, query, body));
        if (failingPaths.contains(path)) {
            reply(exchange, 500, "{\"error\":\"failing\"}");
            return;
        }
        try {
            switch (path) {
                case "/gdpr/compliance": {
                    JSONObject info = compliance.get(query.get("projectId"));
                    if (info == null) {
                        reply(exchange, 404, "{}");
                    } else {
                        reply(exchange, 200, new JSONObject().put("response", info).toString());
                    }
                    break;
                }
                case "/config":
                    reply(exchange, config == null ? 404 : 200, config == null ? "{}" : config.toString());
                    break;
                case "/integration":
                    reply(exchange, 200, integrationAnswer);
                    break;
                case "/transfer":
                    reply(exchange, 200, transfer(query.get("action"), body).toString());
                    break;
                default:
                    reply(exchange, 200, "{\"status\":\"ok\"}");
            }
        } catch (Exception e) {
            reply(exchange, 400, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
    }

    private JSONObject transfer(String action, String body) throws Exception {
        JSONObject answer = new JSONObject().put("action", action);
        JSONObject post = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        if ("BankCheckReceipt".equals(action)) {
            answer.put("response", post.optString("sku"));
        } else if (campaigns != null) {
            answer.put("response", campaigns);
        }
        return answer;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
