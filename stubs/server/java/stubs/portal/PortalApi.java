// Stand-in for the portal REST backend: the answers of its /api/, /org/, /versions.json and signing-page calls, computed from PortalServer's state.
package stubs.portal;

import static stubs.portal.PortalServer.error;
import static stubs.portal.PortalServer.noContent;
import static stubs.portal.PortalServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import stubs.portal.PortalServer.Access;
import stubs.portal.PortalServer.Req;
import stubs.portal.PortalServer.Res;

final class PortalApi {
    private static final String U = "/api/user/{eeClId}";
    /** Keys the server keeps on a message for itself; they are never sent. */
    private static final Set<String> MESSAGE_INTERNAL = Set.of("intercepted", "deleted", "actionHistory", "inThread", "replies");

    private final PortalServer server;
    private final JsonObject state;

    PortalApi(PortalServer server) {
        this.server = server;
        this.state = server.state();
    }

    // ---------------------------------------------------------------- helpers

    /** A client whose data says "template": "X" starts as a copy of client X's data. */
    static void expandTemplates(JsonObject state) {
        JsonObject clients = state.getAsJsonObject("clients");
        for (String id : new ArrayList<>(clients.keySet())) {
            JsonObject c = clients.getAsJsonObject(id);
            if (!c.has("template")) continue;
            JsonObject copy = clients.getAsJsonObject(c.get("template").getAsString()).deepCopy();
            for (String k : c.keySet()) copy.add(k, c.get(k).deepCopy());
            copy.remove("template");
            clients.add(id, copy);
        }
    }

    static JsonObject collection(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("collection", list);
        return o;
    }

    static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private JsonObject obj(JsonObject parent, String key) {
        return server.obj(parent, key);
    }

