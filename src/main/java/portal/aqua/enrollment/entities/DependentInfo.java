/*
 * Describes one dependent in a family, mapped by Gson from the JSON keys in @SerializedName, with
 * name, birth and gender data plus an id and a label for each of four kinds of other coverage:
 * dental, medical, drug and vision. selectedBenefits reads the four coverage ids through has and
 * builds a comma-separated list of localized labels from Loc for the kinds held elsewhere. Most
 * String getters replace null with "", but getRelationship and getOtherCoverageBirthdate return
 * the stored value, which may be null.
 */
package portal.aqua.enrollment.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import portal.aqua.entities.IdName;
import portal.aqua.utils.dictionary.Loc;

public class DependentInfo {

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
     * Each other-coverage kind has an id field, which selectedBenefits tests, and a separate text
     * field, which selectedBenefits never reads.
     */
    @SerializedName("otherDentalCoverageId")
    private String otherDentalCoverageId;

    @SerializedName("otherDentalCoverage")
    private String otherDentalCoverage;

    @SerializedName("otherMedicalCoverageId")
    private String otherMedicalCoverageId;

    @SerializedName("otherMedicalCoverage")
    private String otherMedicalCoverage;

    @SerializedName("otherDrugCoverageId")
    private String otherDrugCoverageId;

    @SerializedName("otherDrugCoverage")
    private String otherDrugCoverage;

    @SerializedName("otherVisionCoverage")
    private String otherVisionCoverage;

    @SerializedName("otherVisionCoverageId")
    private String otherVisionCoverageId;

    @SerializedName("otherCoverageBirthdate")
    private String otherCoverageBirthdate;

    // A coverage id of "NONE" means no other coverage is held
    private boolean has(String id) {
        return id != null && !id.equals("NONE");
    }

    /**
     * Joins localized labels for the coverage kinds whose id passes has, in a fixed order: dental,
     * medical, prescription drugs, vision care. It tests the raw fields rather than the getters,
     * so a null id is skipped while an empty string counts as held. Example: with dental "NONE",
     * medical null, drug "X" and vision "Y", the result is the drug label, then ", ", then the
     * vision label.
     */
    public String selectedBenefits() {
        List<String> selectedBenefitsList = new ArrayList<>();
        if (has(otherDentalCoverageId)) selectedBenefitsList.add(Loc.get("dental"));
        if (has(otherMedicalCoverageId)) selectedBenefitsList.add(Loc.get("medical"));
        if (has(otherDrugCoverageId)) selectedBenefitsList.add(Loc.get("prescriptionDrugs"));
        if (has(otherVisionCoverageId)) selectedBenefitsList.add(Loc.get("visionCare"));

        // With no kinds held the result is "", and with one kind it is that label alone, with no
        // separator.
        int size = selectedBenefitsList.size();
        if (size==0) {
            return "";
        }
        if (size==1) {
            return selectedBenefitsList.get(0);
        }

        // Starts from the first label and prefixes every later one with ", ", so the separator
        // falls only between items and never trails.
        StringBuilder sb = new StringBuilder(selectedBenefitsList.get(0));
        for (int i=1; i<size; i++) {
            sb.append(", ");
            sb.append(selectedBenefitsList.get(i));
        }

        return sb.toString();
    }

    public String getFamilyId() {
        return this.familyId == null ? "" : this.familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    /**
     * Returns the stored IdName, which is null when the JSON had no relationship.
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

    public String getGender() {
        return this.gender == null ? "" : this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getOtherDentalCoverageId() {
        return this.otherDentalCoverageId == null ? "" : this.otherDentalCoverageId;
    }

    public void setOtherDentalCoverageId(String otherDentalCoverageId) {
        this.otherDentalCoverageId = otherDentalCoverageId;
    }

    public String getOtherDentalCoverage() {
        return this.otherDentalCoverage == null ? "" : this.otherDentalCoverage;
    }

    public void setOtherDentalCoverage(String otherDentalCoverage) {
        this.otherDentalCoverage = otherDentalCoverage;
    }

    public String getOtherMedicalCoverageId() {
        return this.otherMedicalCoverageId == null ? "" : this.otherMedicalCoverageId;
    }

    public void setOtherMedicalCoverageId(String otherMedicalCoverageId) {
        this.otherMedicalCoverageId = otherMedicalCoverageId;
    }

    public String getOtherMedicalCoverage() {
        return this.otherMedicalCoverage == null ? "" : this.otherMedicalCoverage;
    }

    public void setOtherMedicalCoverage(String otherMedicalCoverage) {
        this.otherMedicalCoverage = otherMedicalCoverage;
    }

    public String getOtherDrugCoverageId() {
        return this.otherDrugCoverageId == null ? "" : this.otherDrugCoverageId;
    }

    public void setOtherDrugCoverageId(String otherDrugCoverageId) {
        this.otherDrugCoverageId = otherDrugCoverageId;
    }

    public String getOtherDrugCoverage() {
        return this.otherDrugCoverage == null ? "" : this.otherDrugCoverage;
    }

    public void setOtherDrugCoverage(String otherDrugCoverage) {
        this.otherDrugCoverage = otherDrugCoverage;
    }

    public String getOtherVisionCoverage() {
        return this.otherVisionCoverage == null ? "" : this.otherVisionCoverage;
    }

    public void setOtherVisionCoverage(String otherVisionCoverage) {
        this.otherVisionCoverage = otherVisionCoverage;
    }

    public String getOtherVisionCoverageId() {
        return this.otherVisionCoverageId == null ? "" : this.otherVisionCoverageId;
    }

    public void setOtherVisionCoverageId(String otherVisionCoverageId) {
        this.otherVisionCoverageId = otherVisionCoverageId;
    }

    /**
     * Unlike the other String getters, this one passes null through, so callers must handle a
     * missing value.
     */
    public String getOtherCoverageBirthdate() {
        return otherCoverageBirthdate;
    }

    public void setOtherCoverageBirthdate(String otherCoverageBirthdate) {
        this.otherCoverageBirthdate = otherCoverageBirthdate;
    }
}
