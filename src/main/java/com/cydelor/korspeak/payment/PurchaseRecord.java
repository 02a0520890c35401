/*
 * Pairs two strings, a key and a value, set once by the constructor and read only through getters.
 */
package com.cydelor.korspeak.payment;

public class PurchaseRecord {

    private String key;
    private String value;

    public PurchaseRecord(String key, String value) {
        this.key    = key;
        this.value  = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
