// Stand-in for the e-sign service's signing page: the page a recipient view URL opens, and its script API (DSSigning) answered from the envelope's state.
package stubs.esign;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * GET /signing/{envelopeId}/{recipientId}?returnUrl=… shows the recipient's documents with the
 * page's buttons; the page's script calls (DSSigning.method(args), and its buttons' handlers) are
 * answered by POST …/api with {"method","args"} as {"value","messages","location"}: the value the
 * call returns, the messages the page sends through the app's sendMessage, and where the page then
 * goes (returnUrl with ?event=…). Viewing, disclosure consent, adopted signature, finish and
 * decline are recorded on the recipient; a finish also completes the envelope or sends its next routing order.
 */
final class SigningPage {
    private SigningPage() {}

    /**
     * The path /signing/e/r splits into ["", "signing", "e", "r"], so p[2] is the envelope id and
     * p[3] the recipient id. Any further segment makes the request an API call.
     */
    static void handle(HttpExchange ex, Map<String, JsonObject> envelopes, JsonObject disclosure) throws IOException {
        String[] p = ex.getRequestURI().getPath().split("/");
        JsonObject envelope = p.length >= 4 ? envelopes.get(p[2]) : null;
        JsonObject recipient = envelope == null ? null : recipient(envelope, p[3]);
        if (recipient == null) {
            send(ex, 404, "text/html; charset=utf-8", "<html><body>This signing link is not valid.</body></html>");
            return;
        }
        String returnUrl = query(ex.getRequestURI().getRawQuery(), "returnUrl");
        if (p.length == 4) {
            page(ex, envelope, recipient, returnUrl);
        } else {
            JsonObject call = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("messages", new JsonArray());
            api(call.get("method").getAsString(), call.has("args") ? call.get("args").getAsString().trim() : "",
                    envelope, recipient, disclosure, returnUrl, out);
            send(ex, 200, "application/json", out.toString());
        }
    }

    private static JsonObject recipient(JsonObject envelope, String recipientId) {
        for (String kind : new String[]{"signers", "inPersonSigners"}) {
            JsonArray list = envelope.getAsJsonObject("recipients").getAsJsonArray(kind);
            for (int i = 0; list != null && i < list.size(); i++) {
                JsonObject r = list.get(i).getAsJsonObject();
                if (r.get("recipientId").getAsString().equals(recipientId)) return r;
            }
        }
        return null;
    }

    private static String status(JsonObject recipient) {
        return recipient.has("status") ? recipient.get("status").getAsString() : "created";
    }

    private static boolean signing(JsonObject recipient) {
        return status(recipient).equals("sent") || status(recipient).equals("delivered");
    }

    private static void page(HttpExchange ex, JsonObject envelope, JsonObject recipient, String returnUrl) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(envelope.get("emailSubject").getAsString())).append("</title>");
        if (signing(recipient)) {
            // Opening the page is what moves a sent recipient to delivered. The script tag
            // carrying the API URL is only written while the recipient can still sign.
            if (status(recipient).equals("sent")) recipient.addProperty("status", "delivered");
            String api = ex.getRequestURI().getPath() + "/api?returnUrl=" + URLEncoder.encode(returnUrl, StandardCharsets.UTF_8);
            html.append("<script data-global=\"DSSigning\" data-api=\"").append(esc(api)).append("\"></script>");
        }
        html.append("</head><body><h1>").append(esc(envelope.get("emailSubject").getAsString())).append("</h1>");
        for (JsonElement d : envelope.getAsJsonArray("envelopeDocuments")) {
            html.append("<p>").append(esc(d.getAsJsonObject().get("text").getAsString())).append("</p>");
        }
        if (signing(recipient)) {
            html.append("<button id=\"signHere\" data-call=\"signHereTapped\">Sign here</button>")
                    .append("<button id=\"finish\" data-call=\"finish\">Finish</button>")
                    .append("<button id=\"decline\" data-call=\"declineTapped\">Decline</button>");
        } else {
            html.append("<p>This document is ").append(esc(status(recipient))).append(".</p>");
        }
        send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    private static void api(String method, String args, JsonObject envelope, JsonObject recipient, JsonObject disclosure,
                            String returnUrl, JsonObject out) {
        // A recipient that is completed, declined or still created gets only this error message
        // for every method, init included.
        if (!signing(recipient)) {
            message(out, "error", "{\"value\":\"This document is " + status(recipient) + ".\"}");
            return;
        }
        JsonObject tabs = recipient.has("tabs") ? recipient.getAsJsonObject("tabs") : new JsonObject();
        switch (method) {
            case "init":
                message(out, "progressFinished", "");
                // The consent request is sent only when disclosureAccepted was stored as false. A
                // recipient without that property is never asked.
                if (recipient.has("disclosureAccepted") && !recipient.get("disclosureAccepted").getAsBoolean()) {
                    message(out, "acceptConsumerDisclosureRequested", "");
                }
                break;
            case "getUiVersion":
                out.addProperty("value", 2);
                break;
            case "isFreeform":
                out.addProperty("value", tabs.size() == 0);
                break;
            case "getDeclineOptions":
                out.add("value", declineOptions());
                break;
            case "getConsumerDisclosure":
                JsonObject consent = new JsonObject();
                consent.add("senderCompany", disclosure.get("companyName"));
                consent.add("esignAgreement", disclosure.get("esignAgreement"));
                out.add("value", consent);
                break;
            case "setConsumerDisclosureAccepted":
                recipient.addProperty("disclosureAccepted", Boolean.parseBoolean(args));
                break;
            case "signHereTapped":
                message(out, "adoptSignatureRequested", "");
                break;
            case "getAdoptSignatureTabDetails":
                JsonObject tab = new JsonObject();
                tab.addProperty("type", tabs.has("signHereTabs") ? "SignHere" : tabs.has("initialHereTabs") ? "InitialHere" : null);
                out.add("value", tab);
                break;
            case "adoptSignature":
                if (!args.isEmpty()) {
                    JsonObject adopted = JsonParser.parseString(args).getAsJsonObject();
                    recipient.addProperty("adoptedSignature", adopted.has("method") ? adopted.get("method").getAsString() : "guid");
                    message(out, "adoptFinished", "");
                    message(out, "canFinishChanged", "{\"canFinish\":true}");
                }
                break;
            case "finish":
                // Finish succeeds once a signature is adopted, or at once when there are no
                // signHereTabs. For example, a recipient with only initialHereTabs finishes
                // without adopting.
                boolean done = recipient.has("adoptedSignature") || !tabs.has("signHereTabs");
                JsonObject finished = new JsonObject();
                finished.addProperty("finished", done);
                out.add("value", finished);
                if (done) {
                    recipient.addProperty("status", "completed");
                    recipient.addProperty("signedDateTime", Instant.now().toString());
                    route(envelope);
                    out.addProperty("location", event(returnUrl, "signing_complete"));
                }
                break;
            case "declineTapped":
                message(out, "declineRequested", declineOptions().toString());
                break;
            case "decline":
                JsonObject reason = args.isEmpty() ? new JsonObject() : JsonParser.parseString(args).getAsJsonObject();
                recipient.addProperty("status", "declined");
                recipient.add("declinedReason", reason.get("reason"));
                out.addProperty("location", event(returnUrl, "decline"));
                break;
            case "exit":
                out.addProperty("location", event(returnUrl, "cancel"));
                break;
            default:
                break;
        }
    }

    /** After a signer finished: with no signer left the envelope is completed; once its routing order is done the next one is sent. */
    private static void route(JsonObject envelope) {
        JsonObject recipients = envelope.getAsJsonObject("recipients");
        // If anyone is still signing, nothing changes. Otherwise next is the lowest routing order
        // among created signers and in-person signers (missing order counts as 1). Every created
        // recipient of that order in any list is then sent. For example, with order 1 completed
        // and orders 2 and 3 created, all order-2 recipients go to sent. With no created signer
        // left, next stays at MAX_VALUE and the envelope completes.
        int next = Integer.MAX_VALUE;
        for (JsonObject r : list(recipients, "signers", "inPersonSigners")) {
            if (signing(r)) return;
            if (status(r).equals("created")) next = Math.min(next, order(r));
        }
        if (next == Integer.MAX_VALUE) {
            envelope.addProperty("status", "completed");
            envelope.addProperty("completedDateTime", Instant.now().toString());
            return;
        }
        for (JsonObject r : list(recipients, recipients.keySet().toArray(new String[0]))) {
            if (status(r).equals("created") && order(r) == next) r.addProperty("status", "sent");
        }
    }

    private static List<JsonObject> list(JsonObject recipients, String... kinds) {
        List<JsonObject> list = new ArrayList<>();
        for (String kind : kinds) {
            if (recipients.has(kind) && recipients.get(kind).isJsonArray()) recipients.getAsJsonArray(kind).forEach(e -> list.add(e.getAsJsonObject()));
        }
        return list;
    }

    private static int order(JsonObject recipient) {
        return recipient.has("routingOrder") ? recipient.get("routingOrder").getAsInt() : 1;
    }

    private static JsonObject declineOptions() {
        JsonObject options = new JsonObject();
        JsonArray reasons = new JsonArray();
        reasons.add("I need more information");
        reasons.add("I prefer to sign on paper");
        options.add("reasons", reasons);
        options.addProperty("withdrawConsent", false);
        return options;
    }

    private static void message(JsonObject out, String id, String data) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("data", data);
        out.getAsJsonArray("messages").add(m);
    }

    private static String event(String returnUrl, String event) {
        // The event is joined with & when returnUrl already has a query, so x?a=1 becomes
        // x?a=1&event=cancel.
        return returnUrl + (returnUrl.contains("?") ? "&" : "?") + "event=" + event;
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name) && kv.length > 1) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
