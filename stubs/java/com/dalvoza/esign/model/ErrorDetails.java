// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class ErrorDetails {
    private String errorCode;
    private String message;

    public String getErrorCode() { return errorCode; }

    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }
}
