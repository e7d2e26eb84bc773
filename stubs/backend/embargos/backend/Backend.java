/*
 * Stand-in for the shop's server (the REST API of rest/service/Api.java) and for Multisafepay
 * (MultisafepayApi.java): a small working replacement on localhost:18080, built on the JDK's
 * com.sun.net.httpserver and Gson. The catalogue comes from seed.json beside this file; users,
 * tokens, addresses, settings, devices, comments, conversations, orders and payments are made by
 * the requests. Multisafepay is billing: a payment stays unpaid unless a test calls markOrderPaid.
 * Run on its own: java -cp <classes>:<gson jar> embargos.backend.Backend
 */
package embargos.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Backend {
    public static final int PORT = 18080;
    public static final String HOST = "http://localhost:" + PORT;
    public static final String API_KEY = "standin-api-key";
    static final String IMG = HOST + "/img/";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[] PRODUCT_FIELDS = {"id", "name", "price", "oldPrice", "quantity", "cover", "description_short", "description", "created", "updated", "status"};
    static final String[] ADDRESS_FIELDS = {"alias", "company", "name", "surname", "address1", "address2", "postcode", "city", "state", "country", "phone", "phone_mobile", "vat_number"};
    private static Backend running;

    private JsonObject seed;
    private final Map<String, String> parents = new HashMap<>();
    private final List<JsonObject> products = new ArrayList<>(), users = new ArrayList<>(), conversations = new ArrayList<>(),
            orders = new ArrayList<>(), payments = new ArrayList<>(), events = new ArrayList<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private int seq;

    /** Starts the stand-in once per JVM (its threads are daemons) and answers the running one. */
    public static synchronized Backend start() {
        if (running != null) return running;
        try {
            Backend b = new Backend();
            b.reset();
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            server.createContext("/", b::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
            Thread starter = new Thread(server::start); // the dispatcher thread inherits its daemon flag
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return running = b;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("backend stand-in could not start on port " + PORT, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start();
        System.out.println("Shop server and Multisafepay stand-in on " + HOST + "/api and " + HOST + "/multisafepay/v1/json: "
                + b.products.size() + " products, " + b.seed.getAsJsonArray("shops").size() + " shops, "
                + b.seed.getAsJsonArray("notifications").size() + " notifications");
        Thread.currentThread().join();
    }

    /** Drops everything the requests made and reloads the seed. */
    public synchronized void reset() {
        try (InputStream in = Backend.class.getResourceAsStream("/embargos/backend/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        users.clear(); conversations.clear(); orders.clear(); payments.clear(); events.clear(); tokens.clear(); products.clear(); parents.clear();
        seq = 100;
        for (JsonElement c : seed.getAsJsonArray("categories")) {
            JsonObject o = c.getAsJsonObject();
            parents.put(s(o, "id"), s(o, "parentID"));
            o.addProperty("image", IMG + s(o, "image") + ".png");
        }
        for (JsonElement e : seed.getAsJsonArray("products")) products.add(product(e.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("series")) {
            JsonObject t = e.getAsJsonObject();
            LocalDateTime updated = LocalDateTime.parse(s(t, "updated"), DATE);
            for (int n = 0; n < t.get("count").getAsInt(); n++) {
                JsonObject p = t.deepCopy();
                int id = t.get("first").getAsInt() + n;
                p.addProperty("id", id);
                p.addProperty("name", s(t, "name") + " " + (n + 1));
                p.addProperty("price", money(t, "price").add(money(t, "step").multiply(BigDecimal.valueOf(n % 10))).toPlainString());
                p.addProperty("cover", "p" + id + "-" + s(t, "cover"));
                p.addProperty("updated", updated.minusHours(n).format(DATE));
                p.addProperty("created", updated.minusHours(n).format(DATE));
                products.add(product(p));
            }
        }
    }

    private JsonObject product(JsonObject p) {
        String id = s(p, "id");
        p.addProperty("cover", IMG + s(p, "cover") + ".png");
        for (String k : new String[]{"status", "features", "carriers", "combinations", "comments"}) if (!p.has(k)) p.add(k, new JsonArray());
        if (p.has("commentSeries")) {
            JsonObject t = p.getAsJsonObject("commentSeries");
            LocalDateTime date = LocalDateTime.parse(s(t, "date"), DATE);
            for (int n = 0; n < t.get("count").getAsInt(); n++)
                p.getAsJsonArray("comments").add(obj("id", t.get("first").getAsInt() + n, "name", s(t, "name") + " " + (n + 1), "rating", String.valueOf(1 + n % 5),
                        "title", "Titulo", "content", s(t, "content") + " " + (n + 1), "date", date.minusHours(n).format(DATE)));
        }
        for (JsonElement e : p.getAsJsonArray("combinations")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray groups = new JsonArray();
            if (c.has("color")) groups.add(obj("id", "1", "type", "color", "id_attr", id + "-color-" + s(c, "color"), "group", "Color", "value", s(c, "color")));
            if (c.has("size")) groups.add(obj("id", "2", "type", "select", "id_attr", id + "-size-" + s(c, "size"), "group", "Talla", "value", s(c, "size")));
            c.addProperty("id_product", id);
            c.add("groups", groups);
        }
        return p;
    }

    // ---- hooks and state for the tests ----

    public static String channel(String userId, Object productId) {
        return "p" + productId + "_u" + userId;
    }

    /** Registers a user as POST /auth/password does; answers the new token. */
    public synchronized String register(String name, String surname, String email, String password) {
        if (user(email) != null) throw new Fail(409, "Ya existe un usuario con ese email");
        return token(newUser(name, surname, email, password));
    }

    private JsonObject newUser(String name, String surname, String email, String password) {
        JsonObject u = obj("id", next(), "group", "3", "name", name, "surname", surname, "birthday", "0000-00-00", "email", email, "password", password);
        u.add("address", new JsonArray());
        u.add("devices", new JsonArray());
        u.add("settings", GSON.fromJson("{\"iBeacon\":1,\"geofencing\":1,\"pushEvery\":1,\"pushAt\":\"-1\",\"featured\":1,\"allCategories\":1,\"categories\":[]}", JsonObject.class));
        users.add(u);
        return u;
    }

    /** The shop's moderator answers in a conversation; answers the new message. */
    public synchronized JsonObject moderatorReply(String channel, String text) {
        JsonObject c = conversation(channel);
        if (c == null) throw new IllegalArgumentException("no conversation " + channel);
        return addMessage(c, text, obj("id", "0", "name", "Embargos", "email", "info@embargos.example", "isModerator", true));
    }

    /** Marks paid the payment with this Multisafepay order_id (or shop cart id), then notifies the shop as Multisafepay would. */
    public synchronized boolean markOrderPaid(String orderId) {
        JsonObject p = find(payments, "order_id", orderId);
        if (p == null) p = find(payments, "var1", orderId);
        if (p == null) return false;
        p.addProperty("status", "completed");
        settle(s(p, "order_id"));
        return true;
    }

    public synchronized List<JsonObject> users() { return new ArrayList<>(users); }
    public synchronized List<JsonObject> orders() { return new ArrayList<>(orders); }
    public synchronized List<JsonObject> payments() { return new ArrayList<>(payments); }
    public synchronized List<JsonObject> conversations() { return new ArrayList<>(conversations); }
    public synchronized List<JsonObject> events() { return new ArrayList<>(events); }
    public synchronized List<JsonObject> products() { return new ArrayList<>(products); }
    public synchronized JsonObject user(String email) {
        return users.stream().filter(u -> email != null && email.equalsIgnoreCase(s(u, "email"))).findFirst().orElse(null);
    }
    public synchronized JsonArray addresses(String email) { return user(email).getAsJsonArray("address"); }
    public synchronized JsonObject settings(String email) { return user(email).getAsJsonObject("settings"); }
    public synchronized JsonArray devices(String email) { return user(email).getAsJsonArray("devices"); }
    public synchronized JsonArray comments(Object productId) { return productById(String.valueOf(productId)).getAsJsonArray("comments"); }
    public synchronized JsonObject conversation(String channel) { return find(conversations, "channel", channel); }
    public synchronized JsonArray messages(String channel) { return conversation(channel).getAsJsonArray("messages"); }

    // ---- HTTP ----

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static class Reply {
        int code = 200;
        String type = "application/json; charset=UTF-8", location;
        byte[] body;
        Reply(JsonElement json) { body = GSON.toJson(json).getBytes(StandardCharsets.UTF_8); }
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    static class Req {
        String method, path;
        String[] seg;
        boolean json;
        final Map<String, String> query = new HashMap<>();
        JsonObject in = new JsonObject(), user;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req q = request(ex);
            synchronized (this) {
                q.user = bearer(ex.getRequestHeaders().getFirst("Authorization"));
                r = route(q, ex.getRequestHeaders().getFirst("api_key"));
            }
        } catch (Fail f) {
            r = reply(f.code, obj("error", f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = reply(500, obj("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.location != null) ex.getResponseHeaders().set("Location", r.location);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(r.body); }
    }

    private static Req request(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.method = ex.getRequestMethod();
        q.path = ex.getRequestURI().getPath();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) form(raw, q.query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String header = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), type = header.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            String boundary = header.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (!m.find()) continue;
                String v = part.substring(h + 4);
                if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
                q.in.addProperty(m.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            Map<String, String> f = new HashMap<>();
            form(new String(body, StandardCharsets.UTF_8), f);
            f.forEach(q.in::addProperty);
        } else if (body.length > 0 && type.contains("json")) {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) q.in = e.getAsJsonObject();
            q.json = true;
        }
        return q;
    }

    private static void form(String s, Map<String, String> into) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private JsonObject bearer(String authorization) {
        return authorization != null && authorization.startsWith("Bearer ") ? tokens.get(authorization.substring(7).trim()) : null;
    }

    private Reply route(Req q, String apiKey) {
        String p = q.path;
        if (p.startsWith("/api/")) {
            q.seg = p.substring(5).split("/");
            return api(q);
        }
        if (p.startsWith("/img/") && p.endsWith(".png")) {
            String name = p.substring(p.lastIndexOf('-') + 1);
            try (InputStream in = Backend.class.getResourceAsStream("/embargos/backend/img/" + (name.contains("/") ? "none" : name))) {
                if (in == null) throw new Fail(404, "No existe la imagen");
                return new Reply(200, "image/png", in.readAllBytes());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (p.equals("/multisafepay/v1/json/orders") && q.method.equals("POST")) return mspCreate(q, apiKey);
        if (p.startsWith("/multisafepay/pay/")) return mspPage(p.substring(18));
        if (p.equals("/transaction_ok") || p.equals("/transaction_cancel")) {
            JsonObject pay = find(payments, "order_id", q.query.get("transactionid"));
            return html(200, (p.endsWith("ok") ? "Pago completado" : "Pago cancelado") + (pay == null ? "" : ": pedido " + s(pay, "order_id") + " (" + s(pay, "status") + ")"));
        }
        throw new Fail(404, "No existe " + p);
    }

    private Reply api(Req q) {
        String[] s = q.seg;
        String m = q.method, a = s[0], b = s.length > 1 ? s[1] : null;
        int n = s.length;
        if (m.equals("GET") && n == 1) {
            switch (a) {
                case "legal": return data(legal());
                case "social": return data(seed.get("social"));
                case "categories": return data(seed.get("categories"));
                case "provinces": return data(seed.get("provinces"));
                case "shops": return data(seed.get("shops"));
                case "data": {
                    JsonObject d = new JsonObject();
                    d.add("social", seed.get("social"));
                    d.add("categories", seed.get("categories"));
                    d.add("legal", legal());
                    d.add("shops", seed.get("shops"));
                    return data(d);
                }
                case "products": return products(q);
                case "notifications": return notifications(q);
                case "user": return data(userOut(need(q)));
                case "messages": return data(conversationsOf(need(q)));
            }
        }
        if (a.equals("products") && n == 2 && m.equals("GET")) return data(productOut(productById(b), true));
        if (a.equals("products") && n == 3 && s[2].equals("comments")) return comments(q, productById(b));
        if (a.equals("auth") && n == 2 && m.equals("POST")) return auth(q, b);
        if (a.equals("events") && n == 2 && m.equals("POST")) {
            JsonObject e = obj("event", b, "user", q.user == null ? null : s(q.user, "id"), "date", now());
            events.add(e);
            return data(e);
        }
        if (a.equals("user") && n >= 2) return userPart(q, need(q), b, n == 3 ? s[2] : null);
        if (a.equals("user") && m.equals("PUT")) {
            JsonObject u = need(q);
            String email = str(q.in, "email");
            if (email != null && !email.isEmpty() && user(email) != null && user(email) != u) throw new Fail(409, "Ya existe un usuario con ese email");
            for (String k : new String[]{"name", "surname", "email"}) if (q.in.has(k)) u.add(k, q.in.get(k));
            if (q.in.has("birthday")) u.addProperty("birthday", birthday(str(q.in, "birthday")));
            return data(userOut(u));
        }
        if (a.equals("messages") && n >= 2) return messages(q, need(q), b, n == 3 ? s[2] : null);
        if (a.equals("order") && n == 2 && m.equals("POST") && (b.equals("prepare") || b.equals("create"))) return order(q, need(q), b.equals("create"));
        if (a.equals("multisafepay") && "notify".equals(b)) {
            settle(q.query.get("transactionid"));
            return new Reply(200, "text/plain; charset=UTF-8", "OK".getBytes(StandardCharsets.UTF_8));
        }
        throw new Fail(404, "No existe " + q.method + " " + q.path);
    }

    // ---- catalogue ----

    private JsonArray legal() {
        JsonArray out = new JsonArray();
        int pos = 0;
        for (JsonElement e : seed.getAsJsonArray("legal")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.addProperty("position", pos++);
            out.add(l);
        }
        return out;
    }

    private Reply products(Req q) {
        String mode = blank(q.query.get("mode")), text = blank(q.query.get("q")), cat = blank(q.query.get("cat"));
        String sort = blank(q.query.get("sort")) == null ? "-updated" : q.query.get("sort");
        Set<String> cats = cat == null ? null : new HashSet<>(Arrays.asList(cat.split(",")));
        List<JsonObject> hits = products.stream()
                .filter(p -> mode == null || mode.equals(s(p, "mode")))
                .filter(p -> text == null || Arrays.stream(plain(text).split("\\s+")).allMatch(plain(s(p, "name") + " " + s(p, "description_short") + " " + s(p, "description"))::contains))
                .filter(p -> cats == null || inCategories(p, cats))
                .collect(Collectors.toList());
        String key = sort.replaceFirst("^[+-]", "");
        Comparator<JsonObject> order = key.equals("price") ? Comparator.comparing((JsonObject p) -> money(p, "price")) : Comparator.comparing((JsonObject p) -> s(p, "updated"));
        order = order.thenComparing(p -> p.get("id").getAsInt());
        hits.sort(sort.startsWith("-") ? order.reversed() : order);
        int offset = num(q.query.get("offset"), 0), limit = num(q.query.get("limit"), 100);
        JsonArray page = new JsonArray();
        hits.stream().skip(offset).limit(limit).forEach(p -> page.add(productOut(p, false)));
        JsonObject out = new JsonObject();
        out.add("data", page);
        JsonObject list = new JsonObject();
        list.addProperty("total", hits.size());
        list.addProperty("limit", limit);
        list.addProperty("offset", offset);
        out.add("meta", obj("list", list));
        return new Reply(out);
    }

    private boolean inCategories(JsonObject p, Set<String> wanted) {
        for (JsonElement c : p.getAsJsonArray("cats"))
            for (String id = c.getAsString(); id != null; id = parents.get(id)) if (wanted.contains(id)) return true;
        return false;
    }

    private JsonObject productById(String id) {
        JsonObject p = find(products, "id", id);
        if (p == null) throw new Fail(404, "No existe el producto " + id);
        return p;
    }

    private JsonObject productOut(JsonObject p, boolean detail) {
        JsonObject o = new JsonObject();
        for (String k : PRODUCT_FIELDS) if (p.has(k)) o.add(k, p.get(k));
        if (detail) {
            o.add("features", p.get("features"));
            JsonArray combinations = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("combinations")) {
                JsonObject c = new JsonObject();
                for (String k : new String[]{"id", "id_product", "price", "oldPrice", "quantity", "groups"}) if (e.getAsJsonObject().has(k)) c.add(k, e.getAsJsonObject().get(k));
                combinations.add(c);
            }
            o.add("combinations", combinations);
            JsonArray carriers = new JsonArray();
            for (JsonElement c : p.getAsJsonArray("carriers")) carriers.add(carrier(c.getAsString()));
            o.add("carriers", carriers);
            o.add("comments", obj("data", commentPage(p, 0, 50)));
        }
        return o;
    }

    private JsonObject carrier(String id) {
        return find(seed.getAsJsonArray("carriers"), "id", id);
    }

    private JsonArray commentPage(JsonObject p, int offset, int limit) {
        JsonArray out = new JsonArray();
        streamOf(p.getAsJsonArray("comments")).sorted(Comparator.comparing((JsonObject c) -> s(c, "date")).thenComparing(c -> Long.parseLong(s(c, "id"))).reversed())
                .skip(offset).limit(limit).forEach(c -> out.add(commentOut(c)));
        return out;
    }

    private static JsonObject commentOut(JsonObject c) {
        return obj("id", s(c, "id"), "name", s(c, "name"), "rating", s(c, "rating"), "title", s(c, "title"), "content", s(c, "content"), "date", s(c, "date"));
    }

    private Reply comments(Req q, JsonObject p) {
        if (q.method.equals("GET")) return data(commentPage(p, num(q.query.get("offset"), 0), num(q.query.get("limit"), 50)));
        if (!q.method.equals("POST")) throw new Fail(405, "Método no permitido");
        JsonObject u = need(q);
        String content = blank(str(q.in, "content"));
        int rating = num(str(q.in, "rating"), 0);
        if (content == null || rating < 1 || rating > 5) throw new Fail(422, "El comentario necesita texto y una puntuación de 1 a 5");
        JsonObject c = obj("id", next(), "name", s(u, "name"), "rating", String.valueOf(rating), "title", str(q.in, "title"), "content", content, "date", LocalDateTime.now().format(DATE), "user", s(u, "id"));
        p.getAsJsonArray("comments").add(c);
        if (!q.json) return data(arr(commentOut(c)));
        JsonObject m = obj("id", s(c, "id"), "title", s(c, "title"), "content", content, "date", now());
        m.add("author", author(u));
        return data(obj("data", m));
    }

    private Reply notifications(Req q) {
        String since = blank(q.query.get("since")), beacon = blank(q.query.get("beaconID")), shop = blank(q.query.get("shopID"));
        long after = num(since, 0), nowSeconds = System.currentTimeMillis() / 1000;
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (Long.parseLong(s(n, "date")) <= after || (n.has("until") && Long.parseLong(s(n, "until")) < nowSeconds)) continue;
            JsonArray shops = new JsonArray();
            if (n.has("shops")) for (JsonElement id : n.getAsJsonArray("shops")) shops.add(shopOut(find(seed.getAsJsonArray("shops"), "id", id.getAsString())));
            if (beacon != null && !(num(s(n, "iBeacon"), 0) == 1 && streamOf(shops).anyMatch(sh -> beacon.equals(s(sh, "iBeaconID"))))) continue;
            if (shop != null && !(num(s(n, "geofence"), 0) == 1 && streamOf(shops).anyMatch(sh -> shop.equals(s(sh, "id"))))) continue;
            JsonObject o = n.deepCopy();
            o.remove("image");
            o.add("images", n.has("image") ? arr(obj("url", IMG + s(n, "image") + ".png")) : new JsonArray());
            o.add("shops", shops);
            JsonArray categories = new JsonArray();
            if (n.has("categories")) for (JsonElement id : n.getAsJsonArray("categories")) {
                JsonObject c = find(seed.getAsJsonArray("categories"), "id", id.getAsString()).deepCopy();
                c.addProperty("id", c.get("id").getAsInt());
                categories.add(c);
            }
            o.add("categories", categories);
            out.add(o);
        }
        return data(out);
    }

    private static JsonObject shopOut(JsonObject shop) {
        JsonObject o = shop.deepCopy();
        o.addProperty("id", shop.get("id").getAsInt());
        return o;
    }

    // ---- users ----

    private Reply auth(Req q, String what) {
        JsonObject u;
        switch (what) {
            case "login":
                u = user(str(q.in, "email"));
                if (u == null || !s(u, "password").equals(str(q.in, "password"))) throw new Fail(401, "Email o contraseña incorrectos");
                return tokenReply(token(u));
            case "password":
                for (String k : new String[]{"name", "email", "password"}) if (blank(str(q.in, k)) == null) throw new Fail(422, "Faltan datos para el registro");
                return tokenReply(register(str(q.in, "name"), str(q.in, "surname"), str(q.in, "email"), str(q.in, "password")));
            case "facebook":
                String fb = blank(str(q.in, "token")) != null ? str(q.in, "token") : blank(str(q.in, "code"));
                if (fb == null) throw new Fail(401, "Facebook no ha dado acceso");
                u = find(users, "facebook", fb);
                if (u == null) {
                    u = newUser("Usuario", "Facebook", "", UUID.randomUUID().toString());
                    u.addProperty("facebook", fb);
                }
                return tokenReply(token(u));
            case "recover":
                u = user(str(q.in, "email"));
                if (u == null) throw new Fail(404, "No existe ningún usuario con ese email");
                u.addProperty("recover", now());
                return data(obj("email", s(u, "email")));
        }
        throw new Fail(404, "No existe " + q.path);
    }

    private String token(JsonObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        return t;
    }

    private static Reply tokenReply(String token) {
        JsonObject o = obj("token", token);
        o.add("data", obj("token", token));
        return new Reply(o);
    }

    private static JsonObject need(Req q) {
        if (q.user == null) throw new Fail(401, "Necesitas iniciar sesión");
        return q.user;
    }

    private static JsonObject userOut(JsonObject u) {
        JsonObject o = obj("id", s(u, "id"), "group", s(u, "group"), "name", s(u, "name"), "surname", s(u, "surname"), "birthday", s(u, "birthday"), "email", s(u, "email"));
        o.add("address", u.get("address"));
        o.add("settings", u.get("settings"));
        return o;
    }

    private static String birthday(String b) {
        Matcher m = Pattern.compile("(\\d{4})[/-](\\d{1,2})[/-](\\d{1,2})").matcher(b == null ? "" : b.trim());
        if (!m.matches()) return "0000-00-00";
        return String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }

    private Reply userPart(Req q, JsonObject u, String what, String id) {
        JsonArray addresses = u.getAsJsonArray("address");
        if (what.equals("settings") && q.method.equals("PUT")) {
            q.in.entrySet().forEach(e -> u.getAsJsonObject("settings").add(e.getKey(), e.getValue()));
            return data(u.get("settings"));
        }
        if (what.equals("devices") && q.method.equals("POST")) {
            JsonObject d = obj("token", str(q.in, "token"), "type", str(q.in, "type"));
            if (blank(s(d, "token")) == null) throw new Fail(422, "Falta el token del dispositivo");
            JsonArray devices = u.getAsJsonArray("devices");
            devices.remove(find(devices, "token", s(d, "token")));
            devices.add(d);
            return data(d);
        }
        if (what.equals("address")) {
            JsonObject a = id == null ? null : find(addresses, "id", id);
            if (id != null && a == null) throw new Fail(404, "No existe la dirección");
            if (q.method.equals("DELETE") && a != null) {
                addresses.remove(a);
                return data(a);
            }
            if ((q.method.equals("POST") && id == null) || (q.method.equals("PUT") && a != null)) {
                for (String k : new String[]{"alias", "address1", "postcode", "phone", "name", "surname", "city", "state"})
                    if (blank(str(q.in, k)) == null) throw new Fail(422, "Faltan campos obligatorios de la dirección");
                if (a == null) {
                    a = obj("id", next());
                    addresses.add(a);
                }
                for (String k : ADDRESS_FIELDS) a.addProperty(k, q.in.has(k) ? str(q.in, k) : "");
                return data(a);
            }
        }
        throw new Fail(404, "No existe " + q.method + " " + q.path);
    }

    // ---- chat ----

    private static JsonObject author(JsonObject u) {
        return obj("id", s(u, "id"), "name", s(u, "name"), "email", s(u, "email"), "isModerator", false);
    }

    private JsonObject addMessage(JsonObject c, String content, JsonObject author) {
        JsonObject m = obj("id", next(), "channel", s(c, "channel"), "content", content, "date", now());
        m.add("author", author);
        c.getAsJsonArray("messages").add(m);
        return m;
    }

    private JsonArray conversationsOf(JsonObject u) {
        JsonArray out = new JsonArray();
        conversations.stream().filter(c -> s(c, "user").equals(s(u, "id")) && c.getAsJsonArray("messages").size() > 0)
                .sorted(Comparator.comparing((JsonObject c) -> -Long.parseLong(s(last(c), "id"))))
                .forEach(c -> {
                    JsonObject p = productById(s(c, "product"));
                    JsonObject o = obj("channel", s(c, "channel"), "name", s(p, "name"), "cover", s(p, "cover"), "product", s(p, "name"));
                    o.add("last", last(c));
                    out.add(o);
                });
        return out;
    }

    private static JsonObject last(JsonObject c) {
        JsonArray m = c.getAsJsonArray("messages");
        return m.get(m.size() - 1).getAsJsonObject();
    }

    private Reply messages(Req q, JsonObject u, String channel, String id) {
        JsonObject c = find(conversations, "channel", channel);
        if (c != null && !s(c, "user").equals(s(u, "id"))) c = null;
        if (c == null && q.method.equals("POST")) {
            Matcher m = Pattern.compile("p(\\d+)_u(.+)").matcher(channel);
            if (!m.matches() || !m.group(2).equals(s(u, "id"))) throw new Fail(404, "No existe la conversación " + channel);
            c = obj("channel", channel, "user", s(u, "id"), "product", s(productById(m.group(1)), "id"));
            c.add("messages", new JsonArray());
            conversations.add(c);
        }
        if (c == null) throw new Fail(404, "No existe la conversación " + channel);
        JsonArray all = c.getAsJsonArray("messages");
        switch (q.method + (id == null ? "" : " id")) {
            case "GET": {
                boolean asc = "ASC".equalsIgnoreCase(q.query.get("dir"));
                long since = num(q.query.get("since"), 0);
                List<JsonObject> list = streamOf(all).filter(x -> since <= 0 || (asc ? id(x) > since : id(x) < since)).collect(Collectors.toList());
                if (!asc) java.util.Collections.reverse(list);
                JsonArray out = new JsonArray();
                list.stream().limit(num(q.query.get("count"), 50)).forEach(out::add);
                return data(out);
            }
            case "POST": {
                String content = blank(str(q.in, "content"));
                if (content == null) throw new Fail(422, "El mensaje está vacío");
                return data(obj("data", addMessage(c, content, author(u))));
            }
            case "DELETE":
                conversations.remove(c);
                return data(obj("channel", channel));
            case "DELETE id": {
                JsonObject m = find(all, "id", id);
                if (m == null) throw new Fail(404, "No existe el mensaje " + id);
                all.remove(m);
                return data(m);
            }
        }
        throw new Fail(405, "Método no permitido");
    }

    private static long id(JsonObject o) {
        return Long.parseLong(s(o, "id"));
    }

    // ---- orders and Multisafepay ----

    private Reply order(Req q, JsonObject u, boolean create) {
        JsonObject p = productById(str(q.in, "product"));
        int quantity = num(str(q.in, "quantity"), 0);
        String combination = str(q.in, "combination");
        JsonObject item = p;
        if (combination != null) item = find(p.getAsJsonArray("combinations"), "id", combination);
        if (item == null) throw new Fail(422, "Combinación no válida");
        if (quantity < 1 || quantity > num(s(item, "quantity"), 0)) throw new Fail(422, "No hay unidades suficientes");
        if (!p.getAsJsonArray("carriers").contains(q.in.get("carrier"))) throw new Fail(422, "Transportista no válido");
        for (String k : new String[]{"delivery", "invoice"})
            if ((k.equals("delivery") || q.in.has(k)) && find(u.getAsJsonArray("address"), "id", str(q.in, k)) == null) throw new Fail(422, "Dirección no válida");
        BigDecimal units = BigDecimal.valueOf(quantity), price = money(item, "price").multiply(units);
        BigDecimal old = (item.has("oldPrice") ? money(item, "oldPrice") : money(item, "price")).multiply(units);
        BigDecimal shipping = money(carrier(str(q.in, "carrier")), "price"), total = price.add(shipping);
        JsonObject d = new JsonObject();
        d.addProperty("price", price.doubleValue());
        d.addProperty("shipping", shipping.doubleValue());
        d.addProperty("total", total.doubleValue());
        d.addProperty("oldPrice", old.doubleValue());
        d.addProperty("price_wt_taxes", price.divide(new BigDecimal("1.21"), 2, RoundingMode.HALF_UP).doubleValue());
        if (!create) return data(d);
        String id = next();
        JsonObject o = obj("id", id, "cart", next(), "reference", "EMB" + id, "user", s(u, "id"), "status", "awaiting_payment", "test_update", q.query.get("test_update"));
        for (String k : new String[]{"product", "quantity", "combination", "carrier", "delivery", "invoice", "paid", "payment_method"}) if (q.in.has(k)) o.add(k, q.in.get(k));
        d.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        orders.add(o);
        return data(obj("cart", s(o, "cart"), "id", id, "reference", s(o, "reference")));
    }

    private Reply mspCreate(Req q, String apiKey) {
        if (!API_KEY.equals(apiKey)) return reply(403, obj("success", false, "error_code", 1032, "error_info", "Invalid API key"));
        // Only order_id, a positive amount and payment_options are checked here, so this stub
        // accepts an order with no currency or description, whereas Multisafepay's order API
        // requires both.
        if (blank(str(q.in, "order_id")) == null || num(str(q.in, "amount"), 0) <= 0 || !q.in.has("payment_options"))
            return reply(400, obj("success", false, "error_code", 1006, "error_info", "Invalid order_id, amount or payment_options"));
        JsonObject p = q.in.deepCopy();
        p.addProperty("status", "initialized");
        p.addProperty("payment_url", HOST + "/multisafepay/pay/" + URLEncoder.encode(str(q.in, "order_id"), StandardCharsets.UTF_8));
        payments.add(p);
        return new Reply(obj("success", true, "data", obj("order_id", s(p, "order_id"), "payment_url", s(p, "payment_url"))));
    }

    /** The payment page: unpaid sends the payer to cancel_url; a payment marked paid sends them to redirect_url. */
    private Reply mspPage(String orderId) {
        JsonObject p = find(payments, "order_id", orderId);
        if (p == null) return html(404, "Pago desconocido");
        boolean paid = s(p, "status").equals("completed");
        String url = s(p.getAsJsonObject("payment_options"), paid ? "redirect_url" : "cancel_url");
        Reply r = html(302, paid ? "Pagado" : "Sin pagar");
        r.location = url + (url.contains("?") ? "&" : "?") + "transactionid=" + URLEncoder.encode(orderId, StandardCharsets.UTF_8);
        return r;
    }

    /** What the shop does on Multisafepay's notification: a completed payment of the right amount settles its cart. */
    private void settle(String orderId) {
        JsonObject p = find(payments, "order_id", orderId);
        JsonObject o = p == null ? null : find(orders, "cart", s(p, "var1"));
        if (o == null || !s(p, "status").equals("completed")) return;
        long cents = Math.round(o.get("total").getAsDouble() * 100);
        o.addProperty("status", Math.abs(cents - num(s(p, "amount"), 0)) <= 1 ? "paid" : "amount_mismatch");
        o.addProperty("transaction", orderId);
    }

    // ---- small helpers ----

    private static Reply reply(int code, JsonElement json) {
        Reply r = new Reply(json);
        r.code = code;
        return r;
    }

    private static Reply data(JsonElement d) {
        return new Reply(obj("data", d));
    }

    private static Reply html(int code, String text) {
        return new Reply(code, "text/html; charset=UTF-8", ("<html><body><h1>" + text + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private static JsonArray arr(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static java.util.stream.Stream<JsonObject> streamOf(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsJsonObject()));
        return l.stream();
    }

    private static JsonObject find(Iterable<?> items, String key, String value) {
        for (Object e : items) {
            JsonObject o = ((JsonElement) e).getAsJsonObject();
            if (value != null && value.equals(s(o, key))) return o;
        }
        return null;
    }

    /** A member as text, or null. */
    static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }

    private static String blank(String v) {
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    private static int num(String v, int fallback) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static BigDecimal money(JsonObject o, String k) {
        return new BigDecimal(s(o, k));
    }

    private static String plain(String text) {
        return Normalizer.normalize(String.valueOf(text).toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
