package portal.aqua.profile.preferences.response;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of change_password (sent by SecurityPreferencesEditFragment): the member's current
 * password and the new one.
 */
public class PasswordResponse {
    @SerializedName("old_password")
    private String oldPassword;

    @SerializedName("new_password")
    private String newPassword;

    public PasswordResponse(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
