/*
 * An id and name pair that only Gson fills from JSON; an absent key leaves its field null.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class IdName {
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
