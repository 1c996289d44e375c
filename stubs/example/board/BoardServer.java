/*
 * Stand-in for the board web API (http://board.example/api/post.php and the app host's
 * endpoint.php), which can't be had here: a small working server on loopback that answers
 * select.post and select.post.image from board.tsv beside it, and serves the images it names from
 * images/. Point the JVM's http.proxyHost and http.proxyPort at it: the made-up hosts then reach
 * it with their URLs unchanged.
 */
package example.board;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardServer {
    static final String OK = "000", MISSING_PARAMETER = "100", UNKNOWN_ACTION = "101", NO_SUCH_POST = "102";

    private final List<Map<String, String>> posts = new ArrayList<>();

    /** Starts a server on a loopback port (0 picks a free one). */
    public static HttpServer start(int port) throws IOException {
        BoardServer board = new BoardServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", board::api);
        server.createContext("/images/", board::image);
        server.start();
        return server;
    }

    BoardServer() throws IOException {
        try (InputStream in = BoardServer.class.getResourceAsStream("board.tsv")) {
            String[] lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
            String[] columns = lines[0].split("\t");
            for (int i = 1; i < lines.length; i++) {
                String[] values = lines[i].split("\t", -1);
                Map<String, String> post = new HashMap<>();
                for (int c = 0; c < columns.length; c++) post.put(columns[c], values[c]);
                posts.add(post);
            }
        }
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        try (InputStream in = name.contains("/") ? null : BoardServer.class.getResourceAsStream("images/" + name)) {
            if (in == null) {
                send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "image/png", in.readAllBytes());
            }
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? body : query + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String imageBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
        JSONObject answer;
        try {
            answer = answer(params, imageBase);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    JSONObject answer(Map<String, String> params, String imageBase) throws JSONException {
        String action = params.get("api_action");
        String[] keys = params.containsKey("where_key") ? params.get("where_key").split(",") : null;
        String[] values = params.containsKey("where_val") ? params.get("where_val").split(",", -1) : null;
        if (keys == null || values == null || keys.length != values.length) return error(MISSING_PARAMETER, "where_key and where_val must pair up");

        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> post : posts) {
            boolean match = true;
            for (int i = 0; i < keys.length; i++) match &= values[i].equals(post.get(keys[i]));
            if (match) found.add(post);
        }

        JSONArray items = new JSONArray();
        if ("select.post".equals(action)) {
            int page, length;
            try {
                page = Integer.parseInt(params.get("page"));
                length = Integer.parseInt(params.get("length"));
            } catch (NumberFormatException e) {
                return error(MISSING_PARAMETER, "page and length must be numbers");
            }
            String orderBy = params.get("orderby");
            if (orderBy != null) found.sort((a, b) -> String.valueOf(b.get(orderBy)).compareTo(String.valueOf(a.get(orderBy))));
            for (int i = Math.max(0, (page - 1) * length); i < Math.min(found.size(), page * length); i++) {
                Map<String, String> post = found.get(i);
                items.put(new JSONObject().put("post_idx", post.get("post_idx")).put("title", post.get("title"))
                        .put("description", post.get("description")).put("thumbnail", imageBase + post.get("thumbnail")));
            }
            return new JSONObject().put("code", OK).put("count", "" + found.size()).put("items", items);
        } else if ("select.post.image".equals(action)) {
            if (found.isEmpty()) return error(NO_SUCH_POST, "no such post");
            for (String image : found.get(0).get("images").split(" ")) {
                if (!image.isEmpty()) items.put(new JSONObject().put("image", imageBase + image));
            }
            return new JSONObject().put("code", OK).put("count", "" + items.length()).put("items", items);
        }
        return error(UNKNOWN_ACTION, "unknown api_action " + action);
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
