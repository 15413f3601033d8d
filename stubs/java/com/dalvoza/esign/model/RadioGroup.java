// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class RadioGroup extends TabBase {
    private java.util.List<Radio> radios;

    public java.util.List<Radio> getRadios() { return radios; }

    public void setRadios(java.util.List<Radio> radios) { this.radios = radios; }
}
