/*
 * Describes a spouse record mapped by Gson from the JSON keys in @SerializedName. It holds
 * identity, relationship, names, birthdate, gender, the marriage or cohabitation date, and four
 * yes/no flags for other dental, medical, drug and vision coverage. The String getters turn null
 * into "", so hasFamilyId is what lets callers tell a missing familyId from an empty one. The
 * coverage flags are plain booleans, unlike the id-and-label pairs that DependentInfo uses.
 */
package portal.aqua.enrollment.entities;

import com.google.gson.annotations.SerializedName;

import portal.aqua.entities.IdName;

public class SpousalInfo {

    @SerializedName("familyId")
    private String familyId;

    @SerializedName("relationship")
    private IdName relationship;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("middleName")
    private String middleName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("birthdate")
    private String birthdate;

    @SerializedName("genderId")
    private String genderId;

    @SerializedName("gender")
    private String gender;

    /**
     * Kept as a plain String; getMarriageCohabitationDate returns "" when it is absent, and no
     * parsing or format check happens in this class.
     */
    @SerializedName("marriageCohabitationDate")
    private String marriageCohabitationDate;

    /**
     * Primitive booleans, so a coverage key missing from the JSON reads as false.
     */
    @SerializedName("hasOtherDentalCoverage")
    private boolean hasOtherDentalCoverage;

    @SerializedName("hasOtherMedicalCoverage")
    private boolean hasOtherMedicalCoverage;

    @SerializedName("hasOtherDrugCoverage")
    private boolean hasOtherDrugCoverage;

    @SerializedName("hasOtherVisionCoverage")
    private boolean hasOtherVisionCoverage;

    /**
     * Tests the raw field: null gives false, yet "" gives true, even though getFamilyId returns ""
     * in both cases.
     */
    public boolean hasFamilyId() {
        return familyId != null;
    }

    public String getFamilyId() {
        return this.familyId == null ? "" : this.familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    /**
     * Returns the stored IdName unchanged, which is null when no relationship was given.
     */
    public IdName getRelationship() {
        return relationship;
    }

    public void setRelationship(IdName relationship) {
        this.relationship = relationship;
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

    public String getGenderId() {
        return this.genderId == null ? "" : this.genderId;
    }

    public void setGenderId(String genderId) {
        this.genderId = genderId;
    }

    public String getMarriageCohabitationDate() {
        return this.marriageCohabitationDate == null ? "" : this.marriageCohabitationDate;
    }

    public void setMarriageCohabitationDate(String marriageCohabitationDate) {
        this.marriageCohabitationDate = marriageCohabitationDate;
    }

    /**
     * The getters for the coverage flags use the isHas prefix formed from the field names, and
     * they never return null.
     */
    public boolean isHasOtherDentalCoverage() {
        return hasOtherDentalCoverage;
    }

    public void setHasOtherDentalCoverage(boolean hasOtherDentalCoverage) {
        this.hasOtherDentalCoverage = hasOtherDentalCoverage;
    }

    public boolean isHasOtherMedicalCoverage() {
        return hasOtherMedicalCoverage;
    }

    public void setHasOtherMedicalCoverage(boolean hasOtherMedicalCoverage) {
        this.hasOtherMedicalCoverage = hasOtherMedicalCoverage;
    }

    public boolean isHasOtherDrugCoverage() {
        return hasOtherDrugCoverage;
    }

    public void setHasOtherDrugCoverage(boolean hasOtherDrugCoverage) {
        this.hasOtherDrugCoverage = hasOtherDrugCoverage;
    }

    public boolean isHasOtherVisionCoverage() {
        return hasOtherVisionCoverage;
    }

    public void setHasOtherVisionCoverage(boolean hasOtherVisionCoverage) {
        this.hasOtherVisionCoverage = hasOtherVisionCoverage;
    }

    /**
     * Null becomes "", matching the other String getters.
     */
    public String getGender() {
        return this.gender == null ? "" : this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
