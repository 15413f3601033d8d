package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One employer client of the signed-in member (GET user/clients). userId is sent back in the
 * X-MPACS-EMPLOYEE-CLIENT-ID header to choose the client for the session.
 */
public class Client {
    @SerializedName("userId")
    private String userId;

    @SerializedName("name")
    private String name;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
