/*
 * Gson fills all three fields from the response, and the getters return them unchanged. The paid
 * amount arrives as text, so any arithmetic on it needs parsing first.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Result of the auto-adjudication of one claim service.
 */
public class ClaimAdjudicateResponse {
    @SerializedName("status")
    private String status;

    @SerializedName("paidAmount")
    private String paidAmount;

    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getMessage() {
        return message;
    }
}
