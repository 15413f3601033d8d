/*
 * Wraps the REST endpoints declared on ApiInterface in mostly blocking methods. Each method builds
 * a fresh Retrofit service through apiService(), or through one of ApiClient's other client
 * builders, then executes the call on the calling thread. It returns the parsed body, a list of
 * Pair rows for display, or an HTTP status. Many results are also written to static fields on
 * PersistenceHelper, which other screens read, and some getters skip the request when that field
 * is already filled. Errors surface three ways: IOException from execute(), an unchecked
 * retrofit2.HttpException that some methods throw for status 400 or higher, and a null body that
 * others pass on to the caller.
 */
package portal.aqua.rest;

import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import portal.aqua.benefits.reports.response.YearResponse;
import portal.aqua.claims.history.response.ClaimStatusesResponse;
import portal.aqua.claims.history.response.ClaimantResponse;
import portal.aqua.claims.history.response.HistoryClaimResponse;
import portal.aqua.claims.history.response.TimePeriodsResponse;
import portal.aqua.claims.photo.response.PhotoClaimProcessResponse;
import portal.aqua.claims.receipts.response.ReceiptsResponse;
import portal.aqua.claims.response.CoverageCodeResponse;
import portal.aqua.claims.response.PhotoClaimResponse;
import portal.aqua.claims.response.ServiceProviderResponse;
import portal.aqua.claims.response.TypeBenefitsResponse;
import portal.aqua.claims.response.TypeClaimSubGroupResponse;
import portal.aqua.database.PersistenceHelper;
import portal.aqua.entities.Address;
import portal.aqua.entities.AncillaryBenefitInfo;
import portal.aqua.entities.Asset;
import portal.aqua.entities.AuthorizedContact;
import portal.aqua.entities.BankingInformation;
import portal.aqua.entities.BeneficiariesProfile;
import portal.aqua.entities.BeneficiaryEditable;
import portal.aqua.entities.Benefit;
import portal.aqua.entities.BenefitCard;
import portal.aqua.entities.BenefitClass;
import portal.aqua.entities.COB;
import portal.aqua.entities.COBDependent;
import portal.aqua.entities.COBResponse;
import portal.aqua.entities.Claim;
import portal.aqua.entities.ClaimAdjudicateResponse;
import portal.aqua.entities.ClaimEOBBenefitGroup;
import portal.aqua.entities.ClaimEOBPayee;
import portal.aqua.entities.ClaimSubmit;
import portal.aqua.entities.Contact;
import portal.aqua.entities.ContactPoint;
import portal.aqua.entities.ContactUs;
import portal.aqua.entities.CoverageLookup;
import portal.aqua.entities.Dependent;
import portal.aqua.entities.Dictionary;
import portal.aqua.entities.Drug;
import portal.aqua.entities.GenericListResponse;
import portal.aqua.entities.GenericListResponseWithCode;
import portal.aqua.entities.HSARecord;
import portal.aqua.entities.IdName;
import portal.aqua.entities.Legal;
import portal.aqua.entities.MentalHealthInfo;
import portal.aqua.entities.Menu;
import portal.aqua.entities.Message;
import portal.aqua.entities.MessageDetail;
import portal.aqua.entities.MessagesInfo;
import portal.aqua.entities.NoteMessage;
import portal.aqua.entities.Pair;
import portal.aqua.entities.PhotoClaim;
import portal.aqua.entities.PrivacyPolicy;
import portal.aqua.entities.Profile;
import portal.aqua.entities.ProfilePreferences;
import portal.aqua.entities.Proof;
import portal.aqua.entities.Statement;
import portal.aqua.entities.TimePeriod;
import portal.aqua.entities.TrustBalance;
import portal.aqua.entities.TrustBalanceDetails;
import portal.aqua.entities.WaivedBenefit;
import portal.aqua.entities.WellnessRecord;
import portal.aqua.entities.WorkplaceSavingsInfo;
import portal.aqua.formsbooklets.response.FormsBookletsResponse;
import portal.aqua.messages.entities.ActionUrlIndex;
import portal.aqua.profile.bank.response.AssetsResponse;
import portal.aqua.profile.bank.response.BankNameResponse;
import portal.aqua.profile.contact.response.PhoneUsesResponse;
import portal.aqua.profile.dependents.response.DependentsResponse;
import portal.aqua.trusteed.annualStatements.response.StatementsResponse;
import portal.aqua.trusteed.pensionEstimates.entities.PensionEstimatesResponse;
import portal.aqua.trusteed.workHistory.response.WorkHistoryRecordResponse;
import portal.aqua.utils.Utils;
import portal.aqua.utils.dictionary.Loc;
import portal.aqua.utils.signing.SigningEnvelope;
import portal.aqua.utils.signing.SigningRedirectUrl;
import portal.aqua.utils.signing.SuccessPayload;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Holds a few instance-level caches, so callers normally share one object through getInstance().
 * The constructor is public, and any extra instance gets its own caches.
 */
public class ContentManager {
    /**
     * Public and mutable, and never read inside this class.
     */
    public static String HEADER = "en-CA";
    /**
     * Cache for getPrivacyPolicy. It is set only from a non-null body, so after a failed fetch the
     * next call tries again.
     */
    private PrivacyPolicy mPrivacyPolicyCache = null;
    /**
     * Cache for getOrgContactUs, with the same rule: only a non-null body is kept and reused.
     */
    private ContactUs mOrgContactUsCache = null;
    /**
     * Lookup lists filled by getList, keyed by a fixed name per endpoint. A key stores whatever
     * its first request produced, null included, and is dropped only when this instance is
     * discarded.
     */
    private HashMap<String, ArrayList<IdName>> mListsCache = null;
    /**
     * Lazily created shared instance; clean() sets it back to null.
     */
    private static ContentManager sInstance = null;

    static{
        // Runs once, when the class is loaded. The constructor repeats the same call for every new
        // instance.
        Utils.getInternetAccess();
    }

    public ContentManager(){
        Utils.getInternetAccess();
        // getList depends on this map existing. Every new instance, including one built after
        // clean(), starts with an empty list cache.
        mListsCache = new HashMap<>();
    }

    /**
     * Builds the instance on first use and returns the same object after that. Every caller
     * therefore shares the privacy, contact and list caches until clean() is called.
     */
    public static ContentManager getInstance(){
        if(sInstance == null) {
            sInstance = new ContentManager();
        }
        return sInstance;
    }

    /**
     * Only drops the shared reference, so the next getInstance() builds a fresh instance with
     * empty caches. Values stored on PersistenceHelper by the getters below are not touched here.
     */
    public static void clean(){
        sInstance = null;
    }

    /**
     * Builds a new ApiClient and a new service proxy on every call, with no client kept between
     * requests. Each public method therefore uses whatever configuration getClient() returns at
     * that moment.
     */
    private ApiInterface apiService(){
        return new ApiClient().getClient().create(ApiInterface.class);
    }

    /**
     * Blocking call. Stores the body in PersistenceHelper.phoneUses before returning it, so a
     * reply with no body also sets the stored value to null.
     */
    public PhoneUsesResponse getPhoneUses() throws IOException {
        PersistenceHelper.phoneUses = apiService().getPhoneUses().execute().body();
        return PersistenceHelper.phoneUses;
    }

    /**
     * Returns the raw body so the caller can stream the file. An error status gives null rather
     * than an exception, and the caller is responsible for closing the returned ResponseBody.
     */
    public ResponseBody getFileResponseBodyForBooklet(String eeClId, String id) throws IOException {
        return apiService().getFiles(eeClId, id).execute().body();
    }

