/*
 * Holds the member's menu configuration parsed from JSON and turns it into visibility decisions
 * for menu entries. The viewStatusFor methods combine the plan-status strings into VISIBLE, GONE
 * or DISABLED. Several follow one pattern: the entry is shown when a relevant plan is current
 * (often past too), is DISABLED when the plan is only future, and is GONE otherwise. Others use
 * two-way checks on status, brand, document flag or affiliation, and work history is always
 * VISIBLE. Flags, limits and URLs are exposed through plain getters, and HSARecord reads craUrl
 * through PersistenceHelper.menu.
 */
package portal.aqua.entities;

import android.view.View;

import com.google.gson.annotations.SerializedName;

import portal.aqua.utils.dictionary.Loc;

public class Menu {
    /**
     * Every status starts at NONE, so a key missing from the JSON matches none of CURRENT, PAST or
     * FUTURE and counts as no plan in every check below.
     */
    @SerializedName("medicalPlanStatus")
    private String medicalPlanStatus = NONE;

    @SerializedName("dentalPlanStatus")
    private String dentalPlanStatus = NONE;

    @SerializedName("hsaPlanStatus")
    private String hsaPlanStatus = NONE;

    @SerializedName("wellnessPlanStatus")
    private String wellnessPlanStatus = NONE;

    @SerializedName("employeeClassStatus")
    private String employeeClassStatus = NONE;

    @SerializedName("countryBenefitStatus")
    private String countryBenefitStatus = NONE;

    @SerializedName("hourDollarBankStatus")
    private String hourDollarBankStatus = NONE;

    @SerializedName("activeDocument")
    private Boolean activeDocument = false;

    @SerializedName("activeAccrual")
    private Boolean activeAccrual = false;

    @SerializedName("showBanking")
    private Boolean showBanking = false;

    @SerializedName("hasPensionEstimates")
    private Boolean hasPensionEstimates = false;

    @SerializedName("showEap")
    private Boolean showEap = false;

    @SerializedName("allowBanking")
    private Boolean allowBanking = false;

    @SerializedName("allowCOB")
    private Boolean allowCOB = false;

    /**
     * The primitive fields from here on default to false or 0 when the key is absent.
     */
    @SerializedName("autoTopupHsa")
    private boolean autoTopupHsa;

    @SerializedName("maxPhotoClaimPhotos")
    private int maxPhotoClaimPhotos;

    @SerializedName("maxServicesPerClaim")
    private int maxServicesPerClaim;

    @SerializedName("showPostscripts")
    private boolean showPostscripts;

    @SerializedName("craUrl")
    private String craUrl;

    @SerializedName("claimAdjudicationWaitTime")
    private int claimAdjudicationWaitTime;

    @SerializedName("serviceAdjudicationWaitTime")
    private int serviceAdjudicationWaitTime;

    @SerializedName("telusProviderSearchUrl")
    private String telusProviderSearchUrl;


    @SerializedName("authorizedContactsMaxExpiry")
    private int authorizedContactsMaxExpiry;


    @SerializedName("hasHsa")
    private boolean hasHsa;
    @SerializedName("planAffiliationId")
    private String planAffiliationId;
    @SerializedName("onlineAcceptance")
    private boolean onlineAcceptance;
    @SerializedName("onlineClaimsAcceptanceDate")
    private String onlineClaimsAcceptanceDate;

    public static final String NONE = "NONE";
    public static final String CURRENT = "CURRENT";
    public static final String PAST = "PAST";
    public static final String FUTURE = "FUTURE";
    public static final int VISIBLE = View.VISIBLE;
    public static final int GONE = View.GONE;
    /**
     * This value is distinct from VISIBLE and GONE and is returned for entries whose only relevant
     * plans are FUTURE. The code here never turns it into a View state; that is left to whoever
     * reads the status.
     */
    public static final int DISABLED = 9996;

    public boolean isOnlineAcceptance() {
        return onlineAcceptance;
    }

    public void setOnlineAcceptance(boolean onlineAcceptance) {
        this.onlineAcceptance = onlineAcceptance;
    }

