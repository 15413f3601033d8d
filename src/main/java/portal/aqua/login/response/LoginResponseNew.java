package portal.aqua.login.response;

import com.google.gson.annotations.SerializedName;

/**
 * The session tokens of a signed-in member (login's "portal_auth_session"). The id token is
 * sent as "Authorization: Bearer <idToken>".
 */
public class LoginResponseNew {
    @SerializedName("id_token")
    private String idToken;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * Lifetime of the tokens in seconds.
     */
    @SerializedName("expires_in")
    private int expiresIn;

    public String getIdToken() {
        return idToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }
}
