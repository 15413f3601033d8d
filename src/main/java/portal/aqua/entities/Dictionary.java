package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Screen labels by code, as the server's screenlabels/_dictionary gives them for the member's
 * language.
 */
public class Dictionary {
    @SerializedName("labels")
    private Map<String, String> labels;

    public Map<String, String> getLabels() {
        return labels;
    }
}
