/*
 * Read-only Jackson model of one pronunciation of a sentence: its text, its id and a flag that
 * marks the representative pronunciation.
 */
package com.cydelor.korspeak.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SentencePronunciation {
    private String sentPron;    //발음
    private int sentPronId;     //발음아이디
    private String repYn;       //대표여부

    public String getRepYn() {
        return repYn;
    }

    public String getSentPron() {
        return sentPron;
    }

    public int getSentPronId() {
        return sentPronId;
    }
}
