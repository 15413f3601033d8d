// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class InPersonSigner extends RecipientBase {
    private String signerName;
    private String signerEmail;
    private String hostName;
    private String hostEmail;
    private String inPersonSigningType;

    public String getSignerName() { return signerName; }

    public void setSignerName(String signerName) { this.signerName = signerName; }

    public String getSignerEmail() { return signerEmail; }

    public void setSignerEmail(String signerEmail) { this.signerEmail = signerEmail; }

    public String getHostName() { return hostName; }

    public void setHostName(String hostName) { this.hostName = hostName; }

    public String getHostEmail() { return hostEmail; }

    public void setHostEmail(String hostEmail) { this.hostEmail = hostEmail; }

    public String getInPersonSigningType() { return inPersonSigningType; }

    public void setInPersonSigningType(String inPersonSigningType) { this.inPersonSigningType = inPersonSigningType; }
}
