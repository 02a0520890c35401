/*
 * Declares Retrofit endpoints for pronunciation correction, saved learning entries, the
 * three-level category tree and pronunciation statistics. Each method returns a Call<BaseResponse>
 * that does nothing until it is executed or enqueued. Its relative path is resolved against the
 * shared base URL set up in RetrofitClient. Category paths nest, so fetching small categories
 * needs the large and medium ids of their parents.
 */
package com.cydelor.korspeak.api;

import com.cydelor.korspeak.api.model.BaseResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Path;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LearningApi {

    // 발음 교정
    @GET("correction/{sentId}")
    Call<BaseResponse> getCorrection(@Path("sentId") String sentId);

    /**
     * The map becomes the JSON body through the Jackson converter that RetrofitClient installs;
     * its keys are not checked here.
     */
    @POST("learning")
    Call<BaseResponse> postLearning(
            @Body Map params
    );

    /**
     * Removal is keyed only by the medium category id, which is sent as a query parameter because
     * the request has no body.
     */
    @DELETE("learning")
    Call<BaseResponse> deleteLearning(
            @Query("cateMediumId") int cateMediumId
    );

    // 대분류 카테고리 조회
    @GET("categories/large")
    Call<BaseResponse> getLargeCategories();

    // 중분류 카테고리 조회
    @GET("categories/large/{cateLargeId}/medium")
    Call<BaseResponse> getMediumCategories(
            @Path("cateLargeId") int cateLargeId
    );

    @GET("categories/large/{cateLargeId}/medium/{cateMediumId}/small")
    Call<BaseResponse> getSmallCategories(
            @Path("cateLargeId") int cateLargeId,
            @Path("cateMediumId") int cateMediumId
    );


    /**
     * The small category id is a long, while the parent ids are ints.
     */
    @GET("categories/large/{cateLargeId}/medium/{cateMediumId}/small/{cateSmallId}")
    Call<BaseResponse> getSmallCategory(
            @Path("cateLargeId") int cateLargeId,
            @Path("cateMediumId") int cateMediumId,
            @Path("cateSmallId") long cateSmallId
    );


    /**
     * The seven statistics endpoints share one periodType query value; Retrofit drops a null query
     * value from the URL entirely.
     */
    @GET("pronounces/scores")
    Call<BaseResponse> getPronounceScores(
            @Query("periodType") String periodType
    );

    @GET("pronounces/mistakes/final-cons")
    Call<BaseResponse> getFinalConsMistakes(
            @Query("periodType") String periodType
    );

    @GET("pronounces/accuracy/final-cons")
    Call<BaseResponse> getFinalConsAccuracy(
            @Query("periodType") String periodType
    );

    @GET("pronounces/accuracy/cons")
    Call<BaseResponse> getConsAccuracy(
            @Query("periodType") String periodType
    );

    @GET("pronounces/accuracy/vowels")
    Call<BaseResponse> getVowelAccuracy(
            @Query("periodType") String periodType
    );

    @GET("pronounces/mistakes/vowels")
    Call<BaseResponse> getVowelMistakes(
            @Query("periodType") String periodType
    );

    @GET("pronounces/mistakes/cons")
    Call<BaseResponse> getConsMistakes(
            @Query("periodType") String periodType
    );


}
