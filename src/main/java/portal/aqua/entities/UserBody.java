/*
 * Sign-in request body; LoginActivity fills it with the trimmed username and the password as
 * typed, and Gson writes it out.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class UserBody {
    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    public UserBody(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
