/*
 * Gson target: the reply's "collection" array becomes TimePeriod items; getCollection returns null
 * if the key is missing.
 */
package portal.aqua.claims.history.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import portal.aqua.entities.TimePeriod;

public class ClaimStatusesResponse {
    @SerializedName("collection")
    private ArrayList<TimePeriod> collection;

    public ArrayList<TimePeriod> getCollection() {
        return collection;
    }
}
