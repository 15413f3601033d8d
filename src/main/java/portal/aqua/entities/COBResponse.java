/*
 * Wraps a list of COB records and a pharmacy disclaimer flag read from JSON.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class COBResponse {

    @SerializedName("showPharmacyDisclaimer")
    private Boolean showPharmacyDisclaimer;

    @SerializedName("collection")
    private ArrayList<COB> collection;

    public COBResponse() {}
    public COBResponse(Boolean showPharmacyDisclaimer, ArrayList<COB> collection) {
        this.showPharmacyDisclaimer = showPharmacyDisclaimer;
        this.collection = collection;
    }

    public ArrayList<COB> getCollection() {
        return collection;
    }

    /**
     * A missing or null flag reads as false; getCollection, by contrast, can return null.
     */
    public Boolean getShowPharmacyDisclaimer() {
        return showPharmacyDisclaimer == null ? false : showPharmacyDisclaimer;
    }
}
