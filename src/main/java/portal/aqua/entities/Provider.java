package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A service provider (its office id is what a claim names with serviceProviderOfficeId).
 */
public class Provider {
    @SerializedName("id")
    private String id;

    @SerializedName("officeId")
    private String officeId;

    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getOfficeId() {
        return officeId;
    }

    public String getName() {
        return name;
    }
}
