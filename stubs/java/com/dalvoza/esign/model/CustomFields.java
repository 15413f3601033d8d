// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class CustomFields {
    private java.util.List<ListCustomField> listCustomFields;
    private java.util.List<TextCustomField> textCustomFields;

    public java.util.List<ListCustomField> getListCustomFields() { return listCustomFields; }

    public void setListCustomFields(java.util.List<ListCustomField> listCustomFields) { this.listCustomFields = listCustomFields; }

    public java.util.List<TextCustomField> getTextCustomFields() { return textCustomFields; }

    public void setTextCustomFields(java.util.List<TextCustomField> textCustomFields) { this.textCustomFields = textCustomFields; }
}
