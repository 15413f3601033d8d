/*
 * Wraps the "collection" array of work history records that Gson parses from a response, with a
 * result code carried alongside it.
 */
package portal.aqua.trusteed.workHistory.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import portal.aqua.entities.WorkHistoryRecord;

public class WorkHistoryRecordResponse {
    @SerializedName("collection")
    private List<WorkHistoryRecord> collection;

    /**
     * Transient, so Gson neither reads it from JSON nor writes it out; it stays 0 until
     * setResponseCode is called.
     */
    transient int responseCode;

    public WorkHistoryRecordResponse(List<WorkHistoryRecord> collection) {
        this.collection = collection;
    }

    public List<WorkHistoryRecord> getCollection() {
        return collection;
    }

    public void setCollection(List<WorkHistoryRecord> collection) {
        this.collection = collection;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
