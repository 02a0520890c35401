/*
 * Named group of Phoneme entries, either mapped by Jackson through the no-argument constructor or
 * built directly with the two-argument one.
 */
package com.cydelor.korspeak.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PhonemeGroup {
    private String phonemeName;
    private List<Phoneme> phonemeList;

    public PhonemeGroup() {

    }

    public List<Phoneme> getPhonemeList() {
        return phonemeList;
    }

    public String getPhonemeName() {
        return phonemeName;
    }

    public PhonemeGroup(String phonemeName, List<Phoneme> phonemeList) {
        this.phonemeName = phonemeName;
        // Stores the caller's list itself, so later changes to that list show through
        // getPhonemeList.
        this.phonemeList = phonemeList;
    }
}
