/*
 * Gson-mapped beneficiary entry that ties a relationship and a benefit to a name and a share.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class Beneficiary {
    @SerializedName("relationship")
    private Relationship relationship;
    @SerializedName("benefit")
    private Benefit benefit;
    @SerializedName("name")
    private String name;
    /**
     * The share is kept as the received text and is not parsed here.
     */
    @SerializedName("percentage")
    private String percentage;

    public Beneficiary(Relationship relationship, Benefit benefit, String name, String percentage) {
        this.relationship = relationship;
        this.benefit = benefit;
        this.name = name;
        this.percentage = percentage;
    }

    /**
     * Getters return fields exactly as stored, so any of them may be null when the JSON omitted
     * it.
     */
    public Relationship getRelationship() {
        return relationship;
    }

    public void setRelationship(Relationship relationship) {
        this.relationship = relationship;
    }

    public Benefit getBenefit() {
        return benefit;
    }

    public void setBenefit(Benefit benefit) {
        this.benefit = benefit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
