/*
 * JSON body holding one refresh token under refresh_token; SessionService sends it with the logout
 * call.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class ExtendSessionBody {
    @SerializedName("refresh_token")
    private String refreshToken;

    public ExtendSessionBody(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
