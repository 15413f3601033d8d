/*
 * Bundles a list of Dependent objects with a list of Pair arrays; nothing here ties the two lists
 * together or checks their sizes, and either list may be null.
 */
package portal.aqua.entities;

import java.util.ArrayList;

public class PairDependentModel {
    private ArrayList<Dependent> dependents;
    private ArrayList<Pair[]> benPairs;

    public ArrayList<Dependent> getDependents() {
        return dependents;
    }

    public void setDependents(ArrayList<Dependent> dependents) {
        this.dependents = dependents;
    }

    public ArrayList<Pair[]> getBenPairs() {
        return benPairs;
    }

    public void setBenPairs(ArrayList<Pair[]> benPairs) {
        this.benPairs = benPairs;
    }

    public PairDependentModel(ArrayList<Dependent> dependents, ArrayList<Pair[]> benPairs){
        this.dependents = dependents;
        this.benPairs = benPairs;
    }

    /**
     * Leaves both lists null until the setters are called, so callers must set them before
     * iterating.
     */
    public PairDependentModel(){

    }
}
