/*
 * Read-only Jackson model holding two percent strings, percent and userPercent, for one phoneme
 * name; neither is parsed or compared here.
 */
package com.cydelor.korspeak.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhonemeScore {
    private String phonemeName;
    private String percent;
    private String userPercent;

    public String getPercent() {
        return percent;
    }

    public String getPhonemeName() {
        return phonemeName;
    }

    public String getUserPercent() {
        return userPercent;
    }
}
