// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class ListItem {
    private String text;
    private String value;
    private String selected;

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public String getSelected() { return selected; }

    public void setSelected(String selected) { this.selected = selected; }
}