    public String getOnlineClaimsAcceptanceDate() {
        return onlineClaimsAcceptanceDate;
    }

    public void setOnlineClaimsAcceptanceDate(String onlineClaimsAcceptanceDate) {
        this.onlineClaimsAcceptanceDate = onlineClaimsAcceptanceDate;
    }

    public int getMaxPhotoClaimPhotos() {
        return maxPhotoClaimPhotos;
    }

    public void setMaxPhotoClaimPhotos(int maxPhotoClaimPhotos) {
        this.maxPhotoClaimPhotos = maxPhotoClaimPhotos;
    }

    public int getMaxServicesPerClaim() {
        return maxServicesPerClaim;
    }

    public void setMaxServicesPerClaim(int maxServicesPerClaim) {
        this.maxServicesPerClaim = maxServicesPerClaim;
    }

    public boolean isShowPostscripts() {
        return showPostscripts;
    }

    public void setShowPostscripts(boolean showPostscripts) {
        this.showPostscripts = showPostscripts;
    }

    public boolean isAutoTopupHsa() {
        return autoTopupHsa;
    }

    public void setAutoTopupHsa(boolean autoTopupHsa) {
        this.autoTopupHsa = autoTopupHsa;
    }

    public boolean isHasHsa() {
        return hasHsa;
    }

    public boolean isHasWellness() {
        // Only CURRENT counts here, whereas viewStatusForWellness also shows the entry for PAST.
        return wellnessPlanStatus.equals(CURRENT);
    }

    public int getClaimAdjudicationWaitTime() {
        return claimAdjudicationWaitTime;
    }

    public void setClaimAdjudicationWaitTime(int claimAdjudicationWaitTime) {
        this.claimAdjudicationWaitTime = claimAdjudicationWaitTime;
    }

    public int getServiceAdjudicationWaitTime() {
        return serviceAdjudicationWaitTime;
    }

    public void setServiceAdjudicationWaitTime(int serviceAdjudicationWaitTime) {
        this.serviceAdjudicationWaitTime = serviceAdjudicationWaitTime;
    }

    public int getAuthorizedContactsMaxExpiry() {
        return authorizedContactsMaxExpiry;
    }

    public boolean isShowBanking() {
        return showBanking;
    }

    public boolean allowBanking() {
        return allowBanking;
    }

    public boolean allowCOB() {
        return allowCOB;
    }

    /**
     * These three helpers check the same four plans: medical, dental, HSA and wellness. The
     * employee class, country and hour-dollar-bank statuses play no part in them.
     */
    private boolean isAnyPlanPast() {
        return medicalPlanStatus.equals(PAST) || dentalPlanStatus.equals(PAST) || hsaPlanStatus.equals(PAST) || wellnessPlanStatus.equals(PAST);
    }

    private boolean isAnyPlanCurrent() {
        return medicalPlanStatus.equals(CURRENT) || dentalPlanStatus.equals(CURRENT) || hsaPlanStatus.equals(CURRENT) || wellnessPlanStatus.equals(CURRENT);
    }

    private boolean isAnyPlanFuture() {
        return medicalPlanStatus.equals(FUTURE) || dentalPlanStatus.equals(FUTURE) || hsaPlanStatus.equals(FUTURE) || wellnessPlanStatus.equals(FUTURE);
    }

    public int viewStatusForSubmitClaim() {
        // Delegates, so the submit-claim and claims-history entries always resolve identically.
        return viewStatusForClaimsHistory();
    }

    public int viewStatusForCheckCoverage() {
        // Past plans do not count: medical PAST with dental FUTURE gives DISABLED, and PAST alone
        // gives GONE.
        return isAnyPlanCurrent() ? VISIBLE : (isAnyPlanFuture() ? DISABLED : GONE);
    }

    public int viewStatusForClaimsHistory() {
        // Past plans count here: medical PAST with the rest NONE gives VISIBLE, and all four
        // FUTURE gives DISABLED.
        return (isAnyPlanPast() || isAnyPlanCurrent()) ? VISIBLE : (isAnyPlanFuture() ? DISABLED : GONE);
    }

