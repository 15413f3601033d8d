/*
 * Groups a person's contact points and addresses and answers lookups over the contact points:
 * whether an email or a cell phone exists, and the first of each. Each lookup scans contactPoints
 * in order and stops at the first match.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Contact {

    @SerializedName("contactPoints")
    private ArrayList<ContactPoint> contactPoints;

    @SerializedName("address")
    private ArrayList<Address> address;

    public Contact(ArrayList<ContactPoint> contactPoints, ArrayList<Address> address) {
        this.contactPoints = contactPoints;
        this.address = address;
    }

    public ArrayList<ContactPoint> getContactPoints() {
        return contactPoints;
    }

    public void setContactPoints(ArrayList<ContactPoint> contactPoints) {
        this.contactPoints = contactPoints;
    }

    public ArrayList<Address> getAddress() {
        return address;
    }

    public void setAddress(ArrayList<Address> address) {
        this.address = address;
    }

    /**
     * Needs contactPoints to be non-null, since the loop iterates it directly; gives true as soon
     * as any point is an email or a cellular phone.
     */
    public boolean containsEmailOrCellular() {
        for (ContactPoint cp : getContactPoints()) {
            if (cp.isEmail()) {
                return true;
            }
            if (cp.isCellular()) {
                return true;
            }
        }
        return false;
    }

    public String getEmail() {
        for (ContactPoint cp : getContactPoints()) {
            if(cp.isEmail()) {
                return cp.getValue();
            }
        }
        return "";
    }

    public String getCellularPhone() {
        for (ContactPoint cp : getContactPoints()) {
            if(cp.isCellular()) {
                // Returns the formatted number, whereas getEmail returns the raw value.
                return cp.formattedPhoneValue();
            }
        }
        return "";
    }

}
