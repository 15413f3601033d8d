/*
 * Holds an hours figure with its description from JSON and formats the hours for display.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class HoursInfo {
    @SerializedName("hours")
    private Double hours;

    @SerializedName("description")
    private String description;

    public HoursInfo() {}

    public HoursInfo(Double hours, String description) {
        this.hours = hours;
        this.description = description;
    }

    public String getHours() {
        // Whole numbers drop the decimal: 7.0 passes the % 1 test and gives "7" through intValue,
        // while 7.5 fails it and gives "7.5".
        return hours % 1 == 0 ? "" + hours.intValue() : hours.toString();
    }

    public void setHours(Double hours) {
        this.hours = hours;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
