// Stand-in for the faucet's own server (not to be had): a small HTTP server on 127.0.0.1 that answers
// info.php, tokenconfirmation.php and resendtoken.php from the data it is given: "info.<id>" holds
// the HTML of a news text, "token.<email>" the token that an email still has to confirm.
package faucetserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FaucetServer implements HttpHandler {
    private final Properties data;
    private HttpServer http;

    public FaucetServer(Properties data) {
        this.data = data;
    }

    /** Starts on a free port and returns the base address that the app's "faucet.url" takes. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/mtcdoge/", this);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/mtcdoge/";
    }

    public void stop() {
        http.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String page = exchange.getRequestURI().getPath().replace("/mtcdoge/", "");
        String email = query.get("email");
        String pending = email == null ? null : data.getProperty("token." + email);
        JSONObject reply = new JSONObject();
        try {
            if (page.equals("info.php") && data.containsKey("info." + query.get("id"))) {
                reply.put("info", data.getProperty("info." + query.get("id")));
            } else if (page.equals("tokenconfirmation.php")) {
                // a token is used up once it is confirmed
                boolean confirmed = pending != null && data.remove("token." + email, query.get("id"));
                reply.put("status", String.valueOf(confirmed));
                reply.put("notif", confirmed ? "Your account is confirmed, please sign in!"
                        : pending == null ? "No token is waiting for this email!" : "Wrong token!");
            } else if (page.equals("resendtoken.php")) {
                if (pending != null) {
                    System.out.println("faucet server: token for " + email + " is " + pending);
                }
                reply.put("status", String.valueOf(pending != null));
                reply.put("notif", pending != null ? "The token was sent to " + email + "!"
                        : "No token is waiting for this email!");
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = new JSONArray().put(reply).toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
