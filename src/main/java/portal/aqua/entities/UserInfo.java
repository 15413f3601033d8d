/*
 * Holds a user's plan, client and employee identifiers, which Gson maps from JSON keys of the same
 * names, and derives three yes/no flags from the raw strings. isTrusteed and isOrganizationGHGS
 * compare case-insensitively and return false when their field is null. isEnrollmentInProgress
 * needs the exact uppercase value. websIntegration, organization and enrollmentStatus have no
 * getters or setters in this class and can only be filled by deserialization.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("medicalPlanId")
    private String  medicalPlanId;
    @SerializedName("clientId")
    private String  clientId;
    @SerializedName("clientType")
    private String  clientType;
    @SerializedName("employeeId")
    private String  employeeId;
    @SerializedName("emailAddress")
    private String  emailAddress;
    @SerializedName("locale")
    private String  locale;
    @SerializedName("eeClId")
    private String  eeClId;
    @SerializedName("websIntegration")
    private Boolean websIntegration;
    @SerializedName("organization")
    private String  organization;
    @SerializedName("enrollmentStatus")
    private String  enrollmentStatus;

    /**
     * Returns a boxed Boolean: for example clientType "trusteed" or "TRUSTEED" gives true, while
     * null or any other text gives false.
     */
    public Boolean isTrusteed() {
        if(clientType == null){
            return false;
        }
        if (clientType.equalsIgnoreCase("TRUSTEED"))
            return true;
        else return false;
    }

    /**
     * True only for "GH" or "GS" in any letter case, so "gh" gives true and "GHS" gives false; a
     * null organization returns false before equalsIgnoreCase is reached.
     */
    public Boolean isOrganizationGHGS() {
        if(organization == null){
            return false;
        }
        if (organization.equalsIgnoreCase("GH") || organization.equalsIgnoreCase("GS"))
            return true;
        else return false;
    }

    /**
     * Calling equals on the constant means a null status yields false instead of throwing; the
     * match is case-sensitive, so "InProgress" gives false.
     */
    public boolean isEnrollmentInProgress() {
        return "INPROGRESS".equals(enrollmentStatus);
    }

    public UserInfo() {

    }

    /**
     * Leaves websIntegration, organization and enrollmentStatus null, so isOrganizationGHGS and
     * isEnrollmentInProgress return false on an instance built this way.
     */
    public UserInfo(String medicalPlanId, String clientId, String clientType, String employeeId, String emailAddress, String locale, String eeClId) {
        this.medicalPlanId = medicalPlanId;
        this.clientId = clientId;
        this.clientType = clientType;
        this.employeeId = employeeId;
        this.emailAddress = emailAddress;
        this.locale = locale;
        this.eeClId = eeClId;
    }

    /**
     * Sets only the plan ID and leaves every other field null, so all three flags return false.
     */
    public UserInfo(String medicalPlanId) {
        this.medicalPlanId = medicalPlanId;
    }

    public String getMedicalPlanId() {
        return medicalPlanId;
    }

    public void setMedicalPlanId(String medicalPlanId) {
        this.medicalPlanId = medicalPlanId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getEeClId() {
        return eeClId;
    }

    public void setEeClId(String eeClId) {
        this.eeClId = eeClId;
    }
}
