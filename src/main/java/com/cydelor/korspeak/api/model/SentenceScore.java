/*
 * Jackson model of one practice sentence: its Korean and English text, a cutline score and the
 * user's score, the representative pronunciation and the full pronunciation list, a map from each
 * pronunciation to its change reason, the joined pronunciation string, and the small category id.
 */
package com.cydelor.korspeak.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SentenceScore {

    private String sentId;          //한국어 적재예문 아이디
    private String sent;            //문장
    private String sentEng;         //영어문장
    /**
     * An int while score is a float, so when the two are compared Java promotes the cutline to
     * float.
     */
    private int cutlineScore;       //커트라인점수
    private float score;            //유저스코어
    private SentencePronunciation repSentPron;  //대표발음
    private List<SentencePronunciation> sentPronList;   //발음리스트
    /**
     * Null if the key is absent, because no empty map is created here.
     */
    private Map<String,String> sentPronMap;             //발음-발음변경사유 맵
    private String sentProns;       //예문에 발음예문 array를 ' '(공백(space))문자열로 조인하여 만든 String.
    /**
     * A long, the same type as CategoryInfo's cateSmallId.
     */
    private long cateSmallId;

    public long getCateSmallId() {
        return cateSmallId;
    }

    public int getCutlineScore() {
        return cutlineScore;
    }

    public SentencePronunciation getRepSentPron() {
        return repSentPron;
    }

    public float getScore() {
        return score;
    }

    public String getSent() {
        return sent;
    }

    public String getSentEng() {
        return sentEng;
    }

    public String getSentId() {
        return sentId;
    }

    public List<SentencePronunciation> getSentPronList() {
        return sentPronList;
    }

    public Map<String, String> getSentPronMap() {
        return sentPronMap;
    }

    public String getSentProns() {
        return sentProns;
    }
}
