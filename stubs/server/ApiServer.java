/*
 * Stand-in for the app's API server, which can't be had. It serves every endpoint the app calls
 * from data.json next to this file, listening on 127.0.0.1 only. Request bodies and replies are
 * encrypted with the app's own CryptHelper; a reply is {"code","msg","data"}, and every failure is
 * answered with an HTTP error status, which the app treats as a failed request.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnedor.rc.config.ServerConfig;
import com.selnedor.rc.crypto.CryptHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiServer {
    private static final int PAGE_FILES = 5;
    private static final String[] LABELS = {"第%d話", "第%d卷", "番外%d"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    // State of the running server, kept in memory only; reset by start().
    private static final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    private static final Set<String> codesSent = ConcurrentHashMap.newKeySet();
    private static final List<JsonObject> preferences = new CopyOnWriteArrayList<>();
    private static final List<JsonObject> corrections = new CopyOnWriteArrayList<>();

    private final HttpServer http;
    private final JsonObject db;
    private final List<JsonObject> comics = new ArrayList<>();
    private final Map<String, Function<Req, JsonElement>> routes = new HashMap<>();
    private final String base;
    private final byte[] apk = new byte[64 * 1024];

    /** An answer with this HTTP status and message instead of data. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private static final class Req {
        final JsonObject body;
        final HttpExchange ex;
        String msg = "成功";

        Req(JsonObject body, HttpExchange ex) {
            this.body = body;
            this.ex = ex;
        }
    }

    public static ApiServer start(int port) throws IOException {
        accounts.clear();
        codesSent.clear();
        preferences.clear();
        corrections.clear();
        return new ApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(ServerConfig.INSTANCE.apiUrl("")).getPort();
        System.out.println("API stand-in: " + start(port).apiUrl());
    }

    private ApiServer(int port) throws IOException {
        db = JsonParser.parseString(new String(read("data.json"), UTF_8)).getAsJsonObject();
        db.getAsJsonArray("comics").forEach(c -> comics.add(c.getAsJsonObject()));
        new Random(7).nextBytes(apk);
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/", this::file);
        http.start();
        base = "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the app's "rc.api.url" setting. */
    public String apiUrl() {
        return base + "api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The live config the "config" endpoint answers with; a test may change it. */
    public JsonObject config() {
        return db.getAsJsonObject("config");
    }

    /** The live comics every endpoint reads; a test may trim them. */
    public List<JsonObject> comics() {
        return comics;
    }

    /** The live banners the "banner" endpoint answers with; a test may change them. */
    public JsonArray banners() {
        return db.getAsJsonArray("banners");
    }

    /** The live hot keywords "search/popular_keywords" answers with; a test may add to them. */
    public JsonArray hotKeywords() {
        return db.getAsJsonObject("hot_keywords").getAsJsonArray("tags");
    }

    /** The code user/email_verify sends for this address (the same every time). */
    public static String verifyCode(String email) {
        return String.format("%06d", (key(email).hashCode() & 0x7fffffff) % 1000000);
    }

    public static List<JsonObject> preferences() {
        return new ArrayList<>(preferences);
    }

    public static List<JsonObject> corrections() {
        return new ArrayList<>(corrections);
    }

    private void routes() {
        routes.put("config", r -> config());
        routes.put("banner", r -> filter(db.getAsJsonArray("banners"), b -> num(b, "position") == num(r.body, "position")));
        routes.put("comic/index", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : db.getAsJsonArray("sections")) {
                JsonObject s = e.getAsJsonObject().deepCopy();
                if (num(s, "id") == 4 && num(r.body, "unlock") != 1) continue;
                s.add("list", view(section(num(s, "id")).stream().limit(12), this::full));
                out.add(s);
            }
            return out;
        });
        routes.put("category", r -> db.getAsJsonArray("categories"));
        routes.put("category/list", r -> {
            String title = str(find(db.getAsJsonArray("categories"), num(r.body, "category"), "沒有這個分類"), "title");
            long type = num(r.body, "type");
            List<JsonObject> all = comics.stream()
                    .filter(c -> Arrays.asList(str(c, "category").split(",")).contains(title))
                    .filter(c -> type == 2 ? num(c, "status") == 0 : type != 3 || num(c, "status") == 1)
                    .sorted(type >= 2 ? newest("date_update") : hottest()).collect(Collectors.toList());
            JsonObject out = new JsonObject();
            out.add("list", page(all, r.body, this::listType));
            int next = (int) Math.max(num(r.body, "page"), 1) + 1;
            out.addProperty("next", (next - 1) * count(r.body) < all.size() ? String.valueOf(next) : "");
            return out;
        });
        routes.put("comic/list", r -> page(section(num(r.body, "type")), r.body, this::listData));
        routes.put("search", r -> {
            String word = str(r.body, "keyword").trim().toLowerCase();
            if (word.isEmpty()) return new JsonArray();
            return page(comics.stream().filter(c -> (str(c, "title") + "\n" + str(c, "author")).toLowerCase().contains(word))
                    .sorted(hottest()).collect(Collectors.toList()), r.body, this::listType);
        });
        routes.put("search/popular_keywords", r -> db.get("hot_keywords"));
        routes.put("comic/topic", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : db.getAsJsonArray("topics")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                JsonArray list = new JsonArray();
                t.remove("comics").getAsJsonArray().forEach(id -> list.add(listType(comic(id.getAsLong()))));
                t.addProperty("count", list.size());
                t.add("list", list);
                out.add(t);
            }
            return out;
        });
        routes.put("comic/info", r -> full(comic(num(r.body, "comic"))));
        routes.put("comic/vols", r -> {
            int type = (int) num(r.body, "type");
            if (type < 0 || type > 2) throw new Fail(400, "沒有這個目錄");
            List<JsonObject> vols = vols(comic(num(r.body, "comic")), type);
            if (num(r.body, "sort") != 0) vols.sort(Comparator.comparingLong((JsonObject v) -> num(v, "seq")).reversed());
            return page(vols, r.body, v -> v);
        });
        routes.put("comic/download_imgs", r -> {
            long id = num(r.body, "volume");
            if (id % 1000 / 100 > 2) throw new Fail(404, "沒有這一話");
            List<JsonObject> vols = vols(comic(id / 1000), (int) (id % 1000 / 100));
            if (id % 100 < 1 || id % 100 > vols.size()) throw new Fail(404, "沒有這一話");
            JsonArray out = new JsonArray();
            for (int i = 0; i < num(vols.get((int) (id % 100) - 1), "pages"); i++) {
                String name = "pages/" + (i % PAGE_FILES + 1) + ".png";
                byte[] png = read(name);
                JsonObject img = new JsonObject();
                img.addProperty("url", "{base}" + name);
                img.addProperty("width", int32(png, 16));
                img.addProperty("height", int32(png, 20));
                out.add(img);
            }
            return out;
        });
        routes.put("comic/correction", r -> {
            comic(num(r.body, "comic"));
            if (str(r.body, "content").trim().isEmpty()) throw new Fail(400, "請選擇回報原因");
            corrections.add(r.body);
            return new JsonObject();
        });
        routes.put("login", r -> {
            if (r.body.has("email")) {
                JsonObject a = accounts.get(key(str(r.body, "email")));
                if (a == null || !str(a, "passwd").equals(str(r.body, "passwd"))) throw new Fail(401, "帳號或密碼錯誤");
                return user(a);
            }
            // Nickname change: the account is the one whose token the Authorization header carries.
            String auth = r.ex.getRequestHeaders().getFirst("Authorization");
            String token = auth == null ? "" : auth.replaceFirst("^17MH-CLIENT", "").trim();
            JsonObject a = accounts.values().stream().filter(x -> !token.isEmpty() && str(x, "access_token").equals(token))
                    .findFirst().orElseThrow(() -> new Fail(401, "請先登錄"));
            String name = str(r.body, "name").trim();
            if (name.isEmpty()) throw new Fail(400, "暱稱不可空白");
            a.addProperty("name", name);
            return user(a);
        });
        routes.put("user/email_verify", r -> {
            String email = key(str(r.body, "email"));
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "信箱格式錯誤");
            codesSent.add(email);
            JsonObject out = new JsonObject();
            out.addProperty("code", verifyCode(email));
            return out;
        });
        routes.put("signin", r -> {
            String email = key(str(r.body, "email"));
            if (accounts.containsKey(email)) throw new Fail(409, "此信箱已註冊");
            checkCode(email, str(r.body, "code"), str(r.body, "passwd"));
            JsonObject a = new JsonObject();
            a.addProperty("id", accounts.size() + 1);
            a.addProperty("email", email);
            a.addProperty("passwd", str(r.body, "passwd"));
            a.addProperty("name", email.substring(0, email.indexOf('@')));
            a.addProperty("gender", 0);
            a.addProperty("avatar", "");
            a.addProperty("access_token", UUID.randomUUID().toString());
            accounts.put(email, a);
            return user(a);
        });
        routes.put("user/remind_passwd", r -> {
            String email = key(str(r.body, "email"));
            JsonObject a = accounts.get(email);
            if (a == null) throw new Fail(404, "此信箱尚未註冊");
            checkCode(email, str(r.body, "code"), str(r.body, "new_passwd"));
            a.addProperty("passwd", str(r.body, "new_passwd"));
            r.msg = "密碼已重設";
            return user(a);
        });
        routes.put("user/preferences", r -> {
            if (num(r.body, "gender") != 0 && num(r.body, "gender") != 1) throw new Fail(400, "性別錯誤");
            preferences.add(r.body);
            return new JsonObject();
        });
    }

    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        int status = 200;
        String msg;
        JsonElement data = null;
        try {
            Function<Req, JsonElement> route = routes.get(path);
            if (route == null) throw new Fail(404, "沒有這個介面");
            if (!"POST".equals(ex.getRequestMethod())) throw new Fail(405, "只接受 POST");
            String text = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
            text = text.isEmpty() ? "" : CryptHelper.decrypt(text).trim();
            Req req = new Req(text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject(), ex);
            data = route.apply(req);
            msg = req.msg;
        } catch (Fail f) {
            status = f.status;
            msg = f.getMessage();
        } catch (Exception e) { // also what CryptHelper throws on a body it cannot decrypt
            status = 400;
            msg = "請求格式錯誤";
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", status == 200 ? 0 : status);
        reply.addProperty("msg", msg);
        reply.add("data", data);
        send(ex, status, CryptHelper.encrypt(GSON.toJson(reply).replace("{base}", base)).getBytes(UTF_8), "text/plain; charset=utf-8");
    }

    /** GET of the page images and the upgrade download. */
    private void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = null;
        if ("GET".equals(ex.getRequestMethod())) {
            body = path.equals("/download/rc.apk") ? apk : path.matches("/pages/\\d+\\.png") ? read(path.substring(1)) : null;
        }
        String type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
        String range = ex.getRequestHeaders().getFirst("Range"); // "bytes=from-[to]", as a download client asks
        if (body != null && range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] r = range.substring(6).split("-", -1);
            int from = Integer.parseInt(r[0]), to = r[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(r[1]), body.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            send(ex, 206, Arrays.copyOfRange(body, from, to + 1), type);
        } else if (body == null) send(ex, 404, new byte[0], "text/plain");
        else send(ex, 200, body, type);
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A file of stubs/server: from the working folder, else from the classpath beside this class. */
    private static byte[] read(String name) {
        try {
            Path p = Paths.get("stubs", "server", name);
            if (Files.isRegularFile(p)) return Files.readAllBytes(p);
            try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
                return in == null ? null : in.readAllBytes();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Home sections and "more" lists: 1 daily updates, 2 hot, 3 new, 4 adult. */
    private List<JsonObject> section(long type) {
        if (type < 1 || type > 4) throw new Fail(404, "沒有這個分區");
        Stream<JsonObject> s = comics.stream().filter(c -> (num(c, "adult") == 1) == (type == 4));
        if (type == 1) s = s.filter(c -> num(c, "status") == 0).sorted(newest("date_update"));
        else s = s.sorted(type == 3 ? newest("date_publisher") : hottest());
        return s.collect(Collectors.toList());
    }

    private List<JsonObject> vols(JsonObject c, int type) {
        List<JsonObject> out = new ArrayList<>();
        int n = c.getAsJsonArray("vols").get(type).getAsInt();
        for (int seq = 1; seq <= n; seq++) {
            JsonObject v = new JsonObject();
            v.addProperty("id", num(c, "id") * 1000 + type * 100 + seq);
            v.addProperty("pages", num(c, "pages") + seq % 3);
            v.addProperty("seq", seq);
            v.addProperty("title", String.format(LABELS[type], seq));
            v.addProperty("volume", String.format(LABELS[type], seq));
            out.add(v);
        }
        return out;
    }

    private JsonObject comic(long id) {
        return comics.stream().filter(c -> num(c, "id") == id).findFirst().orElseThrow(() -> new Fail(404, "沒有這部漫畫"));
    }

    /** A comic as comic/info and the home sections give it. */
    private JsonObject full(JsonObject c) {
        JsonObject o = copy(c, new JsonObject(), "author", "category", "cover", "date_update", "id", "title", "adult", "content", "status", "uploader");
        latest(c, o);
        o.addProperty("hcomic", num(c, "adult"));
        o.addProperty("pay", 0);
        return o;
    }

    private JsonObject listType(JsonObject c) {
        JsonObject o = copy(c, new JsonObject(), "author", "category", "cover", "date_publisher", "date_update", "id", "title");
        latest(c, o);
        o.addProperty("isFinish", num(c, "status") == 1);
        return o;
    }

    private JsonObject listData(JsonObject c) {
        JsonObject o = copy(c, new JsonObject(), "cover", "id", "title");
        latest(c, o);
        o.remove("vid");
        return o;
    }

    /** vid and volume: the id and label of the latest chapter. */
    private void latest(JsonObject c, JsonObject o) {
        List<JsonObject> vols = vols(c, 0);
        JsonObject last = vols.isEmpty() ? null : vols.get(vols.size() - 1);
        o.addProperty("vid", last == null ? 0 : num(last, "id"));
        o.addProperty("volume", last == null ? null : str(last, "volume"));
    }

    private static JsonObject user(JsonObject a) {
        return copy(a, new JsonObject(), "access_token", "avatar", "email", "gender", "id", "name");
    }

    /** The code must have been sent to this address and must match; a used code is spent. */
    private static void checkCode(String email, String code, String passwd) {
        if (!codesSent.contains(email) || !verifyCode(email).equals(code.trim())) throw new Fail(400, "驗證碼錯誤");
        if (passwd.isEmpty()) throw new Fail(400, "密碼不可空白");
        codesSent.remove(email);
    }

    private static JsonArray page(List<JsonObject> all, JsonObject body, Function<JsonObject, JsonObject> view) {
        int count = count(body);
        int from = (int) Math.min(all.size(), Math.max(num(body, "page") - 1, 0) * count);
        return view(all.subList(from, Math.min(all.size(), from + count)).stream(), view);
    }

    private static int count(JsonObject body) {
        return num(body, "count") > 0 ? (int) num(body, "count") : 50;
    }

    private static JsonArray view(Stream<JsonObject> items, Function<JsonObject, JsonObject> view) {
        JsonArray out = new JsonArray();
        items.forEach(c -> out.add(view.apply(c)));
        return out;
    }

    private static JsonArray filter(JsonArray items, java.util.function.Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        items.forEach(e -> { if (keep.test(e.getAsJsonObject())) out.add(e); });
        return out;
    }

    private static JsonObject find(JsonArray items, long id, String missing) {
        for (JsonElement e : items) if (num(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        throw new Fail(404, missing);
    }

    private static Comparator<JsonObject> hottest() {
        return Comparator.comparingLong((JsonObject c) -> num(c, "hot")).reversed();
    }

    private static Comparator<JsonObject> newest(String dateKey) {
        return Comparator.comparing((JsonObject c) -> str(c, dateKey)).reversed();
    }

    private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) to.add(k, from.get(k));
        return to;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String k) {
        return str(o, k).isEmpty() ? 0 : o.get(k).getAsLong();
    }

    private static String key(String email) {
        return email.trim().toLowerCase();
    }

    private static int int32(byte[] b, int at) {
        return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
    }
}
