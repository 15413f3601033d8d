/*
 * Gson target: the reply's "collection" array becomes Dependent items; a missing key leaves
 * getCollection returning null.
 */
package portal.aqua.claims.history.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import portal.aqua.entities.Dependent;

public class ClaimantResponse {
    @SerializedName("collection")
    private ArrayList<Dependent> collection;

    public ArrayList<Dependent> getCollection() {
        return collection;
    }
}
