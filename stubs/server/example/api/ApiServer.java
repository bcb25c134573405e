// Stand-in for the app's server, http://api.example/equity/API2/, which can't be had here: a small
// HTTP server on 127.0.0.1:80 (stubs/hosts points api.example at it) that answers the app's POST
// forms from the rows and plans of stubs/data.json and keeps subscriptions in memory, so each start
// begins with none. The tests and the start run start it in their own JVM.
package example.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    private final HttpServer server;
    private final JSONObject data;
    /** End date of each subscription, by market and phone ("equity:98...") */
    private final Map<String, LocalDate> subscriptions = new HashMap<>();

    public ApiServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/equity/API2/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2)
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        String page = exchange.getRequestURI().getPath().substring("/equity/API2/".length());
        byte[] body;
        try {
            JSONObject answer = answer(page, form);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String page, Map<String, String> form) throws JSONException {
        String market = form.get("market");
        String phone = form.get("phone");
        switch (page) {
            case "getCalls.php":
                return rows("calls", market, false);
            case "getTrends.php":
                return rows("trends", market, false);
            case "getPerformance.php":
                return rows("performance", market, "true".equals(form.get("isPerformance")));
            case "getPlans.php":
                return new JSONObject().put("success", "1").put("plans", data.getJSONArray("plans"));
            case "getSubscription.php":
                return subscription("equity", phone);
            case "getSubscriptionCommodity.php":
                return subscription("commodity", phone);
            case "subscribe.php":
                return subscribe(form.get("planId"), phone);
        }
        return null;
    }

    /** The rows of one list of the data file for a market; achievedOnly keeps those with a target achieved. */
    private JSONObject rows(String list, String market, boolean achievedOnly) throws JSONException {
        JSONArray all = data.getJSONArray(list);
        JSONArray rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            boolean achieved = "1".equals(row.optString("t1_a")) || "1".equals(row.optString("t2_a"))
                    || "1".equals(row.optString("t3_a"));
            if (row.getString("market").equals(market) && (!achievedOnly || achieved))
                rows.put(row);
        }
        return new JSONObject().put("success", "1").put("calls", rows);
    }

    private JSONObject subscription(String market, String phone) throws JSONException {
        LocalDate end = subscriptions.get(market + ":" + phone);
        if (end == null || end.isBefore(LocalDate.now()))
            return new JSONObject().put("success", "0");
        return new JSONObject().put("success", "1").put("validity", end.toString());
    }

    /** A planId is the market's digit (1 equity, 2 commodity) followed by the plan's days. */
    private JSONObject subscribe(String planId, String phone) throws JSONException {
        JSONArray plans = data.getJSONArray("plans");
        for (int i = 0; i < plans.length(); i++) {
            if (plans.getJSONObject(i).getString("planId").equals(planId) && phone != null && !phone.equals("0")) {
                String market = planId.charAt(0) == '1' ? "equity" : "commodity";
                subscriptions.put(market + ":" + phone, LocalDate.now().plusDays(Integer.parseInt(planId.substring(1))));
                return new JSONObject().put("success", "1");
            }
        }
        return new JSONObject().put("success", "0");
    }
}
