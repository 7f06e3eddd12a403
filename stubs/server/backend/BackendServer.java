/*
 * Stand-in for the app's own backend, which cannot be had: a small working server on the JDK's
 * HTTP server and Gson. It answers every path the app calls, routing by path alone, with the
 * {"head":{error_code,error_msg,timestamp},"body":...} replies the app parses, and keeps its own
 * in-memory store seeded from seed.json: users, interests, invites, news, comments, collects,
 * follows, pictures, posts, activities and joins, check-ins, draws and lives. It serves the pages
 * and pictures it hands out (pictures it did not store are plain placeholders). The lunar date and
 * its almanac come from the lunar package (cn.6tail:lunar).
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.BackendServer [-Dexec.args=PORT]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.LunarUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class BackendServer {
    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+8");
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final HttpServer server;
    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> news = new LinkedHashMap<>();
    private final Map<String, JsonObject> actives = new LinkedHashMap<>();
    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private final Map<String, JsonObject> comments = new LinkedHashMap<>();
    private final Map<String, JsonObject> lives = new LinkedHashMap<>();
    private final Map<String, JsonObject> joins = new HashMap<>();
    private final Map<String, String> interests = new HashMap<>();
    private final Map<String, String> invites = new HashMap<>();
    private final Map<String, Integer> sequences = new HashMap<>();
    private final Map<String, Set<String>> delivered = new HashMap<>();
    /** userId -> "type:infoId" -> collect time */
    private final Map<String, Map<String, Long>> collects = new HashMap<>();
    /** follower -> followee -> follow time */
    private final Map<String, Map<String, Long>> follows = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Set<String> checkIns = new HashSet<>();
    private final Map<String, String> draws = new HashMap<>();
    private final Random random = new Random();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private int lastId = 2000;

    public BackendServer(int port) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.put(stringOf(e.getAsJsonObject(), "userId"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            n.addProperty("newsCTime", "" + (now - n.get("ago").getAsLong() * 60));
            n.addProperty("comment", "0");
            n.addProperty("collect", "0");
            news.put(stringOf(n, "newsId"), n);
        }
        long today = startOfDay(now);
        for (JsonElement e : seed.getAsJsonArray("actives")) {
            JsonObject a = e.getAsJsonObject();
            long begin = today + a.get("beginDays").getAsLong() * 86400 + 9 * 3600;
            a.addProperty("activeBeginTime", "" + begin);
            a.addProperty("activeEndTime", "" + (begin + a.get("hours").getAsLong() * 3600));
            a.addProperty("activeCloseTime", "" + (today + a.get("closeDays").getAsLong() * 86400 + 20 * 3600));
            actives.put(stringOf(a, "activeId"), a);
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("cTime", "" + (now - p.get("ago").getAsLong() * 60));
            p.addProperty("comment", "0");
            p.addProperty("collect", 0);
            posts.put(stringOf(p, "id"), p);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server; port 0 takes a free one. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in serving at " + backend.url());
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        try {
            if (name.endsWith(".php")) {
                JsonObject request = new JsonObject();
                String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                if (!text.trim().isEmpty()) {
                    request = JsonParser.parseString(text).getAsJsonObject();
                }
                JsonObject head = request.has("head") ? request.getAsJsonObject("head") : new JsonObject();
                JsonObject body = request.has("body") ? request.getAsJsonObject("body") : new JsonObject();
                send(exchange, "application/json; charset=utf-8", api(name, head, body, base).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/pic/") && pictures.containsKey(name)) {
                send(exchange, "image/" + name.substring(name.lastIndexOf('.') + 1), pictures.get(name));
            } else if (name.endsWith(".png") || name.endsWith(".jpg") || path.startsWith("/pic/")) {
                send(exchange, "image/png", placeholder(name));
            } else if (name.endsWith(".apk") || name.endsWith(".mp4")) {
                send(exchange, "application/octet-stream", ("stand-in file " + name).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, "text/html; charset=utf-8", page(name, exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, "application/json; charset=utf-8", error(1, "服务器错误：" + e).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A solid picture whose colour follows its name. */
    private static byte[] placeholder(String name) throws IOException {
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String page(String name, String query) {
        String title = name;
        String text = "";
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        JsonObject item = news.containsKey(params.get("id")) ? news.get(params.get("id")) : actives.get(params.get("id"));
        if (item == null) {
            item = posts.get(params.get("id"));
        }
        if (item != null) {
            title = item.has("newsTitle") ? stringOf(item, "newsTitle") : item.has("activeTitle") ? stringOf(item, "activeTitle") : stringOf(item, "title");
            text = stringOf(item, "content");
        } else if (name.startsWith("protocol")) {
            title = "用户协议";
            text = "使用本应用即表示同意遵守本协议。";
        } else if (name.equals("lucky.html") && users.containsKey(params.get("uid"))) {
            title = "手气";
            String prize = draws.get(params.get("uid") + ":" + day(now()));
            text = stringOf(users.get(params.get("uid")), "userName") + (prize == null ? "今天还没有抽奖" : "今天抽中：" + prize);
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p>" + (params.containsKey("fSize") ? "<p>字号：" + params.get("fSize") + "</p>" : "")
                + "</body></html>";
    }

    // ---------------------------------------------------------------- replies

    private static JsonObject reply(int code, String msg, JsonElement body) {
        JsonObject head = new JsonObject();
        head.addProperty("timestamp", now());
        head.addProperty("error_code", code);
        head.addProperty("error_msg", msg);
        JsonObject reply = new JsonObject();
        reply.add("head", head);
        reply.add("body", body);
        return reply;
    }

    private static JsonObject ok(JsonElement body) {
        return reply(0, "", body);
    }

    private static JsonObject error(int code, String msg) {
        return reply(code, msg, new JsonObject());
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else if (v != null) {
                o.addProperty((String) pairs[i], v.toString());
            }
        }
        return o;
    }

    private static String stringOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long longOf(JsonObject o, String key) {
        try {
            return Long.parseLong(stringOf(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Calendar at(long seconds) {
        Calendar c = Calendar.getInstance(ZONE);
        c.setTimeInMillis(seconds * 1000);
        return c;
    }

    private static long startOfDay(long seconds) {
        Calendar c = at(seconds);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static SimpleDateFormat dayFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setTimeZone(ZONE);
        return format;
    }

    private static String day(long seconds) {
        return dayFormat().format(new Date(seconds * 1000));
    }

    private static JsonArray pics(String base, String id, int count) {
        JsonArray array = new JsonArray();
        for (int i = 1; i <= count; i++) {
            array.add(base + "images/" + id + "_" + i + ".jpg");
        }
        return array;
    }

    private static String activePic(String base, String id) {
        return base + "images/active_" + id + ".jpg";
    }

    private static JsonArray split(String joined) {
        JsonArray array = new JsonArray();
        for (String part : joined.split(",")) {
            if (!part.trim().isEmpty()) {
                array.add(part.trim());
            }
        }
        return array;
    }

    /** The first `amount` items after the cursor, in the given order. */
    private static <T> List<T> page(List<T> sorted, Predicate<T> afterCursor, long amount) {
        List<T> result = new ArrayList<>();
        for (T item : sorted) {
            if (afterCursor.test(item) && result.size() < amount) {
                result.add(item);
            }
        }
        return result;
    }

    /** How many items a list call asks for; 10 when it does not say. */
    private static long amount(JsonObject body) {
        return longOf(body, "amount") > 0 ? longOf(body, "amount") : 10;
    }

    // ---------------------------------------------------------------- API

    private JsonObject api(String name, JsonObject head, JsonObject body, String base) {
        String uid = stringOf(head, "userId").isEmpty() ? "0" : stringOf(head, "userId");
        String reader = "0".equals(uid) ? "d" + stringOf(head, "deviceId") : "u" + uid;
        if (head.has("MAC") && !stringOf(head, "MAC").equals(mac(head))) {
            return error(18, "请求签名无效，请重新启动应用");
        }
        JsonObject user = users.get(uid);
        switch (name) {
            case "getConfig5.php":
                return ok(obj("sessionK", seed.get("sessionK"), "tags", seed.get("tags"), "config", seed.get("config"), "must", seed.get("must")));
            case "getSequence.php":
                if (!sequences.containsKey(reader)) {
                    sequences.put(reader, seed.get("sequenceStart").getAsInt() + sequences.size() + 1);
                }
                return ok(obj("sequenceId", "" + sequences.get(reader)));
            case "getOpenScreen.php": {
                JsonObject ad = seed.getAsJsonObject("ad").deepCopy();
                ad.addProperty("imgUrl", base + "images/ad.png");
                ad.addProperty("link", base + stringOf(ad, "link"));
                return ok(ad);
            }
            case "getInterest.php":
                return ok(obj("infos", interests.containsKey(reader) ? interests.get(reader) : ""));
            case "setInterest.php":
                interests.put(reader, stringOf(body, "infos"));
                return ok(new JsonObject());
            case "setInvite.php": {
                String code = stringOf(body, "invite");
                for (JsonElement valid : seed.getAsJsonArray("invites")) {
                    if (valid.getAsString().equalsIgnoreCase(code)) {
                        invites.put(reader, code);
                        return ok(new JsonObject());
                    }
                }
                return error(2, "邀请码不存在");
            }
            case "register.php":
                return register(body);
            case "login.php":
                return login(body);
            case "upUserInfo.php":
                if (user == null) {
                    return error(3, "请重新登录");
                }
                for (String key : new String[]{"userName", "sex", "birthday", "area", "maried", "mobile", "info", "lifepic"}) {
                    if (body.has(key)) {
                        user.addProperty(key, stringOf(body, key));
                    }
                }
                return ok(new JsonObject());
            case "upPasswd.php":
                if (user == null) {
                    return error(3, "请重新登录");
                }
                if (!stringOf(user, "password").equals(stringOf(body, "oldPasswd"))) {
                    return error(4, "当前密码不正确");
                }
                user.addProperty("password", stringOf(body, "newPasswd"));
                return ok(new JsonObject());
            case "getNewsList1.php":
            case "getList.php":
            case "getVideoList.php":
                return newsList(name, body, reader, base);
            case "searchList.php":
                return search(body, base);
            case "getNewsDetails.php": {
                String key = stringOf(body, "type") + ":" + stringOf(body, "infoId");
                JsonObject item = news.get(stringOf(body, "infoId"));
                return ok(obj("colectflag", collectsOf(uid).containsKey(key) ? 1 : 0, "tags", item == null ? "" : stringOf(item, "tags")));
            }
            case "setCollect.php":
                return setCollect(uid, body);
            case "getCollectList.php":
                return collectList(uid, body, base);
            case "getDiscuss.php":
                return commentList(body);
            case "discuss.php":
                return discuss(uid, body);
            case "getActiveShow.php": {
                JsonArray banners = new JsonArray();
                for (JsonObject a : upcomingActives()) {
                    if (banners.size() < 3) {
                        String pic = activePic(base, stringOf(a, "activeId"));
                        banners.add(obj("id", stringOf(a, "activeId"), "title", stringOf(a, "activeTitle"), "content", stringOf(a, "content"),
                                "picUrl", pic, "picurl", pic, "link", base + "active.html?id=" + stringOf(a, "activeId"),
                                "beginTime", stringOf(a, "activeBeginTime"), "endTime", stringOf(a, "activeEndTime"), "closeTime", stringOf(a, "activeCloseTime")));
                    }
                }
                return ok(obj("pics", banners));
            }
            case "getActiveList.php":
                return activeList(body, base);
            case "checkjoin.php": {
                JsonObject join = joins.get(uid + ":" + stringOf(body, "actId"));
                return ok(join != null ? join : obj("mobile", user == null ? "" : stringOf(user, "mobile"), "addr", "", "email", ""));
            }
            case "activeJoin.php": {
                JsonObject a = actives.get(stringOf(body, "actId"));
                if (user == null || a == null) {
                    return error(5, "报名失败");
                }
                if (longOf(a, "activeCloseTime") < now()) {
                    return error(6, "报名已结束");
                }
                joins.put(uid + ":" + stringOf(body, "actId"), obj("mobile", stringOf(body, "mobile"), "addr", stringOf(body, "addr"), "email", stringOf(body, "eMail")));
                return ok(new JsonObject());
            }
            case "getInfoList.php":
                return infoList(uid, body, base);
            case "getPicList.php": {
                JsonArray banners = new JsonArray();
                for (JsonElement id : seed.getAsJsonArray("sectionBanners")) {
                    JsonObject n = news.get(id.getAsString());
                    String pic = base + "images/" + stringOf(n, "newsId") + "_1.jpg";
                    banners.add(obj("id", stringOf(n, "newsId"), "title", stringOf(n, "newsTitle"), "content", stringOf(n, "content"),
                            "picurl", pic, "picUrl", pic, "link", base + "detail.html?id=" + stringOf(n, "newsId"), "comment", stringOf(n, "comment")));
                }
                return ok(obj("pics", banners));
            }
            case "uploadPic.php": {
                String type = stringOf(body, "picType").isEmpty() ? "jpg" : stringOf(body, "picType");
                String file = uid + "_" + (++lastId) + "." + type;
                pictures.put(file, Base64.getMimeDecoder().decode(stringOf(body, "picData")));
                String url = base + "pic/" + file;
                if ("99".equals(stringOf(body, "columnId")) && user != null) {
                    user.addProperty("headPic", url);
                }
                return ok(obj("picurl", url));
            }
            case "release.php": {
                if (user == null) {
                    return error(3, "请先登录");
                }
                String id = "" + (++lastId);
                JsonObject p = obj("id", id, "userid", uid, "columns", stringOf(body, "columns"), "subcolumn", stringOf(body, "subcolu"),
                        "title", stringOf(body, "title"), "content", stringOf(body, "content"), "picUrl", stringOf(body, "picUrl"),
                        "cTime", "" + now(), "comment", "0", "collect", 0);
                posts.put(id, p);
                return ok(new JsonObject());
            }
            case "getRevelation.php":
                return footprints(stringOf(body, "userId"), body, base);
            case "release_del.php": {
                JsonObject p = posts.get(stringOf(body, "infoId"));
                if (p == null || !uid.equals(stringOf(p, "userid"))) {
                    return error(7, "只能删除自己的爆料");
                }
                posts.remove(stringOf(body, "infoId"));
                return ok(new JsonObject());
            }
            case "setAttention.php":
                return setAttention(uid, body);
            case "getAttentionList.php":
                return attentionList(uid, body, base);
            case "checkIn.php": {
                if (user == null) {
                    return error(3, "请先登录");
                }
                if (!checkIns.add(uid + ":" + day(now()))) {
                    return error(8, "今天已经签过到了！");
                }
                return ok(obj("link", base + "images/checkin_" + day(now()) + ".png"));
            }
            case "getLucky.php": {
                if (user == null) {
                    return error(3, "请先登录");
                }
                String draw = uid + ":" + day(now());
                if (draws.containsKey(draw)) {
                    return error(9, "今天的手气已经用完了，明天再来吧");
                }
                JsonArray prizes = seed.getAsJsonArray("prizes");
                draws.put(draw, prizes.get(random.nextInt(prizes.size())).getAsString());
                return ok(obj("link", base + "lucky.html?uid=" + uid));
            }
            case "getShopUrl.php":
                return ok(obj("url", base + "shop.html?uid=" + uid));
            case "feedback.php":
                feedbacks.add(body);
                return ok(new JsonObject());
            case "checkVer.php": {
                // mood 1: the client is older than minVer and must update; 0: the update is optional.
                JsonObject version = seed.getAsJsonObject("version").deepCopy();
                String[] mine = stringOf(head, "version").split("\\."), min = stringOf(version, "minVer").split("\\.");
                int order = 0;
                for (int i = 0; order == 0 && i < Math.max(mine.length, min.length); i++) {
                    order = Integer.compare(i < mine.length ? Integer.parseInt(mine[i]) : 0, i < min.length ? Integer.parseInt(min[i]) : 0);
                }
                version.addProperty("mood", order < 0 ? 1 : 0);
                version.addProperty("downLink", base + "download/app_" + stringOf(version, "nowVer") + ".apk");
                return ok(version);
            }
            case "getService.php": {
                JsonObject services = seed.getAsJsonObject("services").deepCopy();
                for (JsonElement tag : services.getAsJsonArray("tags")) {
                    tag.getAsJsonObject().addProperty("images", base + "images/service_" + stringOf(tag.getAsJsonObject(), "name").hashCode() + ".png");
                }
                return ok(services);
            }
            case "getPm25.php":
                return airQuality();
            case "getCarLimit.php":
                return carLimit();
            case "getCalendar.php":
                return calendar();
            case "list_huajiao.php":
                return liveList(body);
            case "record_huajiao.php":
                return recordLive(uid, user, body, base);
            default:
                return error(404, "未知接口：" + name);
        }
    }

    /** The signature the app computes from the time, the device id and the config's sessionK. */
    private String mac(JsonObject head) {
        long ts = longOf(head, "timestamp");
        String device = stringOf(head, "deviceId");
        if (device.length() < 5) {
            return "";
        }
        String text = ts % 1000000 + device.substring(0, 5) + ts / 1000000 + stringOf(seed, "sessionK") + device.substring(5);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- account

    private JsonObject userBody(JsonObject user) {
        JsonObject body = user.deepCopy();
        body.remove("password");
        body.remove("microBlog");
        body.addProperty("sessionKey", "s-" + stringOf(user, "userId"));
        body.addProperty("lastTime", "" + now());
        for (String key : new String[]{"headPic", "lifepic", "area", "info", "maried", "birthday", "weichatid"}) {
            if (!body.has(key)) {
                body.addProperty(key, "");
            }
        }
        return body;
    }

    private JsonObject register(JsonObject body) {
        for (JsonObject u : users.values()) {
            if (stringOf(u, "mobile").equals(stringOf(body, "mobile"))) {
                return error(10, "该手机号已注册");
            }
        }
        String id = "" + (++lastId);
        JsonObject user = obj("userId", id, "userName", stringOf(body, "userName"), "mobile", stringOf(body, "mobile"),
                "password", stringOf(body, "password"), "sex", "3", "source", "2", "regTime", "" + now());
        users.put(id, user);
        return ok(userBody(user));
    }

    private JsonObject login(JsonObject body) {
        if (body.has("microBlog")) {
            for (JsonObject u : users.values()) {
                if (stringOf(u, "microBlog").equals(stringOf(body, "microBlog"))) {
                    return ok(userBody(u));
                }
            }
            String id = "" + (++lastId);
            JsonObject user = obj("userId", id, "userName", stringOf(body, "userName"), "headPic", stringOf(body, "headPic"),
                    "sex", stringOf(body, "sex"), "microBlog", stringOf(body, "microBlog"), "source", "1", "regTime", "" + now());
            users.put(id, user);
            return ok(userBody(user));
        }
        for (JsonObject u : users.values()) {
            if (stringOf(u, "mobile").equals(stringOf(body, "mobile"))) {
                return stringOf(u, "password").equals(stringOf(body, "password")) ? ok(userBody(u)) : error(11, "密码错误");
            }
        }
        return error(12, "该手机号未注册");
    }

    // ---------------------------------------------------------------- news

    private JsonObject newsItem(JsonObject n, String base) {
        JsonObject item = n.deepCopy();
        String id = stringOf(n, "newsId");
        item.add("newsPic", pics(base, id, n.get("pics").getAsInt()));
        item.addProperty("detailLink", base + ("2".equals(stringOf(n, "openClass")) ? "active.html?id=" + stringOf(n, "activeId") : "detail.html?id=" + id));
        if ("2".equals(stringOf(n, "openClass"))) {
            JsonObject a = actives.get(stringOf(n, "activeId"));
            item.addProperty("newsId", stringOf(a, "activeId"));
            item.addProperty("activeCloseTime", stringOf(a, "activeCloseTime"));
            item.addProperty("activePic", activePic(base, stringOf(a, "activeId")));
        }
        if ("1".equals(stringOf(n, "isVideo"))) {
            item.addProperty("detailLink", base + "media/" + id + ".mp4");
            item.addProperty("html5PlayUrl", base + "video.html?id=" + id);
        }
        String[][] defaults = {{"mood", "1"}, {"bigPic", "0"}, {"isVideo", "0"}, {"openClass", "1"}};
        for (String[] d : defaults) {
            if (!item.has(d[0])) {
                item.addProperty(d[0], d[1]);
            }
        }
        item.remove("channels");
        item.remove("ago");
        item.remove("pics");
        item.remove("activeId");
        return item;
    }

    private List<JsonObject> channelNews(String channel) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : news.values()) {
            for (JsonElement c : n.getAsJsonArray("channels")) {
                if (c.getAsString().equals(channel)) {
                    list.add(n);
                }
            }
        }
        list.sort(Comparator.comparingLong((JsonObject n) -> longOf(n, "newsCTime")).reversed());
        return list;
    }

    /**
     * getList pages by a newsCTime cursor. getNewsList recommends: each call brings the reader the
     * channel's items it has not been given yet, newest first, with the top story always leading
     * page one of channel 0.
     */
    private JsonObject newsList(String name, JsonObject body, String reader, String base) {
        String channel = stringOf(body, "typeId");
        List<JsonObject> list = channelNews(channel);
        JsonArray items = new JsonArray();
        String topId = stringOf(seed, "topId");
        if (name.startsWith("getNewsList")) {
            Set<String> seen = delivered.computeIfAbsent(reader + ":" + channel, k -> new HashSet<>());
            if ("0".equals(channel) && longOf(body, "page") <= 1 && news.containsKey(topId)) {
                items.add(newsItem(news.get(topId), base));
                seen.add(topId);
            }
            for (JsonObject n : list) {
                if (items.size() < 10 && seen.add(stringOf(n, "newsId"))) {
                    items.add(newsItem(n, base));
                }
            }
        } else {
            long cursor = longOf(body, "beginNum");
            for (JsonObject n : page(list, n -> cursor == 0 || longOf(n, "newsCTime") < cursor, amount(body))) {
                items.add(newsItem(n, base));
            }
        }
        return ok(obj("readTime", "" + now(), "topId", "0".equals(channel) ? topId : "", "adShow", "0", "total", items.size(), "news", items));
    }

    private JsonObject search(JsonObject body, String base) {
        String words = stringOf(body, "words").trim();
        long cursor = longOf(body, "beginNum");
        List<JsonObject> all = new ArrayList<>(news.values());
        all.sort(Comparator.comparingLong((JsonObject n) -> longOf(n, "newsCTime")).reversed());
        JsonArray items = new JsonArray();
        for (JsonObject n : page(all, n -> (cursor == 0 || longOf(n, "newsCTime") < cursor)
                && (stringOf(n, "newsTitle").contains(words) || stringOf(n, "content").contains(words)), 10)) {
            items.add(newsItem(n, base));
        }
        return ok(obj("news", items));
    }

    // ---------------------------------------------------------------- collects and comments

    private Map<String, Long> collectsOf(String uid) {
        return collects.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private Map<String, Long> followsOf(String uid) {
        return follows.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private JsonObject setCollect(String uid, JsonObject body) {
        if (!users.containsKey(uid)) {
            return error(3, "请先登录");
        }
        String key = stringOf(body, "type") + ":" + stringOf(body, "infoId");
        Map<String, Long> mine = collectsOf(uid);
        boolean add = longOf(body, "optMood") == 1 || (longOf(body, "optMood") == 0 && !mine.containsKey(key));
        int change = add ? (mine.containsKey(key) ? 0 : 1) : (mine.containsKey(key) ? -1 : 0);
        if (add) {
            mine.put(key, now());
        } else {
            mine.remove(key);
        }
        JsonObject item = "3".equals(stringOf(body, "type")) ? posts.get(stringOf(body, "infoId")) : news.get(stringOf(body, "infoId"));
        if (item != null) {
            item.addProperty("collect", longOf(item, "collect") + change);
        }
        return ok(new JsonObject());
    }

    private JsonObject collectList(String uid, JsonObject body, String base) {
        String type = stringOf(body, "type");
        long cursor = longOf(body, "beginNum");
        List<Map.Entry<String, Long>> mine = new ArrayList<>(collectsOf(uid).entrySet());
        Collections.reverse(mine);
        JsonArray lists = new JsonArray();
        for (Map.Entry<String, Long> e : page(mine, e -> e.getKey().startsWith(type + ":") && (cursor == 0 || e.getValue() < cursor), 10)) {
            String id = e.getKey().substring(type.length() + 1);
            JsonObject c = obj("id", id, "cTime", "" + e.getValue(), "visit", 0, "setlike", 0, "attention", 0);
            if ("1".equals(type) && news.containsKey(id)) {
                JsonObject n = newsItem(news.get(id), base);
                c = merge(c, "title", stringOf(n, "newsTitle"), "picurl", n.get("newsPic"), "visit", longOf(n, "visit"), "comment", stringOf(n, "comment"),
                        "detailLink", stringOf(n, "detailLink"), "content", stringOf(n, "content"));
            } else if ("2".equals(type) && actives.containsKey(id)) {
                JsonObject a = actives.get(id);
                JsonArray pic = new JsonArray();
                pic.add(activePic(base, id));
                c = merge(c, "title", stringOf(a, "activeTitle"), "picurl", pic, "beginTime", stringOf(a, "activeBeginTime"), "endTime", stringOf(a, "activeEndTime"),
                        "closeTime", stringOf(a, "activeCloseTime"), "addr", stringOf(a, "activeAddr"), "detailLink", base + "active.html?id=" + id, "content", stringOf(a, "content"));
            } else if ("3".equals(type) && posts.containsKey(id)) {
                JsonObject p = postItem(posts.get(id), uid, base);
                c = merge(c, "userId", stringOf(p, "userid"), "headPic", stringOf(p, "headpic"), "username", stringOf(p, "nickname"), "attention", longOf(p, "attention"),
                        "subColumn", stringOf(p, "subcolumn"), "title", stringOf(p, "title"), "content", stringOf(p, "content"), "picurl", p.get("picurls"),
                        "collect", stringOf(p, "collect"), "comment", stringOf(p, "comment"), "share", "0", "detailLink", stringOf(p, "link"));
            } else {
                continue;
            }
            lists.add(c);
        }
        return ok(obj("lists", lists));
    }

    private static JsonObject merge(JsonObject target, Object... pairs) {
        for (Map.Entry<String, JsonElement> e : obj(pairs).entrySet()) {
            target.add(e.getKey(), e.getValue());
        }
        return target;
    }

    private JsonObject commentList(JsonObject body) {
        String parent = stringOf(body, "commentId").isEmpty() ? "0" : stringOf(body, "commentId");
        long cursor = longOf(body, "beginNum");
        List<JsonObject> all = new ArrayList<>(comments.values());
        Collections.reverse(all);
        JsonArray com = new JsonArray();
        for (JsonObject c : page(all, c -> stringOf(c, "type").equals(stringOf(body, "type")) && stringOf(c, "infoId").equals(stringOf(body, "infoId"))
                && stringOf(c, "parent").equals(parent) && (cursor == 0 || longOf(c, "id") < cursor), amount(body))) {
            JsonObject author = users.get(stringOf(c, "userId"));
            com.add(obj("id", stringOf(c, "id"), "headPic", stringOf(author, "headPic"), "userName", stringOf(author, "userName"),
                    "comment", stringOf(c, "comment"), "cTime", stringOf(c, "cTime"), "content", stringOf(c, "content")));
        }
        return ok(obj("com", com));
    }

    private JsonObject discuss(String uid, JsonObject body) {
        if (!users.containsKey(uid)) {
            return error(3, "请先登录");
        }
        if (stringOf(body, "content").trim().isEmpty()) {
            return error(13, "评论内容不能为空");
        }
        String parent = stringOf(body, "commentId").isEmpty() ? "0" : stringOf(body, "commentId");
        String id = "" + (++lastId);
        comments.put(id, obj("id", id, "type", stringOf(body, "type"), "infoId", stringOf(body, "infoId"), "parent", parent, "userId", uid,
                "content", stringOf(body, "content"), "cTime", "" + now(), "comment", "0"));
        JsonObject counted = comments.containsKey(parent) ? comments.get(parent)
                : "3".equals(stringOf(body, "type")) ? posts.get(stringOf(body, "infoId")) : news.get(stringOf(body, "infoId"));
        if (counted != null) {
            counted.addProperty("comment", "" + (longOf(counted, "comment") + 1));
        }
        return ok(new JsonObject());
    }

    // ---------------------------------------------------------------- activities

    private List<JsonObject> upcomingActives() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : actives.values()) {
            if (longOf(a, "activeCloseTime") >= now()) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong((JsonObject a) -> longOf(a, "activeBeginTime")));
        return list;
    }

    /** sTime: 1 today, 2 tomorrow, 3 this week, 4 this month, 5 (or anything else) all. */
    private JsonObject activeList(JsonObject body, String base) {
        String area = stringOf(body, "area");
        long cursor = longOf(body, "beginNum");
        long today = startOfDay(now());
        Calendar c = at(today);
        long weekEnd = today + (8 - (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 8 : c.get(Calendar.DAY_OF_WEEK))) * 86400L;
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        long monthEnd = c.getTimeInMillis() / 1000;
        long[][] ranges = {{today, today + 86400}, {today + 86400, today + 2 * 86400}, {today, weekEnd}, {today, monthEnd}};
        int time = (int) longOf(body, "sTime");
        JsonArray items = new JsonArray();
        for (JsonObject a : page(upcomingActives(), a -> {
            long begin = longOf(a, "activeBeginTime");
            boolean inTime = time < 1 || time > 4 || (begin >= ranges[time - 1][0] && begin < ranges[time - 1][1]);
            return inTime && (area.isEmpty() || "全部".equals(area) || area.equals(stringOf(a, "area"))) && begin > cursor;
        }, amount(body))) {
            JsonObject item = a.deepCopy();
            item.addProperty("activePic", activePic(base, stringOf(a, "activeId")));
            item.addProperty("detailLink", base + "active.html?id=" + stringOf(a, "activeId"));
            item.addProperty("activeJoin", "" + joinCount(stringOf(a, "activeId")));
            for (String key : new String[]{"area", "beginDays", "hours", "closeDays"}) {
                item.remove(key);
            }
            items.add(item);
        }
        return ok(obj("actives", items));
    }

    private int joinCount(String activeId) {
        int count = 0;
        for (String key : joins.keySet()) {
            if (key.endsWith(":" + activeId)) {
                count++;
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- posts and follows

    private JsonObject postItem(JsonObject p, String uid, String base) {
        JsonObject author = users.get(stringOf(p, "userid"));
        JsonObject item = obj("id", stringOf(p, "id"), "userid", stringOf(p, "userid"), "headpic", stringOf(author, "headPic"), "nickname", stringOf(author, "userName"),
                "title", stringOf(p, "title"), "subcolumn", stringOf(p, "subcolumn"), "columnId", stringOf(p, "columns"), "content", stringOf(p, "content"),
                "cTime", stringOf(p, "cTime"), "comment", stringOf(p, "comment"), "share", "0", "collect", longOf(p, "collect"),
                "setCol", collectsOf(uid).containsKey("3:" + stringOf(p, "id")) ? 1 : 0,
                "attention", followsOf(uid).containsKey(stringOf(p, "userid")) ? 1 : 0,
                "visit", 0, "setlike", 0, "link", base + "info.html?id=" + stringOf(p, "id"));
        item.add("picurls", p.has("picUrl") ? split(stringOf(p, "picUrl")) : pics(base, "post" + stringOf(p, "id"), p.get("pics").getAsInt()));
        return item;
    }

    private List<JsonObject> newestPosts() {
        List<JsonObject> list = new ArrayList<>(posts.values());
        list.sort(Comparator.comparingLong((JsonObject p) -> longOf(p, "cTime")).reversed());
        return list;
    }

    private JsonObject infoList(String uid, JsonObject body, String base) {
        String section = stringOf(body, "typeId");
        long cursor = longOf(body, "beginNum");
        JsonArray info = new JsonArray();
        for (JsonObject p : page(newestPosts(), p -> stringOf(p, "columns").equals(section) && (cursor == 0 || longOf(p, "cTime") < cursor),
                amount(body))) {
            info.add(postItem(p, uid, base));
        }
        return ok(obj("info", info));
    }

    private JsonObject footprints(String owner, JsonObject body, String base) {
        long cursor = longOf(body, "beginNum");
        JsonArray list = new JsonArray();
        for (JsonObject p : page(newestPosts(), p -> stringOf(p, "userid").equals(owner) && (cursor == 0 || longOf(p, "cTime") < cursor),
                amount(body))) {
            JsonObject item = postItem(p, owner, base);
            for (String key : new String[]{"collect", "setCol", "visit", "setlike"}) {
                item.addProperty(key, stringOf(item, key));
            }
            list.add(item);
        }
        return ok(obj("news", list));
    }

    private JsonObject setAttention(String uid, JsonObject body) {
        String author = stringOf(body, "author");
        if (!users.containsKey(uid) || !users.containsKey(author) || uid.equals(author)) {
            return error(14, "关注失败");
        }
        Map<String, Long> mine = followsOf(uid);
        if (longOf(body, "optMood") == 1) {
            mine.put(author, now());
        } else {
            mine.remove(author);
        }
        return ok(new JsonObject());
    }

    /** type 1: the users uid follows; type 2: the users following uid. */
    private JsonObject attentionList(String uid, JsonObject body, String base) {
        List<String[]> rows = new ArrayList<>();
        if (longOf(body, "type") == 2) {
            for (Map.Entry<String, Map<String, Long>> e : follows.entrySet()) {
                if (e.getValue().containsKey(uid)) {
                    rows.add(new String[]{e.getKey(), "" + e.getValue().get(uid)});
                }
            }
        } else {
            for (Map.Entry<String, Long> e : followsOf(uid).entrySet()) {
                rows.add(new String[]{e.getKey(), "" + e.getValue()});
            }
        }
        rows.sort((a, b) -> Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1])));
        long cursor = longOf(body, "beginNum");
        JsonArray lists = new JsonArray();
        for (String[] row : page(rows, r -> cursor == 0 || Long.parseLong(r[1]) < cursor, amount(body))) {
            JsonObject u = users.get(row[0]);
            lists.add(obj("userId", row[0], "userName", stringOf(u, "userName"), "headPic", stringOf(u, "headPic"), "info", stringOf(u, "info"),
                    "cTime", row[1], "identify", "0", "unReadMsgCnt", 0));
        }
        return ok(obj("lists", lists));
    }

    // ---------------------------------------------------------------- services

    private JsonObject airQuality() {
        JsonArray readings = seed.getAsJsonArray("pm25");
        int pm25 = readings.get((int) (startOfDay(now()) / 86400 % readings.size())).getAsInt();
        String[][] levels = {{"35", "优", "空气很好，适合户外活动"}, {"75", "良", "空气尚可，可以正常活动"},
                {"115", "轻度污染", "敏感人群减少户外活动"}, {"150", "中度污染", "减少户外运动，外出戴口罩"},
                {"250", "重度污染", "避免户外活动，关好门窗"}, {"" + Integer.MAX_VALUE, "严重污染", "停止户外活动"}};
        for (String[] level : levels) {
            if (pm25 <= Integer.parseInt(level[0])) {
                return ok(obj("pm25", "" + pm25, "info", level[1], "step", level[2]));
            }
        }
        return error(15, "暂无数据");
    }

    /** Each weekday restricts one pair of tail numbers; the pairs shift by one every `weeks` weeks. */
    private JsonObject carLimit() {
        JsonObject rule = seed.getAsJsonObject("limitRule");
        JsonArray pairs = rule.getAsJsonArray("pairs");
        long today = startOfDay(now());
        Calendar c = at(today);
        int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        long monday = today - (weekday - 1) * 86400L;
        long since;
        try {
            since = dayFormat().parse(stringOf(rule, "since")).getTime() / 1000;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        int shift = (int) ((monday - since) / (7 * 86400L) / rule.get("weeks").getAsLong() % pairs.size());
        JsonArray info = new JsonArray();
        for (int i = 0; i < pairs.size(); i++) {
            info.add(pairs.get(((i - shift) % pairs.size() + pairs.size()) % pairs.size()));
        }
        return ok(obj("bood", weekday <= 5 ? 0 : 1, "beginTime", "" + monday, "endTime", "" + (monday + 6 * 86400L),
                "info", info, "week", "" + weekday));
    }

    private JsonObject calendar() {
        long today = startOfDay(now());
        Calendar c = at(today);
        Lunar lunar = Solar.fromYmd(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)).getLunar();
        String date = c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH)
                + "日 星期" + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
        String month = (lunar.getMonth() < 0 ? "闰" : "") + LunarUtil.NUMBER[Math.abs(lunar.getMonth())];
        return ok(obj("taday", date, "calendar", "农历" + month + "月" + lunar.getDayInChinese(),
                "should", new Gson().toJsonTree(lunar.getDayYi()), "avoid", new Gson().toJsonTree(lunar.getDayJi())));
    }

    // ---------------------------------------------------------------- live

    private JsonObject liveList(JsonObject body) {
        List<JsonObject> list = new ArrayList<>(lives.values());
        list.sort(Comparator.comparingLong((JsonObject v) -> longOf(v, "listId")).reversed());
        long cursor = longOf(body, "listId");
        JsonArray items = new JsonArray();
        for (JsonObject v : page(list, v -> cursor == 0 || longOf(v, "listId") < cursor, longOf(body, "count") > 0 ? longOf(body, "count") : 10)) {
            items.add(v);
        }
        return ok(items);
    }

    /** status 1: the live started; status 2: it ended at endTime and becomes a replay. */
    private JsonObject recordLive(String uid, JsonObject user, JsonObject body, String base) {
        String liveId = stringOf(body, "liveId");
        if (liveId.isEmpty()) {
            return error(16, "缺少直播编号");
        }
        JsonObject live = lives.get(liveId);
        if ("1".equals(stringOf(body, "status"))) {
            if (live == null) {
                live = obj("listId", "" + (++lastId), "liveId", liveId, "headpic", stringOf(user, "headPic"),
                        "nickname", user == null ? "主播" + uid : stringOf(user, "userName"),
                        "title", (user == null ? "" : stringOf(user, "userName")) + "的直播", "watches", "0");
                lives.put(liveId, live);
            }
            live.addProperty("status", "1");
            live.addProperty("pushTime", stringOf(body, "heartbeatTime").isEmpty() ? "" + now() : stringOf(body, "heartbeatTime"));
        } else if ("2".equals(stringOf(body, "status")) && live != null) {
            if (stringOf(body, "endTime").isEmpty()) {
                return error(19, "缺少结束时间");
            }
            live.addProperty("status", "2");
            live.addProperty("endTime", stringOf(body, "endTime"));
        } else {
            return error(17, "没有这场直播");
        }
        return ok(new JsonObject());
    }
}
