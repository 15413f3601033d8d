// Stand-in for the e-sign service's update of recipients who signed a server envelope offline.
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
import java.util.Map;

/**
 * PUT .../envelopes/{id}/recipients (multipart): each signer sent is matched to the envelope's signer of that id;
 * one that is unknown, already signed, or whose offline signing hash differs gets error details, the others are completed.
 */
final class OfflineRecipientUpdate {
    private OfflineRecipientUpdate() {}

    /**
     * Each signer sent gets one result, in request order, with errorDetails only when apply
     * refuses it. Afterwards the envelope becomes completed only when every one of its signers is,
     * counting those completed earlier.
     */
    static void update(JsonObject envelope, HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> parts = EnvelopeCreation.parts(type, ex.getRequestBody().readAllBytes());
        byte[] json = parts.get("recipients");
        if (json == null) {
            EsignServer.send(ex, 400, EsignServer.error("INVALID_MULTI_PART_REQUEST", "The recipients part is missing."));
            return;
        }
        JsonObject sent = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray results = new JsonArray();
        JsonArray signers = sent.has("signers") ? sent.getAsJsonArray("signers") : new JsonArray();
        for (JsonElement s : signers) {
            JsonObject signer = s.getAsJsonObject();
            String id = signer.get("recipientId").getAsString();
            JsonObject result = new JsonObject();
            result.addProperty("recipientId", id);
            String error = apply(envelope, id, signer);
            if (error != null) {
                JsonObject details = new JsonObject();
                details.addProperty("errorCode", error);
                details.addProperty("errorMessage", "Recipient " + id + " was not updated.");
                result.add("errorDetails", details);
            }
            results.add(result);
        }
        boolean allDone = true;
        for (JsonElement s : envelope.getAsJsonObject("recipients").getAsJsonArray("signers")) {
            allDone &= "completed".equals(s.getAsJsonObject().get("status").getAsString());
        }
        if (allDone) envelope.addProperty("status", "completed");
        JsonObject answer = new JsonObject();
        answer.add("recipientUpdateResults", results);
        EsignServer.send(ex, 200, new Gson().toJson(answer));
    }

    /** Completes the envelope's signer [id] with what was sent; the error code when it can't. */
    private static String apply(JsonObject envelope, String id, JsonObject sent) {
        for (JsonElement s : envelope.getAsJsonObject("recipients").getAsJsonArray("signers")) {
            JsonObject signer = s.getAsJsonObject();
            if (!signer.get("recipientId").getAsString().equals(id)) continue;
            if (!"sent".equals(signer.get("status").getAsString()) && !"delivered".equals(signer.get("status").getAsString())) {
                return "RECIPIENT_ALREADY_COMPLETED";
            }
            String hash = signer.has("offlineAttributes") ? signer.getAsJsonObject("offlineAttributes").get("offlineSigningHash").getAsString() : null;
            JsonObject attributes = sent.has("offlineAttributes") ? sent.getAsJsonObject("offlineAttributes") : new JsonObject();
            // A stored signer without offlineAttributes is refused with a hash mismatch whatever
            // the request sends.
            if (hash == null || !attributes.has("offlineSigningHash") || !hash.equals(attributes.get("offlineSigningHash").getAsString())) {
                return "OFFLINE_SIGNING_HASH_MISMATCH";
            }
            signer.addProperty("status", "completed");
            signer.addProperty("signedDateTime", sent.has("signedDateTime") ? sent.get("signedDateTime").getAsString() : Instant.now().toString());
            if (sent.has("tabs")) signer.add("tabs", sent.get("tabs"));
            return null;
        }
        return "INVALID_RECIPIENT_ID";
    }
}
