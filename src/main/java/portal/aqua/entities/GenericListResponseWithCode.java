package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Same list shape as GenericListResponse, carrying the HTTP status of the call as well.
 */
public class GenericListResponseWithCode<T> {
    @SerializedName("collection")
    private ArrayList<T> collection;
    /**
     * Transient, so Gson neither reads nor writes it. Callers set it from the HTTP response.
     */
    transient int httpCode;

    public ArrayList<T> getCollection() {
        return collection;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }
}
