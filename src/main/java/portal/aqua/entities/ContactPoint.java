/*
 * Models one way to reach a person: a value tagged with a system of email or phone and, for
 * phones, a use of home or cellular. The static init methods pick the constructor and the tags,
 * and the is methods test those tags without regard to case.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class ContactPoint {

    public static final String USE_CELLULAR = "CELLULAR";
    public static final String USE_HOME = "HOME";
    public static final String SYSTEM_EMAIL = "email";
    public static final String SYSTEM_PHONE = "phone";

    @SerializedName("id")
    private String id;

    @SerializedName("value")
    private String value;

    @SerializedName("use")
    private String use;

    @SerializedName("system")
    private String system;

    /**
     * Leaves use null, so isHome and isCellular both give false; initAsEmail builds its points
     * this way.
     */
    public ContactPoint(String value, String system) {
        this.value = value;
        this.system = system;
    }

    public ContactPoint(String value, String system, String use) {
        this.value = value;
        this.system = system;
        this.use = use;
    }


    public static ContactPoint initAsEmail(String value) {
        return new ContactPoint(value, SYSTEM_EMAIL);
    }

    public static ContactPoint initAsHomePhone(String value) {
        return new ContactPoint(value, SYSTEM_PHONE, USE_HOME);
    }

    public static ContactPoint initAsCellularPhone(String value) {
        return new ContactPoint(value, SYSTEM_PHONE, USE_CELLULAR);
    }

    public boolean isEmail() {
        // A null system means not an email rather than an exception.
        if (this.system == null) {
            return false;
        }
        return (this.system.equalsIgnoreCase(SYSTEM_EMAIL));
    }

    public boolean isHome() {
        if (this.use == null) {
            return false;
        }
        return (this.use.equalsIgnoreCase(USE_HOME));
    }

    /**
     * Tests use only, not system, so a point with use CELLULAR counts even when its system is not
     * phone.
     */
    public boolean isCellular() {
        if (this.use == null) {
            return false;
        }
        return (this.use.equalsIgnoreCase(USE_CELLULAR));
    }

    public String formattedPhoneValue() {
        if ((value != null) && (!value.equals(""))) {
            // Splits the first run of seven or more digits into three, three and the rest:
            // "1234567890" becomes "123-456-7890", while a value with no such run, like "123 456
            // 7890", comes back unchanged.
            return this.value.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "$1-$2-$3");
        }
        return "";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

}
