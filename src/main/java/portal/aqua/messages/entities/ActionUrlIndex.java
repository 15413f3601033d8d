/*
 * Gson body carrying one actionUrlIndex integer. The int constructor and the setter store any
 * value. The String constructor maps only "0" and "1", so other strings leave the int default of
 * 0, and a null string throws.
 */
package portal.aqua.messages.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Used to inform the backend server of the chosen action
 */

public class ActionUrlIndex {
    @SerializedName("actionUrlIndex")
    private int actionUrlIndex;

    public ActionUrlIndex(int actionUrlIndex) {
        this.actionUrlIndex = actionUrlIndex;
    }

    public ActionUrlIndex(String actionString) {
        if (actionString.equals("0")) {
            this.actionUrlIndex = 0;
        } else if (actionString.equals("1")) {
            this.actionUrlIndex = 1;
        }
    }

    public void setActionUrlIndex(int actionUrlIndex) {
        this.actionUrlIndex = actionUrlIndex;
    }
}
