package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

/**
 * An id and its label in the filter lists (time periods, years, claim types and statuses).
 */
public class TimePeriod {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
