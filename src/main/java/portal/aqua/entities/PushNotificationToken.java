/*
 * Request body pairing a push token with a brand. Gson writes both fields, and no getter reads
 * them back.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class PushNotificationToken {
    @SerializedName("token")
    private String token;

    @SerializedName("brand")
    private String brand;

    public PushNotificationToken(String token, String brand) {
        this.token = token;
        this.brand = brand;
    }
}
