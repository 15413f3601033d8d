/*
 * Gson target: the reply's "collection" array becomes Asset items; a missing key leaves
 * getCollection returning null.
 */
package portal.aqua.claims.receipts.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import portal.aqua.entities.Asset;

public class ReceiptsResponse {
    @SerializedName("collection")
    private ArrayList<Asset> collection;

    public ArrayList<Asset> getCollection() {
        return collection;
    }
}
