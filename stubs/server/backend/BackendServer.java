/*
 * Stand-in for the app's backend, which can't be had: a small working replacement that answers
 * all six hosts of the app from one process, keeping its state in memory. seed.json beside it
 * holds only reference data the app reads and never writes (countries, skills, service providers).
 * Errors are {"code":500,"message":"..."}; calls that need a token refuse without a valid one.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    private static final long ONLINE_WINDOW_MS = 60000;
    private static final long VALIDITY_MS = 365L * 24 * 3600 * 1000;
    private static BackendServer running;

    private final JsonObject seed;
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Long> lastSeen = new HashMap<>();
    private final Map<String, LinkedHashSet<String>> favourites = new HashMap<>();
    private final List<Map<String, String>> messages = new ArrayList<>();
    private final Map<String, Map<String, String>> ndas = new LinkedHashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private int nextId = 100;

    public BackendServer(JsonObject seed) {
        this.seed = seed;
    }

    /** Starts the stand-in once per process, on 127.0.0.1:80 and, with the keystore, :443. */
    public static synchronized BackendServer start(String keystore) throws Exception {
        if (running == null) {
            BackendServer server = new BackendServer(JsonParser.parseString(new String(
                    Files.readAllBytes(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"))),
                    StandardCharsets.UTF_8)).getAsJsonObject());
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
            https.createContext("/", server::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : System.getProperty("stub.keystore", "target/stub.p12"));
        System.out.println("backend stand-in listening on 127.0.0.1:80 and :443");
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** A request as the routes see it: method, decoded path segments, form or multipart fields. */
    static final class Request {
        String method;
        String path;
        String[] segments;
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> query = new HashMap<>();
        String userId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json";
        try {
            Request request = read(exchange);
            Object answer;
            synchronized (this) {
                answer = route(request);
            }
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "image/jpeg";
            } else {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refusal refusal) {
            body = error(refusal.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static final class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", 500);
        error.addProperty("message", message);
        error.addProperty("status", "error");
        return error;
    }

    private Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        String[] parts = request.path.replaceAll("^/+|/+$", "").split("/");
        request.segments = parts;
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            parseForm(rawQuery, request.query, StandardCharsets.UTF_8);
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), request.form, StandardCharsets.ISO_8859_1);
        }
        String token = exchange.getRequestHeaders().getFirst("X-Authorization-Token");
        if (token != null && tokens.containsKey(token)) {
            request.userId = tokens.get(token);
            lastSeen.put(request.userId, System.currentTimeMillis());
        }
        return request;
    }

    private static void parseForm(String encoded, Map<String, String> into, java.nio.charset.Charset charset) {
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
            into.put(name, value);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (headers.contains("filename=\"")) {
                request.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.form.put(name.group(1), content);
            }
        }
    }

    private String me(Request request) {
        if (request.userId == null) {
            throw new Refusal("Please log in again");
        }
        return request.userId;
    }

    private boolean is(Request request, String method, String pattern) {
        return request.method.equals(method) && request.path.matches(pattern);
    }

    private Object route(Request r) {
        String[] s = r.segments;
        if (is(r, "PUT", "/user")) return signUp(r);
        if (is(r, "POST", "/user")) return updateUser(r);
        if (is(r, "GET", "/user/authenticate/[^/]+/.+")) return authenticate(s[2], r.path.substring(r.path.indexOf(s[2] + "/") + s[2].length() + 1), r);
        if (is(r, "GET", "/user/logoff")) return logOff(r);
        if (is(r, "GET", "/user")) return keyed(me(r), userDetail(me(r)));
        if (is(r, "GET", "/user/[^/]+")) {
            me(r);
            return keyed(s[1], userDetail(known(s[1])));
        }
        if (is(r, "POST", "/search/near/[^/]+/[^/]+/\\d+/\\d+")) return searchUsers(r, false);
        if (is(r, "POST", "/search/advance/[^/]+/[^/]+/\\d+/\\d+")) return searchUsers(r, true);
        if (is(r, "GET", "/package/search/near/[^/]+/[^/]+/\\d+/\\d+")) return searchProviders(r);
        if (is(r, "GET", "/package")) return packages();
        if (is(r, "GET", "/package/[^/]+")) return keyed(s[1], providerDetail(s[1]));
        if (is(r, "GET", "/location/countries")) return named(seed.getAsJsonObject("countries"), "name");
        if (is(r, "GET", "/skills")) return named(seed.getAsJsonObject("skills"), "skill");
        if (is(r, "GET", "/favourites/\\d+/\\d+")) return favouriteList(r, null, null);
        if (is(r, "GET", "/favourites/[^/]+/[^/]+/\\d+/\\d+")) return favouriteList(r, s[1], s[2]);
        if (is(r, "PUT", "/favourite/[^/]+")) {
            favourites.computeIfAbsent(me(r), k -> new LinkedHashSet<>()).add(known(s[1]));
            return success();
        }
        if (is(r, "DELETE", "/favourite/[^/]+")) {
            favourites.computeIfAbsent(me(r), k -> new LinkedHashSet<>()).remove(s[1]);
            return success();
        }
        if (is(r, "GET", "/passwordrecovery/.+")) return recoverPassword(r.path.substring("/passwordrecovery/".length()));
        if (is(r, "GET", "/chat/conversations/\\d+/\\d+")) return conversations(r);
        if (is(r, "GET", "/chat/history/[^/]+/\\d+/\\d+")) return history(r, s[2]);
        if (is(r, "PUT", "/chat/[^/]+")) return sendMessage(r, s[1]);
        if (is(r, "GET", "/chat")) return undelivered(r);
        if (is(r, "GET", "/nda/pending")) return ndaList(r, true);
        if (is(r, "GET", "/nda/\\d+/\\d+")) return ndaList(r, false);
        if (is(r, "PUT", "/nda/[^/]+")) return sendNda(r, s[1]);
        if (is(r, "POST", "/nda/(approve|reject)/[^/]+")) return decideNda(r, s[2], s[1]);
        if (is(r, "GET", "/images/[^/]+") && photos.containsKey(s[1])) return photos.get(s[1]);
        throw new Refusal("Unknown request " + r.method + " " + r.path);
    }

    private static JsonObject success() {
        JsonObject ok = new JsonObject();
        ok.addProperty("status", "success");
        return ok;
    }

    private static JsonObject keyed(String key, JsonElement value) {
        JsonObject map = new JsonObject();
        map.add(key, value);
        return map;
    }

    private static JsonObject named(JsonObject source, String field) {
        JsonObject map = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            map.add(entry.getKey(), keyedValue(field, entry.getValue().getAsString()));
        }
        return map;
    }

    private static JsonObject keyedValue(String field, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(field, value);
        return object;
    }

    private String known(String userId) {
        if (!users.containsKey(userId)) {
            throw new Refusal("No such user");
        }
        return userId;
    }

    // ---- accounts

    private static final String[] USER_FIELDS = { "user_type", "user_name", "user_email", "user_mobile",
            "address_country_id", "address_postcode", "skills", "intersets", "linkedin", "mini_profile",
            "consultantCategoryId", "budgetId" };

    private JsonObject signUp(Request r) {
        String email = r.form.get("user_email");
        if (email == null || email.isEmpty() || r.form.get("user_name") == null) {
            throw new Refusal("User name and e-mail are required");
        }
        for (Map<String, String> user : users.values()) {
            if (email.equalsIgnoreCase(user.get("user_email"))) {
                throw new Refusal("This e-mail is already registered");
            }
        }
        String id = String.valueOf(nextId++);
        Map<String, String> user = new HashMap<>();
        user.put("photo", "default_profile.png");
        user.put("expiration", String.valueOf(System.currentTimeMillis() + VALIDITY_MS));
        users.put(id, user);
        apply(user, r);
        JsonObject answer = success();
        answer.addProperty("id", id);
        return answer;
    }

    /** Copies the sent fields; the password arrives URL-encoded once more, and 0,0 keeps the old place. */
    private void apply(Map<String, String> user, Request r) {
        for (String field : USER_FIELDS) {
            if (r.form.containsKey(field)) {
                user.put(field, r.form.get(field));
            }
        }
        if (r.form.containsKey("user_password")) {
            user.put("password", URLDecoder.decode(r.form.get("user_password"), StandardCharsets.UTF_8).replace("%20", " "));
        }
        String latitude = r.form.get("latitude");
        String longitude = r.form.get("longitude");
        if (latitude != null && longitude != null && !(Double.parseDouble(latitude) == 0 && Double.parseDouble(longitude) == 0)) {
            user.put("latitude", latitude);
            user.put("longitude", longitude);
        }
    }

    private JsonObject updateUser(Request r) {
        String id = me(r);
        Map<String, String> user = users.get(id);
        apply(user, r);
        byte[] photo = r.files.get("photo");
        if (photo != null) {
            String name = id + "_" + System.currentTimeMillis() + ".jpg";
            photos.put(name, photo);
            user.put("photo", name);
        }
        return success();
    }

    private JsonObject authenticate(String login, String password, Request r) {
        for (Map.Entry<String, Map<String, String>> entry : users.entrySet()) {
            Map<String, String> user = entry.getValue();
            if ((login.equalsIgnoreCase(user.get("user_email")) || login.equals(user.get("user_name")))
                    && password.equals(user.get("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, entry.getKey());
                lastSeen.put(entry.getKey(), System.currentTimeMillis());
                user.put("device_type", r.query.get("device_type"));
                user.put("device_token", r.query.get("device_token"));
                return keyedValue("authorization_token", token);
            }
        }
        throw new Refusal("Invalid username or password");
    }

    private JsonObject logOff(Request r) {
        String id = me(r);
        tokens.values().removeIf(id::equals);
        lastSeen.remove(id);
        return success();
    }

    private JsonObject recoverPassword(String email) {
        for (Map<String, String> user : users.values()) {
            if (email.equalsIgnoreCase(user.get("user_email"))) {
                return keyedValue("result", "Your password has been sent to " + email);
            }
        }
        throw new Refusal("E-mail not registered");
    }

    private boolean online(String userId) {
        Long seen = lastSeen.get(userId);
        return seen != null && tokens.containsValue(userId) && System.currentTimeMillis() - seen < ONLINE_WINDOW_MS;
    }

    private String countryName(String countryId) {
        JsonElement name = countryId == null ? null : seed.getAsJsonObject("countries").get(countryId);
        return name == null ? null : name.getAsString();
    }

    private static JsonArray coordinates(String latitude, String longitude) {
        JsonArray point = new JsonArray();
        point.add(longitude == null ? 0 : Double.parseDouble(longitude));
        point.add(latitude == null ? 0 : Double.parseDouble(latitude));
        return point;
    }

    private JsonObject address(String countryId, String postcode, String latitude, String longitude) {
        JsonObject address = new JsonObject();
        address.add("coordinates", coordinates(latitude, longitude));
        address.addProperty("postcode", postcode);
        JsonObject country = new JsonObject();
        if (countryName(countryId) != null) {
            country.add(countryId, keyedValue("name", countryName(countryId)));
        }
        address.add("country", country);
        return address;
    }

    private JsonObject userDetail(String id) {
        Map<String, String> user = users.get(id);
        JsonObject detail = new JsonObject();
        detail.addProperty("name", user.get("user_name"));
        detail.addProperty("email", user.get("user_email"));
        detail.addProperty("mobile", user.get("user_mobile"));
        detail.addProperty("skills", user.get("skills"));
        detail.addProperty("intersets", user.get("intersets"));
        detail.addProperty("type", Integer.parseInt(user.get("user_type")));
        detail.addProperty("photo", user.get("photo"));
        detail.addProperty("expiration", user.get("expiration"));
        detail.addProperty("online", online(id) ? 1 : 0);
        detail.add("address", address(user.get("address_country_id"), user.get("address_postcode"),
                user.get("latitude"), user.get("longitude")));
        return detail;
    }

    // ---- search

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject hit(String name, String countryId, int type, String photo, String latitude, String longitude,
            double distance) {
        JsonObject hit = new JsonObject();
        hit.addProperty("name", name);
        hit.addProperty("distance", distance);
        if (countryName(countryId) != null) {
            hit.add("country", keyedValue("name", countryName(countryId)));
        }
        hit.addProperty("type", type);
        hit.addProperty("photo", photo);
        hit.add("coordinates", coordinates(latitude, longitude));
        return hit;
    }

    /** Sorts the hits nearest first and keeps the page from offset to limit, each keyed by its id. */
    private static JsonArray page(List<Object[]> hits, Request r) {
        hits.sort(Comparator.comparingDouble(h -> (Double) h[1]));
        int offset = Integer.parseInt(r.segments[r.segments.length - 2]);
        int limit = Integer.parseInt(r.segments[r.segments.length - 1]);
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(hits.size(), offset + limit); i++) {
            page.add(keyed((String) hits.get(i)[0], (JsonElement) hits.get(i)[2]));
        }
        return page;
    }

    private JsonArray searchUsers(Request r, boolean advanced) {
        double longitude = Double.parseDouble(r.segments[2]);
        double latitude = Double.parseDouble(r.segments[3]);
        String type = r.form.get("user_type");
        List<String> skills = new ArrayList<>();
        if (advanced && r.form.get("skills") != null) {
            for (String skillId : r.form.get("skills").split(",")) {
                JsonElement skill = seed.getAsJsonObject("skills").get(skillId.trim());
                if (skill != null) {
                    skills.add(skill.getAsString().toLowerCase(Locale.ROOT));
                }
            }
        }
        String keywords = advanced ? r.form.get("keywords") : null;
        List<Object[]> hits = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> entry : users.entrySet()) {
            Map<String, String> user = entry.getValue();
            if (user.get("latitude") == null || (type != null && !type.equals("ALL") && !type.equals(user.get("user_type")))) {
                continue;
            }
            String text = (user.get("user_name") + " " + user.get("skills") + " " + user.get("intersets")).toLowerCase(Locale.ROOT);
            if (!skills.isEmpty() && skills.stream().noneMatch(text::contains)) {
                continue;
            }
            if (keywords != null && !keywords.isEmpty() && !text.contains(keywords.toLowerCase(Locale.ROOT))) {
                continue;
            }
            double distance = distanceKm(latitude, longitude, Double.parseDouble(user.get("latitude")),
                    Double.parseDouble(user.get("longitude")));
            hits.add(new Object[] { entry.getKey(), distance, hit(user.get("user_name"), user.get("address_country_id"),
                    Integer.parseInt(user.get("user_type")), user.get("photo"), user.get("latitude"), user.get("longitude"), distance) });
        }
        return page(hits, r);
    }

    private JsonArray searchProviders(Request r) {
        double longitude = Double.parseDouble(r.segments[3]);
        double latitude = Double.parseDouble(r.segments[4]);
        List<Object[]> hits = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("providers").entrySet()) {
            JsonObject p = entry.getValue().getAsJsonObject();
            double distance = distanceKm(latitude, longitude, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
            hits.add(new Object[] { entry.getKey(), distance, hit(p.get("name").getAsString(), p.get("country_id").getAsString(),
                    10, "default_profile.png", p.get("latitude").getAsString(), p.get("longitude").getAsString(), distance) });
        }
        return page(hits, r);
    }

    private JsonObject packages() {
        JsonObject list = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("providers").entrySet()) {
            JsonObject p = entry.getValue().getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("name", p.get("name"));
            item.add("package1", p.get("package1"));
            item.add("package2", p.get("package2"));
            item.add("package3", p.get("package3"));
            list.add(entry.getKey(), item);
        }
        return list;
    }

    private JsonObject providerDetail(String id) {
        JsonElement found = seed.getAsJsonObject("providers").get(id);
        if (found == null) {
            throw new Refusal("No such service provider");
        }
        JsonObject p = found.getAsJsonObject();
        JsonObject detail = new JsonObject();
        for (String field : new String[] { "name", "mobile", "webaddress", "descriptionsummary", "services" }) {
            detail.add(field, p.get(field));
        }
        detail.addProperty("photo", "default_profile.png");
        detail.addProperty("type", 10);
        detail.add("address", address(p.get("country_id").getAsString(), p.get("postcode").getAsString(),
                p.get("latitude").getAsString(), p.get("longitude").getAsString()));
        return detail;
    }

    // ---- favourites

    private JsonObject favouriteList(Request r, String longitude, String latitude) {
        JsonObject list = new JsonObject();
        for (String id : favourites.getOrDefault(me(r), new LinkedHashSet<>())) {
            Map<String, String> user = users.get(id);
            JsonObject contact = new JsonObject();
            contact.addProperty("id", id);
            contact.addProperty("name", user.get("user_name"));
            contact.addProperty("type", Integer.parseInt(user.get("user_type")));
            contact.addProperty("photo", user.get("photo"));
            contact.addProperty("country", countryName(user.get("address_country_id")));
            if (longitude != null && user.get("latitude") != null) {
                contact.addProperty("distance", distanceKm(Double.parseDouble(latitude), Double.parseDouble(longitude),
                        Double.parseDouble(user.get("latitude")), Double.parseDouble(user.get("longitude"))));
            }
            list.add(id, contact);
        }
        return list;
    }

    // ---- messages

    private JsonObject message(Map<String, String> m) {
        JsonObject message = new JsonObject();
        for (String field : new String[] { "from", "to", "msg", "type", "time" }) {
            message.addProperty(field, m.get(field));
        }
        return message;
    }

    private JsonObject sendMessage(Request r, String to) {
        Map<String, String> m = new HashMap<>();
        m.put("id", String.valueOf(nextId++));
        m.put("from", me(r));
        m.put("to", known(to));
        m.put("msg", r.form.get("msg"));
        m.put("type", r.form.get("msgType"));
        m.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        messages.add(m);
        JsonObject answer = success();
        answer.addProperty("id", m.get("id"));
        return answer;
    }

    /** The latest message with each partner, newest first; the messages to me count as delivered. */
    private JsonObject conversations(Request r) {
        String me = me(r);
        Map<String, Map<String, String>> latest = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Map<String, String> m = messages.get(i);
            String partner = me.equals(m.get("from")) ? m.get("to") : me.equals(m.get("to")) ? m.get("from") : null;
            if (me.equals(m.get("to"))) {
                m.put("delivered", "true");
            }
            if (partner != null && !latest.containsKey(partner)) {
                latest.put(partner, m);
            }
        }
        JsonObject list = new JsonObject();
        for (Map.Entry<String, Map<String, String>> entry : latest.entrySet()) {
            JsonObject conversation = message(entry.getValue());
            conversation.addProperty("name", users.get(entry.getKey()).get("user_name"));
            conversation.addProperty("photo", users.get(entry.getKey()).get("photo"));
            conversation.addProperty("online", online(entry.getKey()));
            JsonObject last = keyedValue("content", entry.getValue().get("msg"));
            last.addProperty("time", entry.getValue().get("time"));
            conversation.add("last_message", last);
            list.add(entry.getKey(), conversation);
        }
        return list;
    }

    /** Messages between me and the other user, in time order; those to me count as delivered. */
    private JsonObject history(Request r, String other) {
        String me = me(r);
        JsonObject list = new JsonObject();
        for (Map<String, String> m : messages) {
            if ((me.equals(m.get("from")) && other.equals(m.get("to"))) || (other.equals(m.get("from")) && me.equals(m.get("to")))) {
                if (me.equals(m.get("to"))) {
                    m.put("delivered", "true");
                }
                list.add(m.get("id"), message(m));
            }
        }
        return list;
    }

    /** The oldest message to me not yet delivered, now marked delivered; {} when there is none. */
    private JsonObject undelivered(Request r) {
        String me = me(r);
        for (Map<String, String> m : messages) {
            if (me.equals(m.get("to")) && m.get("delivered") == null) {
                m.put("delivered", "true");
                JsonObject message = message(m);
                message.addProperty("name", users.get(m.get("from")).get("user_name"));
                message.addProperty("online", online(m.get("from")));
                return keyed(m.get("id"), message);
            }
        }
        return new JsonObject();
    }

    // ---- NDAs

    private JsonObject sendNda(Request r, String to) {
        Map<String, String> nda = new HashMap<>();
        nda.put("from", me(r));
        nda.put("to", known(to));
        nda.put("status", "pending");
        ndas.put(String.valueOf(nextId++), nda);
        return success();
    }

    /** NDAs involving me, or only those waiting for my decision, named after the other party. */
    private JsonObject ndaList(Request r, boolean pendingToMe) {
        String me = me(r);
        JsonObject list = new JsonObject();
        for (Map.Entry<String, Map<String, String>> entry : ndas.entrySet()) {
            Map<String, String> nda = entry.getValue();
            boolean mine = me.equals(nda.get("from")) || me.equals(nda.get("to"));
            if (pendingToMe ? me.equals(nda.get("to")) && "pending".equals(nda.get("status")) : mine) {
                String other = me.equals(nda.get("from")) ? nda.get("to") : nda.get("from");
                list.add(entry.getKey(), keyedValue("name", users.get(other).get("user_name")));
            }
        }
        return list;
    }

    private JsonObject decideNda(Request r, String id, String decision) {
        Map<String, String> nda = ndas.get(id);
        if (nda == null || !me(r).equals(nda.get("to")) || !"pending".equals(nda.get("status"))) {
            throw new Refusal("No pending NDA " + id + " for you");
        }
        nda.put("status", decision.equals("approve") ? "approved" : "rejected");
        return success();
    }
}
