/*
 * Gson model of an assets reply, holding the list read from the JSON key "collection".
 */
package portal.aqua.profile.bank.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import portal.aqua.entities.Asset;

public class AssetsResponse {
    @SerializedName("collection")
    private ArrayList<Asset> collection;

    public List<Asset> getCollection() {
        return collection;
    }
}
