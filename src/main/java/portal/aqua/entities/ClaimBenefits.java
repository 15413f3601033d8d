/*
 * Describes one benefit option by id, description and category id, either read from JSON or built
 * with the three-argument constructor.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class ClaimBenefits {

    @SerializedName("id")
    private String id;
    @SerializedName("description")
    private String description;
    @SerializedName("claimTypeCategoryId")
    private String claimTypeCategoryId;
    /**
     * No constructor or setter here assigns this boxed flag, so it holds only what deserialization
     * put there, or stays null.
     */
    @SerializedName("allowRealTimeRx")
    private Boolean allowRealTimeRx;

    public ClaimBenefits(){}

    public ClaimBenefits(String id, String description, String claimTypeCategoryId) {
        this.id = id;
        this.description = description;
        this.claimTypeCategoryId = claimTypeCategoryId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClaimTypeCategoryId() {
        return claimTypeCategoryId;
    }

    public void setClaimTypeCategoryId(String claimTypeCategoryId) {
        this.claimTypeCategoryId = claimTypeCategoryId;
    }

    /**
     * Turns a null flag into false, so a benefit built in code, or sent without the key, never
     * reports allowRealTimeRx.
     */
    public Boolean getAllowRealTimeRx() {
        return allowRealTimeRx == null ? false : allowRealTimeRx;
    }
}
