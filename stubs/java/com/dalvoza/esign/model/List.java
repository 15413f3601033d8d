// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class List extends TabBase {
    private java.util.List<ListItem> listItems;

    public java.util.List<ListItem> getListItems() { return listItems; }

    public void setListItems(java.util.List<ListItem> listItems) { this.listItems = listItems; }
}
