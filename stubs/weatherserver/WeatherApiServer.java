package weatherserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.*;

/**
 * Stand-in for the weather app's HTTP API, for runs and tests on this machine: a small server on
 * 127.0.0.1 that answers the app's form POSTs at the paths of net.ellazo.ApiUrls (relative to
 * getBaseUrl()) with {"code":1,"msg":"…","data":…} in the field names of the app's beans. The
 * answers are computed from weather-data.json beside this file (cities with a repeating weather
 * cycle picked by date, menu, tools, releases, users) and from state kept per instance (guest
 * users, their city cards, device bindings, received logs). Unknown paths get HTTP 404.
 * Also served: icons (img/NAME.png, drawn here), pages (page/NAME.html) and the latest release's
 * APK (download/weather-VERSION.apk, the down_url of user/version_compare).
 */
public class WeatherApiServer {
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final int[] BEAUFORT = {1, 6, 12, 20, 29, 39, 50, 62, 75, 89, 103, 118};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "weather-api");
        t.setDaemon(true);
        return t;
    });
    private final String baseUrl;
    private final JsonObject data;
    private final ZoneId zone;
    private final Map<String, JsonObject> cities = new LinkedHashMap<>();
    private final JsonObject latest;
    private final byte[] apk;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Map<String, String>> logs = new ArrayList<>();
    private int nextUserId = 10001;
    private int nextCardId = 1;

    private static class User {
        String userid, equipment, nickname, signature, usertoken, positionCity;
        long registered = System.currentTimeMillis();
        Map<String, String> cards = new LinkedHashMap<>(); // card_id -> city_id
        Set<String> devices = new LinkedHashSet<>();
    }

    private final Set<String> boundDevices = java.util.Collections.synchronizedSet(new LinkedHashSet<>());

    public WeatherApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        data = JsonParser.parseString(loadData().replace("{base}", baseUrl)).getAsJsonObject();
        zone = ZoneId.of(data.get("zone").getAsString());
        for (JsonElement c : data.getAsJsonArray("cities")) {
            cities.put(str(c.getAsJsonObject(), "city_id"), c.getAsJsonObject());
        }
        JsonObject newest = null;
        for (JsonElement r : data.getAsJsonArray("releases")) {
            if (newest == null || r.getAsJsonObject().get("version_code").getAsInt() > newest.get("version_code").getAsInt()) {
                newest = r.getAsJsonObject();
            }
        }
        latest = newest;
        apk = buildApk(latest, str(data, "app_package"));
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = addUser(str(o, "userid"), str(o, "equipment"), str(o, "nickname"), o.getAsJsonArray("cities"));
            u.signature = str(o, "signature");
        }
    }

    private static String loadData() throws IOException {
        InputStream in = WeatherApiServer.class.getResourceAsStream("weather-data.json");
        if (in == null) {
            in = new FileInputStream(System.getProperty("weather.data", "stubs/weatherserver/weather-data.json"));
        }
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The logs and reports received so far (form fields plus "path"; a Base64 msg decoded).
     */
    public synchronized List<Map<String, String>> getLogs() {
        return new ArrayList<>(logs);
    }

    public static void main(String[] args) throws IOException {
        WeatherApiServer s = new WeatherApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.start();
        System.out.println("weather API stand-in at " + s.getBaseUrl() + " (use -Dweather.api=" + s.getBaseUrl() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> p = params(ex);
            JsonObject page = path.matches("page/\\w+\\.html") ? obj(data.getAsJsonObject("pages"), path.substring(5, path.length() - 5)) : null;
            if (path.matches("img/\\w+\\.png")) {
                send(ex, 200, "image/png", png(path.hashCode()));
            } else if (page != null) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + str(page, "title")
                        + "</title></head><body><h3>" + str(page, "title") + "</h3>" + str(page, "body") + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("download/" + apkName(latest))) {
                String range = ex.getRequestHeaders().getFirst("Range");
                int from = range != null && range.matches("bytes=\\d+-\\d*") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
                from = Math.min(from, apk.length);
                if (from > 0) {
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
                }
                byte[] part = new byte[apk.length - from];
                System.arraycopy(apk, from, part, 0, part.length);
                send(ex, from > 0 ? 206 : 200, "application/vnd.android.package-archive", part);
            } else {
                JsonObject reply;
                synchronized (this) {
                    reply = api(path, p);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : new String[]{ex.getRequestURI().getRawQuery(), body}) {
            if (part == null) continue;
            for (String kv : part.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- API

    private JsonObject api(String path, Map<String, String> p) {
        if (path.endsWith("llzlogs.json")) {
            return log(path, p);
        }
        switch (path) {
            case "user/guest_login": return guestLogin(p);
            case "user/personal_center": return personalCenter(p);
            case "user/get_config": return reply(1, "ok", data.get("config"));
            case "user/version_compare": return versionCompare(p);
            case "user/bind_device": return bindDevice(p);
            case "weather/get_index":
            case "weather/get_detail": {
                JsonObject city = place(p, true);
                if (city == null) return reply(0, "城市不存在", null);
                return reply(1, "ok", path.endsWith("index") ? index(city) : detail(city));
            }
            case "city/lists":
            case "city/add":
            case "city/del": return cityCards(path, p);
            case "city/recommend": return recommend(p);
            case "city/search": return search(p);
            case "tools/lists": {
                User u = users.get(p.get("userid"));
                String tools = gson.toJson(data.get("tools")).replace("{cities}", String.valueOf(u == null ? 0 : u.cards.size()));
                return reply(1, "ok", JsonParser.parseString(tools));
            }
            case "statistics_log/version_log":
            case "log_control/receive_version_upgrade_error": return log(path, p);
            default: return null;
        }
    }

    private JsonObject reply(int code, String msg, Object payload) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (payload != null) o.add("data", gson.toJsonTree(payload));
        return o;
    }

    private User addUser(String userid, String equipment, String nickname, JsonArray cityIds) {
        User u = new User();
        u.userid = userid;
        u.equipment = equipment;
        u.nickname = nickname;
        u.usertoken = UUID.randomUUID().toString().replace("-", "");
        for (JsonElement id : cityIds) u.cards.put("c" + nextCardId++, id.getAsString());
        users.put(userid, u);
        nextUserId = Math.max(nextUserId, Integer.parseInt(userid) + 1);
        return u;
    }

    private JsonObject guestLogin(Map<String, String> p) {
        User u = users.get(p.get("userid"));
        String equipment = p.get("equipment");
        if (u == null && !empty(equipment)) {
            for (User known : users.values()) if (equipment.equals(known.equipment)) u = known;
        }
        boolean created = u == null;
        if (created) {
            if (empty(equipment)) return reply(0, "缺少设备标识", null);
            String id = String.valueOf(nextUserId);
            u = addUser(id, equipment, "游客" + id, data.getAsJsonArray("default_user_cities"));
        }
        long days = (System.currentTimeMillis() - u.registered) / 86_400_000L + 1;
        return reply(1, created ? "注册成功" : "登录成功", map("userid", u.userid, "nickname", u.nickname,
                "avatar", baseUrl + "img/avatar.png", "usertoken", u.usertoken, "phone", "", "day", String.valueOf(days),
                "money", "0.00", "is_register", created ? "1" : "0"));
    }

    private JsonObject personalCenter(Map<String, String> p) {
        User u = users.get(p.get("userid"));
        if (u == null) return reply(1102, "请先登录", null);
        JsonObject pos = cities.get(u.positionCity);
        return reply(1, "ok", map("avatar", baseUrl + "img/avatar.png", "nickname", u.nickname,
                "signature", u.signature == null ? "" : u.signature, "userid", u.userid, "today_coin", "0", "total_coin", "0",
                "total_money", "0.00", "phone", "", "position", pos == null ? "" : str(pos, "name"), "vip", "0",
                "config_num", String.valueOf(u.cards.size())));
    }

    /** Binds the device (equipment) at first start, before any login, and to the user when known. */
    private JsonObject bindDevice(Map<String, String> p) {
        if (empty(p.get("equipment"))) return reply(0, "缺少设备号", null);
        boundDevices.add(p.get("equipment"));
        User u = users.get(p.get("userid"));
        if (u != null && !empty(p.get("device_id"))) u.devices.add(p.get("device_id"));
        return reply(1, "绑定成功", map("equipment", p.get("equipment"), "device_count", boundDevices.size()));
    }

    private JsonObject log(String path, Map<String, String> p) {
        Map<String, String> entry = new LinkedHashMap<>(p);
        entry.put("path", path);
        if (p.containsKey("msg")) {
            try {
                entry.put("msg", new String(Base64.getDecoder().decode(p.get("msg")), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException notBase64) {
                // kept as sent
            }
        }
        logs.add(entry);
        return reply(1, "已接收", map("log_id", logs.size()));
    }

    /**
     * The app's version is its version_code, app_version or version parameter: a dotted name is
     * compared with the release names, a plain number with the release codes.
     */
    private JsonObject versionCompare(Map<String, String> p) {
        String v = !empty(p.get("version_code")) ? p.get("version_code") : !empty(p.get("app_version")) ? p.get("app_version") : p.get("version");
        if (empty(v)) return reply(0, "缺少版本号", null);
        boolean compel = false;
        for (JsonElement e : data.getAsJsonArray("releases")) {
            JsonObject r = e.getAsJsonObject();
            if (newer(r, v) && r.get("compel_update").getAsInt() == 1) compel = true;
        }
        if (!newer(latest, v)) return reply(1, "已是最新版本", null);
        return reply(1, "有新版本", map("version", str(latest, "version"), "version_code", latest.get("version_code").getAsInt(),
                "update_log", str(latest, "update_log"), "compel_update", compel ? 1 : 0,
                "wifi_auto_down", latest.get("wifi_auto_down").getAsInt(), "down_url", baseUrl + "download/" + apkName(latest),
                "size", String.format("%.2fM", apk.length / 1048576.0)));
    }

    private static boolean newer(JsonObject release, String v) {
        if (!v.contains(".")) return release.get("version_code").getAsInt() > Integer.parseInt(v.trim());
        String[] a = str(release, "version").split("\\."), b = v.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i].replaceAll("\\D.*", "0")) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    /**
     * city/lists (with the located place, remembered as the user's position city), city/add
     * (city_id) and city/del (card_id): each answers with the user's cards, position city first.
     */
    private JsonObject cityCards(String path, Map<String, String> p) {
        User u = users.get(p.get("userid"));
        if (u == null) return reply(1102, "请先登录", null);
        if (path.equals("city/lists")) {
            JsonObject located = place(p, false);
            if (located != null) u.positionCity = str(located, "city_id");
        } else if (path.equals("city/add")) {
            String id = p.get("city_id");
            if (!cities.containsKey(id)) return reply(0, "城市不存在", null);
            if (!u.cards.containsValue(id)) {
                if (u.cards.size() >= data.get("max_cities").getAsInt()) return reply(0, "最多添加" + data.get("max_cities").getAsInt() + "个城市", null);
                u.cards.put("c" + nextCardId++, id);
            }
        } else {
            if (u.cards.remove(p.get("card_id")) == null) return reply(0, "该城市已不在列表中", null);
            return reply(1, "删除成功", map("card_id", p.get("card_id")));
        }
        List<Object> list = new ArrayList<>();
        if (u.positionCity != null) list.add(card(cities.get(u.positionCity), "", "1"));
        for (Map.Entry<String, String> c : u.cards.entrySet()) {
            if (!c.getValue().equals(u.positionCity)) list.add(card(cities.get(c.getValue()), c.getKey(), "0"));
        }
        return reply(1, "ok", map("list", list));
    }

    private JsonObject recommend(Map<String, String> p) {
        User u = users.get(p.get("userid"));
        List<Object> list = new ArrayList<>();
        for (JsonObject c : cities.values()) {
            if (!c.get("hot").getAsBoolean()) continue;
            boolean mine = u != null && u.cards.containsValue(str(c, "city_id"));
            list.add(map("city", str(c, "name"), "city_id", str(c, "city_id"), "is_mine", mine ? "1" : "0", "user_city", mine ? str(c, "name") : null));
        }
        return reply(1, "ok", map("list", list));
    }

    /**
     * match: the city whose name (without 省/市/区/县) or pinyin is the keyword, with its weather;
     * recommend: up to 10 other cities whose name, province or pinyin contain the keyword.
     */
    private JsonObject search(Map<String, String> p) {
        String k = norm(p.get("keyword"));
        if (k.isEmpty()) return reply(0, "请输入城市名称", null);
        JsonObject match = byName(k);
        List<Object> recommend = new ArrayList<>();
        for (JsonObject c : cities.values()) {
            if (c != match && recommend.size() < 10 && (str(c, "name").contains(k) || norm(str(c, "province")).contains(k)
                    || str(c, "pinyin").contains(k.toLowerCase()))) {
                recommend.add(map("city_id", str(c, "city_id"), "area", area(c), "location", str(c, "name")));
            }
        }
        return reply(1, "ok", map("match", match == null ? null : card(match, null, "0"), "recommend", recommend));
    }

    // ---------------------------------------------------------------- weather

    /**
     * city_id, else the parts of area ("province,city,district", last part first), else the
     * nearest city to grid ("longitude:latitude"), else (when allowed) the default city.
     */
    private JsonObject place(Map<String, String> p, boolean orDefault) {
        if (!empty(p.get("city_id"))) return cities.get(p.get("city_id"));
        if (!empty(p.get("area"))) {
            String[] parts = p.get("area").split(",");
            for (int i = parts.length - 1; i >= 0; i--) {
                JsonObject c = byName(norm(parts[i]));
                if (c != null) return c;
            }
        }
        String grid = p.get("grid");
        if (grid != null && grid.matches("-?[\\d.]+:-?[\\d.]+")) {
            double lng = Double.parseDouble(grid.split(":")[0]), lat = Double.parseDouble(grid.split(":")[1]);
            JsonObject best = null;
            double bestD = Double.MAX_VALUE;
            for (JsonObject c : cities.values()) {
                double dx = (c.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat)), dy = c.get("lat").getAsDouble() - lat;
                if (dx * dx + dy * dy < bestD) {
                    bestD = dx * dx + dy * dy;
                    best = c;
                }
            }
            return best;
        }
        return orDefault ? cities.get(data.get("default_city").getAsString()) : null;
    }

    private JsonObject byName(String n) {
        for (JsonObject c : cities.values()) {
            if (!n.isEmpty() && (str(c, "name").equals(n) || str(c, "pinyin").equalsIgnoreCase(n))) return c;
        }
        return null;
    }

    private static String norm(String s) {
        return s == null ? "" : s.trim().replaceAll("(特别行政区|自治区|省|市|区|县)$", "");
    }

    private static String area(JsonObject c) {
        return str(c, "province").equals(str(c, "name")) ? str(c, "name") : str(c, "province") + " " + str(c, "name");
    }

    /**
     * The city's weather on a date: its cycle of days, shifted per city, indexed by the date.
     */
    private JsonArray day(JsonObject c, long epochDay) {
        JsonArray cycle = c.getAsJsonArray("days");
        return cycle.get((int) Math.floorMod(epochDay + str(c, "city_id").hashCode(), (long) cycle.size())).getAsJsonArray();
    }

    /**
     * Lowest at 5:00, highest at 14:00, cosine in between; the night runs from one day's high to
     * the next day's low.
     */
    private int temperature(JsonObject c, long epochDay, int hour) {
        if (hour >= 5 && hour <= 14) {
            JsonArray d = day(c, epochDay);
            return (int) Math.round(d.get(1).getAsInt() + (d.get(2).getAsInt() - d.get(1).getAsInt()) * (1 - Math.cos(Math.PI * (hour - 5) / 9)) / 2);
        }
        long first = hour < 5 ? epochDay - 1 : epochDay;
        double high = day(c, first).get(2).getAsInt(), low = day(c, first + 1).get(1).getAsInt();
        return (int) Math.round(low + (high - low) * (1 + Math.cos(Math.PI * ((hour + 24 - 14) % 24) / 15)) / 2);
    }

    private String code(JsonArray d, int hour) {
        String code = d.get(0).getAsString();
        JsonObject night = data.getAsJsonObject("night_codes");
        return (hour < 6 || hour >= 19) && night.has(code) ? night.get(code).getAsString() : code;
    }

    private String text(String code) {
        return data.getAsJsonObject("codes").get(code).getAsString();
    }

    private Map<String, Object> now(JsonObject c) {
        ZonedDateTime now = ZonedDateTime.now(zone);
        JsonArray d = day(c, now.toLocalDate().toEpochDay());
        String code = code(d, now.getHour());
        int kmh = d.get(4).getAsInt(), scale = 0;
        for (int t : BEAUFORT) if (kmh >= t) scale++;
        return map("temperature", String.valueOf(temperature(c, now.toLocalDate().toEpochDay(), now.getHour())), "weather_code", code, "weather_text", text(code),
                "wind_direction", d.get(3).getAsString() + "风", "wind_scale", scale + "级", "humidity", d.get(5).getAsString(),
                "location", str(c, "name"));
    }

    private Map<String, Object> index(JsonObject c) {
        Map<String, Object> m = now(c);
        ZonedDateTime now = ZonedDateTime.now(zone);
        List<Object> hourly = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            ZonedDateTime t = now.plusHours(i);
            JsonArray d = day(c, t.toLocalDate().toEpochDay());
            hourly.add(map("time", i == 0 ? "现在" : String.format("%02d:00", t.getHour()),
                    "temperature", String.valueOf(temperature(c, t.toLocalDate().toEpochDay(), t.getHour())), "weather_code", code(d, t.getHour())));
        }
        List<Object> daily = new ArrayList<>();
        for (int i = -1; i <= 5; i++) {
            Map<String, Object> day = forecast(c, now, i);
            day.put("week", i == -1 ? "昨天" : day.remove("date"));
            day.put("date", String.format("%02d/%02d", now.plusDays(i).getMonthValue(), now.plusDays(i).getDayOfMonth()));
            day.put("tag", i == -1 ? "yesterday" : i == 0 ? "today" : "");
            daily.add(day);
        }
        m.put("hourly", hourly);
        m.put("daily", daily);
        return m;
    }

    /**
     * One day's forecast; its date is the day's name (今天, 明天, 周三).
     */
    private Map<String, Object> forecast(JsonObject c, ZonedDateTime now, int offset) {
        ZonedDateTime t = now.plusDays(offset);
        JsonArray d = day(c, t.toLocalDate().toEpochDay());
        return map("date", offset == 0 ? "今天" : offset == 1 ? "明天" : WEEK[t.getDayOfWeek().getValue() - 1],
                "weather_code", d.get(0).getAsString(), "weather_text", text(d.get(0).getAsString()),
                "low", d.get(1).getAsString(), "high", d.get(2).getAsString());
    }

    private Map<String, Object> detail(JsonObject c) {
        Map<String, Object> m = now(c);
        ZonedDateTime now = ZonedDateTime.now(zone);
        JsonArray d = day(c, now.toLocalDate().toEpochDay());
        int aqi = d.get(6).getAsInt(), uv = d.get(7).getAsInt();
        String[] airLevels = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
        String[] uvLevels = {"最弱", "最弱", "最弱", "弱", "弱", "中等", "中等", "强", "强", "强", "很强"};
        // Days since the new moon of 2000-01-06 18:14 UTC, in synodic months of 29.530588853 days.
        double age = Math.floorMod((long) ((now.toEpochSecond() / 86400.0 - 10962.7597) * 1e6), 29530589L) / 1e6;
        String[] moons = {"新月", "蛾眉月", "上弦月", "盈凸月", "满月", "亏凸月", "下弦月", "残月", "新月"};
        m.put("wind_speed", d.get(4).getAsString() + "km/h");
        m.put("pressure", d.get(9).getAsString() + "hPa");
        m.put("visibility", d.get(8).getAsString() + "km");
        m.put("uv", uvLevels[Math.min(uv, 10)] + " " + uv);
        m.put("quality", airLevels[aqi <= 50 ? 0 : aqi <= 100 ? 1 : aqi <= 150 ? 2 : aqi <= 200 ? 3 : aqi <= 300 ? 4 : 5] + " " + aqi);
        m.put("moon_name", moons[(int) Math.floor(age / 29.530588853 * 8 + 0.5)]);
        m.remove("location");
        return m;
    }

    private Map<String, Object> card(JsonObject c, String cardId, String isPosition) {
        Map<String, Object> m = now(c);
        ZonedDateTime now = ZonedDateTime.now(zone);
        JsonArray today = day(c, now.toLocalDate().toEpochDay());
        List<Object> daily = new ArrayList<>();
        for (int i = 0; i < 5; i++) daily.add(forecast(c, now, i));
        m.putAll(map("card_id", cardId, "city_id", str(c, "city_id"), "area", area(c), "is_position", isPosition,
                "low", today.get(1).getAsString(), "high", today.get(2).getAsString(), "daily", daily));
        return m;
    }

    // ---------------------------------------------------------------- files

    private static String apkName(JsonObject release) {
        return "weather-" + str(release, "version") + ".apk";
    }

    /**
     * A zip holding a binary AndroidManifest.xml (app_package with the release's version_code and
     * version, as PackageManager.getPackageArchiveInfo reads it), the release's description and
     * apk_kb KB of filler, the same bytes every time.
     */
    private static byte[] buildApk(JsonObject release, String pkg) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] filler = new byte[release.get("apk_kb").getAsInt() * 1024];
        new Random(release.get("version_code").getAsInt()).nextBytes(filler);
        byte[] manifest = manifestXml(pkg, release.get("version_code").getAsInt(), str(release, "version"));
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : new String[]{"AndroidManifest.xml", "assets/release.json", "assets/filler.bin"}) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(315532800000L);
                zip.putNextEntry(entry);
                zip.write(name.startsWith("Android") ? manifest : name.endsWith("json") ? release.toString().getBytes(StandardCharsets.UTF_8) : filler);
            }
        }
        return out.toByteArray();
    }

    /**
     * <manifest package=pkg android:versionCode=code android:versionName=name/> in Android's
     * binary XML: string pool (UTF-16), resource map of the two android attributes, namespace and
     * element chunks.
     */
    private static byte[] manifestXml(String pkg, int code, String name) {
        String[] strings = {"versionCode", "versionName", "android", "http://schemas.android.com/apk/res/android", "package", "manifest", pkg, name};
        ByteArrayOutputStream chars = new ByteArrayOutputStream();
        java.nio.ByteBuffer pool = le(28 + 4 * strings.length);
        pool.putShort((short) 1).putShort((short) 28).putInt(0).putInt(strings.length).putInt(0).putInt(0).putInt(28 + 4 * strings.length).putInt(0);
        for (String s : strings) {
            pool.putInt(chars.size());
            java.nio.ByteBuffer b = le(4 + 2 * s.length());
            b.putShort((short) s.length());
            for (char c : s.toCharArray()) b.putChar(c);
            chars.writeBytes(b.putShort((short) 0).array());
        }
        while (chars.size() % 4 != 0) chars.write(0);
        int poolSize = pool.capacity() + chars.size();
        pool.putInt(4, poolSize);
        int[][] attrs = {{3, 0, -1, 0x10, code}, {3, 1, 7, 0x03, 7}, {-1, 4, 6, 0x03, 6}}; // ns, name, raw, type, data
        java.nio.ByteBuffer rest = le(16 + 24 + 36 + 20 * attrs.length + 24 + 24);
        rest.putShort((short) 0x0180).putShort((short) 8).putInt(16).putInt(0x0101021b).putInt(0x0101021c);
        rest.putShort((short) 0x0100).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(2).putInt(3);
        rest.putShort((short) 0x0102).putShort((short) 16).putInt(36 + 20 * attrs.length).putInt(1).putInt(-1).putInt(-1).putInt(5)
                .putShort((short) 20).putShort((short) 20).putShort((short) attrs.length).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        for (int[] a : attrs) rest.putInt(a[0]).putInt(a[1]).putInt(a[2]).putShort((short) 8).put((byte) 0).put((byte) a[3]).putInt(a[4]);
        rest.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(5);
        rest.putShort((short) 0x0101).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(2).putInt(3);
        java.nio.ByteBuffer all = le(8 + poolSize + rest.capacity());
        all.putShort((short) 3).putShort((short) 8).putInt(all.capacity()).put(pool.array()).put(chars.toByteArray()).put(rest.array());
        return all.array();
    }

    private static java.nio.ByteBuffer le(int size) {
        return java.nio.ByteBuffer.allocate(size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * A 48x48 PNG: a filled circle in a colour taken from the seed.
     */
    private static byte[] png(int seed) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 48; y++) {
            raw.write(0);
            for (int x = 0; x < 48; x++) {
                boolean in = (x - 23.5) * (x - 23.5) + (y - 23.5) * (y - 23.5) <= 22 * 22;
                raw.write(seed >> 16);
                raw.write(seed >> 8);
                raw.write(seed);
                raw.write(in ? 255 : 0);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 48, 0, 0, 0, 48, 8, 6, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        o.writeInt(body.length);
        o.writeBytes(type);
        o.write(body);
        o.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonObject(key) : null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
