/*
 * Describes one policy as read by Gson from JSON: its id, type and display type, a number with an
 * optional label, and its Carrier. numberWithLabel builds the text shown for the number.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class Policy {

    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type;

    @SerializedName("typeDisplay")
    private String typeDisplay;

    @SerializedName("number")
    private String number;

    @SerializedName("numberLabel")
    private String numberLabel;

    @SerializedName("carrier")
    private Carrier carrier;

    public Policy() {
    }

    /**
     * Returns an empty string when number is null, the number alone when only the label is
     * missing, and otherwise the label, a space and the number; for example label "Policy" with
     * number "123" gives "Policy 123".
     */
    public String numberWithLabel() {
        if (number != null) {
            return numberLabel != null ? numberLabel + " " + number : number;
        } else {
            return "";
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeDisplay() {
        return typeDisplay;
    }

    public void setTypeDisplay(String typeDisplay) {
        this.typeDisplay = typeDisplay;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumberLabel() {
        return numberLabel;
    }

    public void setNumberLabel(String numberLabel) {
        this.numberLabel = numberLabel;
    }

    public Carrier getCarrier() {
        return carrier;
    }

    public void setCarrier(Carrier carrier) {
        this.carrier = carrier;
    }

}
