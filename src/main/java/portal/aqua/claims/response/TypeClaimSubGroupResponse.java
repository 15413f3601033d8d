/*
 * Gson target: the reply's "collection" array becomes ClaimType items; a missing key leaves
 * getCollection returning null.
 */
package portal.aqua.claims.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import portal.aqua.entities.ClaimType;

public class TypeClaimSubGroupResponse {
    @SerializedName("collection")
    private ArrayList<ClaimType> collection;

    public ArrayList<ClaimType> getCollection() {
        return collection;
    }
}
