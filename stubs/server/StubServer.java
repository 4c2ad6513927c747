/*
 * Stand-in for the app's own server, which can't be had here: a small HTTP server on this machine
 * (see myapis/APIs.BASE_URL). It keeps its data in memory (versions, orders, device ads, words,
 * grades), answers each form post from its fields with {code, message, data} (code 0 on
 * success), and serves the ad images, the ad page and an update APK from stubs/server/files.
 * Start it alone with: java stubs/server/StubServer.java
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int PORT = 8900;
    private static final String BASE = "http://localhost:" + PORT + "/";
    private static final Path FILES = Paths.get("stubs", "server", "files");
    private static StubServer running;

    //"cate/device_type" -> 最新版本 {version_title, version_number, version_content, notice_update, force_update}
    private final Map<String, Object[]> versions = new HashMap<>();
    //order_id -> toilet_name
    private final Map<String, String> orders = new HashMap<>();
    //mac_address -> 广告位 -> 广告 {image_url, ad_url, title}
    private final Map<String, Map<String, List<Map<String, Object>>>> ads = new HashMap<>();
    private final List<String> satisfied = Arrays.asList("干净整洁", "无异味", "设施完好", "纸巾充足", "服务热情", "环境舒适");
    private final List<String> notSatisfied = Arrays.asList("卫生较差", "有异味", "设施损坏", "缺少纸巾", "服务态度差", "排队太久");
    //order_id -> 评价 {order_grade, order_message, uid}
    public final Map<String, List<String>> grades = new ConcurrentHashMap<>();

    private StubServer() {
        versions.put("1/2", new Object[]{2, "1.1", "修复已知问题", 1, 0});
        orders.put("1001", "人民公园公厕");
        orders.put("1002", "火车站公厕");
        Map<String, List<Map<String, Object>>> device = new HashMap<>();
        for (String slot : new String[]{"remark", "remark_one", "remark_two"}) {
            device.put(slot, Arrays.asList(ad(slot + ".png", BASE + "files/ad.html", slot)));
        }
        ads.put("DEV001", device);
        ads.put("DEV002", new HashMap<>(device));
        ads.get("DEV002").put("remark", Arrays.asList(ad("remark.png", "/", "remark")));
    }

    private static Map<String, Object> ad(String image, String adUrl, String title) {
        return map("image_url", BASE + "files/" + image, "ad_url", adUrl, "title", title);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub server: " + BASE);
    }

    //启动一次，之后返回同一个服务器
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            StubServer stub = new StubServer();
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            server.createContext("/", stub::handle);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
            running = stub;
        }
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            Path file = FILES.resolve(path.substring("/files/".length()));
            send(exchange, Files.isRegularFile(file) ? 200 : 404, Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0]);
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(readAll(exchange), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Map<String, Object> answer;
        switch (path) {
            case "/app/update":
                answer = appUpdate(form);
                break;
            case "/home/orderInfor":
                answer = orderInfor(form);
                break;
            case "/score/ad":
                answer = scoreAd(form);
                break;
            case "/score/satisfied":
                answer = map("code", 0, "message", "获取成功", "data",
                        map("satisfied", words(satisfied), "not_satisfied", words(notSatisfied)));
                break;
            case "/home/score":
                answer = homeScore(form);
                break;
            default:
                send(exchange, 404, new byte[0]);
                return;
        }
        send(exchange, 200, toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> appUpdate(Map<String, String> form) {
        Object[] latest = versions.get(form.get("cate") + "/" + form.get("device_type"));
        if (latest == null || compareVersions((String) latest[1], form.getOrDefault("app_version", "")) <= 0) {
            return map("code", 0, "message", "已是最新版本");
        }
        return map("code", 0, "message", "获取成功", "data", map("version_title", latest[0],
                "version_number", latest[1], "version_content", latest[2],
                "notice_update", latest[3], "force_update", latest[4]));
    }

    private Map<String, Object> orderInfor(Map<String, String> form) {
        String toiletName = orders.get(form.get("order_id"));
        if (toiletName == null) {
            return map("code", 1, "message", "订单不存在");
        }
        return map("code", 0, "message", "获取成功", "data",
                map("order", map("order_id", form.get("order_id"), "toilet_name", toiletName)));
    }

    private Map<String, Object> scoreAd(Map<String, String> form) {
        Map<String, List<Map<String, Object>>> device = ads.get(form.get("mac_address"));
        if (device == null) {
            return map("code", 1, "message", "设备不存在");
        }
        Map<String, Object> advertise = new LinkedHashMap<>();
        for (String slot : form.getOrDefault("module_key", "").split(",")) {
            if (device.containsKey(slot)) {
                advertise.put(slot, device.get(slot));
            }
        }
        return map("code", 0, "message", "获取成功", "data", map("advertise", advertise));
    }

    private Map<String, Object> homeScore(Map<String, String> form) {
        String orderId = form.get("order_id");
        if (!orders.containsKey(orderId)) {
            return map("code", 1, "message", "订单不存在，无法评价");
        }
        grades.put(orderId, Arrays.asList(form.get("order_grade"), form.get("order_message"), form.get("uid")));
        return map("code", 0, "message", "评价成功");
    }

    private static List<Object> words(List<String> words) {
        List<Object> list = new ArrayList<>();
        for (String word : words) {
            list.add(map("word", word));
        }
        return list;
    }

    //a.b.c 逐段按数字比较
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = number(x, i) - number(y, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String toJson(Object value) {
        StringBuilder json = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                json.append(json.length() == 0 ? "{" : ",").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            }
            return json.length() == 0 ? "{}" : json.append('}').toString();
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                json.append(json.length() == 0 ? "[" : ",").append(toJson(item));
            }
            return json.length() == 0 ? "[]" : json.append(']').toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        json.append('"');
        for (char c : String.valueOf(value).toCharArray()) {
            json.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return json.append('"').toString();
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int len; (len = exchange.getRequestBody().read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
