/*
 * Holds one COB record read from JSON by Gson, with its dependents kept as COBDependent objects.
 * Most string getters turn a null field into "", so display code can use them without null checks.
 * getCobIdList and getDependents return the raw field and can give null. The constructor sets only
 * five fields and leaves cobIdList, benefitList, cobType, cobTypeInfo and terminationDate null;
 * all of these except cobIdList then read as "".
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class COB {

    @SerializedName("cobIdList")
    private String cobIdList;
    @SerializedName("benefitList")
    private String benefitList;
    @SerializedName("cobTypeId")
    private String cobTypeId;
    @SerializedName("cobType")
    private String cobType;
    @SerializedName("cobTypeInfo")
    private String cobTypeInfo;
    @SerializedName("description")
    private String description;
    @SerializedName("effectiveDate")
    private String effectiveDate;
    @SerializedName("terminationDate")
    private String terminationDate;
    @SerializedName("otherCoverageBirthdate")
    private String otherCoverageBirthdate;
    /**
     * The list passed in or deserialized is stored and returned as is, with no copy. Changes made
     * through getDependents, or to the caller's own list, therefore show up in this record.
     */
    @SerializedName("dependents")
    private ArrayList<COBDependent> dependents;

    public COB(String cobTypeId, String description, String effectiveDate, String otherCoverageBirthdate,
               ArrayList<COBDependent> dependents) {
        this.cobTypeId = cobTypeId;
        this.description = description;
        this.effectiveDate = effectiveDate;
        this.otherCoverageBirthdate = otherCoverageBirthdate;
        this.dependents = dependents;
    }

    public String getCobIdList() {
		return cobIdList;
	}

	public void setCobIdList(String cobIdList) {
		this.cobIdList = cobIdList;
	}

	public String getBenefitList() {
		return benefitList == null ? "" : benefitList;
	}

	public void setBenefitList(String benefitList) {
		this.benefitList = benefitList;
	}

	public String getCobTypeId() {
        return cobTypeId == null ? "" : cobTypeId;
    }

    public void setCobTypeId(String cobTypeId) {
        this.cobTypeId = cobTypeId;
    }

    public String getCobType() {
        return cobType == null ? "" : cobType;
    }

    public void setCobType(String cobType) {
        this.cobType = cobType;
    }

    public String getCobTypeInfo() {
        return cobTypeInfo == null ? "" : cobTypeInfo;
    }

    public void setCobTypeInfo(String cobTypeInfo) {
        this.cobTypeInfo = cobTypeInfo;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEffectiveDate() {
        return effectiveDate == null ? "" : effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    /**
     * A record with no terminationDate in the JSON reads as "" here, so callers test for an empty
     * string rather than null.
     */
    public String getTerminationDate() {
        return terminationDate == null ? "" : terminationDate;
    }

    public void setTerminationDate(String terminationDate) {
        this.terminationDate = terminationDate;
    }

    public String getOtherCoverageBirthdate() {
        return otherCoverageBirthdate == null ? "" : otherCoverageBirthdate;
    }

    public void setOtherCoverageBirthdate(String otherCoverageBirthdate) {
        this.otherCoverageBirthdate = otherCoverageBirthdate;
    }

    public ArrayList<COBDependent> getDependents() {
        return dependents;
    }

    public void setDependents(ArrayList<COBDependent> dependents) {
        this.dependents = dependents;
    }
}
