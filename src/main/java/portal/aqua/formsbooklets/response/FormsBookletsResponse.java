/*
 * Wraps the "collection" array of a forms-and-booklets JSON response, which Gson turns into an
 * ArrayList of Asset; getCollection returns that same list.
 */
package portal.aqua.formsbooklets.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import portal.aqua.entities.Asset;

public class FormsBookletsResponse {

    @SerializedName( "collection")
    private ArrayList<Asset> collection;

    public FormsBookletsResponse(ArrayList<Asset> collection) {
        this.collection = collection;
    }

    public ArrayList<Asset> getCollection() {
        return collection;
    }

    public void setCollection(ArrayList<Asset> collection) {
        this.collection = collection;
    }
}
