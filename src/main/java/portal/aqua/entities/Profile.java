/*
 * The member's personal record as Gson reads it: certificate, names, birth date, and status with
 * its date. The full name arrives as its own field and is not built from the name parts. Dates
 * come back as the server's strings. There are no setters, so values change only by parsing again.
 */
package portal.aqua.entities;

import com.google.gson.annotations.SerializedName;

public class Profile {
    @SerializedName("cert")
    private String cert;

    @SerializedName("fullName")
    private String fullName;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("middleName")
    private String middleName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("birthDate")
    private String birthDate;

    @SerializedName("memberStatus")
    private String memberStatus;

    @SerializedName("statusDate")
    private String statusDate;

    public String getCert() {
        return cert;
    }

    public String getFullName() {
        return fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getMemberStatus() {
        return memberStatus;
    }

    public String getStatusDate() {
        return statusDate;
    }
}
