/*
 * Models a dependent as read from JSON through Gson and passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel handle the same fields in the same order:
 * plain strings, the two Relationship values as Serializable, and the two Benefit lists through
 * writeList and readArrayList. Any added field must go into both at the same position, or later
 * fields would be read from the wrong slots. The long constructor sets only the first group of
 * fields, leaving the name parts, gender, dates, claimRelationship and coverage dates null until
 * set or deserialized.
 */
package portal.aqua.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Dependent implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("alternateName")
    private String alternateName;
    @SerializedName("relationship")
    private Relationship relationship;
    @SerializedName("birthDate")
    private String birthDate;
    /**
     * Kept separate from the benefits list declared further down. Both lists are parcelled, and
     * each keeps its own position.
     */
    @SerializedName("benefitCoordination")
    private List<Benefit> benefitCoordination;

    @SerializedName("description")
    private String description;
    @SerializedName("effectiveDate")
    private String effectiveDate;
    @SerializedName("benefitName")
    private String benefitName;
    @SerializedName("nameAndRelationship")
    private String nameAndRelationship;
    @SerializedName("cobEffectiveDate")
    private String cobEffectiveDate;

    /**
     * These JSON keys are all lower case ("firstname", "middlename", "lastname"), unlike the
     * camelCase field names.
     */
    @SerializedName("firstname")
    private String firstName;
    @SerializedName("middlename")
    private String middleName;
    @SerializedName("lastname")
    private String lastName;
    @SerializedName("gender")
    private String gender;
    @SerializedName("marriageDate")
    private String marriageDate;
    @SerializedName("breakupDate")
    private String breakupDate;

    /**
     * Written through setClaimRelationship and carried through the parcel as Serializable, in the
     * same way as relationship.
     */
    @SerializedName("claimRelationship")
    private Relationship claimRelationship;

    /**
     * Filled only by Gson or the Parcel constructor; this class offers no getter or setter for
     * either coverage date.
     */
    @SerializedName("coverageEffectiveDate")
    private String coverageEffectiveDate;
    @SerializedName("coverageTerminationDate")
    private String coverageTerminationDate;

    /**
     * Returns the stored list itself, so changes made by the caller alter this dependent.
     */
    public List<Benefit> getBenefits() {
        return benefits;
    }

    public void setBenefits(List<Benefit> benefits) {
        this.benefits = benefits;
    }

    /**
     * Declared after its accessors but bound by Gson like the rest. It is the last value written
     * to and read from the parcel.
     */
    @SerializedName("benefits")
    private List<Benefit> benefits;

    /**
     * Leaves every field null, which the ""-returning getters below rely on being safe to read.
     */
    public Dependent() {
    }

    /**
     * Sets only these twelve fields. firstName through breakupDate, claimRelationship and both
     * coverage dates stay null.
     */
    public Dependent(String id, String name, String alternateName, Relationship relationship, String birthDate,
                     List<Benefit> benefitCoordination, String description, String effectiveDate, String benefitName,
                     String nameAndRelationship, String cobEffectiveDate, List<Benefit> benefits) {
        this.id = id;
        this.name = name;
        this.alternateName = alternateName;
        this.relationship = relationship;
        this.birthDate = birthDate;
        this.benefitCoordination = benefitCoordination;
        this.description = description;
        this.effectiveDate = effectiveDate;
        this.benefitName = benefitName;
        this.nameAndRelationship = nameAndRelationship;
        this.cobEffectiveDate = cobEffectiveDate;
        this.benefits = benefits;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; a Parcel has no field names,
     * only position.
     */
    protected Dependent(Parcel in) {
        id = in.readString();
        name = in.readString();
        alternateName = in.readString();
        // readSerializable returns a Serializable, so the value is cast back to Relationship.
        relationship = (Relationship) in.readSerializable();
        birthDate = in.readString();
        // Uses Benefit's class loader so the list elements can be re-created. The untyped
        // ArrayList is assigned to the List<Benefit> field.
        benefitCoordination = in.readArrayList(Benefit.class.getClassLoader());

        description = in.readString();
        effectiveDate = in.readString();
        benefitName = in.readString();
        nameAndRelationship = in.readString();
        cobEffectiveDate = in.readString();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
        gender = in.readString();
        marriageDate = in.readString();
        breakupDate = in.readString();
        claimRelationship = (Relationship) in.readSerializable();
        coverageEffectiveDate = in.readString();
        coverageTerminationDate = in.readString();
        benefits = in.readArrayList(Benefit.class.getClassLoader());
    }

    /**
     * Android finds this factory by the public static final name CREATOR when it rebuilds a
     * Dependent from a Parcel.
     */
    public static final Creator<Dependent> CREATOR = new Creator<Dependent>() {
        @Override
        public Dependent createFromParcel(Parcel in) {
            return new Dependent(in);
        }

        @Override
        public Dependent[] newArray(int size) {
            return new Dependent[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(alternateName);
        dest.writeSerializable(relationship);
        dest.writeString(birthDate);
        dest.writeList(benefitCoordination);

        dest.writeString(description);
        dest.writeString(effectiveDate);
        dest.writeString(benefitName);
        dest.writeString(nameAndRelationship);
        dest.writeString(cobEffectiveDate);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
        dest.writeString(gender);
        dest.writeString(marriageDate);
        dest.writeString(breakupDate);
        dest.writeSerializable(claimRelationship);
        dest.writeString(coverageEffectiveDate);
        dest.writeString(coverageTerminationDate);
        dest.writeList(benefits);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlternateName() {
        return alternateName;
    }

    public void setAlternateName(String alternateName) {
        this.alternateName = alternateName;
    }

    public Relationship getRelationship() {
        return relationship;
    }

    public void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public List<Benefit> getBenefitCoordination() {
        return benefitCoordination;
    }

    public void setBenefitCoordination(List<Benefit> benefitCoordination) {
        this.benefitCoordination = benefitCoordination;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getBenefitName() {
        return benefitName;
    }

    public void setBenefitName(String benefitName) {
        this.benefitName = benefitName;
    }

    public String getNameAndRelationship() {
        return nameAndRelationship;
    }

    public void setNameAndRelationship(String nameAndRelationship) {
        this.nameAndRelationship = nameAndRelationship;
    }

    public String getCobEffectiveDate() {
        return cobEffectiveDate;
    }

    public void setCobEffectiveDate(String cobEffectiveDate) {
        this.cobEffectiveDate = cobEffectiveDate;
    }




    /**
     * The name-part, gender and date getters in this group return "" for null, unlike the getters
     * above, which may return null.
     */
    public String getLastName() {
        if (lastName == null) {
            return "";
        } else {
            return lastName;
        }
    }

    public String getFirstName() {
        if (firstName == null) {
            return "";
        } else {
            return firstName;
        }
    }

    public String getMiddleName() {
        if (middleName == null) {
            return "";
        } else {
            return middleName;
        }
    }

    public String getGender() {
        if (gender == null) {
            return "";
        } else {
            return gender;
        }
    }

    public String getMarriageDate() {
        if (marriageDate == null) {
            return "";
        } else {
            return marriageDate;
        }
    }

    public String getBreakupDate() {
        if (breakupDate == null) {
            return "";
        } else {
            return breakupDate;
        }
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMarriageDate(String marriageDate) {
        this.marriageDate = marriageDate;
    }

    public void setBreakupDate(String breakupDate) {
        this.breakupDate = breakupDate;
    }
    public void setClaimRelationship(Relationship claimRelationship) {
        this.claimRelationship = claimRelationship;
    }
}
