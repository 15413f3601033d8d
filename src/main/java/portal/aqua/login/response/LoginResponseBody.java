/*
 * Gson maps a login response into this class. It holds a challenge and its challenge session, plus
 * a nested LoginResponseNew read from the portal_auth_session key, and it offers getters only.
 */
package portal.aqua.login.response;

import com.google.gson.annotations.SerializedName;

public class LoginResponseBody {

    @SerializedName("challenge")
    private String challenge;

    @SerializedName("challenge_session")
    private String challengeSession;

    @SerializedName("portal_auth_session")
    private LoginResponseNew loginResponseNew;

    public LoginResponseNew getLoginResponseNew() {
        return loginResponseNew;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getChallengeSession() {
        return challengeSession;
    }
}
