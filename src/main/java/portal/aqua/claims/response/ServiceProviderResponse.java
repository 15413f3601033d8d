/*
 * Gson target: the reply's "collection" array becomes Provider items; a missing key leaves
 * getCollection returning null.
 */
package portal.aqua.claims.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import portal.aqua.entities.Provider;

public class ServiceProviderResponse {
    @SerializedName("collection")
    private ArrayList<Provider> collection;

    public ArrayList<Provider> getCollection() {
        return collection;
    }
}