    /**
     * Unlike the plain file downloads, an error status here raises retrofit2.HttpException, which
     * is unchecked, so callers need to catch it as well as IOException. A successful reply returns
     * the report body as-is.
     */
    public ResponseBody getFileResponseBodyForClaimHistoryReport(String clIid, String year, String benefitId, String claimantId, String statusGroupId) throws IOException {
        Response<ResponseBody> responseBodyResponse = apiService().getReportsClaimHistory(clIid, year, benefitId, claimantId, statusGroupId).execute();
        // HttpException keeps the Response, so a catching caller can still read code() and the
        // error body.
        if(responseBodyResponse.code() >= 400){
            throw new HttpException(responseBodyResponse);
        }
        return responseBodyResponse.body();
    }

    /**
     * Same contract as the claim history report: statuses of 400 or more are thrown, never
     * returned as null.
     */
    public ResponseBody getFileResponseBodyPlanMaximumReport(String clIid, String benefitId, String familyId) throws IOException {
        Response<ResponseBody> responseBodyResponse = apiService().getReportsPlanMaximumBenefits(clIid, benefitId, familyId).execute();
        if(responseBodyResponse.code() >= 400){
            throw new HttpException(responseBodyResponse);
        }
        return responseBodyResponse.body();
    }

    /**
     * An error status comes back as a null body, not an exception. The statement, cheque, EOB and
     * attachment downloads below follow the same rule.
     */
    public ResponseBody getFileResponseBodyForPhotoClaims(String eeClId, String id) throws IOException {
        return apiService().getPhotoClaimFiles(eeClId, id).execute().body();
    }

    public ResponseBody getFileResponseBodyForAnnualStatements(String eeClId, String id) throws IOException {
        return apiService().getAnnualStatement(eeClId, id).execute().body();
    }

    public ResponseBody getFileResponseBodyForCheque(String eeClId, String id) throws IOException {
        return apiService().getCheque(eeClId, id).execute().body();
    }

    public ResponseBody getFileResponceBodyForEOBpdf(String eeClId, String claimId, String eobId) throws IOException {
        return apiService().getClaimEOBpdf(eeClId, claimId, eobId).execute().body();
    }

    public ResponseBody getFileResponseBodyForAttachment(String eeClId, String claimId, String fileId) throws IOException {
        return apiService().getAttachmentFiles(eeClId, claimId, fileId).execute().body();
    }

    /**
     * The result always starts with a title row whose value is empty, so it has at least one entry
     * even when the request returns nothing. Each statement then adds a row of display name, id
     * and the icon font path; two statements give three rows.
     */
    public ArrayList<Pair> getAnnualStatementsList(String eeClId) throws IOException {
        StatementsResponse response = apiService().getAnnualStatementsList(eeClId).execute().body();
        ArrayList<Pair> pairs = new ArrayList<>();
        pairs.add(new Pair(Loc.get("viewDocuments"), ""));
        // Both branches return the same list. A null body or a null collection simply leaves only
        // the title row.
        if (response != null && response.getCollection() != null) {
            Statement model;
            for (int i = 0; i < response.getCollection().size(); i++) {
                model = response.getCollection().get(i);
                pairs.add(new Pair(model.displayName(), model.getId(), "fonts/portal_icons.ttf"));
            }
            return pairs;
        }else{
            return pairs;
        }
    }

    /**
     * Stores the fetched profile in PersistenceHelper.profile and turns it into six rows. The
     * first is a section title whose value is the marker string HEADER, followed by certificate,
     * full name, birth date, member status and status date in that order. The rows read the stored
     * profile, so it must be non-null for the method to finish.
     */
    public ArrayList<Pair> getProfile(String eeClId) throws IOException {
        Call<Profile> call = apiService().getProfile(eeClId);
        ArrayList<Pair> pairs = new ArrayList<>();

            PersistenceHelper.profile = call.execute().body();

            pairs.add(new Pair(Loc.get("generalInformation"), "HEADER"));
            pairs.add(new Pair(Loc.get("cert"), PersistenceHelper.profile.getCert()));
            pairs.add(new Pair(Loc.get("fullName"), PersistenceHelper.profile.getFullName()));
            pairs.add(new Pair(Loc.get("birthDate"), PersistenceHelper.profile.getBirthDate()));
            pairs.add(new Pair(Loc.get("memberStatus"), PersistenceHelper.profile.getMemberStatus()));
            pairs.add(new Pair(Loc.get("statusDate"), PersistenceHelper.profile.getStatusDate()));

            return pairs;
    }

    public Legal getLegal(String clIid) throws IOException {
        // Stores the legal text in PersistenceHelper.legal so other screens can read it without
        // another request.
        PersistenceHelper.legal = apiService().getLegal(clIid).execute().body();
        return PersistenceHelper.legal;
    }

