/*
 * Gson-mapped beneficiary designation holding names, employee and family ids, beneficiary type,
 * relationship codes, share, birthdate, trustee and contingent details, and revocable and editable
 * flags. Besides getters and setters, it checks whether a birthdate falls under the trustee age
 * limit, whether the type is welfare or pension, and whether the relationship category is a spouse
 * category. Every String getter returns an empty string for null, and the two flag getters read a
 * missing value as false.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

public class BeneficiaryEditable {

    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("fullName")
    private String fullName;
    @SerializedName("eeClId")
    private String eeClId;
    @SerializedName("eeFamilyId")
    private String eeFamilyId;
    @SerializedName("eeFamilyName")
    private String eeFamilyName;
    @SerializedName("beneficiaryId")
    private String beneficiaryId;
    @SerializedName("beneficiaryTypeId")
    private String beneficiaryTypeId;
    @SerializedName("beneficiaryTypeName")
    private String beneficiaryTypeName;
    @SerializedName("relationshipCodeId")
    private String relationshipCodeId;
    @SerializedName("relationshipCodeName")
    private String relationshipCodeName;
    @SerializedName("relationshipCategoryId")
    private String relationshipCategoryId;
    @SerializedName("percentage")
    private String percentage;
    @SerializedName("birthdate")
    private String birthdate;
    /**
     * Boxed: null means no limit is set, and isDateYoungerThanTrusteeAgeLimit then returns false.
     */
    @SerializedName("trusteeAgeLimit")
    private Integer trusteeAgeLimit;
    @SerializedName("trusteeName")
    private String trusteeName;
    @SerializedName("contingentFirstName")
    private String contingentFirstName;
    @SerializedName("contingentLastName")
    private String contingentLastName;
    @SerializedName("contingentFullName")
    private String contingentFullName;
    @SerializedName("contingentRelationshipCodeId")
    private String contingentRelationshipCodeId;
    @SerializedName("contingentRelationshipCodeName")
    private String contingentRelationshipCodeName;
    /**
     * Boxed flags; isRevocable() and isEditable() treat null as false.
     */
    @SerializedName("isRevocable")
    private Boolean isRevocable;
    @SerializedName("isEditable")
    private Boolean isEditable;

    /**
     * Leaves every field null.
     */
    public BeneficiaryEditable() {
    }

    /**
     * Sets only fullName; the other String getters return empty strings and the flag getters
     * false.
     */
    public BeneficiaryEditable(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Returns true when the birthdate is strictly later than the current moment moved back by the
     * limit plus one year. With a limit of 18, the cutoff is 19 years before now, so someone aged
     * 18 gives true and someone past their 19th birthday gives false. Both Calendars carry the
     * time of day, so the comparison is to the instant rather than the calendar day, and equal
     * instants give false.
     */
    public boolean isDateYoungerThanTrusteeAgeLimit(Date birthdate) {
        if (trusteeAgeLimit == null) {
            return false;
        }

        if (birthdate == null) {
            return false;
        }

        Calendar cBirthdate = Calendar.getInstance();
        cBirthdate.setTime(birthdate);

        Calendar cTrusteeAgeLimit = Calendar.getInstance();
        cTrusteeAgeLimit.setTime(new Date());

        // Multiplying by -1 and then subtracting 1 moves the cutoff back by limit plus one years.
        cTrusteeAgeLimit.add(Calendar.YEAR, (trusteeAgeLimit * -1) - 1);

        return cTrusteeAgeLimit.before(cBirthdate);
    }

    /**
     * Exact, case-sensitive match on the type id; a null id gives false.
     */
    public boolean isWelfare() {
        if (beneficiaryTypeId == null) {
            return false;
        } else {
            return beneficiaryTypeId.equals("WELFARE");
        }
    }

    /**
     * Same exact match as isWelfare, for the pension type id.
     */
    public boolean isPension() {
        if (beneficiaryTypeId == null) {
            return false;
        } else {
            return beneficiaryTypeId.equals("PENSION");
        }
    }

    /**
     * True only when the category id exactly matches one of the two listed spouse categories.
     */
    public boolean isSpouse() {
        if (relationshipCategoryId == null) {
            return false;
        } else {
            return relationshipCategoryId.equals("EQUIVALENT-TO-SPOUSE")
                    || relationshipCategoryId.equals("MARRIED-SPOUSE");
        }
    }

    /**
     * Each String getter from here on returns an empty string in place of null, so callers can
     * compare values without null checks but cannot tell a missing value from an empty one.
     */
    public String getBeneficiaryId() {
        if (beneficiaryId == null) {
            return "";
        }
        return beneficiaryId;
    }

    public void setBeneficiaryId(String beneficiaryId) {
        this.beneficiaryId = beneficiaryId;
    }

    public String getBeneficiaryTypeId() {
        if (beneficiaryTypeId == null) {
            return "";
        }
        return beneficiaryTypeId;
    }

    public void setBeneficiaryTypeId(String beneficiaryTypeId) {
        this.beneficiaryTypeId = beneficiaryTypeId;
    }

    public String getBeneficiaryTypeName() {
        if (beneficiaryTypeName == null) {
            return "";
        }
        return beneficiaryTypeName;
    }

    public void setBeneficiaryTypeName(String beneficiaryTypeName) {
        this.beneficiaryTypeName = beneficiaryTypeName;
    }

    public String getEeClId() {
        if (eeClId == null) {
            return "";
        }
        return eeClId;
    }

    public void setEeClId(String eeClId) {
        this.eeClId = eeClId;
    }

    public String getEeFamilyId() {
        if (eeFamilyId == null) {
            return "";
        }
        return eeFamilyId;
    }

    public void setEeFamilyId(String eeFamilyId) {
        this.eeFamilyId = eeFamilyId;
    }

    public String getEeFamilyName() {
        if (eeFamilyName == null) {
            return "";
        }
        return eeFamilyName;
    }

    public void setEeFamilyName(String eeFamilyName) {
        this.eeFamilyName = eeFamilyName;
    }

    public String getFullName() {
        if (fullName == null) {
            return "";
        }
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFirstName() {
        if (firstName == null) {
            return "";
        }
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        if (lastName == null) {
            return "";
        }
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getRelationshipCodeId() {
        if (relationshipCodeId == null) {
            return "";
        }
        return relationshipCodeId;
    }

    public void setRelationshipCodeId(String relationshipCodeId) {
        this.relationshipCodeId = relationshipCodeId;
    }

    public String getRelationshipCodeName() {
        if (relationshipCodeName == null) {
            return "";
        }
        return relationshipCodeName;
    }

    public void setRelationshipCodeName(String relationshipCodeName) {
        this.relationshipCodeName = relationshipCodeName;
    }

    public String getRelationshipCategoryId() {
        if (relationshipCategoryId == null) {
            return "";
        }
        return relationshipCategoryId;
    }

    public void setRelationshipCategoryId(String relationshipCategoryId) {
        this.relationshipCategoryId = relationshipCategoryId;
    }

    /**
     * The birthdate stays as the received text, while isDateYoungerThanTrusteeAgeLimit takes a
     * parsed Date, so callers do the conversion.
     */
    public String getBirthdate() {
        if (birthdate == null) {
            return "";
        }
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getTrusteeName() {
        if (trusteeName == null) {
            return "";
        }
        return trusteeName;
    }

    public void setTrusteeName(String trusteeName) {
        this.trusteeName = trusteeName;
    }

    public String getContingentFirstName() {
        if (contingentFirstName == null) {
            return "";
        }
        return contingentFirstName;
    }

    public void setContingentFirstName(String contingentFirstName) {
        this.contingentFirstName = contingentFirstName;
    }

    public String getContingentLastName() {
        if (contingentLastName == null) {
            return "";
        }
        return contingentLastName;
    }

    public void setContingentLastName(String contingentLastName) {
        this.contingentLastName = contingentLastName;
    }

    public String getContingentFullName() {
        if (contingentFullName == null) {
            return "";
        }
        return contingentFullName;
    }

    public void setContingentFullName(String contingentFullName) {
        this.contingentFullName = contingentFullName;
    }

    public String getContingentRelationshipCodeId() {
        if (contingentRelationshipCodeId == null) {
            return "";
        }
        return contingentRelationshipCodeId;
    }

    public void setContingentRelationshipCodeId(String contingentRelationshipCodeId) {
        this.contingentRelationshipCodeId = contingentRelationshipCodeId;
    }

    public String getContingentRelationshipCodeName() {
        if (contingentRelationshipCodeName == null) {
            return "";
        }
        return contingentRelationshipCodeName;
    }

    public void setContingentRelationshipCodeName(String contingentRelationshipCodeName) {
        this.contingentRelationshipCodeName = contingentRelationshipCodeName;
    }

    /**
     * The share is kept as text and is not parsed here.
     */
    public String getPercentage() {
        if (percentage == null) {
            return "";
        }
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    /**
     * Boolean.TRUE.equals treats both null and false as false, so an absent value never throws
     * here.
     */
    public boolean isRevocable() { return Boolean.TRUE.equals(isRevocable); }

    /**
     * The setter boxes the primitive, so a set flag is stored as a non-null Boolean.
     */
    public void setRevocable(boolean revocable) { isRevocable = revocable; }

    /**
     * Same null-as-false rule as isRevocable.
     */
    public boolean isEditable() { return Boolean.TRUE.equals(isEditable); }

    public void setEditable(boolean editable) { isEditable = editable; }
}
