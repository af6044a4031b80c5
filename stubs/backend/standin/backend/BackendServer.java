// Stand-in for the publisher's backend (not the real server): HTTP routes and the in-memory state they keep.
package standin.backend;

import com.google.gson.*;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final Pattern MAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    static final class User {
        String id, mail, password, name, surname;
        boolean tosAccepted;
        Set<Long> newspapers = new LinkedHashSet<>();
    }

    /** What a route answers; built under the lock, sent after it. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by routes; always sent as {"errors":[{"message":name,...}]}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String name;
        List<String> newspaperList;

        ApiError(int status, String name) {
            super(name);
            this.status = status;
            this.name = name;
        }
    }

    private final Catalog catalog;
    private HttpServer server;
    private ExecutorService pool;
    private String base = "http://127.0.0.1:8107";

    // Everything below is guarded by "this".
    private final Map<String, User> usersByMail = new LinkedHashMap<>();
    private final Map<String, User> socialAccounts = new HashMap<>();
    private final Map<String, User> accessTokens = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    private final Map<String, List<String>> promoCodes = new HashMap<>();
    private final Map<String, List<String[]>> usedCodes = new HashMap<>();
    private final Map<String, Set<String>> boughtByDevice = new HashMap<>();
    private final Map<String, Set<String>> boughtByUser = new HashMap<>();
    private final List<String> opened = new ArrayList<>();
    private final List<String> resets = new ArrayList<>();
    private final Set<String> confirmed = new LinkedHashSet<>();
    private int nextUserId = 1001;

    public BackendServer(File dataDir) {
        try {
            catalog = new Catalog(dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Catalog.Newspaper n : catalog.data.newspapers) {
            promoCodes.put(String.valueOf(n.id), new ArrayList<>(n.promoCodes));
        }
        for (Catalog.Seed s : catalog.data.users) {
            User u = newUser(s.mail, s.password, s.tosAccepted);
            u.name = s.name;
            u.surname = s.surname;
            u.newspapers.addAll(s.newspapers);
        }
    }

    public void start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** e.g. http://127.0.0.1:8107 (the real port when started on 0). */
    public String baseUrl() {
        return base;
    }

    public synchronized List<String> openedArticles() {
        return new ArrayList<>(opened);
    }

    public synchronized List<String> passwordResets() {
        return new ArrayList<>(resets);
    }

    public synchronized Set<String> confirmedProducts() {
        return new LinkedHashSet<>(confirmed);
    }

    /** Adds an account that, like the seeded ones, counts as registered in newspaper 101. */
    public synchronized void addUser(String mail, String password, boolean tosAccepted) {
        newUser(mail, password, tosAccepted).newspapers.add(101L);
    }

    public synchronized void addPromoCode(String newspaperId, String code) {
        promoCodes.computeIfAbsent(newspaperId, k -> new ArrayList<>()).add(code);
    }

    /** A purchase the account made on another device. */
    public synchronized void addPurchase(String mail, String productId) {
        bought("another-device", usersByMail.get(mail), productId);
    }

    private User newUser(String mail, String password, boolean tosAccepted) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.mail = mail.trim().toLowerCase();
        u.password = password;
        u.name = "";
        u.surname = "";
        u.tosAccepted = tosAccepted;
        usersByMail.put(u.mail, u);
        return u;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            reply = route(ex.getRequestMethod(), path, ex.getRequestHeaders(), body);
        } catch (ApiError e) {
            reply = error(e);
        } catch (JsonParseException | IllegalStateException | ClassCastException | NumberFormatException e) {
            reply = error(new ApiError(400, "unknown_server_error"));
        } catch (Exception e) {
            reply = error(new ApiError(500, "unknown_server_error"));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean noBody = ex.getRequestMethod().equals("HEAD") || reply.status == 304 || reply.body.length == 0;
        ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private synchronized Reply route(String method, String path, Headers h, String text) throws IOException {
        String[] g;
        if ((g = match(method, path, "GET|HEAD", "/api/v2/shelf/([^/]+)")) != null) {
            Catalog.Newspaper n = newspaper(g[1]);
            if (method.equals("HEAD")) {
                long since = parseLong(h.getFirst("x-timestamp"), Long.MIN_VALUE);
                return new Reply(n.timestamp > since ? 200 : 304, JSON, new byte[0]);
            }
            return json(catalog.shelf(n, base));
        }
        if ((g = match(method, path, "GET", "/package/([^/]+)/(full|trial)\\.zip")) != null) {
            String name = g[1];
            Catalog.Edition e = catalog.edition(x -> x.name.equals(name));
            boolean trial = g[2].equalsIgnoreCase("trial");
            if (e == null || (trial && e.trial == null)) {
                throw new ApiError(404, "unknown_server_error");
            }
            return new Reply(200, "application/zip", catalog.zip(e, trial, base));
        }
        if ((g = match(method, path, "GET", "/cover/([A-Za-z0-9_]+)(-big)?\\.png")) != null) {
            String name = g[1];
            if (catalog.edition(x -> x.name.equals(name)) == null) {
                throw new ApiError(404, "unknown_server_error");
            }
            return new Reply(200, "image/png", catalog.file("cover.png"));
        }
        if (match(method, path, "POST", "/api/promotion/verifyCode") != null) {
            return verifyCode(user(h), parse(text));
        }
        if ((g = match(method, path, "GET", "/api/newspaper/([^/]+)/promotion/getUsedCodes")) != null) {
            newspaper(g[1]);
            JsonArray codes = new JsonArray();
            for (String[] used : usedCodes.getOrDefault(scope(g[1], user(h)), Collections.emptyList())) {
                codes.add(usedCode(used));
            }
            JsonObject o = new JsonObject();
            o.add("codes", codes);
            return json(o);
        }
        if ((g = match(method, path, "PUT", "/api/Article/([^/]+)/Event/Open")) != null) {
            parse(text);
            opened.add(g[1]);
            return json(new JsonObject());
        }
        if (match(method, path, "POST", "/api/AndroidPurchaseRecovery") != null) {
            User u = user(h);
            JsonObject b = parse(text);
            JsonElement list = b.get("productList");
            if (list != null && list.isJsonArray()) {
                for (JsonElement p : list.getAsJsonArray()) {
                    String productId = str(p.getAsJsonObject(), "productId").trim();
                    if (!productId.isEmpty()) {
                        bought(str(b, "uuid"), u, productId);
                    }
                }
            }
            return json(new JsonObject());
        }
        if ((g = match(method, path, "GET", "/api/PurchasedEditions/([^/]+)")) != null) {
            Catalog.Newspaper n = newspaper(g[1]);
            User u = user(h);
            Set<String> bought = u == null ? Collections.<String>emptySet()
                    : boughtByUser.getOrDefault(u.id, Collections.<String>emptySet());
            JsonArray list = new JsonArray();
            for (Catalog.Edition e : n.editions) {
                if (e.google_product_id != null && bought.contains(e.google_product_id)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Id", e.name);
                    o.addProperty("GoogleProductId", e.google_product_id);
                    o.addProperty("ProductId", e.product_id);
                    list.add(o);
                }
            }
            return json(list);
        }
        if (match(method, path, "POST", "/api/user/login") != null) {
            JsonObject b = parse(text);
            User u = usersByMail.get(str(b, "mail").trim().toLowerCase());
            if (u == null || !u.password.equals(str(b, "password"))) {
                throw new ApiError(401, "logFailed");
            }
            if (!u.tosAccepted) {
                if (!bool(b, "tos")) {
                    throw new ApiError(403, "rules_have_to");
                }
                u.tosAccepted = true;
            }
            return json(session(u));
        }
        if ((g = match(method, path, "POST", "/api/user/login/(fb|google)")) != null) {
            return json(session(socialAccount(g[1].toLowerCase(), parse(text))));
        }
        if (match(method, path, "GET", "/api/user/login") != null) {
            String token = h.getFirst("Refresh_Token");
            User u = token == null ? null : refreshTokens.remove(token.trim());
            if (u == null) {
                throw new ApiError(401, "logFailed");
            }
            return json(session(u));
        }
        if (match(method, path, "POST", "/api/password") != null) {
            resets.add(str(parse(text), "mail").trim());
            return json(new JsonObject());
        }
        if (match(method, path, "POST", "/api/user") != null) {
            return json(session(register(parse(text))));
        }
        if ((g = match(method, path, "GET", "/api/Newspaper/([^/]+)/GetInformation")) != null) {
            Catalog.Newspaper n = newspaper(g[1]);
            JsonObject o = new JsonObject();
            o.addProperty("tos", n.tos);
            o.addProperty("privacyPolicy", n.privacyPolicy);
            return json(o);
        }
        if (match(method, path, "POST", "/api/purchase/confirm") != null) {
            User u = user(h);
            JsonObject b = parse(text);
            String productId = str(b, "IdProduct").trim();
            boolean known = bool(b, "IsSubscription")
                    || catalog.edition(x -> productId.equals(x.google_product_id)) != null;
            if (productId.isEmpty() || !known || str(b, "ConfirmToken").trim().isEmpty()) {
                throw new ApiError(400, "unknown_server_error");
            }
            confirmed.add(productId);
            bought(str(b, "UUID"), u, productId);
            return json(new JsonObject());
        }
        if (match(method, path, "GET", "/ping") != null) {
            return new Reply(200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
        }
        if ((g = match(method, path, "GET", "/(loading|info)\\.html")) != null) {
            return new Reply(200, HTML, catalog.file(g[1].toLowerCase() + ".html"));
        }
        if (match(method, path, "GET", "/site(/.*)?|/page") != null) {
            String page = new String(catalog.file("page.html"), StandardCharsets.UTF_8);
            String shown = path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            return new Reply(200, HTML, page.replace("{{path}}", shown).getBytes(StandardCharsets.UTF_8));
        }
        throw new ApiError(404, "unknown_server_error");
    }

    private Reply verifyCode(User u, JsonObject b) {
        String newspaperId = str(b, "newspaperId").trim();
        String code = str(b, "promoCode").trim();
        String known = null;
        for (String c : promoCodes.getOrDefault(newspaperId, Collections.<String>emptyList())) {
            if (c.equalsIgnoreCase(code)) {
                known = c;
            }
        }
        if (known == null) {
            throw new ApiError(500, "e_promo_not_valid");
        }
        List<String[]> used = usedCodes.computeIfAbsent(scope(newspaperId, u), k -> new ArrayList<>());
        for (String[] c : used) {
            if (c[0].equals(known)) {
                throw new ApiError(500, "e_promo_used");
            }
        }
        String[] entry = {known, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())};
        used.add(entry);
        return json(usedCode(entry));
    }

    private User register(JsonObject b) {
        String mail = str(b, "mail").trim().toLowerCase();
        if (!MAIL.matcher(mail).matches()) {
            throw new ApiError(400, "mail_is_not_valid");
        }
        String password = str(b, "password");
        if (password.length() < 6) {
            throw new ApiError(400, "to_short_password");
        }
        User old = usersByMail.get(mail);
        if (old != null) {
            List<String> titles = new ArrayList<>();
            for (Long id : old.newspapers) {
                Catalog.Newspaper n = catalog.newspaper(String.valueOf(id));
                titles.add(n == null ? String.valueOf(id) : n.title);
            }
            ApiError e = new ApiError(500, "account_already_used_title");
            e.newspaperList = titles;
            throw e;
        }
        User u = newUser(mail, password, true);
        u.newspapers.add(parseLong(str(b, "newspaperId"), 0));
        return u;
    }

    // The sign-in services are not rebuilt: one access token stands for one account.
    private User socialAccount(String service, JsonObject b) {
        String token = str(b, "access_token").trim();
        if (token.isEmpty()) {
            throw new ApiError(401, "logFailed");
        }
        User u = socialAccounts.get(service + ":" + token);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(nextUserId++);
            u.mail = service + u.id + "@example.com";
            u.name = "Guest";
            u.surname = "Reader " + u.id;
            u.tosAccepted = true;
            u.newspapers.add(parseLong(str(b, "newspaperId"), 0));
            socialAccounts.put(service + ":" + token, u);
        }
        return u;
    }

    private JsonObject session(User u) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, u);
        refreshTokens.put(refresh, u);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        o.addProperty(".expire", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusDays(14)));
        o.addProperty("name", u.name);
        o.addProperty("surname", u.surname);
        o.addProperty("mail", u.mail);
        return o;
    }

    /** The user named by "Authorization: Bearer ..."; null without one, logFailed for an unknown token. */
    private User user(Headers h) {
        String value = h.getFirst("Authorization");
        if (value == null) {
            return null;
        }
        value = value.trim();
        if (value.regionMatches(true, 0, "Bearer", 0, 6)) {
            value = value.substring(6).trim();
        }
        if (value.isEmpty()) {
            return null;
        }
        User u = accessTokens.get(value);
        if (u == null) {
            throw new ApiError(401, "logFailed");
        }
        return u;
    }

    private void bought(String uuid, User u, String productId) {
        boughtByDevice.computeIfAbsent(uuid, k -> new LinkedHashSet<>()).add(productId);
        if (u != null) {
            boughtByUser.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(productId);
        }
    }

    // Used promo codes are kept per newspaper and per user (or shared when nobody is logged in).
    private static String scope(String newspaperId, User u) {
        return newspaperId + "|" + (u == null ? "" : u.id);
    }

    private static JsonObject usedCode(String[] used) {
        JsonObject o = new JsonObject();
        o.addProperty("code", used[0]);
        o.addProperty("date", used[1]);
        return o;
    }

    private Catalog.Newspaper newspaper(String id) {
        Catalog.Newspaper n = catalog.newspaper(id);
        if (n == null) {
            throw new ApiError(404, "unknown_server_error");
        }
        return n;
    }

    private static String[] match(String method, String path, String methods, String regex) {
        if (!Arrays.asList(methods.split("\\|")).contains(method)) {
            return null;
        }
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(path);
        if (!m.matches()) {
            return null;
        }
        String[] groups = new String[m.groupCount() + 1];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = m.group(i);
        }
        return groups;
    }

    private static JsonObject parse(String text) {
        if (text.trim().isEmpty()) {
            return new JsonObject();
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        if (v == null || v.isJsonNull()) {
            return "";
        }
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    private static boolean bool(JsonObject o, String key) {
        return "true".equalsIgnoreCase(str(o, key).trim());
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, JSON, e.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(ApiError e) {
        JsonObject err = new JsonObject();
        err.addProperty("message", e.name);
        if (e.newspaperList != null) {
            err.add("newspaperList", new Gson().toJsonTree(e.newspaperList));
        }
        JsonArray errors = new JsonArray();
        errors.add(err);
        JsonObject o = new JsonObject();
        o.add("errors", errors);
        return new Reply(e.status, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8107;
        File dir = new File(args.length > 1 ? args[1] : "stubs/backend/data");
        BackendServer backend = new BackendServer(dir);
        backend.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("Stand-in backend listening on " + backend.baseUrl() + " (data: " + dir + ")");
        new CountDownLatch(1).await(); // serve until the process is stopped
    }
}
