package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A trusteed balance row. type is VACATION, STAT or another kind of balance.
 */
public class TrustBalance {
    public static final String TYPE_VACATION = "VACATION";
    public static final String TYPE_STAT = "STAT";
    public static final String TYPE_BUTTON = "BUTTON";

    @SerializedName("type")
    private String type;

    @SerializedName("description")
    private String description;

    @SerializedName("balance")
    private String balance;

    /**
     * The row placed after a vacation or stat balance that leads to its details. It is neither a
     * vacation nor a stat balance itself.
     */
    public static TrustBalance initAsButton() {
        TrustBalance button = new TrustBalance();
        button.type = TYPE_BUTTON;
        return button;
    }

    public boolean isVacation() {
        return TYPE_VACATION.equals(type);
    }

    public boolean isStat() {
        return TYPE_STAT.equals(type);
    }
}
