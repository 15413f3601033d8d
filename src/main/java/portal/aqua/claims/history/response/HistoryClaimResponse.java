/*
 * Holds the claim history list that Gson reads from the "collection" key of a response. It also
 * holds the HTTP status code, which is filled in separately through setResponseCode.
 */
package portal.aqua.claims.history.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import portal.aqua.entities.ClaimHistoryEntry;

public class HistoryClaimResponse {
    @SerializedName("collection")
    private ArrayList<ClaimHistoryEntry> collection;
    /**
     * Gson skips transient fields, so this is never read from or written to JSON and only changes
     * through setResponseCode.
     */
    transient int responseCode;

    public HistoryClaimResponse(ArrayList<ClaimHistoryEntry> collection) {
        this.collection = collection;
    }

    public ArrayList<ClaimHistoryEntry> getCollection() {
        return collection;
    }

    public void setCollection(ArrayList<ClaimHistoryEntry> collection) {
        this.collection = collection;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
