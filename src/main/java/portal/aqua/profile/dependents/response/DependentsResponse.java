/*
 * Gson shape of the dependents list answer, {"collection":[...]} of Dependent entries; the list is
 * null when the key is absent.
 */
package portal.aqua.profile.dependents.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import portal.aqua.entities.Dependent;

public class DependentsResponse {
    @SerializedName("collection")
    private ArrayList<Dependent> collection;

    public ArrayList<Dependent> getCollection() {
        return collection;
    }
}
