/*
 * Gson target: the reply's "collection" array becomes IdName items; a missing key leaves
 * getCollection returning null.
 */
package portal.aqua.claims.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import portal.aqua.entities.IdName;

public class CoverageCodeResponse {
    @SerializedName("collection")
    private ArrayList<IdName> collection;

    public ArrayList<IdName> getCollection() {
        return collection;
    }
}