    private static JsonArray arr(JsonObject parent, String key) {
        if (!parent.has(key) || !parent.get(key).isJsonArray()) parent.add(key, new JsonArray());
        return parent.getAsJsonArray(key);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject without(JsonObject o, Set<String> keys) {
        JsonObject copy = o.deepCopy();
        for (String k : keys) copy.remove(k);
        return copy;
    }

    private String nextId(String prefix) {
        JsonObject counters = obj(state, "counters");
        int n = counters.has(prefix) ? counters.get(prefix).getAsInt() + 1 : 1;
        counters.addProperty(prefix, n);
        return prefix + "-" + n;
    }

    /** The object at client.key, or an empty object when the data has none. */
    private static JsonElement copyOf(JsonObject client, String key, boolean list) {
        if (client.has(key)) return client.get(key).deepCopy();
        return list ? collection(new JsonArray()) : new JsonObject();
    }

    private static Res invalid(String message) {
        return error(400, 4000, message);
    }

    private static Res notFound(String what) {
        return error(404, 404, what + " was not found.");
    }

    private void get(String path, Access access, PortalServer.Handler h) {
        server.route("GET", path, access, h);
    }

    private void put(String path, PortalServer.Handler h) {
        server.route("PUT", path, Access.CLIENT, h);
    }

    private void post(String path, PortalServer.Handler h) {
        server.route("POST", path, Access.CLIENT, h);
    }

    private void delete(String path, PortalServer.Handler h) {
        server.route("DELETE", path, Access.CLIENT, h);
    }

    /** GET of a client's object (or list) kept under one key. */
    private void read(String path, String key, boolean list) {
        get(path, Access.CLIENT, r -> ok(copyOf(r.client, key, list)));
    }

    private static String name(JsonArray idNames, String id) {
        JsonObject o = find(idNames, "id", id);
        return o == null ? null : str(o, "name");
    }

    // ---------------------------------------------------------------- routes

    void register() {
        registerValues();
        registerSession();
        registerProfile();
        registerMessages();
        registerDocuments();
        registerClaims();
        registerBeneficiaries();
    }

    private void registerValues() {
        get("/api/screenlabels/_dictionary", Access.OPEN, r -> ok(obj(state, "dictionary").deepCopy()));
        get("/api/values/time_periods", Access.OPEN, r -> ok(collection(arr(obj(state, "values"),
                "work_history".equals(r.query.get("filter")) ? "workHistoryTimePeriods" : "timePeriods").deepCopy())));
        get("/api/values/claim_statuses", Access.OPEN, r -> ok(collection(arr(obj(state, "values"), "claimStatuses").deepCopy())));
        get("/api/values/contact_types", Access.OPEN, r -> ok(collection(arr(obj(state, "values"), "contactTypes").deepCopy())));
        get("/api/asset/_dictionary", Access.OPEN, r -> ok(collection(arr(obj(state, "values"), "assets").deepCopy())));
        get("/api/values/bank/{bankId}", Access.OPEN, r -> {
            JsonObject banks = obj(state, "banks");
            if (!banks.has(r.vars.get("bankId"))) return notFound("The bank " + r.vars.get("bankId"));
            JsonObject o = new JsonObject();
            o.add("description", banks.get(r.vars.get("bankId")));
            return ok(o);
        });
        get("/api/asset/{name}", Access.OPEN, r -> {
            JsonObject files = obj(state, "assetFiles");
            if (!files.has(r.vars.get("name"))) return notFound("The file " + r.vars.get("name"));
            JsonObject f = files.getAsJsonObject(r.vars.get("name"));
            return new Res(200, str(f, "mimeType"), Base64.getMimeDecoder().decode(str(f, "blob")));
        });
        get("/org/contact_us", Access.OPEN, r -> ok(obj(state, "orgContactUs").deepCopy()));
        get("/versions.json", Access.OPEN, r -> ok(obj(state, "versions").deepCopy()));
    }

    /** What the app loads after choosing the client, and the terms gate. */
    private void registerSession() {
        read(U + "/legal", "legal", false);
        get(U + "/menu", Access.CLIENT, r -> ok(obj(r.client, "menu").deepCopy()));
        put(U + "/menu", r -> {
            // the app changes only the acceptance of the terms
            JsonObject menu = obj(r.client, "menu");
            boolean accepted = bool(r.json(), "onlineAcceptance");
            r.client.addProperty("loginBiometric", "Y".equals(r.header("X-PORTAL-LOGIN-BIOMETRIC")));
            menu.addProperty("onlineAcceptance", accepted);
            if (accepted) menu.addProperty("onlineClaimsAcceptanceDate", today("yyyy-MM-dd"));
            else menu.remove("onlineClaimsAcceptanceDate");
            obj(r.client, "termsHistory").addProperty(today("yyyy-MM-dd'T'HH:mm:ss.SSS"), accepted);
            return ok(menu.deepCopy());
        });
        get(U + "/benefitcard", Access.CLIENT, r -> {
            JsonObject card = obj(r.client, "benefitCard").deepCopy();
            card.addProperty("lastLoginDate", r.user.has("lastLogin") ? r.user.get("lastLogin").getAsString() : "");
            return ok(card);
        });
        get(U + "/claimants", Access.CLIENT, r -> ok(collection(arr(r.client, "dependents").deepCopy())));
        get(U + "/dependents", Access.CLIENT, r -> ok(collection(arr(r.client, "dependents").deepCopy())));
        get(U + "/claims/type_benefits", Access.CLIENT, r -> {
            JsonArray benefits = arr(r.client, "claimBenefits");
            if (!"history".equals(r.query.get("filter"))) return ok(collection(benefits.deepCopy()));
            JsonArray types = new JsonArray();
            for (JsonElement e : benefits) {
                JsonObject t = new JsonObject();
                t.add("id", e.getAsJsonObject().get("id"));
                t.add("name", e.getAsJsonObject().get("description"));
                types.add(t);
            }
            return ok(collection(types));
        });
        read("/api/webs/user/{eeClId}/wp-savings/coverage", "workplaceSavings", false);
        read("/api/webs/user/{eeClId}/ancillary-benefit-coverage", "ancillaryBenefit", false);
        read(U + "/contact_us", "contactUs", false);
    }

    private void registerProfile() {
        read(U + "/profile", "profile", false);
        get("/api/user/{employeeId}/profile/dependents", Access.CLIENT, r -> ok(collection(arr(r.client, "dependents").deepCopy())));
        get("/api/user/{employeeId}/profile/dependents/{familyId}", Access.CLIENT, r -> {
            JsonObject d = find(arr(r.client, "dependents"), "id", r.vars.get("familyId"));
            return d == null ? notFound("The dependent") : ok(d.deepCopy());
        });
        for (String type : new String[]{"notification_types", "statement_types", "eligibility_types", "tax_types"}) {
            get(U + "/profile/" + type, Access.CLIENT, r -> ok(collection(arr(obj(r.client, "profileTypes"), type).deepCopy())));
        }

        read(U + "/contact", "contact", false);
        put(U + "/contact", r -> {
            JsonObject contact = obj(r.client, "contact");
            JsonObject body = r.json();
            JsonArray points = arr(contact, "contactPoints");
            for (JsonElement e : arr(body, "contactPoints")) {
                JsonObject p = e.getAsJsonObject();
                boolean email = "email".equalsIgnoreCase(str(p, "system"));
                String value = str(p, "value").trim();
                if (email && !value.isEmpty() && !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return invalid("The email address " + value + " is not valid.");
                }
                if (!email && !value.isEmpty() && !value.replaceAll("\\D", "").matches("\\d{10}")) {
                    return invalid("A phone number has 10 digits.");
                }
                // a point replaces the member's point of the same kind; an empty value removes it
                String oldId = "";
                for (int i = points.size() - 1; i >= 0; i--) {
                    JsonObject old = points.get(i).getAsJsonObject();
                    boolean same = email ? "email".equalsIgnoreCase(str(old, "system"))
                            : !"email".equalsIgnoreCase(str(old, "system")) && str(old, "use").equalsIgnoreCase(str(p, "use"));
                    if (same) oldId = str(points.remove(i).getAsJsonObject(), "id");
                }
                if (!value.isEmpty()) {
                    JsonObject added = p.deepCopy();
                    added.addProperty("value", email ? value : value.replaceAll("\\D", ""));
                    if (str(added, "id").isEmpty()) added.addProperty("id", oldId.isEmpty() ? nextId("CP") : oldId);
                    points.add(added);
                }
            }
            JsonArray addresses = arr(body, "address");
            if (addresses.size() > 0) contact.add("address", addresses.deepCopy());
            return ok(contact.deepCopy());
        });

        read(U + "/banking", "banking", false);
        put(U + "/banking", r -> {
            JsonObject b = r.json();
            String transit = str(b, "transitNumber"), institution = str(b, "institutionNumber"), account = str(b, "accountNumber");
            if (!transit.matches("\\d{5}")) return invalid("The transit number has 5 digits.");
            if (!institution.matches("\\d{3}")) return invalid("The institution number has 3 digits.");
            if (!account.matches("\\d{5,12}")) return invalid("The account number has 5 to 12 digits.");
            JsonObject banks = obj(state, "banks");
            if (!banks.has(institution)) return invalid("No bank has the institution number " + institution + ".");
            JsonObject banking = new JsonObject();
            banking.add("bankName", banks.get(institution));
            banking.addProperty("transitNumber", transit);
            banking.addProperty("institutionNumber", institution);
            banking.addProperty("accountNumber", account);
            r.client.add("banking", banking);
            return ok(banking.deepCopy());
        });

        read(U + "/profile/preferences", "preferences", false);
        put(U + "/profile/preferences", r -> {
            JsonObject prefs = obj(r.client, "preferences");
            JsonObject body = r.json();
            JsonObject types = obj(r.client, "profileTypes");
            String[][] fields = {{"messagesNotificationTypeId", "messagesNotificationType", "notification_types"},
                    {"pensionStatementFormatId", "pensionStatementFormat", "statement_types"},
                    {"eligibilityNoticeFormatId", "eligibilityNoticeFormat", "eligibility_types"},
                    {"taxFormatId", "taxFormatName", "tax_types"}};
            for (String[] f : fields) {
                if (!body.has(f[0]) || body.get(f[0]).isJsonNull()) continue;
                String label = name(arr(types, f[2]), body.get(f[0]).getAsString());
                if (label == null) return invalid("Unknown choice " + body.get(f[0]).getAsString() + ".");
                prefs.add(f[0], body.get(f[0]));
                prefs.addProperty(f[1], label);
            }
            return ok(prefs.deepCopy());
        });

        get(U + "/profile/authorized_contacts", Access.CLIENT, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(r.client, "authorizedContacts")) list.add(withExpiry(e.getAsJsonObject()));
            return ok(collection(list));
        });
        post(U + "/profile/authorized_contacts", r -> saveAuthorizedContact(r, null));
        put(U + "/profile/authorized_contacts/{contactId}", r -> saveAuthorizedContact(r, r.vars.get("contactId")));
        delete(U + "/profile/authorized_contacts/{contactId}/delete", r -> {
            JsonArray list = arr(r.client, "authorizedContacts");
            JsonObject c = find(list, "contactId", r.vars.get("contactId"));
            if (c == null) return notFound("The authorized contact");
            list.remove(c);
            return ok(withExpiry(c));
        });

