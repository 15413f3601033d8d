// Stand-in for the e-sign REST client library's model (not served by any registry): plain Java, get/set accessors.

package com.dalvoza.esign.model;

public class FormulaTab extends TabBase {
    private Object paymentDetails;

    public Object getPaymentDetails() { return paymentDetails; }

    public void setPaymentDetails(Object paymentDetails) { this.paymentDetails = paymentDetails; }
}
