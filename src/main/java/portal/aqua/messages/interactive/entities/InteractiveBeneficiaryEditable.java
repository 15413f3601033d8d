/*
 * Editable beneficiary record for an interactive message screen. Gson names cover each field that
 * is sent, and a transient uniqueId tells in-memory entries apart. The getters turn null strings
 * into empty ones, and getFullName joins the first and last names from them. The two copy paths
 * differ: the copy constructor leaves uniqueId at 0, while clone goes through the no-arg
 * constructor and so draws a new random id.
 */
package portal.aqua.messages.interactive.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Random;

/**
 This class is used only to manage and edit beneficiaries on the front screen (unsubmitted).
 */

public class InteractiveBeneficiaryEditable {
    /**
     * Being transient, this field is neither serialized nor read by Gson. It only distinguishes
     * entries while they are edited.
     */
    private transient int uniqueId;
    @SerializedName("beneficiaryId")
    private String beneficiaryId;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("birthDate")
    private String birthDate;
    @SerializedName("relationship")
    private String relationship;
    @SerializedName("percentage")
    private String percentage;
    @SerializedName("trusteeFirstName")
    private String trusteeFirstName;
    @SerializedName("trusteeLastName")
    private String trusteeLastName;
    @SerializedName("trusteeRelationship")
    private String trusteeRelationship;

    public InteractiveBeneficiaryEditable() {
        // nextInt(1000000001) returns 0 through 1,000,000,000 inclusive. Values are random and are
        // not checked against other instances.
        uniqueId = new Random().nextInt(1000000001);
    }

    /**
     * Every serialized field is copied, but uniqueId is not, so the copy keeps the int default of
     * 0 until setUniqueId is called.
     */
    public InteractiveBeneficiaryEditable(InteractiveBeneficiaryEditable ben) {
        this.beneficiaryId = ben.beneficiaryId;
        this.firstName = ben.firstName;
        this.lastName = ben.lastName;
        this.birthDate = ben.birthDate;
        this.relationship = ben.relationship;
        this.percentage = ben.percentage;
        this.trusteeFirstName = ben.trusteeFirstName;
        this.trusteeLastName = ben.trusteeLastName;
        this.trusteeRelationship = ben.trusteeRelationship;
    }

    @Override
    public InteractiveBeneficiaryEditable clone() {
        // Building through the no-arg constructor gives the clone a fresh random uniqueId. The raw
        // fields are passed to the setters rather than through the getters, so null values stay
        // null instead of becoming "".
        InteractiveBeneficiaryEditable newBeneficiary = new InteractiveBeneficiaryEditable();
        newBeneficiary.setBeneficiaryId(beneficiaryId);
        newBeneficiary.setFirstName(firstName);
        newBeneficiary.setLastName(lastName);
        newBeneficiary.setBirthdate(birthDate);
        newBeneficiary.setRelationship(relationship);
        newBeneficiary.setPercentage(percentage);
        newBeneficiary.setTrusteeFirstName(trusteeFirstName);
        newBeneficiary.setTrusteeLastName(trusteeLastName);
        newBeneficiary.setTrusteeRelationship(trusteeRelationship);
        return newBeneficiary;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(int unique) {
        this.uniqueId = unique;
    }

    // Returns the beneficiary ID, or an empty string if there is none.
    public String getBeneficiaryId() {
        if (beneficiaryId == null) {
            return "";
        }
        return beneficiaryId;
    }

    public void setBeneficiaryId(String beneficiaryId) {
        this.beneficiaryId = beneficiaryId;
    }

    /**
     * The name is built from the null-safe getters. First "A" with last "B" gives "A B". A null or
     * empty first name gives just the last name, an empty last name gives just the first, and both
     * missing gives "".
     */
    public String getFullName() {
        if ((firstName == null) || (firstName.isEmpty())) {
            return getLastName();
        }
        if ((lastName == null) || (lastName.isEmpty())) {
            return getFirstName();
        }
        return firstName + " " + lastName;
    }

    public String getFirstName() {
        // Like the other string getters, this returns "" in place of null. The field itself stays
        // null, so Gson still omits it on serialization by default.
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

    // Returns the relationship with the beneficiary.
    public String getRelationship() {
        if (relationship == null) {
            return "";
        }
        return relationship;
    }

    public void setRelationship (String relationship) {
        this.relationship = relationship;
    }

    // Returns the birthdate, or an empty string if there is none.
    public String getBirthdate() {
        if (birthDate == null) {
            return "";
        }
        return birthDate;
    }

    public void setBirthdate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getTrusteeFirstName() {
        if (trusteeFirstName == null) {
            return "";
        }
        return trusteeFirstName;
    }

    public void setTrusteeFirstName(String trusteeFirstName) {
        this.trusteeFirstName = trusteeFirstName;
    }

    public String getTrusteeLastName() {
        if (trusteeLastName == null) {
            return "";
        }
        return trusteeLastName;
    }

    public void setTrusteeLastName(String trusteeLastName) {
        this.trusteeLastName = trusteeLastName;
    }

    public String getTrusteeRelationship () {
        if (trusteeRelationship == null) {
            return "";
        }
        return trusteeRelationship;
    }

    public void setTrusteeRelationship (String trusteeRelationship) {
        this.trusteeRelationship = trusteeRelationship;
    }

    public String getPercentage () {
        // The percentage is held as text, and no numeric parsing or range check happens here.
        if (percentage == null) {
            return "";
        }
        return percentage;
    }

    public void setPercentage (String percentage) {
        this.percentage = percentage;
    }
}
