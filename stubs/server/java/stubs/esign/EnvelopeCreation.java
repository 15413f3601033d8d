// Stand-in for the e-sign service's envelope creation: from a template, from a JSON envelope, or multipart with the document files.
package stubs.esign;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** POST .../envelopes: checks the request, keeps the new envelope with the server's state and answers with its id. */
final class EnvelopeCreation {
    private static final Gson GSON = new Gson();
    private static final Pattern DOCUMENT_ID = Pattern.compile("documentId=\"([^\"]*)\"");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern TAB_ID = Pattern.compile("tabId=\"([^\"]*)\"");
    private static final Pattern RECIPIENT_ID = Pattern.compile("recipientId=\"([^\"]*)\"");
    private static final String[] RECIPIENT_TYPES = {"signers", "inPersonSigners", "carbonCopies"};

    private EnvelopeCreation() {}

    /**
     * The envelope JSON comes from the multipart part named envelope, or from the whole body. It
     * is built from a stored template or from the request, and then either refused with a 400
     * error or stored under a random UUID and answered with 201.
     */
    static void create(EsignServer server, HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = ex.getRequestBody().readAllBytes();
        JsonObject request;
        Map<String, byte[]> files = new LinkedHashMap<>();
        if (type.startsWith("multipart/")) {
            Map<String, byte[]> parts = parts(type, body);
            byte[] json = parts.remove("envelope");
            if (json == null) {
                EsignServer.send(ex, 400, EsignServer.error("INVALID_MULTI_PART_REQUEST", "The envelope definition part is missing."));
                return;
            }
            request = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
            files.putAll(parts);
        } else {
            request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // A request with templateId always takes the template path, even when it also carries
        // documents or files. An unknown id gives null and so TEMPLATE_ID_INVALID.
        JsonObject envelope = request.has("templateId") ? fromTemplate(server, request) : fromRequest(request, files);
        if (envelope == null) {
            EsignServer.send(ex, 400, EsignServer.error("TEMPLATE_ID_INVALID", "Invalid template ID."));
            return;
        }
        String refused = refusal(envelope);
        if (refused != null) {
            EsignServer.send(ex, 400, refused);
            return;
        }
        String now = Instant.now().toString();
        String id = UUID.randomUUID().toString();
        envelope.addProperty("envelopeId", id);
        // The status is the request's own value when present and not null, otherwise sent, and the
        // answer echoes it.
        envelope.addProperty("status", request.has("status") && !request.get("status").isJsonNull() ? request.get("status").getAsString() : "sent");
        envelope.addProperty("createdDateTime", now);
        envelope.addProperty("sentDateTime", now);
        envelope.addProperty("signerCanSignOnMobile", "true");
        server.envelopes().put(id, envelope);
        JsonObject answer = new JsonObject();
        answer.addProperty("envelopeId", id);
        answer.addProperty("status", envelope.get("status").getAsString());
        answer.addProperty("statusDateTime", now);
        answer.addProperty("uri", "/envelopes/" + id);
        EsignServer.send(ex, 201, GSON.toJson(answer));
    }

    /** The parts of a multipart body by their name, or for files by document id (tab and photo images by "tab:" or "photo:" and their id). */
    static Map<String, byte[]> parts(String type, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // ISO-8859-1 maps each byte to one char, so binary file content survives the split and the
        // getBytes back. The -2 drops the CRLF before the next boundary.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher document = DOCUMENT_ID.matcher(headers);
            Matcher tab = TAB_ID.matcher(headers);
            Matcher photo = RECIPIENT_ID.matcher(headers);
            Matcher name = NAME.matcher(headers);
            // Keys are tried in this order: documentId, then tabId, then recipientId, then name.
            // For example, a part with name="file" and documentId="1" is stored under 1, and a
            // part with only recipientId="2" under photo:2.
            if (document.find()) parts.put(document.group(1), content);
            else if (tab.find()) parts.put("tab:" + tab.group(1), content);
            else if (photo.find()) parts.put("photo:" + photo.group(1), content);
            else if (name.find()) parts.put(name.group(1), content);
        }
        return parts;
    }

