/*
 * A state read by Gson from JSON, whose abbreviation is available through the single getter.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class State {
    @SerializedName("abbreviation")
    private String abbreviation;

    @SerializedName("name")
    private String name;

    public String getAbbreviation() {
        return abbreviation;
    }
}
