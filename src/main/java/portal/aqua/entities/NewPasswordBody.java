package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Answers the NEW_PASSWORD_REQUIRED login challenge; session is the challenge_session the login
 * gave.
 */
public class NewPasswordBody {
    @SerializedName("username")
    private String username;

    @SerializedName("new_password")
    private String newPassword;

    @SerializedName("session")
    private String session;

    public NewPasswordBody(String username, String newPassword, String session) {
        this.username = username;
        this.newPassword = newPassword;
        this.session = session;
    }
}
