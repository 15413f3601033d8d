/*
 * Gson model whose "collection" JSON array is read into the TimePeriod choices.
 */
package portal.aqua.benefits.reports.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import portal.aqua.entities.TimePeriod;

public class YearResponse {
    @SerializedName("collection")
    private ArrayList<TimePeriod> collection;

    public ArrayList<TimePeriod> getCollection() {
        return collection;
    }
}