    /**
     * Returns 200 whenever execute() completes, whatever status the server sent, and -1 only on
     * IOException. After an error status the stored contact becomes null, because body() is null
     * then.
     */
    public int updateContactInfo(String clIid, Contact contact) {
        Call<Contact> call = apiService().updateContactInfo(clIid, contact);
        try {
            PersistenceHelper.contact = call.execute().body();
            return 200;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public AssetsResponse getAssets() throws IOException {
        PersistenceHelper.assetsResponse = apiService().getAssets().execute().body();
        return PersistenceHelper.assetsResponse;
    }

    public Dictionary getDictionary() throws IOException {
        // Keeps the screen label dictionary in PersistenceHelper.dictionary as well as returning
        // it.
        PersistenceHelper.dictionary = apiService().getScreenLabelDictionary().execute().body();
        return PersistenceHelper.dictionary;
    }

    /**
     * The result holds two inner lists in a fixed order: index 0 has the address rows and index 1
     * the contact rows email, home and mobile. When the server returns no contact, the outer list
     * is empty, so callers must check its size before indexing.
     */
    public ArrayList<ArrayList<Pair>> getContactInfo(String eeClId) throws IOException {
        PersistenceHelper.contact = apiService().getContactInfo(eeClId).execute().body();
        ArrayList<ArrayList<Pair>> data = new ArrayList<>();
        if (PersistenceHelper.contact == null) return data;
        ArrayList<Pair> addresses = new ArrayList<>();
        ArrayList<Pair> contactPoints = new ArrayList<>();
        // The three contact rows start with empty values, so each is shown even when no matching
        // contact point exists.
        Pair email = new Pair(Loc.get("personalEmail"), "");
        Pair home = new Pair(Loc.get("home"), "");
        Pair cell = new Pair(Loc.get("mobile"), "");
        // Each contact point fills the first matching slot in the order home, cellular, email. A
        // later point of the same kind overwrites an earlier one, so with two home numbers only
        // the last is shown.
        for (ContactPoint c : PersistenceHelper.contact.getContactPoints()) {
            if (c.isHome()) {
                home.setValue(c.formattedPhoneValue());
            } else if (c.isCellular()) {
                cell.setValue(c.formattedPhoneValue());
            } else if (c.isEmail()) {
                email.setValue(c.getValue());
            }
        }
        contactPoints.add(email);
        contactPoints.add(home);
        contactPoints.add(cell);
        // Each address adds six rows: a title row, two street lines, city, state abbreviation and
        // zip. Two addresses give twelve rows.
        for (Address address : PersistenceHelper.contact.getAddress()) {
            addresses.add(new Pair(Loc.get("address"), ""));
            String address1 = "";
            // The size checks avoid index errors on addresses with zero or one line. A missing or
            // null line becomes an empty string.
            if (address.getLine().size() >= 1 && address.getLine().get(0) != null) {
                address1 = address.getLine().get(0).toString();
            }
            String address2 = "";
            if (address.getLine().size() >= 2 && address.getLine().get(1) != null) {
                address2 = address.getLine().get(1).toString();
            }
            addresses.add(new Pair(Loc.get("address1"), address1));
            addresses.add(new Pair(Loc.get("address2"), address2));
            addresses.add(new Pair(Loc.get("city"), address.getCity()));
            addresses.add(new Pair(Loc.get("state"), address.getState().getAbbreviation()));
            addresses.add(new Pair(Loc.get("zip"), address.getZip()));
        }
        data.add(addresses);
        data.add(contactPoints);
        return data;
    }

    /**
     * Returns the rows cached in PersistenceHelper.benefitClassPairs when that list is non-empty,
     * so later calls make no request. Each benefit class becomes an inner list holding one array
     * of six pairs: certificate, plan, division, classification, effective date and status.
     */
    public ArrayList<ArrayList<Pair[]>> getBenefitClass(String eeClId) throws IOException {
        if(PersistenceHelper.benefitClassPairs != null && !PersistenceHelper.benefitClassPairs.isEmpty()){
            return PersistenceHelper.benefitClassPairs;
        }else{
            GenericListResponse<BenefitClass> response = apiService().getBenefitClass(eeClId).execute().body();
            if(response != null && response.getCollection() != null){
                ArrayList<ArrayList<Pair[]>> data = new ArrayList<>();
                ArrayList<Pair[]> pairs;
                String plan = Loc.get("plan");
                pairs = new ArrayList<>();
                pairs.add(new Pair[]{new Pair(plan, plan)});
                for(BenefitClass b : response.getCollection()){
                    pairs = new ArrayList<>();
                    pairs.add(new Pair[]{new Pair(Loc.get("cert"), b.getCert()),
                            new Pair(Loc.get("plan"), b.getPlanName()),
                            new Pair(Loc.get("division"), b.getDivision()),
                            new Pair(Loc.get("classification"), b.getClassification()),
                            new Pair(Loc.get("effectiveDate"), b.getEffectiveDate()),
                            new Pair(Loc.get("status"), b.getStatus())});
                    data.add(pairs);
                }
                // Storing here is what makes the early return above apply on later calls. An empty
                // collection stores an empty list, so the next call fetches again.
                PersistenceHelper.benefitClassPairs = data;
                return data;
            }else{
                // On a null body or collection, the previously stored value is returned, which may
                // be null or empty.
                return PersistenceHelper.benefitClassPairs;
            }
        }
    }

    /**
     * Returns the HTTP status of the fetch, or -1 when PersistenceHelper.benefitList already has
     * entries and no request is made. Callers read the coverage itself from
     * PersistenceHelper.benefitList, not from the return value.
     */
    public int getBenefitsCoverage(String clIid) throws IOException {
        if(PersistenceHelper.benefitList == null || PersistenceHelper.benefitList.isEmpty()){
            Response<GenericListResponse<Benefit>> response = apiService().getBenefitsCoverage(clIid).execute();
            GenericListResponse<Benefit> list = response.body();
            // On an error status the body is null, the old list is kept, and the status (for
            // example 500) is still returned.
            if (list != null) {
                PersistenceHelper.benefitList = list.getCollection();
            }
            return response.code();
        }
        return -1;
    }

    /**
     * Same flow as getBenefitsCoverage, for the future coverage list stored in
     * PersistenceHelper.futureBenefitList.
     */
    public int getFutureBenefitsCoverage(String clIid) throws IOException {
        if(PersistenceHelper.futureBenefitList == null || PersistenceHelper.futureBenefitList.isEmpty()){
            Response<GenericListResponse<Benefit>> response = apiService().getFutureBenefitsCoverage(clIid).execute();
            GenericListResponse<Benefit> list = response.body();
            if (list != null) {
                PersistenceHelper.futureBenefitList = list.getCollection();
            }
            return response.code();
        }
        return -1;
    }

    /**
     * Fetches only while the stored waived list is null or empty, and returns the stored list in
     * both cases. The result can therefore be null when no fetch has succeeded yet.
     */
    public ArrayList<WaivedBenefit> getWaivedBenefitsList(String clIid) throws IOException {
        if(PersistenceHelper.waivedBenefitList == null || PersistenceHelper.waivedBenefitList.isEmpty()){
            GenericListResponse<WaivedBenefit> response = apiService().getWaivedBenefits(clIid).execute().body();
            if (response != null && response.getCollection() != null) {
                PersistenceHelper.waivedBenefitList = response.getCollection();
            }
        }
        return PersistenceHelper.waivedBenefitList;
    }

    public HSARecord getHSA(String clIid) throws IOException {
        return apiService().getHSA(clIid).execute().body();
    }

    public WellnessRecord getWellness(String clIid) throws IOException {
        return apiService().getWellness(clIid).execute().body();
    }

    /**
     * Always returns five rows: a title row, then bank name, transit number, institution number
     * and account number. A null body is replaced by an empty BankingInformation only for building
     * these rows; PersistenceHelper.bankingInformation still holds null afterwards.
     */
    public ArrayList<Pair> getBankingInfo(String eeClId) throws IOException {
        Call<BankingInformation> call = apiService().getBankingInfo(eeClId);
        ArrayList<Pair> pairs = new ArrayList<>();
        PersistenceHelper.bankingInformation = call.execute().body();
        BankingInformation bankingInformation = PersistenceHelper.bankingInformation == null ? new BankingInformation() : PersistenceHelper.bankingInformation;

        pairs.add(new Pair(Loc.get(""), ""));
        pairs.add(new Pair(Loc.get("bankName"), bankingInformation.getBankName()));
        pairs.add(new Pair(Loc.get("transitNumber"), bankingInformation.getTransitNumber()));
        pairs.add(new Pair(Loc.get("institutionNumber"), bankingInformation.getInstitutionNumber()));
        pairs.add(new Pair(Loc.get("accountNumber"), bankingInformation.getAccountNumber()));
        return pairs;
    }

    /**
     * Any failure, including a network error or a missing body, is printed and mapped to an empty
     * string. Callers cannot tell an unknown bank from a failed request.
     */
    public String getBankNameById(String bankId){
        try {
            return apiService().getBankName(bankId).execute().body().getDescription();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public Menu getMenu(String eeClId) throws IOException {
        // Stores the menu in PersistenceHelper.menu; updateMenu later changes this same object in
        // place.
        PersistenceHelper.menu = apiService().getMenuOption(eeClId).execute().body();
        return PersistenceHelper.menu;
    }

    public ContactUs getContactUs(String eeClId) throws IOException {
        // Stores the member's contact details in PersistenceHelper.contactUs, refreshing them on
        // every call.
        PersistenceHelper.contactUs = apiService().getContactUs(eeClId).execute().body();
        return PersistenceHelper.contactUs;
    }

    public ContactUs getOrgContactUs() throws IOException {
        if(mOrgContactUsCache != null) return mOrgContactUsCache;
        // Uses ApiClient's getUnsecureClient() rather than apiService(). A successful result is
        // reused until this instance is replaced.
        mOrgContactUsCache = new ApiClient().getUnsecureClient().create(ApiInterface.class).getOrgContactUs().execute().body();
        return mOrgContactUsCache;
    }

    public PrivacyPolicy getPrivacyPolicy() throws IOException {
        if(mPrivacyPolicyCache != null) return mPrivacyPolicyCache;
        // Built the same way as the organization contact fetch, through getUnsecureClient(), and
        // cached only when the body is non-null.
        mPrivacyPolicyCache = new ApiClient().getUnsecureClient().create(ApiInterface.class).getPrivacyPolicy().execute().body();
        return mPrivacyPolicyCache;
    }

    /**
     * Sends the menu asynchronously with enqueue and returns at once, so nothing here waits for or
     * reports the outcome. The device's Android release string travels with the request.
     * PersistenceHelper.biometricLogin picks which endpoint is used.
     */
    public void updateMenu(final String eeClId, Menu menu) {
        Call<Menu> c;
        if(PersistenceHelper.biometricLogin){
            c = apiService().updateMenuOptionBio(Build.VERSION.RELEASE,eeClId, menu);
        } else {
            c = apiService().updateMenuOption(Build.VERSION.RELEASE,eeClId, menu);
        }
        c.enqueue(new Callback<Menu>() {
            @Override
            public void onResponse(Call<Menu> call, Response<Menu> response) {
                // Only the online acceptance flag is copied from the reply into the stored menu.
                // That stored menu must already have been set by getMenu.
                Menu data = response.body();
                if(data != null){
                    PersistenceHelper.menu.setOnlineAcceptance(data.isOnlineAcceptance());
                }
                // After a reply, the benefit card is fetched again with the stored user id, tagged
                // with setBuild and saved to shared preferences. Any exception in these steps is
                // printed and swallowed, so the saved card may stay stale.
                try {
                    PersistenceHelper.benefitCard = getBenefitCard(PersistenceHelper.userInfo.getEeClId());
                    if(PersistenceHelper.benefitCard != null){
                        PersistenceHelper.benefitCard.setBuild(297);
                    }
                    new PersistenceHelper().saveObjectInSharedPref(PersistenceHelper.benefitCard);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request is ignored, and the stored menu keeps its previous online
            // acceptance value.
            @Override
            public void onFailure(Call<Menu> call, Throwable t) {

            }
        });
    }

    public DependentsResponse getDependents(String eeClId) throws IOException {

        // The call object is created on every invocation, but it is executed only when nothing is
        // stored yet.
        Call<DependentsResponse> call = apiService().getDependents(eeClId);
        // The stored Response, not the body, decides whether to fetch. Once one is stored, later
        // calls return the stored body without executing the call, whatever eeClId is passed,
        // until PersistenceHelper.dependentsHttpResponse is null again. A stored error response
        // with a null body also stops further fetches.
        if(PersistenceHelper.dependentsHttpResponse == null) {
            PersistenceHelper.dependentsHttpResponse = call.execute();
            PersistenceHelper.dependentsResponse = PersistenceHelper.dependentsHttpResponse.body();
        }
        return PersistenceHelper.dependentsResponse;
    }

    /**
     * Unlike updateContactInfo, this returns the real status code, and -1 means the request failed
     * with IOException. The stored banking information becomes the reply body, which is null for
     * error statuses.
     */
    public int updateBankInformation(String eeClId, BankingInformation bankingInformation) {
        Call<BankingInformation> call = apiService().updateBankingInfo(eeClId, bankingInformation);
        try {
            Response<BankingInformation> response = call.execute();
            PersistenceHelper.bankingInformation = response.body();
            return response.code();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sends the same update as updateBankInformation, but lets IOException reach the caller and
     * does not check the status.
     */
    public void updateAndSaveBankInfoWithThrows(String eeClId, BankingInformation bankingInformation) throws IOException {
        Call<BankingInformation> call = apiService().updateBankingInfo(eeClId, bankingInformation);
        PersistenceHelper.bankingInformation = call.execute().body();
    }

    public TypeBenefitsResponse getClaimBenefits(String eeClId) throws IOException {
        return apiService().getTypesOfBenefits(eeClId).execute().body();
    }

    /**
     * Only a non-null body can carry the status, so error statuses reach the caller as null rather
     * than as a code.
     */
    public HistoryClaimResponse getPhotoClaims(String clIid, String benefitId, String statusGroupId, String startDate, String endDate) throws IOException {
        Response<HistoryClaimResponse> response = apiService().getPhotoClaims(clIid, benefitId, statusGroupId, startDate, endDate).execute();
        HistoryClaimResponse body = response.body();
        if(body != null) {
            body.setResponseCode(response.code());
        }
        return body;
    }

    public HistoryClaimResponse getClaimNeedingReceipt(String clIid, String benefitId, String claimantId, String statusGroupId, String startDate, String endDate) throws IOException {

            // Same shape as getPhotoClaims: the status is copied onto the body when one exists,
            // and null is returned otherwise.
            Response<HistoryClaimResponse> response = apiService().getClaimNeedingReceipt(clIid, benefitId, claimantId, statusGroupId, startDate, endDate).execute();
            HistoryClaimResponse body = response.body();
            if(body != null){
                body.setResponseCode(response.code());
            }
            return body;
    }

    /**
     * page and size are passed through unchanged for paging done by the server.
     */
    public HistoryClaimResponse getClaimHistory(String eeClId, int page, int size, String benefitId, String claimantId, String statusGroupId, String startDate, String endDate) throws IOException {
        Response<HistoryClaimResponse> response = apiService().getClaimHistory(eeClId, page, size, benefitId, claimantId, statusGroupId, startDate, endDate).execute();
        HistoryClaimResponse body = response.body();
        //Keep the HTTP status code with the response; an error status has no body.
        if (body != null) {
            body.setResponseCode(response.code());
        }
        return body;
    }

    public HistoryClaimResponse getClaim(String clIid, String claimId) throws IOException {
        return apiService().getClaim(clIid, claimId).execute().body();
    }

    public HistoryClaimResponse getClaimsSearch(String clIid, String claimId, String chequeId) throws IOException {
        return apiService().getClaimsSearch(clIid, claimId, chequeId).execute().body();
    }

    public WorkHistoryRecordResponse getWorkHistory(String eeClId, int page, int size, String startDate, String endDate, String type, String select) throws IOException {
        Response<WorkHistoryRecordResponse> response = apiService().getWorkHistory(eeClId, page, size, startDate, endDate, type, select).execute();
        WorkHistoryRecordResponse body = response.body();
        //Keep the HTTP status code with the response; an error status has no body.
        if (body != null) {
            body.setResponseCode(response.code());
        }
        return body;
    }

    /**
     * Asks for the work history period set when isWorkHistory is true, and passes null otherwise.
     * A non-null body is required, because the collection is read directly; the filter getters
     * below follow the same rule.
     */
    public ArrayList<TimePeriod> getTimePeriodsFilter(boolean isWorkHistory) throws IOException {
        String query = isWorkHistory ? "work_history" : null;
        TimePeriodsResponse response = apiService().getTimePeriods(query).execute().body();
        return response.getCollection();
    }

    public ArrayList<Dependent> getClaimantsFilter(String eeClId) throws IOException {
        ClaimantResponse response = apiService().getClaimants(eeClId).execute().body();
        return response.getCollection();
    }

    public ArrayList<TimePeriod> getClaimTypesFilter(String eeClId) throws IOException {
        ClaimStatusesResponse response = apiService().getClaimTypes(eeClId).execute().body();
        return response.getCollection();
    }

    /**
     * Returns the status list and also keeps the very same list object in
     * PersistenceHelper.claimTypeHistoryReportFilter, so a change made through one reference is
     * visible through the other.
     */
    public ArrayList<TimePeriod> getClaimTypeHistoryReportFilter(String eeClId) throws IOException {
        ClaimStatusesResponse statuses = apiService().getClaimHistoryReportFilter(eeClId).execute().body();
        ArrayList<TimePeriod> arrStatuses = statuses.getCollection();
        PersistenceHelper.claimTypeHistoryReportFilter = statuses.getCollection();
        return arrStatuses;
    }

    public ArrayList<TimePeriod> getClaimStatusesFilter() throws IOException {
            ClaimStatusesResponse response = apiService().getClaimStatuses().execute().body();
            return response.getCollection();
    }

    /**
     * After each vacation or stat balance, a button entry from TrustBalance.initAsButton() is
     * inserted directly behind it. The expanded list is stored in
     * PersistenceHelper.trustBalancesList and returned. For [vacation, other], the result is
     * [vacation, button, other].
     */
    public ArrayList<TrustBalance> getTrustBalancesList(String eeClId) throws IOException {
        GenericListResponse<TrustBalance> balances = apiService().getTrustBalancesList(eeClId).execute().body();
        ArrayList<TrustBalance> arrayListBalances = balances.getCollection();
        for (int i = 0; i < arrayListBalances.size(); i++){
            if(arrayListBalances.get(i).isVacation() || arrayListBalances.get(i).isStat()){
                // Each insertion shifts the later items right by one. The loop bound reads the
                // live size, so the loop still reaches every original entry.
                arrayListBalances.add(i + 1, TrustBalance.initAsButton());
            }
        }
        PersistenceHelper.trustBalancesList = arrayListBalances;
        return PersistenceHelper.trustBalancesList;
    }

    public ArrayList<TrustBalanceDetails> getTrustBalancesVacation(String eeClId) throws IOException {
        GenericListResponse<TrustBalanceDetails> balances = apiService().getTrustBalancesVacation(eeClId).execute().body();
        return balances.getCollection();
    }

    public ArrayList<TrustBalanceDetails> getTrustBalancesStat(String eeClId) throws IOException {
        GenericListResponse<TrustBalanceDetails> balances = apiService().getTrustBalancesStat(eeClId).execute().body();
        return balances.getCollection();
    }

    public PhotoClaim uploadPhotoClaim(PhotoClaim claim, String eeClId, int numFiles) throws Exception {
        // Sends the claim together with the OS release string and the number of files. An error
        // status returns a null body, not an exception.
        return apiService().setPhotoClaim(Build.VERSION.RELEASE,eeClId, claim, numFiles).execute().body();
    }

    public ArrayList<PhotoClaim> processPhotoClaimsInQueue(final String clIid) throws Exception {
        // The request body is a new empty Object, and the collection is read directly from the
        // reply body.
        return apiService().processPhotoClaims(Build.VERSION.RELEASE, clIid, new Object()).execute().body().getCollection();
    }

    /**
     * Throws HttpException for statuses of 400 or more. Otherwise, the Call that produced the
     * claim is attached to the returned Claim with setCall.
     */
    public Claim setClaimSubmission(ClaimSubmit claim, String eeClId) throws Exception {
        Call<Claim> call = apiService().setClaimSubmission(Build.VERSION.RELEASE,eeClId, claim);
        Response<Claim> response = call.execute();
        if (response.code() >= 400) throw new HttpException(response);
        Claim c = response.body();
        c.setCall(call);
        return c;
    }

    /**
     * Waits for the adjudication result. The queue variant below sends the same arguments to the
     * queue endpoint and discards the reply body.
     */
    public ClaimAdjudicateResponse claimServiceAutoAdjudicate(String clIid, String claimId, String claimGroupServiceId) throws IOException {
        return apiService().claimServiceAutoAdjudicate(clIid, claimId, claimGroupServiceId, new Object()).execute().body();
    }

    public void claimServiceAutoAdjudicateQueue(String clIid, String claimId, String claimGroupServiceId) throws IOException {
        apiService().claimServiceAutoAdjudicateQueue(clIid, claimId, claimGroupServiceId, new Object()).execute().body();
    }

    /**
     * The title row is added inside the loop on the first item only, so an empty collection yields
     * an empty list rather than a lone title. Each form then adds its name, its id as a string and
     * the icon font path; three forms give four rows.
     */
    public ArrayList<Pair> getFormsBooklets(String eeClId) throws IOException {
        FormsBookletsResponse response = apiService().geFormsBooklets(eeClId).execute().body();
        ArrayList<Pair> data = new ArrayList<>();
        for (int i = 0; i < response.getCollection().size(); i++) {
            if (i == 0) {
                data.add(new Pair(Loc.get("formsBooklets"), ""));
            }
            data.add(new Pair(response.getCollection().get(i).getName(), response.getCollection().get(i).getId().toString(), "fonts/portal_icons.ttf"));
        }
        return data;
    }

    public ArrayList<TimePeriod> getYear(String eeClId) throws IOException {
        // The year, plan maximum benefit and family member lookups below all read getCollection()
        // straight from the body.
        YearResponse response = apiService().getClaimYears(eeClId).execute().body();
        return response.getCollection();
    }

    public ArrayList<TimePeriod> getPlanMaximumBenefits(String clIid) throws IOException {
        YearResponse response = apiService().getPlanMaximumBenefits(clIid).execute().body();
        return response.getCollection();
    }

    public ArrayList<TimePeriod> getPlanMaximumFamilyMembers(String clIid) throws IOException {
        YearResponse response = apiService().getPlanMaximumFamilyMembers(clIid).execute().body();
        return response.getCollection();
    }

    public BenefitCard getBenefitCard(String eeClId) throws IOException {
        // Overwrites PersistenceHelper.benefitCard; updateMenu calls this method after each menu
        // update.
        PersistenceHelper.benefitCard = apiService().getBenefitCard(eeClId).execute().body();
        return PersistenceHelper.benefitCard;
    }

    public ServiceProviderResponse getServiceProvider(String clIid, String claimTypeCategoryId) throws IOException {
        // Stores the providers in PersistenceHelper.serviceProviderResponse; getPatients below
        // stores its result in PersistenceHelper.patientResponse in the same way.
        PersistenceHelper.serviceProviderResponse = apiService().getClaimsServiceProviders(clIid, claimTypeCategoryId).execute().body();
        return PersistenceHelper.serviceProviderResponse;
    }

    public DependentsResponse getPatients(String clIid, String benefitId) throws IOException {
        PersistenceHelper.patientResponse = apiService().getPatients(clIid, benefitId).execute().body();
        return PersistenceHelper.patientResponse;
    }

    public TypeClaimSubGroupResponse getClaimSubGroup(String clIid, String benefitId) throws IOException {
        // A null third argument asks for the plain listing, while the ForSearch variant passes
        // coverageSearch instead. The coverage code pair below uses the same switch.
        return apiService().getClaimSubGroup(clIid, benefitId, null).execute().body();
    }

    public TypeClaimSubGroupResponse getClaimSubGroupForSearch(String clIid, String benefitId) throws IOException {
        return apiService().getClaimSubGroup(clIid, benefitId, "coverageSearch").execute().body();
    }

    public CoverageCodeResponse getClaimCoverageCodes(String clIid, String subGroupId) throws IOException {
        return apiService().getClaimCoverageCodes(clIid, subGroupId, null).execute().body();
    }

    public CoverageCodeResponse getClaimCoverageCodesForSearch(String clIid, String subGroupId) throws IOException {
        return apiService().getClaimCoverageCodes(clIid, subGroupId, "coverageSearch").execute().body();
    }

    public ServiceProviderResponse getServiceProviderParameters(String clIid, String claimTypeCategoryId, String[] params) throws IOException {
        // params must hold at least four entries, which are sent in index order 0 to 3. The last
        // argument is always the string 10.
        return apiService().getSearchServicesProvide(clIid, claimTypeCategoryId, params[0], params[1], params[2], params[3], "10").execute().body();
    }

    public ReceiptsResponse getReceipts(String clIid, String claimId) throws IOException {
        return apiService().getReceipts(clIid, claimId).execute().body();
    }

    public String getUpdate() throws IOException {
        // Uses getRegularUnsecureClient and reads the whole body into a String.
        // ResponseBody.string() consumes and closes the body, so it can be read only once.
        return new ApiClient().getRegularUnsecureClient().create(ApiInterface.class).getUpdate().execute().body().string();
    }

    public ReceiptsResponse setReceiptsComplete(String clIid, String claimId) throws IOException {
        return apiService().setReceiptsComplete(clIid, claimId).execute().body();
    }

    public Asset setReceipt(String clIid, String claimId, Asset receipt) throws IOException {
        return apiService().setReceipt(clIid, claimId, receipt).execute().body();
    }

    public CoverageLookup getCoverageSearch(String clIid, String benefitId, String claimType, String service, String patient) throws IOException {
        return apiService().getCoverageSearch(clIid, benefitId, claimType, service, patient).execute().body();
    }

    public CoverageLookup getCoverageSearchRx(String clIid, String benefitId, String din, String patient) throws IOException {
        return apiService().getCoverageSearchRx(clIid, benefitId, din, patient).execute().body();
    }

    public PhotoClaimResponse getPhotoClaims(String clIid, String claimId, Boolean isPhoto) throws IOException {
        // isPhoto is unboxed here, so it must not be null. true uses the photo endpoint and false
        // the endpoint for other claims.
        if(isPhoto){
            return apiService().getPhotoClaimsForPhoto(clIid, claimId).execute().body();
        }
        return apiService().getPhotoClaimsForOther(clIid, claimId).execute().body();
    }

    public ClaimEOBPayee getClaimsEOBPayee(String clIid, String claimId, String eobId) throws IOException {
        return apiService().getClaimEOBPayee(clIid, claimId, eobId).execute().body();
    }

    public ArrayList<ClaimEOBBenefitGroup> getClaimEOBBenefits(String clIid, String claimId, String eobId) throws IOException {
        GenericListResponse<ClaimEOBBenefitGroup> response = apiService().getEOBClaimBenefits(clIid, claimId, eobId).execute().body();
        // Null means the reply had no body, which is different from an empty list sent by the
        // server. The notes lookup below keeps the same distinction.
        return response != null ? response.getCollection() : null;
    }

    public ArrayList<NoteMessage> getClaimEOBNotes(String clIid, String claimId, String eobId) throws IOException {
        GenericListResponse<NoteMessage> response = apiService().getClaimEOBGroups(clIid, claimId, eobId).execute().body();
        return response != null ? response.getCollection() : null;
    }

    public MessagesInfo getMessagesInfo(String eeClId) throws IOException {
        return apiService().getMessagesInfo(eeClId).execute().body();
    }

    public ArrayList<MessageDetail> getInterceptedMessages(String clIid) throws IOException {
        GenericListResponse<MessageDetail> response = apiService().getInterceptedMessages(clIid).execute().body();
        return response == null ? null : response.getCollection();
    }

    /**
     * Returns null when the body or its collection is missing. Otherwise the HTTP status is
     * recorded on the body through setHttpCode. page and pageSize go straight to the endpoint.
     */
    public GenericListResponseWithCode<Message> getMessages(String clIid, int page, int pageSize) throws IOException {
        Response<GenericListResponseWithCode<Message>> response = apiService().getMessages(clIid, page, pageSize).execute();
        GenericListResponseWithCode<Message> body = response.body();
        if(body == null || body.getCollection()==null){
            return null;
        }
        body.setHttpCode(response.code());
        return body;
    }

    public MessageDetail getMessageDetail(String clIid, String messageId) throws IOException {
        return apiService().getMessageDetail(clIid, messageId).execute().body();
    }

    public MessageDetail deleteMessage(String clIid, String messageId) throws IOException {
        return apiService().deleteMessage(clIid, messageId).execute().body();
    }

    public MessageDetail putMessageRead(String clIid, String messageId) throws IOException {
        return apiService().putMessageRead(clIid, messageId).execute().body();
    }

    public MessageDetail putMessageUnread(String clIid, String messageId) throws IOException {
        return apiService().putMessageUnread(clIid, messageId).execute().body();
    }

    public void postActionHistory(String clIid, String messageId, ActionUrlIndex actionHistory) throws IOException {
        // The reply body is read and dropped and the status is not checked, so only IOException
        // signals a failure. validateExternalMessages behaves the same way.
        apiService().postActionHistory(clIid, messageId, actionHistory).execute().body();
    }

    public void validateExternalMessages(String clIid) throws IOException {
        apiService().validateExternalMessages(clIid).execute().body();
    }

    public Response<Void> postMessageReply(String clIid, String messageIid, String msg,  MultipartBody files) throws IOException {
        // Wraps msg as a text/plain request body. OkHttp encodes it as UTF-8 because the media
        // type names no charset. The raw Response is returned, so the caller must check the status
        // itself.
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), msg);
        return apiService().postMessageReply(clIid, messageIid, requestBody, files).execute();
    }

    public ProfilePreferences getProfilePreferences(String clIid) throws IOException {
        return apiService().getProfilePreferences(clIid).execute().body();
    }

    public Response<ProfilePreferences> updateProfilePreferences(String clIid, ProfilePreferences preferences) throws IOException {
        // Returns the whole Response so the caller can read both the status and the saved
        // preferences.
        return apiService().updateProfilePreferences(clIid, preferences).execute();
    }

    public ArrayList<IdName> getProfileNotificationTypes(String clIid) throws IOException {
        GenericListResponse<IdName> response = apiService().getProfileNotificationTypes(clIid).execute().body();
        // A null body and a null collection both give an empty list, so these lookups never return
        // null. The statement, eligibility and tax type lookups below keep the same rule.
        if(response != null && response.getCollection() != null){
            return response.getCollection();
        }
        return new ArrayList<>();
    }

    public ArrayList<IdName> getProfileStatementTypes(String clIid) throws IOException {
        GenericListResponse<IdName> response = apiService().getProfileStatementTypes(clIid).execute().body();
        if(response != null && response.getCollection() != null){
            return response.getCollection();
        }
        return new ArrayList<>();
    }

    public ArrayList<IdName> getProfileEligibilityTypes(String clIid) throws IOException {
        GenericListResponse<IdName> response = apiService().getProfileEligibilityTypes(clIid).execute().body();
        if(response != null && response.getCollection() != null){
            return response.getCollection();
        }
        return new ArrayList<>();
    }

    public ArrayList<IdName> getProfileTaxTypes(String clIid) throws IOException {
        GenericListResponse<IdName> response = apiService().getProfileTaxTypes(clIid).execute().body();
        if(response != null && response.getCollection() != null){
            return response.getCollection();
        }
        return new ArrayList<>();
    }

    public ArrayList<AuthorizedContact> getAuthorizedContacts(String clIid) throws IOException {
        GenericListResponse<AuthorizedContact> response = apiService().getAuthorizedContacts(clIid).execute().body();
        // Only a null body maps to an empty list; a body whose collection is null still returns
        // null. The beneficiary, proof and drug lists below use the same check.
        return response == null ? new ArrayList<>() : response.getCollection();
    }

    public AuthorizedContact createAuthorizedContact(String clIid, AuthorizedContact authorizedContact) throws IOException {
        return apiService().createAuthorizedContact(clIid, authorizedContact).execute().body();
    }

    public AuthorizedContact updateAuthorizedContact(String clIid, AuthorizedContact authorizedContact) throws IOException {
        // The contact's own id is placed in the path, so it must be set on any object passed here.
        return apiService().updateAuthorizedContact(clIid, authorizedContact.getContactId(), authorizedContact).execute().body();
    }

    public void deleteAuthorizedContact(String clIid, String idToDelete) throws IOException {
        // The response is not inspected, so a delete rejected by the server goes unnoticed; only
        // IOException reaches the caller.
        apiService().deleteAuthorizedContact(clIid, idToDelete).execute();
    }

    public ArrayList<COB> getCoordOfBenefitsList(String clIid) throws IOException {
        GenericListResponse<COB> response = apiService().getCoordOfBenefitsList(clIid).execute().body();
        // The COB list, dependents and COB types read the collection directly and need a non-null
        // body.
        return response.getCollection();
    }

    public COBResponse getCoordOfBenefits(String clIid) throws IOException {
        return apiService().getCoordOfBenefits(clIid).execute().body();
    }

    public ArrayList<COBDependent> getCoordOfBenefitsDependents(String clIid) throws IOException {
        GenericListResponse<COBDependent> response = apiService().getCoordOfBenefitsDependents(clIid).execute().body();
        return response.getCollection();
    }

    public Response<Void> updateCoordOfBenefits(String clIid, COB coordOfBenefit) throws IOException {
        String idList = coordOfBenefit.getCobIdList();
        Call<Void> call;
        // Updates when the record carries a non-empty COB id list, and creates a new one
        // otherwise. The raw Response is returned without a status check.
        if(idList != null && !idList.isEmpty()){
            call = apiService().updateCoordOfBenefits(clIid, coordOfBenefit);
        }else{
            call = apiService().createCoordOfBenefits(clIid, coordOfBenefit);
        }

        return call.execute();
    }

    public ArrayList<IdName> getCoordOfBenefitsCOBTypes(String clIid) throws IOException {
        GenericListResponse<IdName> response = apiService().getCoordOfBenefitsCOBTypes(clIid).execute().body();
        return response.getCollection();
    }

    public BeneficiariesProfile getBeneficiariesProfile(String clIid) throws IOException {
        return apiService().getBeneficiariesProfile(clIid).execute().body();
    }

    public ArrayList<BeneficiaryEditable> getBeneficiaries(String clIid) throws IOException {
        GenericListResponse<BeneficiaryEditable> response = apiService().getBeneficiaries(clIid).execute().body();
        return response == null ? new ArrayList<>() : response.getCollection();
    }

    // Beneficiaries Working
    public void populateWorkingBeneficiariesTable(String clIid) throws IOException {
        // Statuses of 400 or more throw HttpException; success returns nothing. Every write in
        // this working-beneficiary group follows the same rule.
        Response<Void> response = apiService().populateWorkingBeneficiariesTable(clIid).execute();
        if(response.code() >= 400){
            throw new HttpException(response);
        }
    }

    public ArrayList<BeneficiaryEditable> getWorkingBeneficiaries(String clIid) throws IOException {
        GenericListResponse<BeneficiaryEditable> response = apiService().getWorkingBeneficiaries(clIid).execute().body();
        return response == null ? new ArrayList<>() : response.getCollection();
    }

    /**
     * Updates when the beneficiary has a non-empty id and creates it otherwise. Any status of 400
     * or more is thrown, so a returned Response always has a status below 400.
     */
    public Response<BeneficiaryEditable> updateWorkingBeneficiary(String clIid, BeneficiaryEditable beneficiary) throws IOException {
        String id = beneficiary.getBeneficiaryId();
        Call<BeneficiaryEditable> call;
        if(id != null && !id.isEmpty()){
            call = apiService().updateWorkingBeneficiary(clIid, id, beneficiary);
        }else{
            call = apiService().createWorkingBeneficiary(clIid, beneficiary);
        }
        Response<BeneficiaryEditable> response = call.execute();
        if(response.code() >= 400){
            throw new HttpException(response);
        }
        return response;
    }

    public void deleteWorkingBeneficiary(String clIid, String beneficiaryId) throws IOException {
        // The delete reply body is ignored; only the status decides whether HttpException is
        // thrown.
        Response<BeneficiaryEditable> response = apiService().deleteWorkingBeneficiary(clIid, beneficiaryId).execute();
        if(response.code() >= 400){
            throw new HttpException(response);
        }
    }

    // Beneficiaries Working for Pension
    public void populateWorkingPensionBeneficiariesTable(String clIid) throws IOException {
        // Mirrors the working-beneficiary calls above, but against the pension endpoints, with the
        // same exception rule.
        Response<Void> response = apiService().populateWorkingPensionBeneficiariesTable(clIid).execute();
        if(response.code() >= 400){
            throw new HttpException(response);
        }
    }

    public ArrayList<BeneficiaryEditable> getWorkingPensionBeneficiaries(String clIid) throws IOException {
        GenericListResponse<BeneficiaryEditable> response = apiService().getWorkingPensionBeneficiaries(clIid).execute().body();
        return response == null ? new ArrayList<>() : response.getCollection();
    }

    /**
     * Same update-or-create choice as updateWorkingBeneficiary, driven by whether the beneficiary
     * id is empty.
     */
    public Response<BeneficiaryEditable> updateWorkingPensionBeneficiary(String clIid, BeneficiaryEditable beneficiaryEditable) throws IOException {
        String id = beneficiaryEditable.getBeneficiaryId();
        Call<BeneficiaryEditable> call;
        if(id != null && !id.isEmpty()){
            call = apiService().updateWorkingPensionBeneficiary(clIid, id, beneficiaryEditable);
        }else{
            call = apiService().createWorkingPensionBeneficiary(clIid, beneficiaryEditable);
        }
        Response<BeneficiaryEditable> response = call.execute();
        if(response.code() >= 400){
            throw new HttpException(response);
        }
        return response;
    }

    public void deleteWorkingPensionBeneficiary(String clIid, String beneficiaryId) throws IOException {
        Response<BeneficiaryEditable> response = apiService().deleteWorkingPensionBeneficiary(clIid, beneficiaryId).execute();
        if(response.code() >= 400){
            throw new HttpException(response);
        }
    }

    // Beneficiaries signing
    public SigningEnvelope signingStart(String callBackUrlOk) throws IOException {
        // The callback URL is wrapped in a SigningRedirectUrl, and the member id is read from
        // PersistenceHelper.userInfo, which must already be set. Error statuses throw
        // HttpException; success returns the envelope body.
        SigningRedirectUrl signingRedirectUrlModel = new SigningRedirectUrl(callBackUrlOk);
        Response<SigningEnvelope> responseBeneficiarySigningStart = apiService().signingBeneficiaryStart(PersistenceHelper.userInfo.getEeClId(), signingRedirectUrlModel).execute();
        if(responseBeneficiarySigningStart.code() >= 400){
            throw new HttpException(responseBeneficiarySigningStart);
        }
        return responseBeneficiarySigningStart.body();
    }

    public boolean signingFinish(String webViewRedirectedUrl) throws IOException {
        // Builds the envelope from the URL the web view was redirected to. Returns true only when
        // a body exists and isSuccess() is true; statuses of 400 or more throw instead of
        // returning false.
        SigningEnvelope signingEnvelope = SigningEnvelope.initWithEnvelope(webViewRedirectedUrl);
        Response<SuccessPayload> responseBeneficiarySigningFinish = apiService().signingBeneficiaryFinish(PersistenceHelper.userInfo.getEeClId(), signingEnvelope).execute();
        if(responseBeneficiarySigningFinish.code() >= 400){
            throw new HttpException(responseBeneficiarySigningFinish);
        }
        return responseBeneficiarySigningFinish.body() != null && responseBeneficiarySigningFinish.body().isSuccess();
    }

    // Beneficiaries signing for Pension
    public SigningEnvelope pensionBenSigningStart(String callBackUrlOk) throws IOException {
        // Same steps as signingStart, sent to the pension signing endpoint.
        SigningRedirectUrl signingRedirectUrlModel = new SigningRedirectUrl(callBackUrlOk);
        Response<SigningEnvelope> responseBeneficiarySigningStart = apiService().signingPensionBeneficiaryStart(PersistenceHelper.userInfo.getEeClId(), signingRedirectUrlModel).execute();
        if(responseBeneficiarySigningStart.code() >= 400){
            throw new HttpException(responseBeneficiarySigningStart);
        }
        return responseBeneficiarySigningStart.body();
    }

    public boolean pensionBenSigningFinish(String webViewRedirectedUrl) throws IOException {
        // Same success rule as signingFinish, for the pension signing flow.
        SigningEnvelope signingEnvelope = SigningEnvelope.initWithEnvelope(webViewRedirectedUrl);
        Response<SuccessPayload> responseBeneficiarySigningFinish = apiService().signingPensionBeneficiaryFinish(PersistenceHelper.userInfo.getEeClId(), signingEnvelope).execute();
        if(responseBeneficiarySigningFinish.code() >= 400){
            throw new HttpException(responseBeneficiarySigningFinish);
        }
        return responseBeneficiarySigningFinish.body() != null && responseBeneficiarySigningFinish.body().isSuccess();
    }

    public ArrayList<IdName> getBeneficiariesRelationships(String clIid) throws IOException {
        // Relationships and dependents read the collection directly, so a non-null body is
        // required.
        GenericListResponse<IdName> response = apiService().getBeneficiariesRelationships(clIid).execute().body();
        return response.getCollection();
    }

    public ArrayList<BeneficiaryEditable> getBeneficiariesDependents(String clIid) throws IOException {
        GenericListResponse<BeneficiaryEditable> response = apiService().getBeneficiariesDependents(clIid).execute().body();
        return response.getCollection();
    }

    // Proofs
    public ArrayList<Proof> getProofs(String clIid) throws IOException {
        GenericListResponse<Proof> response = apiService().getProofs(clIid).execute().body();
        return response == null ? new ArrayList<>() : response.getCollection();
    }

    public ArrayList<IdName> getProofTypes(String clIid) throws IOException {
        GenericListResponse<IdName> response = apiService().getProofTypes(clIid).execute().body();
        return response == null ? new ArrayList<>() : response.getCollection();
    }

    public Response<Proof> updateProof(String clIid, Proof proof) throws IOException {
        // Updates when the proof has a non-empty id and creates it otherwise. The Response is
        // returned unchecked, so the caller must read its status.
        String id = proof.getProofId();
        Call<Proof> call;
        if(id != null && !id.isEmpty()){
            call = apiService().updateProof(clIid, id, proof);
        }else{
            call = apiService().createProof(clIid, proof);
        }
        return call.execute();
    }

    public ResponseBody getFileResponseBodyForProof(String clIid, String proofId) throws IOException {
        // The proof image comes back as a raw body, or null for an error status.
        return apiService().getProofImage(clIid, proofId).execute().body();
    }

    public void deleteProof(String clIid, String proofId) throws IOException {
        // The status is not checked; only IOException signals failure.
        apiService().deleteProof(clIid, proofId).execute();
    }

    public WorkplaceSavingsInfo getWorkplaceSavingInfo(String clIid) throws IOException {
        return apiService().getWorkplaceSavingInfo(clIid).execute().body();
    }

    public AncillaryBenefitInfo getAncillaryBenefitInfo(String clIid) throws IOException {
        return apiService().getAncillaryBenefitInfo(clIid).execute().body();
    }

    public PensionEstimatesResponse getPensionEstimates(String clIid) throws IOException {
        return apiService().getPensionEstimates(clIid).execute().body();
    }

    public void pensionEstimatesAcceptDisclaimer(String clIid) throws IOException {
         // The body is read and dropped, so only a network failure raises an error.
         apiService().pensionEstimatesAcceptDisclaimer(clIid).execute().body();
    }

    public ArrayList<Drug> getDrugSearch(String clIid, String query) throws IOException {
        GenericListResponse<Drug> response = apiService().getDrugSearch(clIid, query).execute().body();
        return response == null ? new ArrayList<>() : response.getCollection();
    }

    public MentalHealthInfo getMentalHealthInfo(String clIid) throws IOException {
        return apiService().getMentalHealthInfo(clIid).execute().body();
    }

    /**
     * On a cache hit, returns the stored list without executing call. On a miss, the call runs
     * once and its collection is stored even when null, so a failed first fetch keeps returning
     * null for that key until the instance is replaced.
     */
    private ArrayList<IdName> getList(String key, Call<GenericListResponse<IdName>> call) throws IOException {
        if(mListsCache.containsKey(key)){
            return mListsCache.get(key);
        }
        GenericListResponse<IdName> response = call.execute().body();
        ArrayList<IdName> arr = response != null? response.getCollection() : null;
        mListsCache.put(key, arr);
        return arr;
    }

    public ArrayList<IdName> getDependentRelationshipCodes() throws IOException {
        // The Call argument is built before getList checks the cache, but it is executed only for
        // the first request made with this key.
        return getList("dependent_relationship",
                apiService().getDependentRelationshipCodes(PersistenceHelper.userInfo.getEeClId()));
    }

    /**
     * These dependent calls use the employee id from userInfo rather than an eeClId, and unlike
     * getDependents their results are not cached.
     */
    public DependentsResponse getProfileDependents() throws IOException {
        return apiService().getProfileDependents(PersistenceHelper.userInfo.getEmployeeId()).execute().body();
    }

    public Dependent getDependent(String dependentId) throws IOException {
        return apiService().getDependent(PersistenceHelper.userInfo.getEmployeeId(), dependentId).execute().body();
    }

    public void addDependent(Dependent dependent) throws IOException {
        // Throws HttpException for statuses of 400 or more and returns nothing on success.
        Response<Void> response = apiService().addDependent(PersistenceHelper.userInfo.getEmployeeId(), dependent).execute();
        if(response.code() >= 400){
            throw new HttpException(response);
        }
    }

    public void updateDependent(Dependent dependent) throws IOException {
        // The dependent's own id selects the record to update, and error statuses are thrown the
        // same way as in addDependent.
        Response<Void> response = apiService().updateDependent(PersistenceHelper.userInfo.getEmployeeId(), dependent.getId(), dependent).execute();
        if(response.code() >= 400){
            throw new HttpException(response);
        }
    }
}
