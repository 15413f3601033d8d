// Stand-in for the portal REST backend (auth, api, unsecure org and versions hosts) on 127.0.0.1; state in memory, seeded from portal-seed.json.
package stubs.portal;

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
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server's plumbing: binding, routing, sign-in and sessions. The answers of the /api/ calls
 * are in {@link PortalApi}; every one of them reads and writes {@link #state()}.
 *
 * <p>Paths: /auth/** (login group), /api/** (signed-in calls; /api/user/** and /api/webs/user/**
 * need "Authorization: Bearer &lt;id_token&gt;" of a live session), /org/contact_us,
 * /versions.json and /sign/{envelopeId} (the signing page).
 */
public final class PortalServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject state;
    private final List<Route> routes = new ArrayList<>();

    private PortalServer(int port) throws IOException {
        try (InputStream in = PortalServer.class.getResourceAsStream("/portal-seed.json")) {
            if (in == null) throw new IOException("portal-seed.json is not on the class path");
            state = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        PortalApi.expandTemplates(state);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        registerAuth();
        new PortalApi(this).register();
    }

    /** Binds 127.0.0.1 on the port of system property portal.port, or on a free port. */
    public static PortalServer start() throws IOException {
        PortalServer s = new PortalServer(Integer.getInteger("portal.port", 0));
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The live state: tests may read and change it (e.g. versions.google.build). */
    public JsonObject state() {
        return state;
    }

    public static void main(String[] a) throws IOException {
        System.out.println(start().baseUrl());
    }

    // ---------------------------------------------------------------- routing

    /** How much a route asks of the caller. */
    enum Access { OPEN, SESSION, CLIENT }

    interface Handler {
        Res handle(Req r) throws Exception;
    }

    static final class Route {
        final String method;
        final String[] parts;
        final Access access;
        final Handler handler;

        Route(String method, String path, Access access, Handler handler) {
            this.method = method;
            this.parts = path.substring(1).split("/");
            this.access = access;
            this.handler = handler;
        }

        /** Number of literal segments matched, or -1. */
        int match(String[] path, Map<String, String> vars) {
            if (path.length != parts.length) return -1;
            int literal = 0;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    vars.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (parts[i].equals(path[i])) {
                    literal++;
                } else {
                    return -1;
                }
            }
            return literal;
        }
    }

    static final class Req {
        String method;
        String path;
        Map<String, String> vars = new HashMap<>();
        Map<String, String> query = new HashMap<>();
        com.sun.net.httpserver.Headers headers;
        byte[] body;
        /** The caller's session (state.sessions entry) and, for CLIENT routes, the client's data. */
        JsonObject session;
        JsonObject user;
        JsonObject client;
        String eeClId;

        String header(String name) {
            return headers.getFirst(name);
        }

        JsonObject json() {
            if (body == null || body.length == 0) return new JsonObject();
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Res json(int status, JsonElement e) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    static Res ok(JsonElement e) {
        return json(200, e);
    }

    static Res noContent() {
        return new Res(204, null, new byte[0]);
    }

    /** The error body the app parses (ErrorMessage): {"response_messages":[...],"error_code":n}. */
    static Res error(int status, int code, String message) {
        JsonObject o = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(message);
        o.add("response_messages", messages);
        o.addProperty("error_code", code);
        return json(status, o);
    }

    void route(String method, String path, Access access, Handler handler) {
        routes.add(new Route(method, path, access, handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.headers = ex.getRequestHeaders();
            r.body = ex.getRequestBody().readAllBytes();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String p : q.split("&")) {
                    int i = p.indexOf('=');
                    String k = URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8);
                    r.query.put(k, i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            synchronized (state) {
                res = dispatch(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = error(500, 500, "The server could not answer: " + e);
        }
        if (res.type != null) ex.getResponseHeaders().set("Content-Type", res.type);
        if (res.location != null) ex.getResponseHeaders().set("Location", res.location);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        if (res.body.length > 0) ex.getResponseBody().write(res.body);
        ex.close();
    }

    private Res dispatch(Req r) throws Exception {
        String trimmed = r.path.replaceAll("/+$", "");
        String[] path = (trimmed.isEmpty() ? "" : trimmed.substring(1)).split("/");
        Route best = null;
        int bestScore = -1;
        Map<String, String> bestVars = null;
        for (Route route : routes) {
            if (!route.method.equals(r.method)) continue;
            Map<String, String> vars = new HashMap<>();
            int score = route.match(path, vars);
            if (score > bestScore) {
                best = route;
                bestScore = score;
                bestVars = vars;
            }
        }
        if (best == null) return error(404, 404, "No such call: " + r.method + " " + r.path);
        r.vars = bestVars;
        if (best.access != Access.OPEN) {
            Res refused = authorize(r);
            if (refused != null) return refused;
            if (best.access == Access.CLIENT) {
                refused = chooseClient(r);
                if (refused != null) return refused;
            }
        }
        return best.handler.handle(r);
    }

    // ---------------------------------------------------------------- sessions

    JsonObject obj(JsonObject parent, String key) {
        if (!parent.has(key) || !parent.get(key).isJsonObject()) parent.add(key, new JsonObject());
        return parent.getAsJsonObject(key);
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /** Finds the live session of the "Authorization: Bearer id_token" header. */
    private Res authorize(Req r) {
        String auth = r.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return error(401, 401, "You are not signed in.");
        }
        JsonObject sessions = obj(state, "sessions");
        String token = auth.substring("Bearer ".length()).trim();
        JsonObject session = sessions.has(token) ? sessions.getAsJsonObject(token) : null;
        for (String id : sessions.keySet()) {
            if (session == null && token.equals(str(sessions.getAsJsonObject(id), "accessToken"))) session = sessions.getAsJsonObject(id);
        }
        if (session == null) return error(401, 401, "You are not signed in.");
        if (session.get("expiresAt").getAsLong() < now()) {
            JsonObject expired = session;
            sessions.entrySet().removeIf(e -> e.getValue() == expired);
            return error(401, 401, "Your session has expired.");
        }
        r.session = session;
        r.user = obj(state, "users").getAsJsonObject(session.get("username").getAsString());
        return null;
    }

    /**
     * The path's client id (eeClId) must be one of the member's clients; the member's employee id
     * stands for the client chosen with user/userinfo.
     */
    private Res chooseClient(Req r) {
        String id = r.vars.getOrDefault("eeClId", r.vars.getOrDefault("ee_cl_id", r.vars.get("employeeId")));
        JsonArray clients = r.user.getAsJsonArray("clients");
        if (id != null && id.equals(r.user.get("employeeId").getAsString())) {
            id = r.session.has("client") ? r.session.get("client").getAsString() : clients.get(0).getAsString();
        }
        if (id == null || !clients.contains(new com.google.gson.JsonPrimitive(id))) {
            return error(403, 403, "This account does not give access to client " + id + ".");
        }
        r.eeClId = id;
        r.client = obj(state, "clients").getAsJsonObject(id);
        return null;
    }

    private JsonObject newSession(String username) {
        JsonObject users = obj(state, "users");
        JsonObject user = users.getAsJsonObject(username);
        int seconds = state.has("sessionSeconds") ? state.get("sessionSeconds").getAsInt() : 3600;
        JsonObject s = new JsonObject();
        s.addProperty("username", username);
        s.addProperty("accessToken", "at-" + UUID.randomUUID());
        s.addProperty("refreshToken", "rt-" + UUID.randomUUID());
        s.addProperty("expiresAt", now() + seconds * 1000L);
        String idToken = "it-" + UUID.randomUUID();
        obj(state, "sessions").add(idToken, s);
        // the card's "last login" is the sign-in before this one
        if (user.has("thisLogin")) user.add("lastLogin", user.get("thisLogin"));
        user.addProperty("thisLogin", PortalApi.today("dd MMM yyyy"));
        return authAnswer(idToken, s);
    }

    private JsonObject authAnswer(String idToken, JsonObject s) {
        JsonObject tokens = new JsonObject();
        tokens.addProperty("id_token", idToken);
        tokens.addProperty("access_token", s.get("accessToken").getAsString());
        tokens.addProperty("refresh_token", s.get("refreshToken").getAsString());
        tokens.addProperty("expires_in", (s.get("expiresAt").getAsLong() - now() + 999) / 1000);
        JsonObject answer = new JsonObject();
        answer.add("portal_auth_session", tokens);
        return answer;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private void registerAuth() {
        route("POST", "/auth/login", Access.OPEN, r -> {
            JsonObject body = r.json();
            String username = str(body, "username");
            JsonObject users = obj(state, "users");
            JsonObject user = users.has(username) ? users.getAsJsonObject(username) : null;
            if (username.isEmpty() || str(body, "password").isEmpty()) {
                return error(400, 400, "Enter your username and password.");
            }
            if (user == null || !str(user, "password").equals(str(body, "password"))) {
                return error(401, 1001, "Incorrect username or password.");
            }
            if (user.has("newPasswordRequired") && user.get("newPasswordRequired").getAsBoolean()) {
                String challenge = "cs-" + UUID.randomUUID();
                obj(state, "challenges").addProperty(challenge, username);
                JsonObject answer = new JsonObject();
                answer.addProperty("challenge", "NEW_PASSWORD_REQUIRED");
                answer.addProperty("challenge_session", challenge);
                return ok(answer);
            }
            return ok(newSession(username));
        });
        route("POST", "/auth/respond_to_new_password_required_challenge", Access.OPEN, r -> {
            JsonObject body = r.json();
            JsonObject challenges = obj(state, "challenges");
            String session = str(body, "session");
            String username = str(body, "username");
            if (!challenges.has(session) || !challenges.get(session).getAsString().equals(username)) {
                return error(401, 1002, "Your sign-in has expired. Sign in again.");
            }
            String password = str(body, "new_password");
            JsonObject user = obj(state, "users").getAsJsonObject(username);
            if (password.length() < 8 || password.equals(str(user, "password"))) {
                return error(400, 1003, "Choose a new password of at least 8 characters.");
            }
            challenges.remove(session);
            user.addProperty("password", password);
            user.addProperty("newPasswordRequired", false);
            return ok(newSession(username));
        });
        route("POST", "/auth/extend_session", Access.SESSION, r -> {
            if (!str(r.json(), "refresh_token").equals(str(r.session, "refreshToken"))) {
                return error(401, 1004, "Your session could not be extended.");
            }
            int seconds = state.has("sessionSeconds") ? state.get("sessionSeconds").getAsInt() : 3600;
            r.session.addProperty("expiresAt", now() + seconds * 1000L);
            String idToken = null;
            for (Map.Entry<String, JsonElement> e : obj(state, "sessions").entrySet()) {
                if (e.getValue() == r.session) idToken = e.getKey();
            }
            return ok(authAnswer(idToken, r.session));
        });
        route("PUT", "/auth/change_password", Access.SESSION, r -> {
            JsonObject body = r.json();
            if (!str(body, "previous_password").equals(str(r.user, "password"))) {
                return error(401, 1005, "Your current password is not correct.");
            }
            String proposed = str(body, "proposed_password");
            if (proposed.length() < 8 || proposed.equals(str(r.user, "password"))) {
                return error(400, 1003, "Choose a new password of at least 8 characters.");
            }
            r.user.addProperty("password", proposed);
            return ok(new JsonObject());
        });
        route("POST", "/auth/logout", Access.SESSION, r -> {
            obj(state, "sessions").entrySet().removeIf(e -> e.getValue() == r.session);
            return ok(new JsonObject());
        });
        route("GET", "/api/user/clients", Access.SESSION, r -> {
            // while state.maintenance lists messages ({lang, message}), the portal is closed
            JsonArray maintenance = state.has("maintenance") ? state.getAsJsonArray("maintenance") : new JsonArray();
            if (maintenance.size() > 0) return json(503, maintenance.deepCopy());
            JsonArray list = new JsonArray();
            for (JsonElement id : r.user.getAsJsonArray("clients")) {
                JsonObject c = new JsonObject();
                c.addProperty("userId", id.getAsString());
                c.addProperty("name", str(obj(state, "clients").getAsJsonObject(id.getAsString()), "name"));
                list.add(c);
            }
            return ok(PortalApi.collection(list));
        });
        route("GET", "/api/user/userinfo", Access.SESSION, r -> {
            String id = r.header("X-MPACS-EMPLOYEE-CLIENT-ID");
            if (id == null || !r.user.getAsJsonArray("clients").contains(new com.google.gson.JsonPrimitive(id))) {
                return error(400, 400, "Choose one of your clients.");
            }
            r.session.addProperty("client", id);
            return ok(obj(state, "clients").getAsJsonObject(id).get("userinfo").deepCopy());
        });
    }
}
