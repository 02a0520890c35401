/*
 * Declares Retrofit endpoints for login, sign-up duplicate checks, phone verification, account
 * lookup and changes, and inquiries. Writes pass raw maps that become JSON bodies, while reads put
 * ids and codes in the path or query string. Only login parses into LoginResponse, and every other
 * method yields BaseResponse. Phone verification takes two calls: postPhoneCert creates a code for
 * a number, then verifyPhoneCert sends the same number with that code.
 */
package com.cydelor.korspeak.api;

import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.api.model.LoginResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Path;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface UserApi {

    /**
     * RetrofitClient reads the authorization token from UserPreferences, so a token must be stored
     * there after login for later calls to carry it.
     */
    @POST("login")
    Call<LoginResponse> login(
            @Body Map params
    );

    @POST("users/device")
    Call<BaseResponse> postUserDevice(
            @Body Map params
    );

    // 아이디 중복조회
    @POST("cert/dup/userids")
    Call<BaseResponse> checkDupUserIds(
            @Body Map params
    );

    // 이메일 중복조회
    @POST("cert/dup/emails")
    Call<BaseResponse> checkDupEmails(
            @Body Map params
    );


    // 핸드폰 번호로 인증번호 생성
    @POST("cert/phones")
    Call<BaseResponse> postPhoneCert(
            @Body Map params
    );

    // 핸드폰 번호로 인증번호 확인
    @GET("cert/phones")
    Call<BaseResponse> verifyPhoneCert(
            @Query("phoneNo") String phoneNo,
            @Query("certCode") String certCode
    );


    // 사용자 등록
    @POST("users")
    Call<BaseResponse> postUser(
            @Body Map params
    );

    // 전화번호 중복확인
    @POST("cert/dup/phones")
    Call<BaseResponse> postDupPhoneCert(
            @Body Map params
    );

    // 아이디 찾기
    @POST("find/userids")
    Call<BaseResponse> findUserIds(
            @Body Map params
    );

    // 사용자 조회
    @GET("users/{userId}")
    Call<BaseResponse> getUser(@Path("userId") String userId);

    // 알람 수신 여부 변경
    @PUT("users/mkt-agree")
    Call<BaseResponse> updateMarketingAgree(
            @Body Map params
    );

    // 문의하기
    @POST("inquiries")
    Call<BaseResponse> postInquiry(
            @Body Map params
    );

    // 사용자 등급 조회
    @GET("users/{userId}/grade")
    Call<BaseResponse> getUserGrade(@Path("userId") String userId);

    // 비밀번호 찾기
    @POST("find/passwd")
    Call<BaseResponse> postFindPasswd(
            @Body Map params
    );

    // 사용자 삭제
    @PUT("users/delete")
    Call<BaseResponse> deleteUser(
            @Body Map params
    );

    // 사용자 수정
    @PUT("users")
    Call<BaseResponse> updateUser(
            @Body Map params
    );

}
