/*
 * Read-only Jackson model of one category: large, medium and small ids, name, description, image
 * URL, a free-trial flag, an average score, a status string, a score type code, and the
 * SentenceScore list that belongs to it. Unknown JSON keys are ignored.
 */
package com.cydelor.korspeak.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryInfo {

    private int cateLargeId;
    private int cateMediumId;
    /**
     * Declared long while the two upper levels are int, the same type as SentenceScore's
     * cateSmallId.
     */
    private long cateSmallId;
    private String cateName;
    private String cateDesc;
    private String freeTrialYn;
    private float avgScore;
    private String cateImgUrl;
    private String procStatus;
    /**
     * Despite the deprecation marker, getDispRank still reads this field and toString still prints
     * it.
     */
    @Deprecated private int dispRank;
    private String scoreTypeCode;

    /**
     * Null when the JSON has no listSent key, so check it before iterating.
     */
    private List<SentenceScore> listSent;

    public float getAvgScore() {
        return avgScore;
    }

    public String getCateDesc() {
        return cateDesc;
    }

    public String getCateImgUrl() {
        return cateImgUrl;
    }

    public int getCateLargeId() {
        return cateLargeId;
    }

    public int getCateMediumId() {
        return cateMediumId;
    }

    public String getCateName() {
        return cateName;
    }

    public long getCateSmallId() {
        return cateSmallId;
    }

    public int getDispRank() {
        return dispRank;
    }

    public String getFreeTrialYn() {
        return freeTrialYn;
    }

    public List<SentenceScore> getListSent() {
        return listSent;
    }

    public String getProcStatus() {
        return procStatus;
    }

    public String getScoreTypeCode() {
        return scoreTypeCode;
    }

    @Override
    public String toString() {
        // Prints listSent through each SentenceScore's default Object toString, since
        // SentenceScore defines none; the field order differs from the declaration order.
        return "Category{" +
                "cateLargeId=" + cateLargeId +
                ", cateMediumId=" + cateMediumId +
                ", cateSmallId=" + cateSmallId +
                ", cateName='" + cateName + '\'' +
                ", cateDesc='" + cateDesc + '\'' +
                ", freeTrialYn='" + freeTrialYn + '\'' +
                ", avgScore=" + avgScore +
                ", cateImgUrl='" + cateImgUrl + '\'' +
                ", procStatus='" + procStatus + '\'' +
                ", listSent=" + listSent +
                ", dispRank=" + dispRank +
                ", scoreTypeCode='" + scoreTypeCode + '\'' +
                '}';
    }
}
