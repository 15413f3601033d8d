// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

/**
 * Plain holder of one template role: each setter stores its argument unchecked, each getter
 * returns it.
 */
public class TemplateRole {
    private String roleName;
    private String email;
    private String name;
    private String inPersonSignerName;
    private String routingOrder;
    private Tabs tabs;

    public String getRoleName() { return roleName; }

    public void setRoleName(String roleName) { this.roleName = roleName; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getInPersonSignerName() { return inPersonSignerName; }

    public void setInPersonSignerName(String inPersonSignerName) { this.inPersonSignerName = inPersonSignerName; }

    public String getRoutingOrder() { return routingOrder; }

    public void setRoutingOrder(String routingOrder) { this.routingOrder = routingOrder; }

    public Tabs getTabs() { return tabs; }

    public void setTabs(Tabs tabs) { this.tabs = tabs; }
}
