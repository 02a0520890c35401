/*
 * Jackson model of a mother tongue's name, code and group flag, with unknown keys ignored.
 */
package com.cydelor.korspeak.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MotherTongue {
    private String mthtongName; //모국어명(한국어등등)
    private String mthtongCode; //모국어 코드
    private String groupYn;     //영어그룹모국어

    /**
     * Needed alongside the two-argument constructor so Jackson can instantiate the class.
     */
    public MotherTongue() {
    }

    /**
     * Leaves mthtongCode null, so objects built here have a name and group flag but no code.
     */
    public MotherTongue(String mthtongName, String groupYn) {
        this.mthtongName = mthtongName;
        this.groupYn = groupYn;
    }

    public String getGroupYn() {
        return groupYn;
    }

    public String getMthtongCode() {
        return mthtongCode;
    }

    public String getMthtongName() {
        return mthtongName;
    }

}
