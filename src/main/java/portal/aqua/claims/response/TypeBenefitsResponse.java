/*
 * Gson target: the reply's "collection" array becomes ClaimBenefits items; getCollection returns
 * null if the key is missing.
 */
package portal.aqua.claims.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import portal.aqua.entities.ClaimBenefits;

public class TypeBenefitsResponse {
    @SerializedName("collection")
    private ArrayList<ClaimBenefits> collection;

    public ArrayList<ClaimBenefits> getCollection() {
        return collection;
    }
}
