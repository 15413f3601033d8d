// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class EnvelopeDocument {
    private String type;
    private String documentId;
    private String name;
    private String uri;
    private String order;
    private String display;
    private String authoritativeCopy;
    private String signerMustAcknowledge;
    private java.util.List<Object> pages;

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getDocumentId() { return documentId; }

    public void setDocumentId(String documentId) { this.documentId = documentId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getUri() { return uri; }

    public void setUri(String uri) { this.uri = uri; }

    public String getOrder() { return order; }

    public void setOrder(String order) { this.order = order; }

    public String getDisplay() { return display; }

    public void setDisplay(String display) { this.display = display; }

    public String getAuthoritativeCopy() { return authoritativeCopy; }

    public void setAuthoritativeCopy(String authoritativeCopy) { this.authoritativeCopy = authoritativeCopy; }

    public String getSignerMustAcknowledge() { return signerMustAcknowledge; }

    public void setSignerMustAcknowledge(String signerMustAcknowledge) { this.signerMustAcknowledge = signerMustAcknowledge; }

    public java.util.List<Object> getPages() { return pages; }

    public void setPages(java.util.List<Object> pages) { this.pages = pages; }
}
