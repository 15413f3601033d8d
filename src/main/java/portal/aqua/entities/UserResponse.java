/*
 * Carries user-profile claims that arrive under snake_case JSON keys such as given_name and
 * family_name, which Gson maps onto camelCase fields. The getters for name, givenName, familyName
 * and userName turn a missing value into an empty string, so concatenating them never produces the
 * text "null". Getters for sub, locale, employeeId and eeClId return the stored value, which may
 * be null.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class UserResponse {
    @SerializedName( "sub")
    private String sub;

    @SerializedName( "name")
    private String name;
    /**
     * There is no setter for userName and the constructor does not take it, so outside
     * deserialization it stays null and getUserName returns "".
     */
    @SerializedName( "user_name")
    private String userName;

    @SerializedName( "given_name")
    private String givenName;

    @SerializedName( "locale")
    private String locale;

    @SerializedName( "family_name")
    private String familyName;

    @SerializedName( "employee_id")
    private String employeeId;

    /**
     * Gson matches this mixed-case key exactly, so a response that spells it "ee_cl_id" leaves
     * eeClId null.
     */
    @SerializedName( "ee_Cl_Id")
    private String eeClId;

    public UserResponse() {
    }

    public UserResponse(String sub, String name, String givenName, String locale, String familyName, String employeeId, String eeClId) {
        this.sub = sub;
        this.name = name;
        this.givenName = givenName;
        this.locale = locale;
        this.familyName = familyName;
        this.employeeId = employeeId;
        this.eeClId = eeClId;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getName() {
        // Example: a response with no "name" key yields "" here rather than null.
        return (name == null)?"":name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGivenName() {
        return (givenName == null)?"":givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getFamilyName() {
        return (familyName == null)?"":familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEeClId() {
        return eeClId;
    }

    public void setEeClId(String eeClId) {
        this.eeClId = eeClId;
    }

    public String getUserName() {
        return (userName == null)?"":userName;
    }
}
