/*
 * Contact details read by Gson from the JSON keys in the annotations, nesting a list of
 * ContactPoint entries and an Address object. An absent key leaves its field null, so getContacts
 * can return null rather than an empty list.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactUs {
    @SerializedName("name")
    private String name;

    @SerializedName("contacts")
    private List<ContactPoint> contacts;

    @SerializedName("address")
    private Address address;

    @SerializedName("website")
    private String website;

    @SerializedName("externalChatUrl")
    private String externalChatUrl;

    public String getName() {
        return name;
    }

    public List<ContactPoint> getContacts() {
        return contacts;
    }

    public Address getAddress() {
        return address;
    }

    public String getWebsite() {
        return website;
    }

    public String getExternalChatUrl() {
        return externalChatUrl;
    }
}