    public int viewStatusForHSA() {
        // Only hsaPlanStatus is read: CURRENT or PAST shows the entry, FUTURE disables it, and
        // NONE or any other value hides it.
        return hsaPlanStatus.equals(CURRENT) || hsaPlanStatus.equals(PAST) ? VISIBLE : (hsaPlanStatus.equals(FUTURE) ? DISABLED : GONE);
    }

    public int viewStatusForWellness() {
        return wellnessPlanStatus.equals(CURRENT) || wellnessPlanStatus.equals(PAST) ? VISIBLE : (wellnessPlanStatus.equals(FUTURE) ? DISABLED : GONE);
    }

    public int viewStatusForReports() {
        // Looks only at medical and dental, so a member whose only CURRENT plan is HSA gets GONE.
        return (medicalPlanStatus.equals(CURRENT) || dentalPlanStatus.equals(CURRENT)) ? VISIBLE : ((medicalPlanStatus.equals(FUTURE) || dentalPlanStatus.equals(FUTURE)) ? DISABLED : GONE);
    }

    public int viewStatusForBenefits() {
        // Unlike the plan checks, FUTURE yields VISIBLE here, and there is no DISABLED state.
        return (employeeClassStatus.equals(CURRENT) || employeeClassStatus.equals(FUTURE)) ? VISIBLE : GONE;
    }

    public int viewStatusForBenefitCard() {
        // Checks the same plans as reports but has no DISABLED state, so FUTURE alone gives GONE.
        return (medicalPlanStatus.equals(CURRENT) || dentalPlanStatus.equals(CURRENT)) ? VISIBLE : GONE;
    }

    public int viewStatusForTravelCard() {
        return countryBenefitStatus.equals(CURRENT) ? VISIBLE : GONE;
    }

    public int viewStatusForDependents() {
        // Needs both an employee class that is CURRENT or FUTURE and a WELFARE or BOTH
        // affiliation; a null affiliation gives GONE.
        return (employeeClassStatus.equals(CURRENT) || employeeClassStatus.equals(FUTURE)) && isPlanAffiliationWelfare() ? VISIBLE : GONE;
    }

    public int viewStatusForTrustBalances() {
        // PAST is not shown here and gives GONE, unlike the HSA and wellness entries.
        return hourDollarBankStatus.equals(CURRENT) ? VISIBLE : (hourDollarBankStatus.equals(FUTURE) ? DISABLED : GONE);
    }

    public int viewStatusForAnnualStatements() {
        // Driven only by the activeDocument flag; plan statuses do not matter.
        return activeDocument ? VISIBLE : GONE;
    }

    public int viewStatusForBeneficiaries() {
        // Needs a matching brand from Loc.brandIs and a non-null affiliation of any value, so
        // PENSION qualifies as well.
        return Loc.brandIs("manion") && planAffiliationId != null ? VISIBLE : GONE;
    }

    public int viewStatusForWorkHistory() {
        return VISIBLE;
    }

    public String getCRAUrl() {
        return craUrl;
    }

    public boolean isPlanAffiliationWelfare() {
        if (planAffiliationId == null) return false;
        // The match is literal and case-sensitive; BOTH counts for both welfare and pension.
        return planAffiliationId.equals("WELFARE") || planAffiliationId.equals("BOTH");
    }

    public boolean isPlanAffiliationPension() {
        if (planAffiliationId == null) return false;
        return planAffiliationId.equals("PENSION") || planAffiliationId.equals("BOTH");
    }

    public Boolean getHasPensionEstimates() {
        // A JSON null becomes false, the same as in getShowEap below.
        return (hasPensionEstimates == null) ? false : hasPensionEstimates;
    }

    public String getTelusSearchUrl() {
        // Returns an empty string rather than null when no search URL is configured.
        return telusProviderSearchUrl == null ? "" : telusProviderSearchUrl;
    }

    public Boolean getShowEap() {
        return (showEap == null) ? false: showEap;
    }
}
