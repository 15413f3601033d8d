/*
 * Extends ServiceItem with three string fields that Gson maps from the rxDIN, rxDispensed and
 * rxDispensingFee keys, serialized alongside the inherited non-transient fields.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class ServiceItemRx extends ServiceItem{

    /**
     * Gson takes the key from the annotation value, not the field name, so only the annotation
     * decides the JSON key.
     */
    @SerializedName("rxDIN")
    private String din;

    @SerializedName("rxDispensed")
    private String dispensedQuantity;

    @SerializedName("rxDispensingFee")
    private String dispensingFee;

    public ServiceItemRx() {

    }

    public String getDin() {
        return din;
    }

    public void setDin(String din) {
        this.din = din;
    }

    public String getDispensedQuantity() {
        return dispensedQuantity;
    }

    public void setDispensedQuantity(String dispensedQuantity) {
        this.dispensedQuantity = dispensedQuantity;
    }

    public String getDispensingFee() {
        return dispensingFee;
    }

    public void setDispensingFee(String dispensingFee) {
        this.dispensingFee = dispensingFee;
    }
}
