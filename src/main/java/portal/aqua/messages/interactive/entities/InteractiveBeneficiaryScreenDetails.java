package portal.aqua.messages.interactive.entities;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON equivalent of this entity is received from the server. This entity wraps information regarding
 * the Beneficiaries editor and instructions for it.
 */

public class InteractiveBeneficiaryScreenDetails {

    /**
     * A Boolean, not a boolean, so a missing key stays null. The getter turns that into false.
     */
    @SerializedName("showBeneficiaries")
    private Boolean showBeneficiaries;

    @SerializedName("beneficiaryDescription")
    private String beneficiaryDescription;

    @SerializedName("spousalBeneficiaryMessage")
    private String spousalBeneficiaryMessage;

    @SerializedName("childBeneficiaryMessage")
    private String childBeneficiaryMessage;

    /**
     * A missing key leaves this at 0, and the getter returns 0 as is.
     */
    @SerializedName("trusteeAgeLimit")
    private int trusteeAgeLimit;


    // returns whether we should allow the user to create, view or edit  beneficiaries on the
    // front screen of the message.
    public Boolean showBeneficiaries() {
        // Beneficiaries are hidden unless the server explicitly sends true.
        if (showBeneficiaries == null) {
            return false;
        }
        return showBeneficiaries;
    }

    public String getBeneficiaryDescription() {
        // The message getters return "" when the server sends nothing, so empty text can be shown
        // as is.
        if (beneficiaryDescription == null) {
            return "";
        }
        return beneficiaryDescription;
    }

    public String getSpousalBeneficiaryMessage() {
        if (spousalBeneficiaryMessage == null) {
            return "";
        }
        return spousalBeneficiaryMessage;
    }

    public String getChildBeneficiaryMessage() {
        if (childBeneficiaryMessage == null) {
            return "";
        }
        return childBeneficiaryMessage;
    }

    public int getTrusteeAgeLimit () {
        return trusteeAgeLimit;
    }

    public void setShowBeneficiaries (Boolean showBeneficiaries) {
        this.showBeneficiaries = showBeneficiaries;
    }

    public void setTrusteeAgeLimit (int trusteeAgeLimit) {
        this.trusteeAgeLimit = trusteeAgeLimit;
    }
}
