// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class UserSignature {
    private String signatureId;
    private String signature150ImageId;
    private String initials150ImageId;

    public String getSignatureId() { return signatureId; }

    public void setSignatureId(String signatureId) { this.signatureId = signatureId; }

    public String getSignature150ImageId() { return signature150ImageId; }

    public void setSignature150ImageId(String signature150ImageId) { this.signature150ImageId = signature150ImageId; }

    public String getInitials150ImageId() { return initials150ImageId; }

    public void setInitials150ImageId(String initials150ImageId) { this.initials150ImageId = initials150ImageId; }
}
