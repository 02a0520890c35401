/*
 * Read-only Jackson model of a code id and its display name, with unknown JSON keys ignored.
 */
package com.cydelor.korspeak.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CodeItem {
    private String codeId;
    private String codeName;

    public String getCodeId() {
        return codeId;
    }

    public String getCodeName() {
        return codeName;
    }
}
