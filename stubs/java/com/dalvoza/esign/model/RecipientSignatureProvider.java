// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class RecipientSignatureProvider {
    private String signatureProviderName;

    public String getSignatureProviderName() { return signatureProviderName; }

    public void setSignatureProviderName(String signatureProviderName) { this.signatureProviderName = signatureProviderName; }
}