        read(U + "/cob", "cob", true);
        get(U + "/cob/add/dependents", Access.CLIENT, r -> ok(collection(arr(r.client, "cobDependents").deepCopy())));
        get(U + "/cob/cob_types", Access.CLIENT, r -> ok(collection(arr(r.client, "cobTypes").deepCopy())));
        post(U + "/cob/add", r -> saveCob(r, false));
        put(U + "/cob/update", r -> saveCob(r, true));
    }

    private static Date parseDate(String s) {
        for (String p : new String[]{"dd MMM yyyy", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.ENGLISH);
                f.setLenient(false);
                return f.parse(s);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    private static JsonObject withExpiry(JsonObject c) {
        JsonObject out = c.deepCopy();
        Date expiry = parseDate(str(c, "expiryDate"));
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        out.addProperty("isExpired", expiry != null && expiry.before(today.getTime()));
        return out;
    }

    private Res saveAuthorizedContact(Req r, String id) {
        JsonObject body = r.json();
        JsonArray list = arr(r.client, "authorizedContacts");
        JsonObject contact = id == null ? new JsonObject() : find(list, "contactId", id);
        if (contact == null) return notFound("The authorized contact");
        if (str(body, "firstName").trim().isEmpty() || str(body, "lastName").trim().isEmpty()) {
            return invalid("Enter the contact's first and last name.");
        }
        if (str(body, "pin").length() != 4) return invalid("The PIN has 4 characters.");
        Date expiry = parseDate(str(body, "expiryDate"));
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.MONTH, obj(r.client, "menu").has("authorizedContactsMaxExpiry")
                ? obj(r.client, "menu").get("authorizedContactsMaxExpiry").getAsInt() : 12);
        if (expiry == null || expiry.after(limit.getTime())) {
            return invalid("Choose an expiry date within the allowed period.");
        }
        for (String k : new String[]{"firstName", "lastName", "pin", "expiryDate"}) contact.add(k, body.get(k));
        if (id == null) {
            contact.addProperty("contactId", nextId("AC"));
            contact.addProperty("startDate", today("dd MMM yyyy"));
            list.add(contact);
        }
        return ok(withExpiry(contact));
    }

    private Res saveCob(Req r, boolean update) {
        JsonObject body = r.json();
        JsonObject cob = obj(r.client, "cob");
        JsonArray list = arr(cob, "collection");
        String type = name(arr(r.client, "cobTypes"), str(body, "cobTypeId"));
        if (type == null) return invalid("Choose the kind of other coverage.");
        if (parseDate(str(body, "effectiveDate")) == null) return invalid("Enter the date the other coverage starts.");
        JsonObject saved = body.deepCopy();
        saved.addProperty("cobType", type);
        if (update) {
            JsonObject old = find(list, "cobIdList", str(body, "cobIdList"));
            if (old == null) return notFound("The coordination of benefits");
            list.set(indexOf(list, old), saved);
        } else {
            saved.addProperty("cobIdList", nextId("COB"));
            list.add(saved);
        }
        return noContent();
    }

    /** Position of e in list (the same object, or an equal primitive), or -1. */
    private static int indexOf(JsonArray list, JsonElement e) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == e || (e.isJsonPrimitive() && e.equals(list.get(i)))) return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- messages

    private JsonArray messages(Req r) {
        return arr(r.client, "messages");
    }

    private JsonObject message(Req r) {
        JsonObject m = find(messages(r), "id", r.vars.get("messageId"));
        return m == null || bool(m, "deleted") ? null : m;
    }

    private static boolean isHeader(JsonObject m) {
        return "HEADER-MULTI-DETAIL".equals(str(m, "rowTypeId"));
    }

    /** The messages of a thread, oldest first, without the thread's own row. */
    private List<JsonObject> threadOf(Req r, JsonObject m) {
        List<JsonObject> list = new ArrayList<>();
        String thread = str(m, "threadId");
        if (thread.isEmpty()) return list;
        for (JsonElement e : messages(r)) {
            JsonObject c = e.getAsJsonObject();
            if (c != m && bool(c, "inThread") && !bool(c, "deleted") && thread.equals(str(c, "threadId"))) list.add(c);
        }
        list.sort((a, b) -> str(a, "receivedDate").compareTo(str(b, "receivedDate")));
        return list;
    }

    /** A message as the app reads it; a thread's row is read when all its messages are. */
    private JsonObject out(Req r, JsonObject m, boolean detail) {
        JsonObject o = without(m, MESSAGE_INTERNAL);
        if (!detail) {
            for (String k : new String[]{"body", "from", "actionUrl", "actionUrlLabel", "secondActionUrl",
                    "secondActionUrlLabel", "hideInterceptedOk", "expiryDate"}) o.remove(k);
        }
        List<JsonObject> thread = bool(m, "inThread") ? List.of() : threadOf(r, m);
        if (!thread.isEmpty() || isHeader(m)) {
            JsonArray t = new JsonArray();
            boolean allRead = true;
            for (JsonObject c : thread) {
                t.add(out(r, c, false));
                allRead &= bool(c, "isRead");
            }
            o.add("thread", t);
            if (isHeader(m)) o.addProperty("isRead", allRead);
        }
        return o;
    }

    private int unreadCount(Req r) {
        int n = 0;
        for (JsonElement e : messages(r)) {
            JsonObject m = e.getAsJsonObject();
            if (!bool(m, "deleted") && !isHeader(m) && !bool(m, "isRead")) n++;
        }
        return n;
    }

    private void setRead(Req r, JsonObject m, boolean read) {
        if (isHeader(m)) {
            List<JsonObject> thread = threadOf(r, m);
            if (read) for (JsonObject c : thread) c.addProperty("isRead", true);
            else if (!thread.isEmpty()) thread.get(thread.size() - 1).addProperty("isRead", false);
        } else {
            m.addProperty("isRead", read);
        }
    }

    private void registerMessages() {
        get(U + "/messages/messages", Access.CLIENT, r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : messages(r)) {
                JsonObject m = e.getAsJsonObject();
                if (!bool(m, "deleted") && !bool(m, "inThread")) rows.add(m);
            }
            rows.sort((a, b) -> str(b, "receivedDate").compareTo(str(a, "receivedDate")));
            int perPage = Math.max(1, Integer.parseInt(r.query.getOrDefault("perPage", "10")));
            int page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * perPage; i < Math.min(rows.size(), page * perPage); i++) list.add(out(r, rows.get(i), false));
            return ok(collection(list));
        });
        get(U + "/messages/info", Access.CLIENT, r -> {
            boolean critical = false;
            for (JsonElement e : messages(r)) {
                JsonObject m = e.getAsJsonObject();
                critical |= !bool(m, "deleted") && !bool(m, "isRead") && bool(m, "isCritical");
            }
            JsonObject o = new JsonObject();
            o.addProperty("isCritical", critical);
            o.addProperty("unreadMessageCount", unreadCount(r));
            return ok(o);
        });
        get(U + "/messages/validate_external_messages", Access.CLIENT, r -> noContent());
        get(U + "/messages/intercepted_messages", Access.CLIENT, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : messages(r)) {
                JsonObject m = e.getAsJsonObject();
                if (bool(m, "intercepted") && !bool(m, "deleted") && !bool(m, "isRead")) list.add(out(r, m, true));
            }
            return ok(collection(list));
        });
        get(U + "/messages/message/{messageId}", Access.CLIENT, r -> {
            JsonObject m = message(r);
            return m == null ? notFound("The message") : ok(out(r, m, true));
        });
        put(U + "/messages/message/{messageId}/mark_read", r -> {
            JsonObject m = message(r);
            if (m == null) return notFound("The message");
            setRead(r, m, true);
            return ok(out(r, m, true));
        });
        put(U + "/messages/message/{messageId}/mark_unread", r -> {
            JsonObject m = message(r);
            if (m == null) return notFound("The message");
            setRead(r, m, false);
            return ok(out(r, m, true));
        });
        delete(U + "/messages/message/{messageId}/delete", r -> {
            JsonObject m = message(r);
            if (m == null) return notFound("The message");
            m.addProperty("deleted", true);
            for (JsonObject c : isHeader(m) ? threadOf(r, m) : List.<JsonObject>of()) c.addProperty("deleted", true);
            return ok(without(m, MESSAGE_INTERNAL));
        });
        post(U + "/messages/message/{messageId}/action_history", r -> {
            JsonObject m = message(r);
            if (m == null) return notFound("The message");
            JsonObject entry = new JsonObject();
            entry.add("actionUrlIndex", r.json().get("actionUrlIndex"));
            entry.addProperty("date", today("yyyy-MM-dd'T'HH:mm:ss"));
            arr(m, "actionHistory").add(entry);
            return noContent();
        });
        post(U + "/messages/message/{messageId}/reply", r -> {
            JsonObject m = message(r);
            if (m == null) return notFound("The message");
            if (!bool(m, "canReply")) return error(403, 4030, "This message cannot be answered.");
            Multipart parts = new Multipart(r.header("Content-Type"), r.body);
            String text = parts.text("body").trim();
            if (text.isEmpty()) return invalid("Write your answer first.");
            if (str(m, "threadId").isEmpty()) m.addProperty("threadId", "THR-" + str(m, "id"));
            JsonObject reply = new JsonObject();
            reply.addProperty("id", nextId(str(m, "id") + "-R"));
            reply.add("threadId", m.get("threadId"));
            reply.addProperty("rowTypeId", "DETAIL");
            reply.addProperty("fromTo", str(r.client, "memberName"));
            reply.addProperty("subject", "RE: " + str(m, "subject"));
            reply.addProperty("receivedDate", today("yyyy-MM-dd'T'HH:mm:ss.SSS"));
            reply.addProperty("body", text);
            reply.addProperty("hasFiles", parts.files("attachments") > 0);
            reply.addProperty("isRead", true);
            reply.addProperty("canReply", false);
            reply.addProperty("isMemberReply", true);
            reply.addProperty("inThread", true);
            reply.addProperty("attachmentCount", parts.files("attachments"));
            messages(r).add(reply);
            if (!bool(m, "inThread") && !isHeader(m)) {
                // a single message answered becomes a thread: a header row over the message and its reply
                JsonObject header = without(m, Set.of("body", "from", "actionUrl", "actionUrlLabel", "secondActionUrl",
                        "secondActionUrlLabel", "hideInterceptedOk", "expiryDate", "intercepted", "actionHistory"));
                header.addProperty("id", str(m, "threadId"));
                header.addProperty("rowTypeId", "HEADER-MULTI-DETAIL");
                header.addProperty("canReply", false);
                m.addProperty("inThread", true);
                messages(r).add(header);
            }
            return noContent();
        });
        post(U + "/messages/register_device", r -> {
            JsonObject body = r.json();
            if (str(body, "token").isEmpty()) return invalid("The device token is missing.");
            JsonArray devices = arr(r.client, "devices");
            JsonObject old = find(devices, "token", str(body, "token"));
            if (old != null) devices.remove(old);
            JsonObject device = new JsonObject();
            device.add("token", body.get("token"));
            device.add("brand", body.get("brand"));
            device.addProperty("registered", today("yyyy-MM-dd'T'HH:mm:ss"));
            devices.add(device);
            return noContent();
        });
    }

    // ---------------------------------------------------------------- statements and proofs

    private void registerDocuments() {
        get(U + "/annual_statements", Access.CLIENT, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(r.client, "statements")) list.add(without(e.getAsJsonObject(), Set.of("lines")));
            return ok(collection(list));
        });
        get(U + "/annual_statements/{statementId}", Access.CLIENT, r -> {
            JsonObject s = find(arr(r.client, "statements"), "id", r.vars.get("statementId"));
            if (s == null) return notFound("The statement");
            List<String> lines = new ArrayList<>();
            lines.add(str(s, "name") + " " + str(s, "year"));
            lines.add(str(r.client, "memberName"));
            for (JsonElement l : arr(s, "lines")) lines.add(l.getAsString());
            return new Res(200, "application/pdf", stubs.esign.Pdf.of(lines));
        });

        get(U + "/proofs", Access.CLIENT, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(r.client, "proofs")) list.add(proofOut(e.getAsJsonObject()));
            return ok(collection(list));
        });
        get(U + "/proofs/proof_types", Access.CLIENT, r -> ok(collection(arr(r.client, "proofTypes").deepCopy())));
        post(U + "/proofs/add", r -> saveProof(r, null));
        put(U + "/proofs/{proofId}/update", r -> saveProof(r, r.vars.get("proofId")));
        delete(U + "/proofs/{proofId}/delete", r -> {
            JsonArray list = arr(r.client, "proofs");
            JsonObject p = find(list, "proofId", r.vars.get("proofId"));
            if (p == null) return notFound("The proof");
            list.remove(p);
            return noContent();
        });
        get(U + "/proofs/{proofId}/image", Access.CLIENT, r -> {
            JsonObject p = find(arr(r.client, "proofs"), "proofId", r.vars.get("proofId"));
            if (p == null || !p.has("proofImage")) return notFound("The proof's file");
            JsonObject asset = p.getAsJsonObject("proofImage");
            return new Res(200, str(asset, "mimeType"), Base64.getMimeDecoder().decode(str(asset, "blob")));
        });
    }

    private static JsonObject proofOut(JsonObject p) {
        JsonObject o = p.deepCopy();
        if (o.has("proofImage")) o.getAsJsonObject("proofImage").remove("blob");
        return o;
    }

    private Res saveProof(Req r, String id) {
        JsonObject body = r.json();
        JsonArray list = arr(r.client, "proofs");
        JsonObject proof = id == null ? new JsonObject() : find(list, "proofId", id);
        if (proof == null) return notFound("The proof");
        String type = name(arr(r.client, "proofTypes"), str(body, "proofTypeId"));
        if (type == null) return invalid("Choose the kind of proof.");
        JsonObject asset = body.has("proofImage") && body.get("proofImage").isJsonObject() ? body.getAsJsonObject("proofImage") : null;
        if (asset != null && str(asset, "blob").isEmpty()) asset = null;
        if (asset == null && id == null) return invalid("Add the proof's file.");
        if (asset != null) {
            String mime = str(asset, "mimeType");
            if (!mime.startsWith("image/") && !mime.equals("application/pdf")) return invalid("A proof is an image or a PDF.");
            try {
                Base64.getMimeDecoder().decode(str(asset, "blob"));
            } catch (IllegalArgumentException e) {
                return invalid("The file could not be read.");
            }
            JsonObject stored = asset.deepCopy();
            stored.addProperty("id", nextId("AS"));
            proof.add("proofImage", stored);
            proof.addProperty("receivedDate", today("yyyy-MM-dd"));
            proof.addProperty("statusId", "RECEIVED");
            proof.addProperty("status", "Received");
        }
        proof.add("proofTypeId", body.get("proofTypeId"));
        proof.addProperty("proofType", type);
        proof.addProperty("proofTypeEditable", true);
        if (id == null) {
            proof.addProperty("proofId", nextId("PRF"));
            list.add(proof);
        }
        return ok(proofOut(proof));
    }

    // ---------------------------------------------------------------- claims

    /** The claim type (sub group) a coverage code belongs to, or null. */
    private static JsonObject subGroupOf(JsonObject client, String benefitId, String code) {
        for (JsonElement g : arr(obj2(client, "subGroups"), benefitId)) {
            JsonObject group = g.getAsJsonObject();
            if (find(arr(obj2(client, "coverageCodes"), str(group, "categoryId")), "id", code) != null) return group;
        }
        return null;
    }

    private static JsonObject obj2(JsonObject parent, String key) {
        return parent.has(key) ? parent.getAsJsonObject(key) : new JsonObject();
    }

    private static BigDecimal amount(String s) {
        try {
            return new BigDecimal(s.trim().replace(",", "")).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void registerClaims() {
        get(U + "/claims/benefit/{benefitId}/sub_groups", Access.CLIENT,
                r -> ok(collection(arr(obj(r.client, "subGroups"), r.vars.get("benefitId")).deepCopy())));
        get(U + "/claims/sub_group/{subGroupId}", Access.CLIENT,
                r -> ok(collection(arr(obj(r.client, "coverageCodes"), r.vars.get("subGroupId")).deepCopy())));
        get("/api/user/{ee_cl_id}/claims/benefit/{benefitId}/patient_list", Access.CLIENT, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(r.client, "dependents")) {
                if (arr(e.getAsJsonObject(), "coveredBenefits").contains(new JsonPrimitive(r.vars.get("benefitId")))) list.add(e.deepCopy());
            }
            return ok(collection(list));
        });
        get(U + "/claims/service_providers/{claimTypeCategoryId}", Access.CLIENT,
                r -> ok(collection(arr(obj(r.client, "providers"), r.vars.get("claimTypeCategoryId")).deepCopy())));
        post(U + "/claims", this::submitClaim);
        get(U + "/claims/history/years", Access.CLIENT, r -> {
            java.util.TreeSet<String> years = new java.util.TreeSet<>(java.util.Comparator.reverseOrder());
            years.add(today("yyyy"));
            for (JsonElement e : arr(r.client, "claims")) years.add(str(e.getAsJsonObject(), "serviceDate").substring(0, 4));
            JsonArray list = new JsonArray();
            for (String y : years) {
                JsonObject o = new JsonObject();
                o.addProperty("id", y);
                o.addProperty("name", y);
                list.add(o);
            }
            return ok(collection(list));
        });
        get(U + "/claims/history/benefits", Access.CLIENT, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : arr(r.client, "claimBenefits")) {
                JsonObject o = new JsonObject();
                o.add("id", e.getAsJsonObject().get("id"));
                o.add("name", e.getAsJsonObject().get("description"));
                list.add(o);
            }
            return ok(collection(list));
        });
        get(U + "/claims/history", Access.CLIENT, this::claimHistoryReport);
        post(U + "/claims/{claimId}/adjudicate/{claimGroupServiceId}", r -> {
            JsonObject claim = find(arr(r.client, "claims"), "id", r.vars.get("claimId"));
            if (claim == null) return notFound("The claim");
            JsonArray ids = arr(claim, "claimGroupServices");
            int index = indexOf(ids, new JsonPrimitive(r.vars.get("claimGroupServiceId")));
            if (index < 0) return notFound("The claim's service");
            JsonObject service = arr(claim, "services").get(index).getAsJsonObject();
            String code = coverageCode(service);
            JsonObject group = subGroupOf(r.client, str(claim, "benefitId"), code);
            BigDecimal claimed = amount(str(service, "amount"));
            BigDecimal paid = claimed.multiply(new BigDecimal(str(group, "reimbursement").isEmpty() ? "100" : str(group, "reimbursement")))
                    .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
            JsonObject result = new JsonObject();
            result.addProperty("status", paid.signum() > 0 ? "PAID" : "DECLINED");
            result.addProperty("paidAmount", paid.toPlainString());
            result.addProperty("message", name(arr(obj(r.client, "coverageCodes"), str(group, "categoryId")), code)
                    + ": " + paid.toPlainString() + " of " + claimed.toPlainString() + " paid.");
            obj(claim, "adjudication").add(r.vars.get("claimGroupServiceId"), result);
            if (obj(claim, "adjudication").size() == ids.size()) {
                BigDecimal total = BigDecimal.ZERO;
                for (String k : obj(claim, "adjudication").keySet()) {
                    total = total.add(new BigDecimal(str(obj(claim, "adjudication").getAsJsonObject(k), "paidAmount")));
                }
                claim.addProperty("status", "ADJUDICATED");
                claim.addProperty("claimPaymentStatus", total.signum() > 0 ? "Paid" : "Declined");
                claim.addProperty("claimPaymentStatusGroupId", total.signum() > 0 ? "PAID" : "DECLINED");
                claim.addProperty("paid", total.toPlainString());
            }
            return ok(result.deepCopy());
        });
        post(U + "/claims/{claimId}/adjudicate/{claimGroupServiceId}/queue", r -> {
            JsonObject claim = find(arr(r.client, "claims"), "id", r.vars.get("claimId"));
            if (claim == null || !arr(claim, "claimGroupServices").contains(new JsonPrimitive(r.vars.get("claimGroupServiceId")))) {
                return notFound("The claim's service");
            }
            arr(claim, "queued").add(r.vars.get("claimGroupServiceId"));
            claim.addProperty("status", "QUEUED");
            return noContent();
        });
        post(U + "/photoclaims", r -> {
            JsonObject body = r.json();
            JsonObject asset = body.has("photoClaim") && body.get("photoClaim").isJsonObject() ? body.getAsJsonObject("photoClaim") : null;
            if (asset == null || str(asset, "blob").isEmpty() || !str(asset, "mimeType").startsWith("image/")) {
                return invalid("Add a photo of the receipt.");
            }
            JsonArray queue = arr(r.client, "photoClaimQueue");
            int max = obj(r.client, "menu").has("maxPhotoClaimPhotos") ? obj(r.client, "menu").get("maxPhotoClaimPhotos").getAsInt() : 0;
            if (queue.size() >= max) return error(400, 4002, "A photo claim has at most " + max + " photos.");
            JsonObject pc = body.deepCopy();
            pc.addProperty("id", nextId("PC"));
            pc.getAsJsonObject("photoClaim").addProperty("id", nextId("AS"));
            pc.addProperty("uploadDate", today("yyyy-MM-dd"));
            pc.addProperty("status", "UPLOADED");
            pc.addProperty("sequence", r.header("X-PORTAL-PHOTOCLAIM-SEQUENCE"));
            queue.add(pc);
            return ok(photoOut(pc));
        });
        post(U + "/photoclaims/process", r -> {
            JsonArray queue = arr(r.client, "photoClaimQueue");
            if (queue.size() == 0) return error(400, 4003, "There is no photo to send.");
            String claimId = nextId("PCL");
            JsonArray out = new JsonArray();
            for (JsonElement e : queue) {
                JsonObject pc = e.getAsJsonObject();
                pc.addProperty("status", "SUBMITTED");
                pc.addProperty("claimId", claimId);
                arr(r.client, "photoClaims").add(pc);
                out.add(photoOut(pc));
            }
            r.client.add("photoClaimQueue", new JsonArray());
            return ok(collection(out));
        });
    }

    /**
     * The claim history report as a PDF: the member's claims filtered by year (a year, or a
     * number of days back), benefitId, claimantId and claimPaymentStatusGroupId.
     */
    private Res claimHistoryReport(Req r) {
        String year = r.query.getOrDefault("year", "");
        String benefit = r.query.getOrDefault("benefitId", "");
        String claimant = r.query.getOrDefault("claimantId", "");
        String group = r.query.getOrDefault("claimPaymentStatusGroupId", "");
        String since = "";
        if (year.matches("\\d{1,3}")) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(year));
            since = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
        } else if (!year.isEmpty() && !year.matches("\\d{4}")) {
            return invalid("Choose the period of the report.");
        }
        List<String> lines = new ArrayList<>();
        lines.add("Claim history - " + str(r.client, "memberName"));
        for (JsonElement e : arr(r.client, "claims")) {
            JsonObject c = e.getAsJsonObject();
            String date = str(c, "serviceDate");
            if (year.length() == 4 && !date.startsWith(year)) continue;
            if (!since.isEmpty() && date.compareTo(since) < 0) continue;
            if (!benefit.isEmpty() && !benefit.equals(str(c, "benefitId"))) continue;
            if (!claimant.isEmpty() && !claimant.equals(str(c, "claimantId"))) continue;
            if (!group.isEmpty() && !group.equals(str(c, "claimPaymentStatusGroupId"))) continue;
            lines.add(date + "  " + str(c, "confirmationNumber") + "  " + str(c, "claimant") + "  " + str(c, "type")
                    + "  " + str(c, "claimPaymentStatus") + "  " + (str(c, "paid").isEmpty() ? "" : "paid " + str(c, "paid")));
        }
        if (lines.size() == 1) return error(404, 4040, "No claim matches these choices.");
        return new Res(200, "application/pdf", stubs.esign.Pdf.of(lines));
    }

    private static JsonObject photoOut(JsonObject pc) {
        JsonObject o = pc.deepCopy();
        o.getAsJsonObject("photoClaim").remove("blob");
        return o;
    }

    private static String coverageCode(JsonObject service) {
        for (String k : new String[]{"medicalCoverageCode", "hsaCoverageCode", "wellnessCoverageCode"}) {
            if (!str(service, k).isEmpty()) return str(service, k);
        }
        return "";
    }

    /** Checks a ClaimSubmit as its fields imply; an amount over the claim type's daily maximum is refused. */
    private Res submitClaim(Req r) {
        JsonObject body = r.json();
        JsonObject benefit = find(arr(r.client, "claimBenefits"), "id", str(body, "benefitId"));
        if (benefit == null) return invalid("Choose the benefit of the claim.");
        JsonObject patient = find(arr(r.client, "dependents"), "id", str(body, "claimantId"));
        if (patient == null || !arr(patient, "coveredBenefits").contains(body.get("benefitId"))) {
            return invalid("Choose who received the care.");
        }
        JsonObject provider = null;
        if (!str(body, "serviceProviderId").isEmpty()) {
            provider = find(arr(obj(r.client, "providers"), str(benefit, "claimTypeCategoryId")), "id", str(body, "serviceProviderId"));
            if (provider == null) return invalid("Choose the provider of the care.");
        }
        JsonArray services = arr(body, "services");
        int max = obj(r.client, "menu").has("maxServicesPerClaim") ? obj(r.client, "menu").get("maxServicesPerClaim").getAsInt() : 1;
        if (services.size() == 0) return invalid("Add at least one service.");
        if (services.size() > max) return invalid("A claim has at most " + max + " services.");
        JsonObject perDay = new JsonObject();
        String today = today("yyyy-MM-dd");
        for (JsonElement e : services) {
            JsonObject s = e.getAsJsonObject();
            Date date = parseDate(str(s, "serviceDate"));
            if (date == null || new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date).compareTo(today) > 0) {
                return invalid("Enter the date of each service, no later than today.");
            }
            JsonObject group = subGroupOf(r.client, str(body, "benefitId"), coverageCode(s));
            if (group == null) return invalid("Choose the type of each service.");
            BigDecimal a = amount(str(s, "amount"));
            if (a == null || a.signum() <= 0) return invalid("Enter the amount of each service.");
            String day = str(group, "categoryId") + "/" + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date)
                    + "/" + (str(s, "claimantId").isEmpty() ? str(body, "claimantId") : str(s, "claimantId"));
            BigDecimal sum = (perDay.has(day) ? perDay.get(day).getAsBigDecimal() : BigDecimal.ZERO).add(a);
            perDay.addProperty(day, sum);
            BigDecimal limit = amount(str(group, "dailyMaximum"));
            if (limit != null && sum.compareTo(limit) > 0) {
                return error(400, 4001, "The amount of " + sum.toPlainString() + " for " + str(group, "name")
                        + " is over the plan's limit of " + limit.toPlainString() + " a day.");
            }
        }
        JsonObject claim = new JsonObject();
        String id = nextId("CLM");
        claim.addProperty("id", id);
        claim.addProperty("confirmationNumber", "C" + id.substring(4) + today.replace("-", ""));
        claim.add("benefitId", body.get("benefitId"));
        claim.add("type", benefit.get("description"));
        claim.add("claimantId", body.get("claimantId"));
        claim.add("claimant", patient.get("name"));
        if (provider != null) {
            claim.add("serviceProviderId", provider.get("id"));
            claim.add("serviceProviderOfficeId", provider.get("officeId"));
        }
        claim.addProperty("submitted", today);
        claim.addProperty("receivedDate", today);
        claim.add("serviceDate", services.get(0).getAsJsonObject().get("serviceDate"));
        claim.addProperty("status", "SUBMITTED");
        claim.addProperty("claimPaymentStatus", "In progress");
        claim.addProperty("claimPaymentStatusGroupId", "PENDING");
        claim.add("services", services.deepCopy());
        JsonArray ids = new JsonArray();
        for (int i = 1; i <= services.size(); i++) ids.add(id + "-" + i);
        claim.add("claimGroupServices", ids);
        claim.addProperty("receiptsRequired", false);
        claim.addProperty("referralRequired", false);
        claim.addProperty("hasReceipts", false);
        claim.add("answers", arr(body, "answers").deepCopy());
        arr(r.client, "claims").add(claim);
        return ok(claim.deepCopy());
    }

    // ---------------------------------------------------------------- beneficiaries and signing

    private void registerBeneficiaries() {
        String b = U + "/beneficiaries";
        get(b, Access.CLIENT, r -> ok(collection(arr(obj(r.client, "beneficiaries"), "current").deepCopy())));
        get(b + "/dependents", Access.CLIENT, r -> ok(collection(arr(obj(r.client, "beneficiaries"), "dependents").deepCopy())));
        get(b + "/profile", Access.CLIENT, r -> ok(obj(obj(r.client, "beneficiaries"), "profile").deepCopy()));
        get(b + "/relationship_codes", Access.CLIENT, r -> ok(collection(arr(obj(r.client, "beneficiaries"), "relationshipCodes").deepCopy())));
        for (String[] kind : new String[][]{{"life_beneficiaries", "life", "/delete"}, {"pension", "pension", ""}}) {
            String p = b + "/" + kind[0];
            String working = kind[1];
            String current = working.equals("life") ? "current" : "pensionCurrent";
            get(p, Access.CLIENT, r -> ok(collection(arr(obj(r.client, "beneficiaries"), working).deepCopy())));
            get(p + "/populate", Access.CLIENT, r -> {
                JsonObject bens = obj(r.client, "beneficiaries");
                if (arr(bens, working).size() == 0) bens.add(working, arr(bens, current).deepCopy());
                return noContent();
            });
            post(p, r -> saveBeneficiary(r, working, null));
            put(p + "/{beneficiaryId}", r -> saveBeneficiary(r, working, r.vars.get("beneficiaryId")));
            delete(p + "/{beneficiaryId}" + kind[2], r -> {
                JsonArray list = arr(obj(r.client, "beneficiaries"), working);
                JsonObject old = find(list, "beneficiaryId", r.vars.get("beneficiaryId"));
                if (old == null) return notFound("The beneficiary");
                list.remove(old);
                return ok(old);
            });
            post(p + "/signing/start", r -> signingStart(r, working));
            post(p + "/signing/finish", r -> signingFinish(r, working, current));
        }
        get("/sign/{envelopeId}", Access.OPEN, this::signingPage);
        get("/sign/{envelopeId}/{event}", Access.OPEN, this::signingReturn);
    }

    private Res saveBeneficiary(Req r, String working, String id) {
        JsonObject bens = obj(r.client, "beneficiaries");
        JsonArray list = arr(bens, working);
        JsonObject body = r.json();
        JsonObject old = id == null ? null : find(list, "beneficiaryId", id);
        if (id != null && old == null) return notFound("The beneficiary");
        String relationship = name(arr(bens, "relationshipCodes"), str(body, "relationshipCodeId"));
        if (relationship == null) return invalid("Choose the beneficiary's relationship to you.");
        if (str(body, "firstName").trim().isEmpty() || str(body, "lastName").trim().isEmpty()) {
            return invalid("Enter the beneficiary's first and last name.");
        }
        String type = str(body, "beneficiaryTypeId");
        JsonObject typeName = obj(bens, "types");
        if (!typeName.has(type)) return invalid("Choose the kind of beneficiary.");
        BigDecimal pct = amount(str(body, "percentage"));
        if (pct == null || pct.signum() <= 0 || pct.compareTo(new BigDecimal(100)) > 0) return invalid("The share is between 1 and 100 percent.");
        BigDecimal total = pct;
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            BigDecimal share = amount(str(o, "percentage"));
            if (o != old && type.equals(str(o, "beneficiaryTypeId")) && share != null) total = total.add(share);
        }
        if (total.compareTo(new BigDecimal(100)) > 0) {
            return error(400, 4010, "The shares of the " + typeName.get(type).getAsString().toLowerCase(Locale.ENGLISH)
                    + " beneficiaries add up to more than 100 percent.");
        }
        JsonObject saved = body.deepCopy();
        saved.addProperty("beneficiaryId", id == null ? nextId("BEN") : id);
        saved.addProperty("eeClId", r.eeClId);
        saved.addProperty("fullName", str(body, "firstName").trim() + " " + str(body, "lastName").trim());
        saved.addProperty("relationshipCodeName", relationship);
        saved.add("beneficiaryTypeName", typeName.get(type));
        saved.addProperty("isEditable", true);
        if (old == null) list.add(saved);
        else list.set(indexOf(list, old), saved);
        return ok(saved.deepCopy());
    }

    private Res signingStart(Req r, String working) {
        JsonObject body = r.json();
        String callback = str(body, "callbackUrl");
        if (callback.isEmpty()) return invalid("The signing needs the address to come back to.");
        String id = nextId("ENV");
        JsonObject env = new JsonObject();
        env.addProperty("eeClId", r.eeClId);
        env.addProperty("kind", working);
        // while the member enrolls, the documents to sign are the enrollment's
        env.addProperty("document", "INPROGRESS".equals(str(obj(r.client, "userinfo"), "enrollmentStatus")) ? "enrollment" : "beneficiaries");
        env.addProperty("callbackUrl", callback);
        env.addProperty("status", "sent");
        env.addProperty("created", today("yyyy-MM-dd'T'HH:mm:ss"));
        obj(state, "envelopes").add(id, env);
        JsonObject out = new JsonObject();
        out.addProperty("envelopeId", id);
        out.addProperty("signingUrl", server.baseUrl() + "/sign/" + id + "?callback=" + URLEncoder.encode(callback, StandardCharsets.UTF_8));
        return ok(out);
    }

    /** The envelope named by the body: its id, or a URL that carries envelopeId=the id. */
    private String envelopeIdOf(String given) {
        JsonObject envelopes = obj(state, "envelopes");
        if (envelopes.has(given)) return given;
        for (String id : envelopes.keySet()) {
            if (given.matches(".*[?&]envelopeId=" + id + "(&.*)?")) return id;
        }
        return null;
    }

    /**
     * Completes an envelope signed on the signing page: a signed enrollment completes the
     * enrollment, a signed beneficiary designation makes the working list the member's designation.
     */
    private Res signingFinish(Req r, String working, String current) {
        String id = envelopeIdOf(str(r.json(), "envelopeId"));
        JsonObject env = id == null ? null : obj(state, "envelopes").getAsJsonObject(id);
        if (env == null || !r.eeClId.equals(str(env, "eeClId")) || !working.equals(str(env, "kind"))) {
            return notFound("The envelope");
        }
        if (!"signed".equals(str(env, "status")) && !"completed".equals(str(env, "status"))) return invalid("The documents were not signed.");
        if ("signed".equals(str(env, "status"))) {
            JsonObject bens = obj(r.client, "beneficiaries");
            if ("enrollment".equals(str(env, "document"))) obj(r.client, "userinfo").addProperty("enrollmentStatus", "COMPLETED");
            else if (arr(bens, working).size() > 0) bens.add(current, arr(bens, working).deepCopy());
            env.addProperty("status", "completed");
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        return ok(out);
    }

    /** A small page whose "Sign" and "Cancel" links return through signingReturn. */
    private Res signingPage(Req r) {
        String id = r.vars.get("envelopeId");
        JsonObject env = obj(state, "envelopes").has(id) ? obj(state, "envelopes").getAsJsonObject(id) : null;
        if (env == null) return new Res(404, "text/html; charset=utf-8", "<html><body>No such envelope.</body></html>".getBytes(StandardCharsets.UTF_8));
        if ("sent".equals(str(env, "status"))) env.addProperty("status", "viewed");
        String title = "enrollment".equals(str(env, "document")) ? "Enrollment confirmation" : "Beneficiary designation";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign " + id + "</title></head><body>"
                + "<h1>" + title + "</h1><p>Envelope " + id + "</p>"
                + "<p><a id=\"sign\" href=\"/sign/" + id + "/signing_complete\" style=\"display:inline-block;padding:12px 24px;"
                + "background:#1f5fa8;color:#fff;text-decoration:none\">Sign</a></p>"
                + "<p><a id=\"cancel\" href=\"/sign/" + id + "/cancel\">Cancel</a></p></body></html>";
        return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The link tapped on the signing page: "Sign" signs the envelope; either goes back to the callback with its event. */
    private Res signingReturn(Req r) {
        JsonObject env = obj(state, "envelopes").getAsJsonObject(r.vars.get("envelopeId"));
        if (env == null) return new Res(404, "text/html; charset=utf-8", "<html><body>No such envelope.</body></html>".getBytes(StandardCharsets.UTF_8));
        String event = r.vars.get("event");
        if ("signing_complete".equals(event)) {
            env.addProperty("status", "signed");
            env.addProperty("signed", today("yyyy-MM-dd'T'HH:mm:ss"));
        }
        String callback = str(env, "callbackUrl");
        Res back = new Res(302, null, new byte[0]);
        back.location = callback + (callback.contains("?") ? "&" : "?") + "event=" + event + "&envelopeId=" + r.vars.get("envelopeId");
        return back;
    }

    // ---------------------------------------------------------------- parts of requests and answers

    /** The parts of a multipart/form-data body, by name. */
    static final class Multipart {
        private final List<String[]> parts = new ArrayList<>();

        Multipart(String contentType, byte[] body) {
            if (contentType == null || !contentType.contains("boundary=")) return;
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String chunk : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = chunk.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String headers = chunk.substring(0, split);
                String content = chunk.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (m.find()) parts.add(new String[]{m.group(1), content, headers});
            }
        }

        String text(String name) {
            for (String[] p : parts) {
                if (p[0].equals(name)) return new String(p[1].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            return "";
        }

        /** The number of files in the named part (a nested multipart body). */
        int files(String name) {
            int n = 0;
            for (String[] p : parts) {
                if (p[0].equals(name)) n += p[1].split("filename=\"", -1).length - 1;
            }
            return n;
        }
    }
}
