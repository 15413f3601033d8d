/*
 * Carries a member's personal details, mapped by Gson from the JSON keys in @SerializedName. These
 * are names, birthdate, language, gender and marital status ids, a client-local id, a hire date,
 * cert and sin. The String getters turn null into "". isEmployInitiation checks employDateId for
 * the marker "INITIATION-DATE", and showSIN is a plain flag stored alongside sin.
 */
package portal.aqua.enrollment.entities;

import com.google.gson.annotations.SerializedName;

public class PersonalInfo {

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("middleName")
    private String middleName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("birthdate")
    private String birthdate;

    @SerializedName("languageId")
    private String languageId;

    @SerializedName("genderId")
    private String genderId;

    @SerializedName("maritalStatusId")
    private String maritalStatusId;

    @SerializedName("maritalStatus")
    private String maritalStatus;

    @SerializedName("clientLocalId")
    private String clientLocalId;

    @SerializedName("initiationHireDate")
    private String initiationHireDate;

    @SerializedName("cert")
    private String cert;

    @SerializedName("employDateId")
    private String employDateId;

    /**
     * sin reads back as "" when absent. Whether it is shown is held in a separate flag, showSIN,
     * which getSin does not consult.
     */
    @SerializedName("sin")
    private String sin;

    /**
     * A primitive, so a JSON body without showSIN leaves it false.
     */
    @SerializedName("showSIN")
    private boolean showSIN;

    /**
     * True only when employDateId is exactly "INITIATION-DATE", compared case-sensitively. Null,
     * "" or any other value gives false. The null check must come first because equals is called
     * on the field itself.
     */
    public boolean isEmployInitiation() {
        if (employDateId==null) {
            return false;
        }
        return employDateId.equals("INITIATION-DATE");
    }

    /**
     * Sets just the three ids. Every other String stays null and reads as "" through its getter,
     * and showSIN starts false.
     */
    public PersonalInfo(String languageId, String genderId, String maritalStatusId) {
        this.languageId = languageId;
        this.genderId = genderId;
        this.maritalStatusId = maritalStatusId;
    }

    public String getSin() {
        return this.sin == null ? "" : this.sin;
    }

    public void setSin(String sin) {
        this.sin = sin;
    }

    public String getLanguageId() {
        return this.languageId == null ? "" : this.languageId;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public String getGenderId() {
        return this.genderId == null ? "" : this.genderId;
    }

    public void setGenderId(String genderId) {
        this.genderId = genderId;
    }

    public String getMaritalStatusId() {
        return this.maritalStatusId == null ? "" : this.maritalStatusId;
    }

    public void setMaritalStatusId(String maritalStatusId) {
        this.maritalStatusId = maritalStatusId;
    }

    public String getCert() {
        return this.cert == null ? "" : this.cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getFirstName() {
        return this.firstName == null ? "" : this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return this.middleName == null ? "" : this.middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return this.lastName == null ? "" : this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthdate() {
        return this.birthdate == null ? "" : this.birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getClientLocalId() {
        return this.clientLocalId == null ? "" : this.clientLocalId;
    }

    public void setClientLocalId(String clientLocalId) {
        this.clientLocalId = clientLocalId;
    }

    /**
     * Nothing in this class assigns initiationHireDate, so it holds whatever deserialization put
     * there and reads as "" when absent.
     */
    public String getInitiationHireDate() {
        return this.initiationHireDate == null ? "" : this.initiationHireDate;
    }

    public String getMaritalStatus() {
        return this.maritalStatus == null ? "" : this.maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public boolean isShowSIN() {
        return showSIN;
    }

    public void setShowSIN(boolean showSIN) {
        this.showSIN = showSIN;
    }
}
