// Stand-in for the back-end servers (not available here): one small HTTP server on 127.0.0.1 for the
// app API (domain/version record, device registration) and for Kakao's and Naver's user APIs, which
// know the accounts whose tokens the sign-in stand-ins issue ("kakao-<id>", "naver-<id>"). It answers
// from its config (the version record and accounts, public so that a run can change them) and its
// state (the registered devices).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    /** The "version" record that the domain/version endpoint answers. */
    public final JSONObject version = new JSONObject();
    /** Accounts by id: "ci" and the agreed "terms". */
    public final Map<String, JSONObject> accounts = new HashMap<>();
    /** The devices registered so far, as posted. */
    public final List<JSONObject> devices = new ArrayList<>();

    private final HttpServer server;

    public BackendServer() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        version.put("webDomain", url() + "web").put("apiDomain", url()).put("splash", "")
                .put("updateYn", "N").put("updateLink", "").put("current", "1.0.0");
        accounts.put("4000000001", new JSONObject().put("ci", "CI-4000000001")
                .put("terms", new JSONArray().put("TERMS_SERVICE").put("TERMS_PRIVACY")));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String token = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
            if (path.equals("/app/domain")) {
                answer = new JSONObject().put("code", "1000").put("msg", "success").put("version", version);
            } else if (path.equals("/app/register")) {
                JSONObject device = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                boolean member = !device.optString("mbrIdx").isEmpty();
                if (member) {
                    devices.add(device);
                }
                answer = new JSONObject().put("retCode", member ? "0000" : "9001").put("retMsg", member ? "success" : "no member");
            } else if (path.equals("/v2/user/me") && account(token, "kakao-") != null) {
                JSONObject account = account(token, "kakao-");
                answer = new JSONObject().put("id", token.substring(6)).put("connected_at", "2026-01-01T00:00:00Z")
                        .put("kakao_account", new JSONObject().put("has_ci", true).put("ci", account.getString("ci")));
            } else if (path.equals("/v1/nid/agreement") && account(token, "naver-") != null) {
                JSONArray terms = account(token, "naver-").getJSONArray("terms");
                JSONArray infos = new JSONArray();
                for (int i = 0; i < terms.length(); i++) {
                    infos.put(new JSONObject().put("termCode", terms.get(i)).put("clientId", "local-client").put("agreeDate", "2026-01-01"));
                }
                answer = new JSONObject().put("result", "success").put("accessToken", token).put("agreementInfos", infos);
            } else {
                status = path.startsWith("/app/") ? 404 : 401;
                answer = new JSONObject().put("code", String.valueOf(-status)).put("msg", "no answer for " + path);
            }
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject account(String token, String issuer) {
        return token.startsWith(issuer) ? accounts.get(token.substring(issuer.length())) : null;
    }
}
