/*
 * Unit-tests two rules without Robolectric. The first is how Menu maps plan statuses parsed from
 * JSON to VISIBLE, DISABLED or GONE for each tile. The second is how labels are resolved from the
 * downloaded dictionary, the built-in offline texts and finally the key itself. Both tests change
 * shared static state, PersistenceHelper.dictionary and Loc's language, and set it back at the
 * end.
 */
package portal.aqua.login;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Dictionary;
import portal.aqua.entities.Menu;
import portal.aqua.utils.dictionary.Loc;

/**
 * The rules the signed-in jobs rest on: the menu's plan statuses and the label fallbacks.
 */
public class PortalRulesTest {
    /**
     * Gson fills only the fields present in the JSON and leaves the rest at their defaults, so
     * each menu below isolates one or two statuses.
     */
    private static Menu menu(String json) {
        return new Gson().fromJson(json, Menu.class);
    }

    @Test
    public void menuStatusesGiveVisibleDisabledOrGone() {
        Menu current = menu("{\"medicalPlanStatus\":\"CURRENT\",\"countryBenefitStatus\":\"CURRENT\",\"activeDocument\":true}");
        assertEquals(Menu.VISIBLE, current.viewStatusForBenefitCard());
        assertEquals(Menu.VISIBLE, current.viewStatusForTravelCard());
        assertEquals(Menu.VISIBLE, current.viewStatusForSubmitClaim());
        assertEquals(Menu.VISIBLE, current.viewStatusForAnnualStatements());

        // With FUTURE statuses, the claim and trust balance tiles show as disabled. With no
        // medical status given, the benefit card tile is gone.
        Menu future = menu("{\"dentalPlanStatus\":\"FUTURE\",\"hourDollarBankStatus\":\"FUTURE\"}");
        assertEquals(Menu.DISABLED, future.viewStatusForSubmitClaim());
        assertEquals(Menu.DISABLED, future.viewStatusForTrustBalances());
        assertEquals(Menu.GONE, future.viewStatusForBenefitCard());

        // A PAST medical plan keeps claims history visible but hides coverage checking.
        Menu past = menu("{\"medicalPlanStatus\":\"PAST\"}");
        assertEquals(Menu.VISIBLE, past.viewStatusForClaimsHistory());
        assertEquals(Menu.GONE, past.viewStatusForCheckCoverage());

        // With no statuses at all, every tile checked here is gone.
        Menu none = menu("{}");
        assertEquals(Menu.GONE, none.viewStatusForSubmitClaim());
        assertEquals(Menu.GONE, none.viewStatusForAnnualStatements());
        assertEquals(Menu.GONE, none.viewStatusForBeneficiaries());
    }

    @Test
    public void labelsFallBackToOfflineTextsThenToTheKey() {
        PersistenceHelper.dictionary = null;
        Loc.setLanguage("fr");
        assertEquals("Nous joindre", Loc.getTextOffline("contactUs"));
        assertEquals("noSuchKey", Loc.getTextOffline("noSuchKey"));
        Loc.setLanguage("en");
        assertEquals("Contact Us", Loc.getTextOffline("contactUs"));
        // Loc.get does not use the offline texts: with no dictionary it returns the key itself.
        assertEquals("home", Loc.get("home"));

        PersistenceHelper.dictionary = new Gson().fromJson("{\"labels\":{\"home\":\"Home\",\"pin\":\"Call [placeholder]\"}}", Dictionary.class);
        assertEquals("Home", Loc.get("home"));
        // The [placeholder] in the label is replaced by the first brand phone number. A key
        // missing from the dictionary comes back as the key.
        assertEquals("Call " + Loc.sBrandPhone[0], Loc.getWithContact("pin"));
        assertEquals("missing", Loc.getWithContact("missing"));
        // Reset so later tests start with no dictionary.
        PersistenceHelper.dictionary = null;
    }
}
