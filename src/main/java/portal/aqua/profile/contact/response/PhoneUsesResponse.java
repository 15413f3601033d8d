/*
 * Gson shape of the phone-use list answer, {"collection":[...]} of IdName entries; the list is
 * null when the key is absent.
 */
package portal.aqua.profile.contact.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import portal.aqua.entities.IdName;

public class PhoneUsesResponse {
    @SerializedName("collection")
    private ArrayList<IdName> collection;

    public ArrayList<IdName> getCollection() {
        return collection;
    }
}
