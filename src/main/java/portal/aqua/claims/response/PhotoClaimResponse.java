/*
 * Gson target: the reply's "collection" array becomes PhotoClaimHistoryPhoto items; getCollection
 * returns null if the key is missing.
 */
package portal.aqua.claims.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import portal.aqua.entities.PhotoClaimHistoryPhoto;

public class PhotoClaimResponse {
    @SerializedName("collection")
    private ArrayList<PhotoClaimHistoryPhoto> collection;

    public ArrayList<PhotoClaimHistoryPhoto> getCollection() {
        return collection;
    }
}
