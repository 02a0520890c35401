package com.cydelor.korspeak.api;

import com.cydelor.korspeak.api.model.BaseResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Path;
import retrofit2.v.a_2;
import retrofit2.v.b_2;
import retrofit2.v.e_2;
import retrofit2.v.l;
import retrofit2.v.q;

/**
 * Learning, category and pronunciation statistics endpoints relative to the "/api/" base.
 */
public interface LearningApi {

    // 발음 교정
    @e_2("correction/{sentId}")
    Call<BaseResponse> getCorrection(@Path("sentId") String sentId);

    /**
     * The map is sent as the request body without a fixed type.
     */
    @l("learning")
    Call<BaseResponse> postLearning(
            @a_2 Map params
    );

    /**
     * Takes the medium category id as a query parameter rather than a path segment.
     */
    @b_2("learning")
    Call<BaseResponse> deleteLearning(
            @q("cateMediumId") int cateMediumId
    );

    // 대분류 카테고리 조회
    @e_2("categories/large")
    Call<BaseResponse> getLargeCategories();

    // 중분류 카테고리 조회
    @e_2("categories/large/{cateLargeId}/medium")
    Call<BaseResponse> getMediumCategories(
            @Path("cateLargeId") int cateLargeId
    );

    /**
     * Both parent ids are required in the path; they must match the hierarchy or the server path
     * differs.
     */
    @e_2("categories/large/{cateLargeId}/medium/{cateMediumId}/small")
    Call<BaseResponse> getSmallCategories(
            @Path("cateLargeId") int cateLargeId,
            @Path("cateMediumId") int cateMediumId
    );


    /**
     * The small category id is a long while the parent ids are int.
     */
    @e_2("categories/large/{cateLargeId}/medium/{cateMediumId}/small/{cateSmallId}")
    Call<BaseResponse> getSmallCategory(
            @Path("cateLargeId") int cateLargeId,
            @Path("cateMediumId") int cateMediumId,
            @Path("cateSmallId") long cateSmallId
    );


    /**
     * Every statistics call below takes the same periodType query parameter.
     */
    @e_2("pronounces/scores")
    Call<BaseResponse> getPronounceScores(
            @q("periodType") String periodType
    );

    @e_2("pronounces/mistakes/final-cons")
    Call<BaseResponse> getFinalConsMistakes(
            @q("periodType") String periodType
    );

    @e_2("pronounces/accuracy/final-cons")
    Call<BaseResponse> getFinalConsAccuracy(
            @q("periodType") String periodType
    );

    @e_2("pronounces/accuracy/cons")
    Call<BaseResponse> getConsAccuracy(
            @q("periodType") String periodType
    );

    @e_2("pronounces/accuracy/vowels")
    Call<BaseResponse> getVowelAccuracy(
            @q("periodType") String periodType
    );

    @e_2("pronounces/mistakes/vowels")
    Call<BaseResponse> getVowelMistakes(
            @q("periodType") String periodType
    );

    @e_2("pronounces/mistakes/cons")
    Call<BaseResponse> getConsMistakes(
            @q("periodType") String periodType
    );


}
