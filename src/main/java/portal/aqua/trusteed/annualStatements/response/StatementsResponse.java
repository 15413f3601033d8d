package portal.aqua.trusteed.annualStatements.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import portal.aqua.entities.Statement;

public class StatementsResponse {
    @SerializedName("collection")
    private ArrayList<Statement> collection;

    public List<Statement> getCollection() {
        return collection;
    }
}
