/*
 * Holds one drug entry, either filled by Gson from JSON or built by the constructor, and only
 * allows it to be read. Every getter returns "" in place of null, so callers can display the
 * fields without null checks.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class Drug {
    @SerializedName("din")
    private String din;
    @SerializedName("drugName")
    private String drugName;
    @SerializedName("chemicalName")
    private String chemicalName;
    @SerializedName("strength")
    private String strength;
    @SerializedName("dosage")
    private String dosage;

    /**
     * There are no setters, so this constructor is the only way to build a Drug in code.
     */
    public Drug(String din, String drugName, String chemicalName, String strength, String dosage) {
        this.din = din;
        this.drugName = drugName;
        this.chemicalName = chemicalName;
        this.strength = strength;
        this.dosage = dosage;
    }

    public String getDin() {
        if(din == null)
            return "";
        return din;
    }

    public String getDrugName() {
        if(drugName == null )
            return "";
        return drugName;
    }

    public String getChemicalName() {
        if(chemicalName == null)
            return "";
        return chemicalName;
    }

    public String getStrength() {
        if(strength == null)
            return "";
        return strength;
    }

    public String getDosage() {
        if(dosage == null)
            return "";
        return dosage;
    }
}
