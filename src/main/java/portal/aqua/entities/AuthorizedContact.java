/*
 * Gson-mapped contact record holding first and last names, a PIN, start and expiry dates, an
 * expired flag and an id; it implements Serializable.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthorizedContact implements Serializable {
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("pin")
    private String pin;
    @SerializedName("startDate")
    private String startDate;
    @SerializedName("expiryDate")
    private String expiryDate;
    /**
     * Primitive, so a value missing from the JSON reads as false.
     */
    @SerializedName("isExpired")
    private boolean isExpired;
    @SerializedName("contactId")
    private String contactId;

    /**
     * Leaves startDate and contactId null and isExpired false; the getters still return empty
     * strings for the null fields.
     */
    public AuthorizedContact(String firstName, String lastName, String pin, String expiryDate) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.pin = pin;
        this.expiryDate = expiryDate;
    }

    /**
     * Joins first and last name with a space, or returns whichever one is present. Unlike the
     * other getters, it returns null when both names are null.
     */
    public String getFullName() {
        if (firstName == null) {
            return lastName;
        }
        if (lastName == null) {
            return firstName;
        }
        return firstName + " " + lastName;
    }

    public String getFirstName() {
        if (firstName == null) {
            return "";
        }
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        if (lastName == null) {
            return "";
        }
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * These getters turn a null field into an empty string, so an unset value and an empty one
     * look the same to callers.
     */
    public String getPin() {
        if (pin == null) {
            return "";
        }
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
    public String getStartDate() {
        if (startDate == null) {
            return "";
        }
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExpiryDate() {
        if (expiryDate == null) {
            return "";
        }
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public String getContactId() {
        if (contactId == null) {
            return "";
        }
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
