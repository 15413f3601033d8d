/*
 * Gson-mapped postal address with a helper that joins its parts into multi-line display text.
 */
package portal.aqua.entities;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Address {
    @SerializedName("type")
    private String type;
    @SerializedName("line")
    private ArrayList<String> line;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private State state;
    @SerializedName("zip")
    private String zip;

    public Address() {}

    public Address(String type, ArrayList<String> line, String city, State state, String zip) {
        this.type = type;
        this.line = line;
        this.city = city;
        this.state = state;
        this.zip = zip;
    }

    /**
     * Each part is added only when present: the lines joined by newlines, the city on a new line,
     * the state abbreviation after a comma, the zip on its own line. With lines A and B, city C,
     * abbreviation S and zip Z, the result is A, B, then "C, S", then Z, one per line. A null line
     * list makes the text start with a newline, and city is checked only for null, so an empty
     * city still adds one.
     */
    public String fullAddress() {
        String value = "";
        if (line != null) {
            value += TextUtils.join("\n", line);
        }
        if (city != null) {
            value += "\n" + city;
        }
        if (state != null && state.getAbbreviation() != null && !state.getAbbreviation().equals("")) {
            value += ", " + state.getAbbreviation();
        }
        if (zip != null && !zip.equals("")) {
            value += "\n" + zip;
        }
        return value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<String> getLine() {
        return line;
    }

    public void setLine(ArrayList<String> line) {
        this.line = line;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
