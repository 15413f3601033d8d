package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the array the server sends with HTTP 503 (service unavailable): the message to
 * show, per language.
 */
public class ErrorResponse {
    @SerializedName("lang")
    private String lang;

    @SerializedName("message")
    private String message;

    public String getLang() {
        return lang;
    }

    public String getMessage() {
        return message;
    }
}
