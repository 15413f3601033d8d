/*
 * Gson target: the reply's "collection" array becomes PhotoClaim items; getCollection returns null
 * if the key is missing.
 */
package portal.aqua.claims.photo.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import portal.aqua.entities.PhotoClaim;

public class PhotoClaimProcessResponse {
    @SerializedName("collection")
    private ArrayList<PhotoClaim> collection;

    public ArrayList<PhotoClaim> getCollection() {
        return collection;
    }
}
