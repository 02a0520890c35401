/*
 * Read-only Jackson model of one payment record: date, method name, product name, displayed and
 * paid price, payment number and order id. Every field is a string, so prices and dates are kept
 * as text and any arithmetic must parse them first.
 */
package com.cydelor.korspeak.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentInfo {

    private String paymentDate;
    private String paymentMethodName;
    private String prodName;
    private String dispPrice;
    private String paidPrice;
    private String paymentNo;
    private String orderId;

    public String getDispPrice() {
        return dispPrice;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaidPrice() {
        return paidPrice;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public String getPaymentNo() {
        return paymentNo;
    }

    public String getProdName() {
        return prodName;
    }
}
