/*
 * Carries two amounts that Gson reads from the "submitted" and "max" keys of a submit validation
 * response, exposed through plain getters and setters with no checks between them.
 */
package portal.aqua.claims.response;

import com.google.gson.annotations.SerializedName;

public class SubmitValidationResponse {
    @SerializedName("submitted")
    private double submitted;
    @SerializedName("max")
    private double max;

    public SubmitValidationResponse(double submitted, double max) {
        this.submitted = submitted;
        this.max = max;
    }

    public double getSubmitted() {
        return submitted;
    }

    public void setSubmitted(double submitted) {
        this.submitted = submitted;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }
}
