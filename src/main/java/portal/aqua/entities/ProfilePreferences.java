/*
 * Holds profile preferences as Gson reads them from JSON: a name and id for messages
 * notifications, pension statements, eligibility notices and tax forms, plus a show flag for the
 * last three. Every getter replaces null with an empty string or false, so a missing key reads as
 * empty or hidden. getShowTaxFormat also consults the shared menu in PersistenceHelper, so that
 * state must be loaded before it is called.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import portal.aqua.database.PersistenceHelper;

public class ProfilePreferences {

    @SerializedName("messagesNotificationType")
    private String messagesNotificationType;

    @SerializedName("messagesNotificationTypeId")
    private String messagesNotificationTypeId;

    @SerializedName("pensionStatementFormat")
    private String pensionStatementFormat;

    @SerializedName("pensionStatementFormatId")
    private String pensionStatementFormatId;

    @SerializedName("showPension")
    private Boolean showPension;

    @SerializedName("eligibilityNoticeFormat")
    private String eligibilityNoticeFormat;

    @SerializedName("eligibilityNoticeFormatId")
    private String eligibilityNoticeFormatId;

    @SerializedName("showEligibilityNotice")
    private Boolean showEligibilityNotice;

    @SerializedName("taxFormatName")
    private String taxFormatName;

    @SerializedName("taxFormatId")
    private String taxFormatId;

    @SerializedName("showTaxFormat")
    private Boolean showTaxFormat;

    public ProfilePreferences() {
    }

    public String getMessagesNotificationTypeId() {
        return messagesNotificationTypeId != null ? messagesNotificationTypeId : "";
    }

    public void setMessagesNotificationTypeId(String messagesNotificationTypeId) {
        this.messagesNotificationTypeId = messagesNotificationTypeId;
    }

    public String getMessagesNotificationType() {
        return messagesNotificationType != null ? messagesNotificationType : "";
    }

    public void setMessagesNotificationType(String messagesNotificationType) {
        this.messagesNotificationType = messagesNotificationType;
    }

    public String getPensionStatementFormatId() {
        return pensionStatementFormatId != null ? pensionStatementFormatId : "";
    }

    public void setPensionStatementFormatId(String pensionStatementFormatId) {
        this.pensionStatementFormatId = pensionStatementFormatId;
    }

    public String getPensionStatementFormat() {
        return pensionStatementFormat != null ? pensionStatementFormat : "";
    }

    public void setPensionStatementFormat(String pensionStatementFormat) {
        this.pensionStatementFormat = pensionStatementFormat;
    }

    /**
     * The Boolean field stays null when the JSON key is missing, and the getter maps that to
     * false; unboxing the null directly would throw.
     */
    public Boolean getShowPension() {
        return showPension != null ? showPension : false;
    }

    public void setShowPension(Boolean showPension) {
        this.showPension = showPension;
    }

    public String getEligibilityNoticeFormatId() {
        return eligibilityNoticeFormatId != null ? eligibilityNoticeFormatId : "";
    }

    public void setEligibilityNoticeFormatId(String eligibilityNoticeFormatId) {
        this.eligibilityNoticeFormatId = eligibilityNoticeFormatId;
    }

    public String getEligibilityNoticeFormat() {
        return eligibilityNoticeFormat != null ? eligibilityNoticeFormat : "";
    }

    public void setEligibilityNoticeFormat(String eligibilityNoticeFormat) {
        this.eligibilityNoticeFormat = eligibilityNoticeFormat;
    }

    /**
     * No setter exists for this flag in this class, so its value comes from deserialization.
     */
    public Boolean getShowEligibilityNotice() {
        return showEligibilityNotice != null ? showEligibilityNotice : false;
    }

    public String getTaxFormatId() {
        return taxFormatId != null ? taxFormatId : "";
    }

    public void setTaxFormatId(String taxFormatId) {
        this.taxFormatId = taxFormatId;
    }

    public String getTaxFormatName() {
        return taxFormatName != null ? taxFormatName : "";
    }

    public void setTaxFormatName(String taxFormatName) {
        this.taxFormatName = taxFormatName;
    }

    /**
     * Shows the tax format only when the server flag is true and PersistenceHelper.menu reports a
     * welfare plan affiliation; for example a true flag with a non-welfare plan gives false. A
     * null flag returns false before menu is touched, but a set flag reads PersistenceHelper.menu,
     * which must then be non-null.
     */
    public Boolean getShowTaxFormat() {
        if (showTaxFormat == null) {
            return false;
        } else {
            return showTaxFormat && PersistenceHelper.menu.isPlanAffiliationWelfare();
        }
    }
}
