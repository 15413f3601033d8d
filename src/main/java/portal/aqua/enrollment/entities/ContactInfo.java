/*
 * Holds a member's contact preferences and addresses as a Gson-mapped object, with each field
 * bound to the JSON key named in its @SerializedName. Format and notification choices come in
 * pairs of an id and a display name. The String getters turn a missing value into "", so callers
 * need no null checks, while the two lists are returned as stored.
 */
package portal.aqua.enrollment.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import portal.aqua.entities.Address;
import portal.aqua.entities.ContactPoint;

public class ContactInfo {

    @SerializedName("messagesNotificationType")
    private String messagesNotificationType;

    @SerializedName("pensionStatementFormat")
    private String pensionStatementFormat;

    @SerializedName("showTaxFormat")
    private Boolean showTaxFormat;

    @SerializedName("taxFormatName")
    private String taxFormatName;

    /**
     * The constructor fills only the id fields. The matching display names, such as
     * messagesNotificationType and pensionStatementFormat, stay null unless set or deserialized,
     * and then read back as "".
     */
    @SerializedName("messagesNotificationTypeId")
    private String messagesNotificationTypeId;

    @SerializedName("pensionStatementFormatId")
    private String pensionStatementFormatId;

    @SerializedName("eligibilityNoticeFormatId")
    private String eligibilityNoticeFormatId;

    @SerializedName("eligibilityNoticeFormat")
    private String eligibilityNoticeFormat;

    @SerializedName("taxFormatId")
    private String taxFormatId;

    @SerializedName("address")
    private List<Address> address;

    @SerializedName("contactPoints")
    private List<ContactPoint> contactPoints;

    /**
     * Builds an instance from ids and lists only. showTaxFormat and the name fields are left null,
     * so for such an object getShowTaxFormat gives false and the name getters give "".
     */
    public ContactInfo(String messagesNotificationTypeId, String pensionStatementFormatId, String eligibilityNoticeFormatId, String taxFormatId, List<Address> address, List<ContactPoint> contactPoints) {
        this.messagesNotificationTypeId = messagesNotificationTypeId;
        this.pensionStatementFormatId = pensionStatementFormatId;
        this.eligibilityNoticeFormatId = eligibilityNoticeFormatId;
        this.taxFormatId = taxFormatId;
        this.address = address;
        this.contactPoints = contactPoints;
    }

    /**
     * Returns the stored list itself, which may be null. Changes made through it change this
     * object, since the constructor and setter keep the caller's list reference.
     */
    public List<ContactPoint> getContactPoints() {
        return contactPoints;
    }

    public String getMessagesNotificationTypeId() {
        return this.messagesNotificationTypeId == null ? "" : this.messagesNotificationTypeId;
    }

    public void setMessagesNotificationTypeId(String messagesNotificationTypeId) {
        this.messagesNotificationTypeId = messagesNotificationTypeId;
    }

    public List<Address> getAddress() {
        return address;
    }

    public void setAddress(List<Address> address) {
        this.address = address;
    }

    public String getMessagesNotificationType() {
        return this.messagesNotificationType == null ? "" : this.messagesNotificationType;
    }

    public void setMessagesNotificationType(String messagesNotificationType) {
        this.messagesNotificationType = messagesNotificationType;
    }

    public String getPensionStatementFormatId() {
        return this.pensionStatementFormatId == null ? "" : this.pensionStatementFormatId;
    }

    public String getEligibilityNoticeFormatId() {
        return this.eligibilityNoticeFormatId == null ? "" : this.eligibilityNoticeFormatId;
    }

    public String getTaxFormatId() {
        return this.taxFormatId == null ? "" : this.taxFormatId;
    }

    public void setTaxFormatId(String taxFormatId) {
        this.taxFormatId = taxFormatId;
    }

    public String getTaxFormatName() {
        return this.taxFormatName == null ? "" : this.taxFormatName;
    }

    public void setTaxFormatName(String taxFormatName) {
        this.taxFormatName = taxFormatName;
    }

    /**
     * Unboxes with a default, so a JSON body without showTaxFormat reads as false. The result is
     * never null, which makes it safe to use directly in a condition.
     */
    public Boolean getShowTaxFormat() {
        return this.showTaxFormat == null ? false : this.showTaxFormat;
    }
}
