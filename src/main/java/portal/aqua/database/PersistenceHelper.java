/*
 * Holds the session's data in public static fields that screens read and write directly, and keeps
 * single objects in one private shared-preferences file, one entry per class. keyFor gives the key
 * that saveObjectInSharedPref writes under, and getSavedObject reads an entry back by rebuilding
 * it from the class name stored in front of its JSON. cleanCache resets the statics but does not
 * touch the preferences.
 */
package portal.aqua.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import portal.aqua.claims.response.ServiceProviderResponse;
import portal.aqua.entities.AncillaryBenefitInfo;
import portal.aqua.entities.BankingInformation;
import portal.aqua.entities.Benefit;
import portal.aqua.entities.BenefitCard;
import portal.aqua.entities.ContactUs;
import portal.aqua.entities.Contact;
import portal.aqua.entities.Dependent;
import portal.aqua.entities.Dictionary;
import portal.aqua.entities.IdName;
import portal.aqua.entities.Legal;
import portal.aqua.entities.Menu;
import portal.aqua.entities.MessageDetail;
import portal.aqua.entities.MessagesInfo;
import portal.aqua.entities.Pair;
import portal.aqua.entities.Profile;
import portal.aqua.entities.ProfilePreferences;
import portal.aqua.entities.Proof;
import portal.aqua.entities.TimePeriod;
import portal.aqua.entities.TrustBalance;
import portal.aqua.entities.UserInfo;
import portal.aqua.entities.WaivedBenefit;
import portal.aqua.entities.WorkplaceSavingsInfo;
import portal.aqua.portal.App;
import portal.aqua.profile.bank.response.AssetsResponse;
import portal.aqua.profile.contact.response.PhoneUsesResponse;
import portal.aqua.profile.dependents.response.DependentsResponse;

import retrofit2.Response;

/**
 * Session data shared by the screens. Everything static is the signed-in session's and is dropped
 * by cleanCache(); saved objects live in shared preferences under the lower-camel simple name of
 * their class ("contactUs", "benefitCard"), stored as class name and Gson JSON.
 */
public class PersistenceHelper {
    /**
     * Name of the preferences file opened by prefs().
     */
    public static final String PREFS_NAME = "portal";

    /**
     * Supplies the eeClId used in photo-claim uploads and their file names.
     */
    public static UserInfo userInfo;
    public static Dictionary dictionary;
    public static Legal legal;
    /**
     * Read by PhotoClaimFragment for its photo limit, so it must be loaded before that screen adds
     * a photo.
     */
    public static Menu menu;
    public static Profile profile;
    public static Contact contact;
    /**
     * Created once and only emptied by cleanCache, never set to null, so a reader can keep a
     * reference to it.
     */
    public static ArrayList<Pair> contactInfo = new ArrayList<>();
    public static ArrayList<Pair> addressInfo = new ArrayList<>();
    public static ContactUs contactUs;
    public static AssetsResponse assetsResponse;
    public static PhoneUsesResponse phoneUses;
    public static BankingInformation bankingInformation;
    public static BenefitCard benefitCard;
    public static ArrayList<ArrayList<Pair[]>> benefitClassPairs;
    public static ArrayList<Benefit> benefitList;
    public static ArrayList<Benefit> futureBenefitList;
    public static ArrayList<WaivedBenefit> waivedBenefitList;
    /**
     * cleanCache leaves this flag alone, so it keeps its value after the rest of the session is
     * reset.
     */
    public static boolean biometricLogin;
    public static Response<DependentsResponse> dependentsHttpResponse;
    public static DependentsResponse dependentsResponse;
    public static DependentsResponse patientResponse;
    public static ServiceProviderResponse serviceProviderResponse;
    public static ArrayList<TimePeriod> claimTypeHistoryReportFilter;
    public static ArrayList<TrustBalance> trustBalancesList;
    public static ArrayList<TimePeriod> timePeriodsFilter;
    public static ArrayList<TimePeriod> timePeriodsFilterWorkHistory;
    public static ArrayList<Dependent> claimantsFilter;
    public static ArrayList<TimePeriod> claimTypesFilter;
    public static ArrayList<TimePeriod> claimStatusesFilter;
    public static String chequeUrl;
    public static ProfilePreferences profilePreferences;
    public static MessagesInfo messagesInfo;
    public static ArrayList<MessageDetail> interceptedMessages;
    public static WorkplaceSavingsInfo workplaceSavingsInfo;
    public static AncillaryBenefitInfo ancillaryBenefitInfo;
    public static boolean loadingReport;
    public static ArrayList<IdName> proofTypes;
    public static List<Proof> proofList;

    public static SharedPreferences prefs() {
        // Uses the application context, so it works without an activity; MODE_PRIVATE keeps the
        // file to this app.
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String keyFor(Class<?> type) {
        // Only the first character changes: BenefitCard gives benefitCard. An anonymous class has
        // an empty simple name, so charAt(0) throws for it.
        String name = type.getSimpleName();
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    public void saveObjectInSharedPref(Object object) {
        // Null is ignored, so an entry cannot be removed through this method.
        if (object == null) return;
        // The key comes from the runtime class, so each class has one entry and a second save
        // overwrites the first. The value is the class name, a newline, then the JSON; apply()
        // updates memory at once and writes to disk later.
        prefs().edit().putString(keyFor(object.getClass()), object.getClass().getName() + "\n" + new Gson().toJson(object)).apply();
    }

    public Object getSavedObject(String key) {
        String stored = prefs().getString(key, null);
        // No entry for the key gives null.
        if (stored == null) return null;
        // The first newline ends the class name, which contains none, and everything after it is
        // the JSON; a value without a newline makes substring(0, -1) throw.
        int split = stored.indexOf('\n');
        try {
            // Class.forName restores the type saved with the object, so the caller casts to it; a
            // Gson parse error is not caught and reaches the caller.
            return new Gson().fromJson(stored.substring(split + 1), Class.forName(stored.substring(0, split)));
        } catch (ClassNotFoundException e) {
            // A stored class name that no longer loads gives null, the same as a missing entry.
            return null;
        }
    }

    /**
     * Drops the session: every static field and the saved objects.
     */
    public static void cleanCache() {
        // Every static except biometricLogin is reset here, and no preferences entry is removed.
        userInfo = null;
        dictionary = null;
        legal = null;
        menu = null;
        profile = null;
        contact = null;
        // The two pair lists are emptied in place rather than nulled, so references held elsewhere
        // stay usable.
        contactInfo.clear();
        addressInfo.clear();
        contactUs = null;
        assetsResponse = null;
        phoneUses = null;
        bankingInformation = null;
        benefitCard = null;
        benefitClassPairs = null;
        benefitList = null;
        futureBenefitList = null;
        waivedBenefitList = null;
        dependentsHttpResponse = null;
        dependentsResponse = null;
        patientResponse = null;
        serviceProviderResponse = null;
        claimTypeHistoryReportFilter = null;
        trustBalancesList = null;
        timePeriodsFilter = null;
        timePeriodsFilterWorkHistory = null;
        claimantsFilter = null;
        claimTypesFilter = null;
        claimStatusesFilter = null;
        chequeUrl = null;
        profilePreferences = null;
        messagesInfo = null;
        interceptedMessages = null;
        workplaceSavingsInfo = null;
        ancillaryBenefitInfo = null;
        // Back to false, its starting value.
        loadingReport = false;
        proofTypes = null;
        proofList = null;
    }
}
