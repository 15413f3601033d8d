// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

/** Fields shared by every tab type; all values travel as text. */
public abstract class TabBase {
    private String tabId;
    private String recipientId;
    private String documentId;
    private String pageNumber;
    private String xPosition;
    private String yPosition;
    private String width;
    private String height;
    private String anchorString;
    private String anchorUnits;
    private String anchorXOffset;
    private String anchorYOffset;
    private String anchorIgnoreIfNotPresent;
    private String anchorCaseSensitive;
    private String tabLabel;
    private String tooltip;
    private String tabType;
    private String optional;
    private String required;
    private String locked;
    private String templateLocked;
    private String value;
    private String name;
    private String scaleValue;
    private String stampType;
    private String selected;
    private String maxLength;
    private String disableAutoSize;
    private String font;
    private String fontColor;
    private String fontSize;
    private String tabScope;
    private String validationMessage;
    private String groupLabel;
    private String groupRule;
    private String minimumRequired;
    private String maximumAllowed;
    private String groupName;
    private java.util.List<String> tabGroupLabels;
    private ErrorDetails errorDetails;

    public String getTabId() { return tabId; }

    public void setTabId(String tabId) { this.tabId = tabId; }

    public String getRecipientId() { return recipientId; }

    public void setRecipientId(String recipientId) { this.recipientId = recipientId; }

    public String getDocumentId() { return documentId; }

    public void setDocumentId(String documentId) { this.documentId = documentId; }

    public String getPageNumber() { return pageNumber; }

    public void setPageNumber(String pageNumber) { this.pageNumber = pageNumber; }

    public String getXPosition() { return xPosition; }

    public void setXPosition(String xPosition) { this.xPosition = xPosition; }

    public String getYPosition() { return yPosition; }

    public void setYPosition(String yPosition) { this.yPosition = yPosition; }

    public String getWidth() { return width; }

    public void setWidth(String width) { this.width = width; }

    public String getHeight() { return height; }

    public void setHeight(String height) { this.height = height; }

    public String getAnchorString() { return anchorString; }

    public void setAnchorString(String anchorString) { this.anchorString = anchorString; }

    public String getAnchorUnits() { return anchorUnits; }

    public void setAnchorUnits(String anchorUnits) { this.anchorUnits = anchorUnits; }

    public String getAnchorXOffset() { return anchorXOffset; }

    public void setAnchorXOffset(String anchorXOffset) { this.anchorXOffset = anchorXOffset; }

    public String getAnchorYOffset() { return anchorYOffset; }

    public void setAnchorYOffset(String anchorYOffset) { this.anchorYOffset = anchorYOffset; }

    public String getAnchorIgnoreIfNotPresent() { return anchorIgnoreIfNotPresent; }

    public void setAnchorIgnoreIfNotPresent(String anchorIgnoreIfNotPresent) { this.anchorIgnoreIfNotPresent = anchorIgnoreIfNotPresent; }

    public String getAnchorCaseSensitive() { return anchorCaseSensitive; }

    public void setAnchorCaseSensitive(String anchorCaseSensitive) { this.anchorCaseSensitive = anchorCaseSensitive; }

    public String getTabLabel() { return tabLabel; }

    public void setTabLabel(String tabLabel) { this.tabLabel = tabLabel; }

    public String getTooltip() { return tooltip; }

    public void setTooltip(String tooltip) { this.tooltip = tooltip; }

    public String getTabType() { return tabType; }

    public void setTabType(String tabType) { this.tabType = tabType; }

    public String getOptional() { return optional; }

    public void setOptional(String optional) { this.optional = optional; }

    public String getRequired() { return required; }

    public void setRequired(String required) { this.required = required; }

    public String getLocked() { return locked; }

    public void setLocked(String locked) { this.locked = locked; }

    public String getTemplateLocked() { return templateLocked; }

    public void setTemplateLocked(String templateLocked) { this.templateLocked = templateLocked; }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getScaleValue() { return scaleValue; }

    public void setScaleValue(String scaleValue) { this.scaleValue = scaleValue; }

    public String getStampType() { return stampType; }

    public void setStampType(String stampType) { this.stampType = stampType; }

    public String getSelected() { return selected; }

    public void setSelected(String selected) { this.selected = selected; }

    public String getMaxLength() { return maxLength; }

    public void setMaxLength(String maxLength) { this.maxLength = maxLength; }

    public String getDisableAutoSize() { return disableAutoSize; }

    public void setDisableAutoSize(String disableAutoSize) { this.disableAutoSize = disableAutoSize; }

    public String getFont() { return font; }

    public void setFont(String font) { this.font = font; }

    public String getFontColor() { return fontColor; }

    public void setFontColor(String fontColor) { this.fontColor = fontColor; }

    public String getFontSize() { return fontSize; }

    public void setFontSize(String fontSize) { this.fontSize = fontSize; }

    public String getTabScope() { return tabScope; }

    public void setTabScope(String tabScope) { this.tabScope = tabScope; }

    public String getValidationMessage() { return validationMessage; }

    public void setValidationMessage(String validationMessage) { this.validationMessage = validationMessage; }

    public String getGroupLabel() { return groupLabel; }

    public void setGroupLabel(String groupLabel) { this.groupLabel = groupLabel; }

    public String getGroupRule() { return groupRule; }

    public void setGroupRule(String groupRule) { this.groupRule = groupRule; }

    public String getMinimumRequired() { return minimumRequired; }

    public void setMinimumRequired(String minimumRequired) { this.minimumRequired = minimumRequired; }

    public String getMaximumAllowed() { return maximumAllowed; }

    public void setMaximumAllowed(String maximumAllowed) { this.maximumAllowed = maximumAllowed; }

    public String getGroupName() { return groupName; }

    public void setGroupName(String groupName) { this.groupName = groupName; }

    public java.util.List<String> getTabGroupLabels() { return tabGroupLabels; }

    public void setTabGroupLabels(java.util.List<String> tabGroupLabels) { this.tabGroupLabels = tabGroupLabels; }

    public ErrorDetails getErrorDetails() { return errorDetails; }

    public void setErrorDetails(ErrorDetails errorDetails) { this.errorDetails = errorDetails; }
}
