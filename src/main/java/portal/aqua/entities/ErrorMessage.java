/*
 * Extracts the error code and message list from the JSON error body of a failed Retrofit response.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ErrorMessage {

    @SerializedName("error_code")
    private int code;
    @SerializedName("response_messages")
    private List<String> messages;

    /**
     * On an IO or JSON failure, the exception is only printed, and whatever was already read is
     * kept. For example, messages can be set while code stays 0 if error_code is missing.
     */
    public ErrorMessage(Response response) {
        try {
            // errorBody().string() consumes the body, so the body cannot be read again after this.
            JSONObject errorBodyObject = new JSONObject(response.errorBody().string());
            JSONArray errorMessages = errorBodyObject.getJSONArray("response_messages");
            messages = new ArrayList<>(errorMessages.length());
            for (int i = 0; i < errorMessages.length(); i++) {
                messages.add(errorMessages.getString(i));
            }
            code = errorBodyObject.getInt("error_code");

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCode() {
        return code;
    }

    public List<String> getMessages() {
        return messages;
    }

    /**
     * Returns only the first message, or "" when parsing failed or the list was empty.
     */
    public String getMessage() {
        if (messages == null || messages.isEmpty() )
            return "";
        return messages.get(0);
    }
}
