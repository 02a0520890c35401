/*
 * Jackson model of a purchasable product: id and number, name, detail and tag, several prices kept
 * as strings, a discount rate, a payment type, an area, and string flags for in-app purchase,
 * event and offline learning, plus an event end date. Every field has a setter, so products can
 * also be assembled in code. The boolean isReady is the only field with a default other than null
 * or zero.
 */
package com.cydelor.korspeak.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product {
    private String iapYn;

    private String eventYn;
    private String eventEdDate;
    private String offlineLearningYn;
    private String paymentTypeCode;
    private int prodNo;
    /**
     * price, monthPrice and fixedPrice are strings, so discountRate is never applied to them here;
     * any price arithmetic must parse them first.
     */
    private String price;
    private String monthPrice;
    private String fixedPrice;
    private String area;
    private String prodId;
    private String prodName;
    private String prodDetail;
    /**
     * An int, so if the key is absent the value stays 0.
     */
    private int discountRate;
    private String prodTag;

    /**
     * Starts true, so a product counts as ready unless setReady(false) is called, and a mapping
     * that leaves it unset keeps it true.
     */
    private boolean isReady = true;

    public String getArea() {
        return area;
    }

    public int getDiscountRate() {
        return discountRate;
    }

    public String getEventEdDate() {
        return eventEdDate;
    }

    public String getEventYn() {
        return eventYn;
    }

    public String getFixedPrice() {
        return fixedPrice;
    }

    public String getIapYn() {
        return iapYn;
    }

    public String getMonthPrice() {
        return monthPrice;
    }

    public String getOfflineLearningYn() {
        return offlineLearningYn;
    }

    public String getPaymentTypeCode() {
        return paymentTypeCode;
    }

    public String getPrice() {
        return price;
    }

    public String getProdDetail() {
        return prodDetail;
    }

    public String getProdId() {
        return prodId;
    }

    public String getProdName() {
        return prodName;
    }

    public int getProdNo() {
        return prodNo;
    }

    public String getProdTag() {
        return prodTag;
    }

    /**
     * Because the getter is isReady and the setter is setReady, the JavaBeans property name is
     * ready, not isReady, and Jackson matches it to a JSON key of that name.
     */
    public boolean isReady() {
        return isReady;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setDiscountRate(int discountRate) {
        this.discountRate = discountRate;
    }

    public void setEventEdDate(String eventEdDate) {
        this.eventEdDate = eventEdDate;
    }

    public void setEventYn(String eventYn) {
        this.eventYn = eventYn;
    }

    public void setFixedPrice(String fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public void setIapYn(String iapYn) {
        this.iapYn = iapYn;
    }

    public void setMonthPrice(String monthPrice) {
        this.monthPrice = monthPrice;
    }

    public void setOfflineLearningYn(String offlineLearningYn) {
        this.offlineLearningYn = offlineLearningYn;
    }

    public void setPaymentTypeCode(String paymentTypeCode) {
        this.paymentTypeCode = paymentTypeCode;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProdDetail(String prodDetail) {
        this.prodDetail = prodDetail;
    }

    public void setProdId(String prodId) {
        this.prodId = prodId;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setProdNo(int prodNo) {
        this.prodNo = prodNo;
    }

    public void setProdTag(String prodTag) {
        this.prodTag = prodTag;
    }

    public void setReady(boolean ready) {
        isReady = ready;
    }
}
