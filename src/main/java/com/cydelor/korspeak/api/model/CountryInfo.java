/*
 * Jackson model of a country's name and number; unlike most models here it has setters, so
 * instances can also be built or changed in code.
 */
package com.cydelor.korspeak.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CountryInfo {
    private String cntryName;
    private String cntryNo;

    public String getCntryName() {
        return cntryName;
    }

    public String getCntryNo() {
        return cntryNo;
    }

    public void setCntryName(String cntryName) {
        this.cntryName = cntryName;
    }

    public void setCntryNo(String cntryNo) {
        this.cntryNo = cntryNo;
    }
}
