/*
 * Holds one dependent on a COB record, with name fields, a relationship code and four coverage
 * flags, and builds display text from them. getNameAndRelationship and selectedBenefits read the
 * raw fields, while the string getters swap null for "". clone gives a field-by-field copy, so a
 * caller can change coverage flags on the copy without touching the original.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import portal.aqua.utils.dictionary.Loc;

public class COBDependent {

    @SerializedName("familyId")
    private String familyId;
    @SerializedName("dependentFullName")
    private String dependentFullName;
    @SerializedName("relationshipCode")
    private String relationshipCode;
    @SerializedName("dependentFirstName")
    private String dependentFirstName;
    @SerializedName("dependentLastName")
    private String dependentLastName;
    /**
     * The four coverage flags are primitives, so a key missing from the JSON leaves them false.
     * hasAnyBenefit and selectedBenefits rely on that default.
     */
    @SerializedName("hasDentalCoverage")
    private boolean hasDentalCoverage;
    @SerializedName("hasMedicalCoverage")
    private boolean hasMedicalCoverage;
    @SerializedName("hasDrugCoverage")
    private boolean hasDrugCoverage;
    @SerializedName("hasVisionCoverage")
    private boolean hasVisionCoverage;

    /**
     * Reads the fields directly instead of through the getters so that null can be told apart from
     * empty. No full name gives "", and a name with no relationship code gives the name alone.
     * With both set, name "N" and code "R" give "N (R)".
     */
    public String getNameAndRelationship() {
        if (dependentFullName == null) {
            return "";
        }
        if (relationshipCode == null) {
            return dependentFullName;
        }
        return dependentFullName + " (" + relationshipCode + ")";
    }

    /**
     * True if at least one of the four flags is set; false only when all four are false.
     */
    public boolean hasAnyBenefit() {
        return hasDentalCoverage || hasMedicalCoverage || hasDrugCoverage || hasVisionCoverage;
    }

    /**
     * Collects the Loc.get text for each set flag in fixed order: dental, medical,
     * prescriptionDrugs, visionCare. It joins the texts with ", ", so with dental and vision set
     * the result is the dental text, a comma and space, then the visionCare text. With no flag set
     * it returns "".
     */
    public String selectedBenefits() {
        List<String> benefits = new ArrayList<>();
        if (hasDentalCoverage) {
            benefits.add(Loc.get("dental"));
        }
        if (hasMedicalCoverage) {
            benefits.add(Loc.get("medical"));
        }
        if (hasDrugCoverage) {
            benefits.add(Loc.get("prescriptionDrugs"));
        }
        if (hasVisionCoverage) {
            benefits.add(Loc.get("visionCare"));
        }
        int size = benefits.size();
        if (size == 0) {
            return "";
        }
        if (size == 1) {
            return benefits.get(0);
        }
        StringBuilder stringBuilder = new StringBuilder(benefits.get(0));
        for (int i = 1; i < size; i++) {
            stringBuilder.append(", ");
            stringBuilder.append(benefits.get(i));
        }
        return stringBuilder.toString();
    }

    /**
     * Builds a new instance through the no-arg constructor instead of Object.clone, so the class
     * needs no Cloneable. All nine fields are copied, and the strings are shared as immutable
     * values.
     */
    @Override
    public COBDependent clone() {
        COBDependent dependent = new COBDependent();
        dependent.familyId = familyId;
        dependent.dependentFirstName = dependentFirstName;
        dependent.dependentFullName = dependentFullName;
        dependent.dependentLastName = dependentLastName;
        dependent.relationshipCode = relationshipCode;
        dependent.hasDentalCoverage = hasDentalCoverage;
        dependent.hasMedicalCoverage = hasMedicalCoverage;
        dependent.hasDrugCoverage = hasDrugCoverage;
        dependent.hasVisionCoverage = hasVisionCoverage;
        return dependent;
    }

    public String getFamilyId() {
        return familyId == null ? "" : familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getDependentFullName() {
        return dependentFullName == null ? "" : dependentFullName;
    }

    public void setDependentFullName(String dependentFullName) {
        this.dependentFullName = dependentFullName;
    }

    public String getRelationshipCode() {
        return relationshipCode == null ? "" : relationshipCode;
    }

    public void setRelationshipCode(String relationshipCode) {
        this.relationshipCode = relationshipCode;
    }

    public String getDependentFirstName() {
        return dependentFirstName == null ? "" : dependentFirstName;
    }

    public void setDependentFirstName(String dependentFirstName) {
        this.dependentFirstName = dependentFirstName;
    }

    public String getDependentLastName() {
        return dependentLastName == null ? "" : dependentLastName;
    }

    public void setDependentLastName(String dependentLastName) {
        this.dependentLastName = dependentLastName;
    }

    public boolean isHasDentalCoverage() {
        return hasDentalCoverage;
    }

    public void setHasDentalCoverage(boolean hasDentalCoverage) {
        this.hasDentalCoverage = hasDentalCoverage;
    }

    public boolean isHasMedicalCoverage() {
        return hasMedicalCoverage;
    }

    public void setHasMedicalCoverage(boolean hasMedicalCoverage) {
        this.hasMedicalCoverage = hasMedicalCoverage;
    }

    public boolean isHasDrugCoverage() {
        return hasDrugCoverage;
    }

    public void setHasDrugCoverage(boolean hasDrugCoverage) {
        this.hasDrugCoverage = hasDrugCoverage;
    }

    public boolean isHasVisionCoverage() {
        return hasVisionCoverage;
    }

    public void setHasVisionCoverage(boolean hasVisionCoverage) {
        this.hasVisionCoverage = hasVisionCoverage;
    }
}
