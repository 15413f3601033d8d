/*
 * Each public builder loads the saved card through savedCard and returns null when none is stored
 * or when building the JSON throws. Otherwise it starts from pass(), which fills the fields both
 * passes share and a text module list that already holds the client module. The builder then
 * appends its own modules in order, and wrap() puts the single pass under genericObjects and
 * serializes it. The regular builder also reads the dependents held statically in
 * PersistenceHelper, so its output follows whatever was last stored there.
 */
package portal.aqua.wallet;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import portal.aqua.card.BenefitCardView;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.BenefitCard;
import portal.aqua.entities.ContactPoint;
import portal.aqua.entities.Dependent;
import portal.aqua.entities.Policy;

/**
 * Builds the Google Wallet pass JSON (one generic pass) for the saved benefit card: the travel
 * card with its OOC policy and contacts, or the regular card with its other policies and the
 * member's dependents. Returns null when no card is saved.
 */
public class WalletHelper {
    /** The wallet issuer account of the portal; it is not part of the code base. */
    private static final String ISSUER_ID = "issuer";

    public static String getTravelCardJson(Activity activity) {
        BenefitCard card = savedCard();
        if (card == null) return null;
        try {
            JSONObject pass = pass(card, "travel", card.oocCertificateNumberWithLabel());
            JSONArray modules = pass.getJSONArray("textModulesData");
            Policy ooc = card.policyFor(BenefitCardView.kOOC);
            // A card with no OOC policy still gets a travel pass, just without the policy module.
            if (ooc != null) modules.put(policyModule(ooc));
            if (card.getProvider() != null) modules.put(module("provider", card.getProvider().getName(), ""));
            for (ContactPoint contact : new ContactPoint[]{card.getPrimaryContact(), card.getAlternateContact()}) {
                // Ids come from the current module count so the two contacts differ. With the
                // client, OOC policy and provider modules present, the primary contact becomes
                // contact3 and the alternate contact4. If the primary is null, the alternate takes
                // contact3.
                if (contact != null) modules.put(module("contact" + modules.length(), contact.formattedPhoneValue(), ""));
            }
            return wrap(pass);
        } catch (JSONException e) {
            Log.e("WalletHelper", e.toString());
            return null;
        }
    }

    public static String getPrivatePassBenefitCardJson(Activity activity) {
        BenefitCard card = savedCard();
        if (card == null) return null;
        try {
            JSONObject pass = pass(card, "benefit", card.certificateNumberWithLabel());
            JSONArray modules = pass.getJSONArray("textModulesData");
            for (Policy policy : card.getPolicies()) {
                // The OOC policy goes on the travel pass only, so it is left out here.
                if (!BenefitCardView.kOOC.equals(policy.getType())) modules.put(policyModule(policy));
            }
            if (PersistenceHelper.dependentsResponse != null && PersistenceHelper.dependentsResponse.getCollection() != null) {
                StringBuilder names = new StringBuilder();
                for (Dependent dependent : PersistenceHelper.dependentsResponse.getCollection()) {
                    // Names are joined by newlines with none before the first, so two dependents A
                    // and B give A\nB. An empty collection adds no module.
                    if (names.length() > 0) names.append("\n");
                    names.append(dependent.getName());
                }
                if (names.length() > 0) modules.put(module("dependents", "", names.toString()));
            }
            return wrap(pass);
        } catch (JSONException e) {
            Log.e("WalletHelper", e.toString());
            return null;
        }
    }

    private static BenefitCard savedCard() {
        return (BenefitCard) new PersistenceHelper().getSavedObject("benefitCard");
    }

    private static JSONObject pass(BenefitCard card, String kind, String certificate) throws JSONException {
        String name = card.getProfile().getFirstName() + " " + card.getProfile().getLastName();
        String id = kind.equals("travel") ? card.getOocCertificateNumber() : card.getCertificateNumber();
        // The object id uses the OOC certificate for travel and the regular one otherwise, turning
        // every character other than a letter, digit, underscore or hyphen into an underscore: AB
        // 12/3 gives issuer.benefit_AB_12_3, and a null number becomes the text null. Masking the
        // color with 0xFFFFFF drops the alpha byte, so 0xFF1A2B3C is written as #1A2B3C.
        return new JSONObject()
                .put("id", ISSUER_ID + "." + kind + "_" + String.valueOf(id).replaceAll("[^A-Za-z0-9_-]", "_"))
                .put("classId", ISSUER_ID + "." + kind + "_card")
                .put("cardTitle", text(BenefitCardView.kBrandName))
                .put("header", text(name))
                .put("subheader", text(certificate))
                .put("hexBackgroundColor", String.format("#%06X", BenefitCardView.kActionColor & 0xFFFFFF))
                .put("textModulesData", new JSONArray()
                        .put(module("client", "", card.getClientName())));
    }

    private static JSONObject policyModule(Policy policy) throws JSONException {
        String body = policy.numberWithLabel();
        // A carrier, when present, adds a second line after the policy number with its name and
        // number.
        if (policy.getCarrier() != null) {
            body = body + "\n" + policy.getCarrier().getName() + " " + policy.getCarrier().numberWithLabel();
        }
        return module("policy_" + policy.getType(), policy.getTypeDisplay(), body);
    }

    private static JSONObject module(String id, String header, String body) throws JSONException {
        return new JSONObject().put("id", id).put("header", header).put("body", body);
    }

    /**
     * Every text value is tagged as English.
     */
    private static JSONObject text(String value) throws JSONException {
        return new JSONObject().put("defaultValue", new JSONObject().put("language", "en").put("value", value));
    }

    private static String wrap(JSONObject pass) throws JSONException {
        return new JSONObject().put("genericObjects", new JSONArray().put(pass)).toString();
    }
}
