package portal.aqua.profile.preferences.response;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of change_password: the member's current password and the new one.
 */
public class PasswordResponse {
    @SerializedName("previous_password")
    private String previousPassword;

    @SerializedName("proposed_password")
    private String proposedPassword;

    public PasswordResponse(String previousPassword, String proposedPassword) {
        this.previousPassword = previousPassword;
        this.proposedPassword = proposedPassword;
    }
}
