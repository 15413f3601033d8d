// Stand-in for the e-sign service (REST API, OAuth sign-in, legacy login): in-memory state seeded from esign-seed.json.
package stubs.esign;

import com.google.gson.Gson;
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
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the e-sign calls the SDK makes, on 127.0.0.1 at an ephemeral port. Sign-in accepts only
 * the seeded user: legacy login information (credentials header), the OAuth sign-in form, token and
 * user info. Other calls need a token or API password it issued.
 */
public final class EsignServer {
    private static final Gson GSON = new Gson();
    private static final Pattern ACCOUNT_PATH = Pattern.compile("/restapi/v2\\.1/accounts/([^/]+)(/.*)?");
    private static HttpServer server;

    private final JsonObject seedData;
    private final JsonObject account;
    private final JsonObject user;
    private final JsonObject disclosure;
    private final JsonObject auth;
    private final Map<String, JsonObject> envelopes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> templates = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Long> tokenExpiry = new ConcurrentHashMap<>();
    private final Map<String, String> apiPasswords = new ConcurrentHashMap<>();
    /** Telemetry events received, in order. */
    public final List<JsonElement> telemetry = new CopyOnWriteArrayList<>();
    private static EsignServer state;

    private EsignServer(JsonObject seed) {
        seedData = seed;
        account = seed.getAsJsonObject("account");
        user = seed.getAsJsonObject("user");
        disclosure = seed.getAsJsonObject("consumerDisclosure");
        auth = seed.has("signIn") ? seed.getAsJsonObject("signIn") : new JsonObject();
        for (JsonElement e : seed.getAsJsonArray("envelopes")) envelopes.put(id(e, "envelopeId"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("signingEnvelopes")) envelopes.put(id(e, "envelopeId"), e.getAsJsonObject());
        for (JsonElement t : seed.getAsJsonArray("templates")) templates.put(id(t, "templateId"), t.getAsJsonObject());
        if (seed.has("dataEnvelopes")) for (JsonElement e : seed.getAsJsonArray("dataEnvelopes")) envelopes.put(id(e, "envelopeId"), e.getAsJsonObject());
    }

    /** Starts the server (once) with the seed data. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        try (InputStream in = EsignServer.class.getResourceAsStream("/esign-seed.json")) {
            state = new EsignServer(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                state.handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, error("INTERNAL_ERROR", String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static EsignServer state() {
        return state;
    }

    /** The live state of an envelope (null when unknown). */
    public JsonObject envelope(String envelopeId) {
        return envelopes.get(envelopeId);
    }

    private static String id(JsonElement e, String key) {
        return e.getAsJsonObject().get(key).getAsString();
    }

    private String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals("/restapi/v2.1/login_information") && method.equals("GET")) {
            loginInformation(ex);
        } else if (path.equals("/oauth/auth") && method.equals("GET")) {
            signInPage(ex);
        } else if (path.equals("/oauth/auth") && method.equals("POST")) {
            signInForm(ex);
        } else if (path.equals("/oauth/token") && method.equals("POST")) {
            token(ex);
        } else if (path.equals("/oauth/userinfo")) {
            if (authenticated(ex) == null) send(ex, 401, error("AUTHORIZATION_INVALID_TOKEN", "The access token is not valid"));
            else send(ex, 200, GSON.toJson(userInfo()));
        } else if (path.startsWith("/signing/")) {
            SigningPage.handle(ex, envelopes, disclosure);
        } else if (path.equals("/telemetry/v1/track") && method.equals("POST")) {
            for (JsonElement e : JsonParser.parseString(body(ex)).getAsJsonArray()) telemetry.add(e);
            send(ex, 201, "{}");
        } else {
            Matcher m = ACCOUNT_PATH.matcher(path);
            if (!m.matches()) {
                send(ex, 404, error("RESOURCE_NOT_FOUND", "No such resource: " + path));
            } else if (authenticated(ex) == null) {
                send(ex, 401, error("USER_AUTHENTICATION_FAILED", "One or both of Username and Password are invalid."));
            } else if (accounts().stream().noneMatch(a -> m.group(1).equals(str(a, "accountId")) || m.group(1).equals(str(a, "accountIdGuid")))) {
                send(ex, 400, error("ACCOUNT_LACKS_PERMISSIONS", "This user lacks sufficient permissions for account " + m.group(1)));
            } else {
                accountCall(ex, method, m.group(2) == null ? "" : m.group(2));
            }
        }
    }

    /** Legacy login: the credentials header names the seeded user and its password (or an API password it got). */
    private void loginInformation(HttpExchange ex) throws IOException {
        // Only the Username and Password elements of the header are read, and only the seeded
        // password passes; the real service also needs the IntegratorKey element and refuses a
        // header without it.
        String header = ex.getRequestHeaders().getFirst("X-DocuSign-Authentication");
        String email = header == null ? null : between(header, "<Username><![CDATA[", "]]></Username>");
        String password = header == null ? null : between(header, "<Password><![CDATA[", "]]></Password>");
        if (!str(user, "email").equalsIgnoreCase(String.valueOf(email)) || !str(user, "password").equals(password)) {
            send(ex, 401, error("USER_AUTHENTICATION_FAILED", "One or both of Username and Password are invalid."));
            return;
        }
        JsonObject login = new JsonObject();
        JsonArray accounts = new JsonArray();
        for (JsonObject a : accounts()) {
            JsonObject acc = new JsonObject();
            acc.addProperty("accountId", str(a, "accountId"));
            acc.addProperty("accountIdGuid", str(a, "accountIdGuid"));
            acc.addProperty("name", str(a, "name"));
            acc.addProperty("isDefault", String.valueOf(a == account));
            acc.addProperty("userId", str(user, "userId"));
            acc.addProperty("userName", str(user, "userName"));
            acc.addProperty("email", str(user, "email"));
            acc.addProperty("baseUrl", baseUrl() + "/restapi/v2.1/accounts/" + str(a, "accountId"));
            accounts.add(acc);
        }
        login.add("loginAccounts", accounts);
        if ("true".equals(query(ex).get("api_password"))) {
            String apiPassword = UUID.randomUUID().toString();
            apiPasswords.put(apiPassword, str(user, "userId"));
            login.addProperty("apiPassword", apiPassword);
        }
        send(ex, 200, GSON.toJson(login));
    }

    /** The sign-in form's target: the seeded user is sent back to redirect_uri with a one-time code. */
    private void signInForm(HttpExchange ex) throws IOException {
        Map<String, String> form = parse(body(ex));
        if (!str(user, "email").equalsIgnoreCase(String.valueOf(form.get("username"))) || !str(user, "password").equals(form.get("password"))) {
            signInPage(ex, form.getOrDefault("client_id", ""), form.getOrDefault("redirect_uri", ""), form.getOrDefault("username", ""),
                    "One or both of Username and Password are invalid.");
            return;
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, str(user, "userId"));
        ex.getResponseHeaders().add("Location", form.get("redirect_uri") + "?code=" + code);
        send(ex, 302, "");
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = parse(body(ex));
        // Only the authorization_code grant is taken, and neither client credentials nor
        // redirect_uri are checked; the real service also accepts refresh_token grants and
        // requires the integration key and secret in a Basic Authorization header. The
        // refresh_token issued below is never stored, so it can't be redeemed here.
        String userId = "authorization_code".equals(form.get("grant_type")) ? codes.remove(String.valueOf(form.get("code"))) : null;
        if (userId == null) {
            send(ex, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        int seconds = auth.has("tokenSeconds") ? auth.get("tokenSeconds").getAsInt() : 28800;
        tokens.put(accessToken, userId);
        tokenExpiry.put(accessToken, System.currentTimeMillis() + seconds * 1000L);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", accessToken);
        token.addProperty("refresh_token", UUID.randomUUID().toString());
        token.addProperty("expires_in", seconds);
        token.addProperty("token_type", "Bearer");
        send(ex, 200, GSON.toJson(token));
    }

    /**
     * Gives fewer fields than the real userinfo answer, which also carries given_name, family_name
     * and created.
     */
    private JsonObject userInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("sub", str(user, "userId"));
        info.addProperty("name", str(user, "userName"));
        info.addProperty("email", str(user, "email"));
        JsonArray accounts = new JsonArray();
        for (JsonObject a : accounts()) {
            JsonObject acc = new JsonObject();
            acc.addProperty("account_id", str(a, "accountIdGuid"));
            acc.addProperty("is_default", a == account);
            acc.addProperty("account_name", str(a, "name"));
            acc.addProperty("base_uri", baseUrl());
            accounts.add(acc);
        }
        info.add("accounts", accounts);
        return info;
    }

    /** The user id of the request's bearer token or API password, or null. */
    private String authenticated(HttpExchange ex) {
        String bearer = ex.getRequestHeaders().getFirst("Authorization");
        if (bearer != null && bearer.startsWith("Bearer ")) {
            Long expiry = tokenExpiry.get(bearer.substring(7));
            return expiry == null || expiry < System.currentTimeMillis() ? null : tokens.get(bearer.substring(7));
        }
        String header = ex.getRequestHeaders().getFirst("X-DocuSign-Authentication");
        if (header == null) return null;
        // The username in the header is ignored, so any request carrying an issued API password
        // passes; the real service requires that password together with its user's name and the
        // integrator key.
        String password = between(header, "<Password><![CDATA[", "]]></Password>");
        return password == null ? null : apiPasswords.get(password);
    }

    private void accountCall(HttpExchange ex, String method, String rest) throws IOException {
        String[] p = rest.split("/");
        if (rest.equals("/consumer_disclosure")) {
            send(ex, 200, GSON.toJson(disclosure));
        } else if (rest.equals("/settings")) {
            JsonObject settings = new JsonObject();
            settings.add("accountSettings", seed("accountSettings"));
            send(ex, 200, GSON.toJson(settings));
        } else if (p.length >= 4 && p[1].equals("users") && p[3].equals("signatures")) {
            userSignatures(ex, p);
        } else if (p.length == 2 && p[1].equals("envelopes") && method.equals("POST")) {
            EnvelopeCreation.create(this, ex);
        } else if (p.length >= 3 && p[1].equals("envelopes")) {
            JsonObject envelope = envelopes.get(p[2]);
            if (envelope == null) {
                send(ex, 404, error("ENVELOPE_DOES_NOT_EXIST", "The envelope specified either does not exist or you have no access to it."));
            } else if (p.length == 3) {
                send(ex, 200, GSON.toJson(envelope));
            } else if (p.length == 5 && p[3].equals("documents")) {
                document(ex, envelope.getAsJsonArray("envelopeDocuments"), p[4]);
            } else if (p.length == 5 && p[3].equals("views") && p[4].equals("recipient")) {
                recipientView(ex, envelope, JsonParser.parseString(body(ex)).getAsJsonObject());
            } else if (p.length == 6 && p[3].equals("recipients") && p[5].equals("consumer_disclosure")) {
                send(ex, 200, GSON.toJson(disclosure));
            } else if (p.length == 4 && p[3].equals("recipients") && method.equals("PUT")) {
                OfflineRecipientUpdate.update(envelope, ex);
            } else if (p.length == 6 && p[3].equals("recipients") && method.equals("PUT")) {
                send(ex, 200, "{}");
            } else {
                send(ex, 404, error("RESOURCE_NOT_FOUND", "No such resource: " + rest));
            }
        } else if (p.length == 3 && p[1].equals("templates") && templates.containsKey(p[2])) {
            send(ex, 200, GSON.toJson(templates.get(p[2])));
        } else if (p.length == 5 && p[1].equals("templates") && p[3].equals("documents") && templates.containsKey(p[2])) {
            document(ex, templates.get(p[2]).getAsJsonArray("documents"), p[4]);
        } else {
            send(ex, 404, error("RESOURCE_NOT_FOUND", "No such resource: " + rest));
        }
    }

    /** A document as a one-page PDF of its text; "combined" joins the texts of all documents. */
    private void document(HttpExchange ex, JsonArray documents, String documentId) throws IOException {
        StringBuilder text = new StringBuilder();
        for (JsonElement d : documents) {
            if (!documentId.equals("combined") && d.getAsJsonObject().has("pdf") && id(d, "documentId").equals(documentId)) {
                send(ex, 200, Base64.getDecoder().decode(id(d, "pdf")), "application/pdf");
                return;
            }
            if (documentId.equals("combined") || id(d, "documentId").equals(documentId)) text.append(id(d, d.getAsJsonObject().has("text") ? "text" : "name")).append(' ');
        }
        if (text.length() == 0) {
            send(ex, 404, error("DOCUMENT_DOES_NOT_EXIST", "The document specified was not found."));
            return;
        }
        // A document without a stored pdf comes back as a generated one-page PDF of its text or
        // name, and "combined" joins the texts onto one page, even for documents that have a
        // stored pdf; the real service returns the documents' actual pages.
        byte[] pdf = Pdf.of(List.of(text.toString().trim()));
        ex.getResponseHeaders().add("Content-Type", "application/pdf");
        ex.sendResponseHeaders(200, pdf.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(pdf);
        }
    }

    /** The signing URL of a recipient the request names by id (and client user id, when the recipient has one). */
    private void recipientView(HttpExchange ex, JsonObject envelope, JsonObject request) throws IOException {
        JsonArray signers = envelope.getAsJsonObject("recipients").getAsJsonArray("signers").deepCopy();
        if (envelope.getAsJsonObject("recipients").has("inPersonSigners")) signers.addAll(envelope.getAsJsonObject("recipients").getAsJsonArray("inPersonSigners"));
        for (JsonElement s : signers) {
            JsonObject signer = s.getAsJsonObject();
            boolean sameClient = !signer.has("clientUserId") || signer.get("clientUserId").getAsString().equals(
                    request.has("clientUserId") && !request.get("clientUserId").isJsonNull() ? request.get("clientUserId").getAsString() : null);
            // Only recipientId and clientUserId are matched; the real service also requires the
            // request's userName and email to match the recipient.
            if (str(signer, "recipientId").equals(request.get("recipientId").getAsString()) && sameClient) {
                send(ex, 200, "{\"url\":\"" + baseUrl() + "/signing/" + str(envelope, "envelopeId") + "/" + str(signer, "recipientId")
                        + "?returnUrl=" + request.get("returnUrl").getAsString() + "\"}");
                return;
            }
        }
        send(ex, 400, error("UNKNOWN_ENVELOPE_RECIPIENT", "The recipient you have identified is not a valid recipient of the specified envelope."));
    }

    /** The seeded user's accounts: the main one (default) first, then those of "userAccounts". */
    private List<JsonObject> accounts() {
        List<JsonObject> list = new java.util.ArrayList<>(List.of(account));
        for (JsonElement a : seed("userAccounts")) list.add(a.getAsJsonObject());
        return list;
    }

    private JsonArray seed(String key) {
        return seedData.has(key) ? seedData.getAsJsonArray(key) : new JsonArray();
    }

    /** The sign-in page: a form that posts the user's email and password back to /oauth/auth. */
    private void signInPage(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        // Any client_id and redirect_uri pass and scope is not read, unlike the real service,
        // which checks them against the registered integration. The state parameter is not carried
        // into the form, so it never comes back on the redirect after sign-in, as OAuth requires
        // it to.
        if (q.get("client_id") == null || q.get("redirect_uri") == null || !"code".equals(q.get("response_type"))) {
            send(ex, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        signInPage(ex, q.get("client_id"), q.get("redirect_uri"), q.getOrDefault("login_hint", ""), null);
    }

    /** The form itself, with the email kept and the refusal's message when a post was refused. */
    private void signInPage(HttpExchange ex, String clientId, String redirectUri, String email, String refusal) throws IOException {
        String page = "<html><head><title>Sign in</title></head><body>"
                + (refusal == null ? "" : "<p id=\"error\">" + html(refusal) + "</p>")
                + "<form id=\"signin\" method=\"post\" action=\"/oauth/auth\">"
                + "<input type=\"hidden\" name=\"client_id\" value=\"" + html(clientId) + "\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + html(redirectUri) + "\">"
                + "<input type=\"email\" name=\"username\" value=\"" + html(email) + "\">"
                + "<input type=\"password\" name=\"password\" value=\"\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        send(ex, 200, page);
    }

    /** The signatures of the signed-in user (seed "userSignatures"), and their images. */
    private void userSignatures(HttpExchange ex, String[] p) throws IOException {
        if (!p[2].equals(authenticated(ex))) {
            send(ex, 404, error("USER_NOT_FOUND", "No such user in the account: " + p[2]));
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : seed("userSignatures")) {
            JsonObject s = e.getAsJsonObject();
            if (p.length == 4) {
                JsonObject item = new JsonObject();
                item.addProperty("signatureId", str(s, "signatureId"));
                item.addProperty("isDefault", str(s, "isDefault"));
                list.add(item);
            } else if (p.length == 6 && str(s, "signatureId").equals(p[4]) && s.has(p[5])) {
                byte[] png = Base64.getDecoder().decode(str(s, p[5]));
                ex.getResponseHeaders().add("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(png);
                }
                return;
            }
        }
        if (p.length == 4) {
            JsonObject answer = new JsonObject();
            answer.add("userSignatures", list);
            send(ex, 200, GSON.toJson(answer));
        } else {
            send(ex, 404, error("SIGNATURE_NOT_FOUND", "The signature or image was not found."));
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static String between(String s, String start, String end) {
        int a = s.indexOf(start);
        int b = a < 0 ? -1 : s.indexOf(end, a + start.length());
        return b < 0 ? null : s.substring(a + start.length(), b);
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(HttpExchange ex) {
        return parse(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    static String error(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("message", message);
        return GSON.toJson(error);
    }

    /** Envelopes by id (read and added to by the envelope creation handler). */
    Map<String, JsonObject> envelopes() {
        return envelopes;
    }

    Map<String, JsonObject> templates() {
        return templates;
    }

    static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!ex.getResponseHeaders().containsKey("Content-Type")) ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
