/*
 * Gson wrapper for the client list answer, read from the collection key; the list is null when
 * that key is absent.
 */
package portal.aqua.login.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import portal.aqua.entities.Client;

public class ClientResponse {
    @SerializedName("collection")
    private ArrayList<Client> collection;

    public ArrayList<Client> getCollection() {
        return collection;
    }
}
