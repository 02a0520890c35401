/*
 * Jackson model of a member's profile: email, country number, phone, gender, mother tongue code,
 * birth year, service end date, and three consent flags for email, SMS and app push. Every value
 * is a string, including birthYear and serviceEdDate, so no date or number parsing happens here.
 */
package com.cydelor.korspeak.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberProfile {

    private String email;
    private String emailRevAgreeYn;
    private String cntryNo;
    private String phoneNo;
    private String smsRevAgreeYn;
    private String appPushAgreeYn;
    private String genderCode;
    private String mthtongCode;
    private String birthYear;
    private String serviceEdDate;

    public String getAppPushAgreeYn() {
        return appPushAgreeYn;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public String getCntryNo() {
        return cntryNo;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailRevAgreeYn() {
        return emailRevAgreeYn;
    }

    public String getGenderCode() {
        return genderCode;
    }

    public String getMthtongCode() {
        return mthtongCode;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getServiceEdDate() {
        return serviceEdDate;
    }

    public String getSmsRevAgreeYn() {
        return smsRevAgreeYn;
    }

    /**
     * Only the three consent flags have setters, so a caller can change consent locally while
     * every other field keeps the value it was mapped with.
     */
    public void setAppPushAgreeYn(String appPushAgreeYn) {
        this.appPushAgreeYn = appPushAgreeYn;
    }

    public void setEmailRevAgreeYn(String emailRevAgreeYn) {
        this.emailRevAgreeYn = emailRevAgreeYn;
    }

    public void setSmsRevAgreeYn(String smsRevAgreeYn) {
        this.smsRevAgreeYn = smsRevAgreeYn;
    }
}
