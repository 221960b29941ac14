package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the two HTTP services the app calls that can't be had here, on 127.0.0.1: the
 * hot-patch config server with the patch file it names, and the user-age service. The config
 * carries the md5 of the patch file as it was when published; the user-age service answers only
 * the token pairs it was given. The app reaches it through the settings patchConfigUrl() and
 * userAgeUrl() give.
 */
public class CloudHttpServer {
    private final HttpServer server;
    private final Map<String, Integer> userAges = new HashMap<>();
    private volatile File patchFile;
    private volatile String patchMd5;
    private volatile int patchVersion;
    private volatile int upgradeMode;
    private volatile CountDownLatch configGate = new CountDownLatch(0);

    public CloudHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/YOUR_BOT_ID/api/hotfixConfig", this::config);
        server.createContext("/patch", this::patch);
        server.createContext("/saiya/v1/proxy/getcertdata", this::userAge);
        server.start();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The value for the system property mediaplayer.patch.config.url.
     */
    public String patchConfigUrl() {
        return base() + "/YOUR_BOT_ID/api/hotfixConfig?appid=%s&v=%s&hv=%s&cuid=%s&productModel=%s";
    }

    /**
     * The value for the system property botsdk.user.age.url.
     */
    public String userAgeUrl() {
        return base() + "/saiya/v1/proxy/getcertdata";
    }

    /**
     * Publishes a patch: the config names it with the md5 the file has now.
     */
    public void publishPatch(File patch, int version, int mode) throws IOException {
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(patch.toPath()))) {
                md5.append(String.format("%02x", b));
            }
            patchMd5 = md5.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        patchFile = patch;
        patchVersion = version;
        upgradeMode = mode;
    }

    /**
     * Holds config answers until releaseConfig(), so a test can let the app register first.
     */
    public void holdConfig() {
        configGate = new CountDownLatch(1);
    }

    public void releaseConfig() {
        configGate.countDown();
    }

    public synchronized void addUser(String apiAccessToken, String accessToken, int age) {
        userAges.put(apiAccessToken + "\n" + accessToken, age);
    }

    public void stop() {
        releaseConfig();
        server.stop(0);
    }

    private void config(HttpExchange exchange) throws IOException {
        try {
            configGate.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        JSONObject data = new JSONObject();
        data.put("appId", query.get("appid"));
        data.put("baseVersion", query.get("v"));
        if (patchFile != null) {
            JSONObject patch = new JSONObject();
            patch.put("upgradeMode", upgradeMode);
            patch.put("version", patchVersion);
            patch.put("md5sum", patchMd5);
            patch.put("url", base() + "/patch");
            data.put("patch", patch);
        }
        JSONObject result = new JSONObject();
        result.put("code", "0");
        result.put("message", "ok");
        result.put("data", data);
        answer(exchange, 200, result.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void patch(HttpExchange exchange) throws IOException {
        File file = patchFile;
        if (file == null) {
            answer(exchange, 404, new byte[0]);
        } else {
            answer(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private void userAge(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String apiAccessToken = authorization.startsWith("bearer ") ? authorization.substring(7) : "";
        Integer age;
        synchronized (this) {
            age = userAges.get(apiAccessToken + "\n" + exchange.getRequestHeaders().getFirst("accessToken"));
        }
        if (age == null) {
            answer(exchange, 401, new byte[0]);
            return;
        }
        JSONObject result = new JSONObject();
        result.put("status", 0);
        result.put("msg", "ok");
        result.put("age", age);
        answer(exchange, 200, result.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