    /** The template's documents and recipients, each role filled from the request's template role of that name. */
    private static JsonObject fromTemplate(EsignServer server, JsonObject request) {
        JsonObject template = server.templates().get(request.get("templateId").getAsString());
        if (template == null) return null;
        JsonObject envelope = new JsonObject();
        copy(request, envelope, "emailSubject", "emailBlurb");
        if (!envelope.has("emailSubject")) envelope.add("emailSubject", template.get("emailSubject"));
        envelope.add("envelopeDocuments", template.getAsJsonArray("documents").deepCopy());
        JsonObject recipients = template.getAsJsonObject("recipients").deepCopy();
        JsonArray roles = request.has("templateRoles") ? request.getAsJsonArray("templateRoles") : new JsonArray();
        for (JsonElement s : recipients.getAsJsonArray("signers")) {
            JsonObject signer = s.getAsJsonObject();
            signer.addProperty("status", "sent");
            for (JsonElement r : roles) {
                JsonObject role = r.getAsJsonObject();
                // Every role whose roleName matches fills the signer, so a later duplicate role
                // overwrites the keys it carries.
                if (role.has("roleName") && role.get("roleName").getAsString().equals(signer.get("roleName").getAsString())) {
                    copy(role, signer, "name", "email", "clientUserId");
                }
            }
        }
        envelope.add("recipients", recipients);
        return envelope;
    }

    /** The request's envelope; each document keeps the file sent with it. */
    private static JsonObject fromRequest(JsonObject request, Map<String, byte[]> files) {
        JsonObject envelope = new JsonObject();
        copy(request, envelope, "emailSubject", "emailBlurb", "recipients", "customFields", "transactionId");
        JsonArray documents = new JsonArray();
        if (request.has("documents")) {
            for (JsonElement d : request.getAsJsonArray("documents")) {
                JsonObject document = d.getAsJsonObject().deepCopy();
                byte[] file = files.get(document.get("documentId").getAsString());
                if (file != null) document.addProperty("pdf", Base64.getEncoder().encodeToString(file));
                // An inline documentBase64 replaces any uploaded file of the same document id as
                // the pdf value.
                if (document.has("documentBase64")) document.add("pdf", document.remove("documentBase64"));
                document.addProperty("type", "content");
                documents.add(document);
            }
        }
        envelope.add("envelopeDocuments", documents);
        JsonArray images = new JsonArray();
        // Keys that are not all digits, such as tab:7 or photo:2, are recorded by name only; their
        // bytes are not kept on the envelope.
        for (String key : files.keySet()) if (!key.matches("\\d+")) images.add(key);
        envelope.add("signerImages", images);
        return envelope;
    }

    /** The error of an envelope the service refuses: no document with content, or a recipient without name or valid email. */
    private static String refusal(JsonObject envelope) {
        JsonArray documents = envelope.getAsJsonArray("envelopeDocuments");
        if (documents.size() == 0) return EsignServer.error("ENVELOPE_IS_INCOMPLETE", "The Envelope is not Complete. A Complete Envelope Requires Documents, Recipients, Tabs, and a Subject Line.");
        for (JsonElement d : documents) {
            JsonObject document = d.getAsJsonObject();
            if (!document.has("pdf") && !document.has("text")) {
                return EsignServer.error("DOCUMENT_DOES_NOT_EXIST", "No file was sent for document " + document.get("documentId").getAsString() + ".");
            }
        }
        JsonObject recipients = envelope.has("recipients") ? envelope.getAsJsonObject("recipients") : new JsonObject();
        for (String kind : RECIPIENT_TYPES) {
            if (!recipients.has(kind) || recipients.get(kind).isJsonNull()) continue;
            for (JsonElement r : recipients.getAsJsonArray(kind)) {
                JsonObject recipient = r.getAsJsonObject();
                String email = text(recipient, kind.equals("inPersonSigners") ? "hostEmail" : "email");
                String name = text(recipient, kind.equals("inPersonSigners") ? "hostName" : "name");
                if (name.isEmpty()) return EsignServer.error("INVALID_USERNAME_FOR_RECIPIENT", "The user name for the recipient is invalid. Recipient Id: " + text(recipient, "recipientId"));
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return EsignServer.error("INVALID_EMAIL_ADDRESS_FOR_RECIPIENT", "The email address for the recipient is invalid. Recipient Id: " + text(recipient, "recipientId"));
            }
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) if (from.has(key) && !from.get(key).isJsonNull()) to.add(key, from.get(key).deepCopy());
    }
}
