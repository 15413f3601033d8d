package portal.aqua.login.response;

import com.google.gson.annotations.SerializedName;

/**
 * The session tokens of a signed-in member (login's "portal_auth_session"). The id token is
 * sent as "Authorization: Bearer <idToken>".
 */
public class LoginResponseNew {
    @SerializedName("id_token")
    private String idToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    public String getIdToken() {
        return idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
