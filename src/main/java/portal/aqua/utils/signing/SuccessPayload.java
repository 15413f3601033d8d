/*
 * Gson sets success from the JSON field of that name; when absent it stays false.
 */
package portal.aqua.utils.signing;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a signing finish.
 */
public class SuccessPayload {
    @SerializedName("success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
