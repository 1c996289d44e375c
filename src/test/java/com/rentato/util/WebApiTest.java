package com.rentato.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rentato.Wait;
import com.rentato.config.LibraryConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebApiTest {
    private HttpServer server;
    private final Map<String, WebApi.TaskData> completed = new HashMap<>(), failed = new HashMap<>();
    private final WebApi webApi = new WebApi();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        serve("/json", 200, "{\"name\":\"건담\",\"count\":35,\"ratio\":1.5,\"items\":[{\"id\":\"1\"},{\"id\":2}]}");
        serve("/xml", 200, "<res><code>000</code><info><name>x</name></info><item><v>1</v></item><item><v>2</v></item></res>");
        serve("/bin", 200, "\u0001\u0002\u0003");
        serve("/text", 200, "not json");
        serve("/missing", 404, "");
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        webApi.setWebApiListener(new WebApi.WebApiListener() {
            @Override public void onCompleteWebApi(WebApi.TaskData result) { completed.put(result.sequenceName, result); }
            @Override public void onErrorWebApi(WebApi.TaskData result) { failed.put(result.sequenceName, result); }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serve(String path, int status, String body) {
        serve(path, status, body, 0);
    }

    private void serve(String path, int status, String body, long delayMillis) {
        server.createContext(path, exchange -> {
            exchange.getRequestBody().readAllBytes();
            try { Thread.sleep(delayMillis); } catch (InterruptedException e) { }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
    }

    private WebApi.TaskData task(String name, String path, String method, String type) {
        return new WebApi.TaskData(name, "http://127.0.0.1:" + server.getAddress().getPort() + path, method, type);
    }

    private void run(WebApi.TaskData... tasks) {
        for (WebApi.TaskData task : tasks) webApi.addTaskData(task);
        Wait.until(() -> completed.size() + failed.size() == tasks.length);
    }

    @Test
    public void resultsAreParsedByTheirType() {
        WebApi.TaskData xml = task("xml", "/xml", "POST", new String("XML"));
        xml.rootTagName = "res";
        xml.arrTagName = "item";
        // types built at runtime, as when read from settings
        run(task("json", "/json", "GET", new String("JSON")), xml, task("bin", "/bin", "GET", new String("BINARY")));

        WebApi.TaskData json = completed.get("json");
        assertEquals("건담", json.getString("name"));
        assertEquals(35, json.getInt("count"));
        assertEquals(1.5, json.getDouble("ratio"), 0);
        assertEquals(List.of(Map.of("id", "1"), Map.of("id", "2")), json.getArrayList("items"));
        assertEquals("000", completed.get("xml").getString("code"));
        assertEquals("x", completed.get("xml").getString("info.name"));
        assertEquals(List.of(Map.of("v", "1"), Map.of("v", "2")), completed.get("xml").getArrayList("item"));
        assertArrayEquals(new byte[] {1, 2, 3}, completed.get("bin").arrByteData);
    }

    @Test
    public void parametersGoInTheQueryOfAGetAndTheBodyOfAPost() {
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = ("{\"method\":\"" + exchange.getRequestMethod() + "\",\"query\":\"" + exchange.getRequestURI().getRawQuery()
                    + "\",\"body\":\"" + body + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
        ArrayList<WebApi.NameValuePair> params = new ArrayList<>(List.of(new WebApi.NameValuePair("a", "1"), new WebApi.NameValuePair("b", "x y")));
        // LibraryConfig's default method, GET
        WebApi.TaskData get = new WebApi.TaskData("get", "http://127.0.0.1:" + server.getAddress().getPort() + "/echo", params);
        WebApi.TaskData post = task("post", "/echo", "POST", "JSON");
        post.addParam("a", "1");
        run(get, post);

        assertEquals(List.of("GET", "a=1&b=x%20y", ""), List.of(completed.get("get").getString("method"),
                completed.get("get").getString("query"), completed.get("get").getString("body")));
        assertEquals(List.of("POST", "null", "a=1"), List.of(completed.get("post").getString("method"),
                completed.get("post").getString("query"), completed.get("post").getString("body")));
    }

    @Test
    public void failuresReachOnErrorWithTheirStatus() {
        serve("/slow", 200, "{}", 1000);
        int readTimeout = LibraryConfig.CONNECTION_READ_TIMEOUT;
        LibraryConfig.CONNECTION_READ_TIMEOUT = 200;
        try {
            run(task("missing", "/missing", "GET", "JSON"), task("text", "/text", "GET", "JSON"),
                    task("slow", "/slow", "GET", "JSON"), task("method", "/json", "PUT", "JSON"),
                    task("type", "/json", "GET", "CSV"));
        } finally {
            LibraryConfig.CONNECTION_READ_TIMEOUT = readTimeout;
        }
        assertEquals(0, completed.size());
        assertEquals(WebApi.ERR_API_NOT_FOUND, failed.get("missing").statusMessage);
        assertEquals(WebApi.ERR_PARSE_JSON, failed.get("text").statusMessage);
        assertEquals(WebApi.ERR_API_NOT_RESPONSE, failed.get("slow").statusMessage);
        assertEquals("PARAMETER_REQUEST_METHOD_INVAILD", failed.get("method").statusMessage);
        assertEquals("PARAMETER_RESULT_TYPE_INVAILD", failed.get("type").statusMessage);
    }

    @Test
    public void addTaskDataWithContextRunsOnlyOnline() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        assertEquals(-1, NetworkUtil.NetCheck(context));

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, NetworkUtil.NetCheck(context));
        webApi.addTaskData(task("offline", "/json", "GET", "JSON"), context);

        shadowOf(cm).setActiveNetworkInfo(online);
        webApi.addTaskData(task("online", "/json", "GET", "JSON"), context);
        Wait.until(() -> completed.containsKey("online"));
        assertEquals(List.of("online"), List.copyOf(completed.keySet()));
    }
}
