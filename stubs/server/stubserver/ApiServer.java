/*
 * Stand-in for the app's own API server (the endpoints of com.brineto.gift.netapi), which can't be had:
 * a small working replacement on 127.0.0.1 with its state in memory, seeded from stubs/server/seed.json.
 * It is also the SMS stand-in (verification codes are printed on this console) and the UpYun stand-in
 * (/cdn/upt hands out an upload url on this server; the bytes POSTed there are stored and served back).
 * Every answer is the envelope {code, msg, data} that BrinetoResponse parses (code 0 success, 102 wrong
 * password, 104 login needed). Start: java -cp <classes>:<gson jar> stubserver.ApiServer PORT
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {

    private static final long DAY = 24L * 3600 * 1000;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    // seed
    private final JsonObject seed;
    private final List<Group> groups = new ArrayList<Group>();
    private final Map<Long, JsonObject> articles = new LinkedHashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> gifts = new HashMap<Long, JsonObject>();
    private final Map<Long, JsonObject> scenes = new LinkedHashMap<Long, JsonObject>();

    // state
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<Long, Integer> favCounts = new HashMap<Long, Integer>();
    private final List<String> feedback = new ArrayList<String>();
    private final List<Integer> npsScores = new ArrayList<Integer>();
    private final Map<String, Integer> shareCounts = new HashMap<String, Integer>();
    private final Map<String, Integer> pushCounts = new HashMap<String, Integer>();
    private final Map<String, String> pushBindings = new HashMap<String, String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    private static class Group {
        long date;
        List<JsonObject> articles = new ArrayList<JsonObject>();
    }

    private static class User {
        String key, pwd, nickName, avatar;
        Set<Long> favs = new LinkedHashSet<Long>();
    }

    /** One call: its parameters (query and form body) and the caller's user. */
    private static class Req {
        Map<String, String> p = new HashMap<String, String>();
        User user;
        String sid;
        String setCookie;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        long l(String k, long def) {
            return num(s(k), def);
        }
    }

    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port, loadSeed());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("API server stand-in on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last code sent to this phone (what the phone would have received by SMS), or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** The ids of the articles this phone's user has favourited, in the order they were added. */
    public synchronized Set<Long> favourites(String phone) {
        User u = users.get(phone);
        return u == null ? new LinkedHashSet<Long>() : new LinkedHashSet<Long>(u.favs);
    }

    /** How many shares of this article the app has counted (/v/count, type 1). */
    public synchronized int shares(long articleId) {
        Integer n = shareCounts.get(articleId + ":1");
        return n == null ? 0 : n;
    }

    /** The feedback texts and NPS scores received so far, in order. */
    public synchronized List<String> feedback() {
        return new ArrayList<String>(feedback);
    }

    public synchronized List<Integer> npsScores() {
        return new ArrayList<Integer>(npsScores);
    }

    /** How many /push/count calls came with this type (0 notification shown, 1 tapped). */
    public synchronized int pushCount(int type) {
        Integer c = pushCounts.get(String.valueOf(type));
        return c == null ? 0 : c;
    }

    /** The push client ids bound so far (/push/g/bind), each with the phone of its user ("" logged out). */
    public synchronized Map<String, String> pushBindings() {
        return new HashMap<String, String>(pushBindings);
    }

    /** Changes the latest version that /info/latest offers (as a new release would). */
    public synchronized void setLatest(String version, boolean force) {
        seed.getAsJsonObject("version").addProperty("version", version);
        seed.getAsJsonObject("version").addProperty("force", force);
    }

    private static JsonObject loadSeed() throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get("stubs", "server", "seed.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private ApiServer(int port, JsonObject seed) throws IOException {
        this.seed = seed;
        for (JsonElement g : seed.getAsJsonArray("gifts")) {
            gifts.put(g.getAsJsonObject().get("giftId").getAsLong(), g.getAsJsonObject());
        }
        for (JsonElement s : seed.getAsJsonArray("scenes")) {
            scenes.put(s.getAsJsonObject().get("sceneId").getAsLong(), s.getAsJsonObject());
        }
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now();
        for (JsonElement ge : seed.getAsJsonArray("groups")) {
            Group g = new Group();
            g.date = today.minusDays(ge.getAsJsonObject().get("daysAgo").getAsLong())
                    .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            JsonArray list = ge.getAsJsonObject().getAsJsonArray("articles");
            long span = Math.min(now - g.date, DAY);
            for (int i = 0; i < list.size(); i++) {
                JsonObject a = list.get(i).getAsJsonObject();
                // newest first inside the day, and never in the future
                a.addProperty("ct", g.date + span * (list.size() - i) / (list.size() + 1));
                g.articles.add(a);
                articles.put(a.get("id").getAsLong(), a);
                favCounts.put(a.get("id").getAsLong(), a.get("favCount").getAsInt());
            }
            groups.add(g);
        }
        groups.sort(Comparator.comparingLong((Group g) -> g.date).reversed());
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/page/")) {
                send(ex, 200, "text/html; charset=utf-8", webPage(path).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/upyun/")) {
                upyun(ex, path.substring("/upyun/".length()), body, base);
            } else {
                Req r = new Req();
                form(ex.getRequestURI().getRawQuery(), r.p);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                    form(new String(body, StandardCharsets.UTF_8), r.p);
                }
                JsonObject out;
                synchronized (this) {
                    r.sid = sid(ex.getRequestHeaders().getFirst("Cookie"));
                    r.user = sessions.get(r.sid);
                    try {
                        out = envelope(0, "ok", api(path, r), base);
                    } catch (Fail f) {
                        out = envelope(f.code, f.getMessage(), null, base);
                    }
                }
                if (r.setCookie != null) {
                    ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
                }
                sendJson(ex, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, envelope(500, "服务器错误", null, ""));
        } finally {
            ex.close();
        }
    }

    private static String sid(String cookie) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("sid=")) return part.trim().substring(4);
            }
        }
        return "";
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception ignored) {
                // a broken pair is skipped
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void sendJson(HttpExchange ex, JsonObject out) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject envelope(int code, String msg, JsonElement data, String base) {
        return obj("code", code, "msg", msg, "data", data == null ? null : absolute(data.deepCopy(), base));
    }

    /** A JSON object from key, value pairs (values: JsonElement, or anything Gson writes). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    /** Paths served by this server ("/img/...", "/page/...", "/upyun/...") become urls on its host. */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                en.setValue(absolute(en.getValue(), base));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i), base));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/img/") || s.startsWith("/page/") || s.startsWith("/upyun/")) {
                return new JsonPrimitive(base + s);
            }
        }
        return e;
    }

    // ---- API ----

    private JsonElement api(String path, Req r) {
        switch (path) {
            case "/article/list": return articleList(r);
            case "/collection/view": return view(article(r.l("cid", 0)), r.user);
            case "/favorites/list": return page(favList(loggedInUser(r)), r);
            case "/favorites/collect": return favourite(loggedInUser(r), article(r.l("aid", 0)), true);
            case "/favorites/cancel": return favourite(loggedInUser(r), article(r.l("aid", 0)), false);
            case "/v/count": return count(shareCounts, article(r.l("articleId", 0)).get("id") + ":" + r.s("type"));
            case "/dis/list": return obj("scene", scenes.values(), "category", seed.get("categories"));
            case "/dis/quick": return roles();
            case "/search/role":
            case "/search/quick":
            case "/search/category":
            case "/search/scene":
            case "/search/bar": return page(search(path.substring("/search/".length()), r.s("kw"), r.user), r);
            case "/user/code": return code(r);
            case "/user/login": {
                User u = users.get(phone(r));
                if (u == null) throw new Fail(103, "该手机号尚未注册");
                if (!u.pwd.equals(r.s("pwd"))) throw new Fail(102, "密码错误");
                return loginAs(u, r);
            }
            case "/user/lor": { // register, or log in where the phone already has an account
                String phone = phone(r);
                checkCode(phone, r.s("code"));
                User u = users.get(phone);
                if (u == null) u = newUser(phone, "用户" + phone.substring(phone.length() - 4), null);
                u.pwd = pwd(r.s("pwd"));
                return loginAs(u, r);
            }
            case "/user/ral": {
                String phone = phone(r);
                User u = users.get(phone);
                if (u == null) throw new Fail(103, "该手机号尚未注册");
                String pwd = pwd(r.s("npwd"));
                checkCode(phone, r.s("code"));
                u.pwd = pwd;
                return loginAs(u, r);
            }
            case "/tp/lor": {
                if (r.s("openId").isEmpty()) throw new Fail(100, "授权信息不完整");
                String key = "tp:" + r.s("openId");
                User u = users.get(key);
                if (u == null) u = newUser(key, r.s("name").isEmpty() ? "礼物控" : r.s("name"), r.p.get("avatar"));
                return loginAs(u, r);
            }
            case "/user/profile": return author(loggedInUser(r));
            case "/user/profile/update": {
                User u = loggedInUser(r);
                if (r.s("name").isEmpty()) throw new Fail(100, "昵称不能为空");
                u.nickName = r.s("name");
                if (!r.s("avatar").isEmpty()) u.avatar = r.s("avatar");
                return author(u);
            }
            case "/user/logout": {
                sessions.remove(r.sid);
                return new JsonObject();
            }
            case "/info/nps": {
                long score = r.l("score", -1);
                if (score < 1 || score > 10) throw new Fail(100, "请选择 1 到 10 分");
                npsScores.add((int) score);
                System.out.println("[nps] " + score + " (" + npsScores.size() + " scores)");
                return new JsonObject();
            }
            case "/info/feedback": {
                if (r.s("content").isEmpty()) throw new Fail(100, "反馈内容不能为空");
                feedback.add(r.s("content"));
                System.out.println("[feedback] " + (r.user != null ? r.user.key : "anonymous") + ": " + r.s("content"));
                return new JsonObject();
            }
            case "/info/latest": return seed.get("version");
            case "/push/g/bind": {
                if (r.s("clientId").isEmpty()) throw new Fail(100, "clientId 为空");
                pushBindings.put(r.s("clientId"), r.user != null ? r.user.key : "");
                return new JsonObject();
            }
            case "/push/count": return count(pushCounts, r.s("type"));
            case "/cdn/upt": { // UpYun stand-in: a one-time upload address on this server
                loggedInUser(r);
                String ext = r.s("it").isEmpty() ? "jpg" : r.s("it").replaceAll("[^A-Za-z0-9]", "");
                String name = token() + "." + ext;
                uploads.put(name, null);
                return obj("url", "/upyun/" + name);
            }
            default: throw new Fail(404, "接口不存在: " + path);
        }
    }

    private User loggedInUser(Req r) {
        if (r.user == null) throw new Fail(104, "请先登录");
        return r.user;
    }

    private static String phone(Req r) {
        String phone = r.s("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(100, "手机号格式不正确");
        return phone;
    }

    private static String pwd(String pwd) {
        if (pwd.isEmpty()) throw new Fail(100, "密码不能为空");
        return pwd;
    }

    private void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) throw new Fail(101, "验证码错误");
        codes.remove(phone);
    }

    private JsonObject code(Req r) {
        String phone = phone(r);
        // the second request lists the channels already used: the code then goes by voice call
        String channel = r.s("channel").contains("sms") ? "voice" : "sms";
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(phone, code);
        System.out.println("[SMS] code " + code + " to " + phone + " (" + channel + ")");
        return obj("channel", channel);
    }

    private User newUser(String key, String nickName, String avatar) {
        User u = new User();
        u.key = key;
        u.nickName = nickName;
        u.avatar = avatar == null || avatar.isEmpty() ? "/img/avatar/default.png" : avatar;
        users.put(key, u);
        return u;
    }

    private JsonObject loginAs(User u, Req r) {
        String sid = token();
        sessions.put(sid, u);
        r.setCookie = "sid=" + sid + "; Path=/; HttpOnly";
        return new JsonObject();
    }

    private static JsonObject author(User u) {
        return obj("nickName", u.nickName, "avatar", u.avatar);
    }

    private String token() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static JsonObject count(Map<String, Integer> counts, String key) {
        counts.merge(key, 1, Integer::sum);
        return new JsonObject();
    }

    private JsonObject article(long id) {
        JsonObject a = articles.get(id);
        if (a == null) throw new Fail(106, "文章不存在");
        return a;
    }

    /** An Article as the feed rows, result lists and favourites read it. */
    private JsonObject row(JsonObject a, User u) {
        long id = a.get("id").getAsLong();
        return obj("id", id, "ct", a.get("ct"), "mengXi", 0, "title", a.get("title"), "image", a.get("image"),
                "type", a.get("type"), "isFav", u != null && u.favs.contains(id), "favCount", favCounts.get(id));
    }

    private JsonObject view(JsonObject a, User u) {
        JsonObject o = row(a, u);
        o.add("content", a.get("content"));
        JsonArray list = new JsonArray();
        for (JsonElement g : a.getAsJsonArray("gifts")) list.add(gifts.get(g.getAsLong()));
        o.add("gifts", list);
        return o;
    }

    private JsonObject favourite(User u, JsonObject a, boolean on) {
        long id = a.get("id").getAsLong();
        if (on ? u.favs.add(id) : u.favs.remove(id)) favCounts.merge(id, on ? 1 : -1, Integer::sum);
        return new JsonObject();
    }

    private List<JsonObject> favList(User u) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (long id : u.favs) list.add(row(articles.get(id), u));
        return list;
    }

    /** Groups newest first: page after page of len groups; a ct > 0 continues below that article. */
    private JsonObject articleList(Req r) {
        long ct = r.l("ct", -1);
        int len = (int) Math.max(1, r.l("len", 10));
        long skip = ct > 0 ? 0 : Math.max(0, r.l("page", 0)) * len;
        JsonArray data = new JsonArray();
        boolean isEnd = true;
        for (Group g : groups) {
            JsonArray list = new JsonArray();
            for (JsonObject a : g.articles) {
                if (ct <= 0 || a.get("ct").getAsLong() < ct) list.add(row(a, r.user));
            }
            if (list.size() == 0 || skip-- > 0) continue;
            if (data.size() == len) {
                isEnd = false;
                break;
            }
            data.add(obj("date", g.date, "articles", list));
        }
        return obj("data", data, "isEnd", isEnd);
    }

    /** {articles, isEnd}: newest first, the len articles older than ct (ct <= 0: from the newest). */
    private JsonObject page(List<JsonObject> rows, Req r) {
        long ct = r.l("ct", -1);
        int len = (int) Math.max(1, r.l("len", 10));
        rows.sort(Comparator.comparingLong((JsonObject a) -> a.get("ct").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        boolean isEnd = true;
        for (JsonObject a : rows) {
            if (ct > 0 && a.get("ct").getAsLong() >= ct) continue;
            if (list.size() == len) {
                isEnd = false;
                break;
            }
            list.add(a);
        }
        return obj("articles", list, "isEnd", isEnd);
    }

    /** role: kw = role id; scene: kw = scene id; quick: "roleId;sceneId"; category: "cid;subId"; bar: text. */
    private List<JsonObject> search(String kind, String kw, User u) {
        if (kw.isEmpty()) throw new Fail(100, "请输入关键词");
        String[] k = kw.split(";");
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject a : articles.values()) {
            boolean hit;
            switch (kind) {
                case "role": hit = has(a, "r", k[0]); break;
                case "scene": hit = has(a, "s", k[0]); break;
                case "quick": hit = has(a, "r", k[0]) && (k.length < 2 || has(a, "s", k[1])); break;
                case "category": hit = has(a, "c", k[1]); break;
                default: hit = text(a).contains(kw.toLowerCase());
            }
            if (hit) hits.add(row(a, u));
        }
        return hits;
    }

    private static boolean has(JsonObject a, String key, String value) {
        for (JsonElement e : a.getAsJsonArray(key)) {
            if (e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private String text(JsonObject a) {
        StringBuilder sb = new StringBuilder(a.get("title").getAsString()).append(' ').append(a.get("content").getAsString());
        for (JsonElement g : a.getAsJsonArray("gifts")) sb.append(' ').append(gifts.get(g.getAsLong()).get("name").getAsString());
        return sb.toString().toLowerCase();
    }

    /** Roles with their children; scene ids in the seed become Scene objects. */
    private JsonArray roles() {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("roles")) {
            JsonObject role = e.getAsJsonObject().deepCopy();
            if (role.has("scene")) role.add("scene", sceneList(role.getAsJsonArray("scene")));
            if (role.has("child")) {
                for (JsonElement c : role.getAsJsonArray("child")) {
                    c.getAsJsonObject().add("scene", sceneList(c.getAsJsonObject().getAsJsonArray("scene")));
                }
            }
            out.add(role);
        }
        return out;
    }

    private JsonArray sceneList(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) out.add(scenes.get(id.getAsLong()));
        return out;
    }


    // ---- UpYun stand-in, web pages, images ----

    private void upyun(HttpExchange ex, String name, byte[] body, String base) throws IOException {
        byte[] stored;
        synchronized (this) {
            stored = uploads.get(name);
            if ("POST".equals(ex.getRequestMethod())) {
                if (!uploads.containsKey(name)) {
                    sendJson(ex, envelope(107, "上传地址无效", null, base));
                    return;
                }
                if (body.length == 0) {
                    sendJson(ex, envelope(108, "文件为空", null, base));
                    return;
                }
                uploads.put(name, body);
                System.out.println("[upyun] stored " + name + " (" + body.length + " bytes)");
                sendJson(ex, envelope(0, "ok", obj("url", "/upyun/" + name), base));
                return;
            }
        }
        if (stored == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", stored);
        }
    }

    /** The web pages that pay links, share links and the download link open. */
    private String webPage(String path) {
        String[] seg = path.split("/");
        long id = seg.length > 3 ? num(seg[3], -1) : -1;
        JsonObject g = path.startsWith("/page/item/") ? gifts.get(id) : null;
        JsonObject a = path.startsWith("/page/share/") ? articles.get(id) : null;
        boolean download = path.equals("/page/download");
        String title = g != null ? g.get("name").getAsString() : a != null ? a.get("title").getAsString()
                : download ? "下载" : "页面不存在";
        String text = g != null ? "¥" + g.get("price").getAsString() : a != null ? a.get("content").getAsString()
                : download ? "最新版本 " + seed.getAsJsonObject("version").get("version").getAsString() : path;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    private static long num(String s, long def) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A small solid PNG whose colour comes from the path, so each image shows and they differ. */
    private static byte[] png(String path) throws IOException {
        int w = 160, h = 120, hash = path.hashCode();
        byte[] rgb = {(byte) (90 + (hash & 0x7f)), (byte) (90 + ((hash >> 7) & 0x7f)), (byte) (90 + ((hash >> 14) & 0x7f))};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] line = new byte[1 + w * 3];
            for (int x = 0; x < w; x++) System.arraycopy(rgb, 0, line, 1 + x * 3, 3);
            for (int y = 0; y < h; y++) z.write(line);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int4(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
}
