package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson wrapper of the server's list answers, {"collection":[...]}. The list is null when the
 * key is absent.
 */
public class GenericListResponse<T> {
    @SerializedName("collection")
    private ArrayList<T> collection;

    public ArrayList<T> getCollection() {
        return collection;
    }
}
