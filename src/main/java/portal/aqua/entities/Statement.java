package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One annual statement of the member (GET user/{eeClId}/annual_statements).
 */
public class Statement {
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("year")
    private String year;

    public String getId() {
        return id;
    }

    /**
     * The statement's name followed by its year, e.g. "Annual statement 2025"; either part is
     * left out when absent.
     */
    public String displayName() {
        String n = name == null ? "" : name;
        String y = year == null ? "" : year;
        return (n + " " + y).trim();
    }
}
