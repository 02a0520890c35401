/*
 * Jackson model for chart data: a list of scores, a list of user scores and a list of labels, each
 * left as received.
 */
package com.cydelor.korspeak.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScoreChart {
    private List<Float> scoreList;
    private List<Float> userScoreList;
    private List<String> scoreLabelList;

    public List<String> getScoreLabelList() {
        return scoreLabelList;
    }

    public List<Float> getScoreList() {
        return scoreList;
    }

    public List<Float> getUserScoreList() {
        return userScoreList;
    }

    @Override
    public String toString() {
        // Prints only the label list and leaves out both score lists.
        return "scoreLabelList=" + scoreLabelList;
    }
}
