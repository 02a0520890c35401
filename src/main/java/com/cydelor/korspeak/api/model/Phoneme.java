/*
 * Jackson model that pairs a phoneme name with a percent value; percent is a string, so a caller
 * must parse it before any numeric use.
 */
package com.cydelor.korspeak.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Phoneme {
    private String phonemeName;
    private String percent;

    public Phoneme() {
    }

    public Phoneme(String phonemeName, String percent) {
        this.phonemeName = phonemeName;
        this.percent = percent;
    }

    public String getPercent() {
        return percent;
    }

    public String getPhonemeName() {
        return phonemeName;
    }

    @Override
    public String toString() {
        // Example: name "a" and percent "80" print as phonemeName=a, percent=80.
        return "phonemeName=" + phonemeName + ", percent=" + percent;
    }
}
