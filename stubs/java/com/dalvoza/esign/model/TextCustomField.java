// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

/**
 * Plain holder of one text custom field; every value is a String that its setter stores unchecked.
 */
public class TextCustomField {
    private String fieldId;
    private String name;
    private String value;
    private String required;
    private String show;
    private String configurationType;

    public String getFieldId() { return fieldId; }

    public void setFieldId(String fieldId) { this.fieldId = fieldId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public String getRequired() { return required; }

    public void setRequired(String required) { this.required = required; }

    public String getShow() { return show; }

    public void setShow(String show) { this.show = show; }

    public String getConfigurationType() { return configurationType; }

    public void setConfigurationType(String configurationType) { this.configurationType = configurationType; }
}
