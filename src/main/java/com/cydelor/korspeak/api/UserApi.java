package com.cydelor.korspeak.api;

import com.cydelor.korspeak.api.model.BaseResponse;
import com.cydelor.korspeak.api.model.LoginResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Path;
import retrofit2.v.a_2;
import retrofit2.v.e_2;
import retrofit2.v.l;
import retrofit2.v.m;
import retrofit2.v.q;

/**
 * User, login and certification endpoints relative to the "/api/" base.
 */
public interface UserApi {

    /**
     * The only call here typed to LoginResponse; the rest use BaseResponse.
     */
    @l("login")
    Call<LoginResponse> login(
            @a_2 Map params
    );

    @l("users/device")
    Call<BaseResponse> postUserDevice(
            @a_2 Map params
    );

    // 아이디 중복조회
    @l("cert/dup/userids")
    Call<BaseResponse> checkDupUserIds(
            @a_2 Map params
    );

    // 이메일 중복조회
    @l("cert/dup/emails")
    Call<BaseResponse> checkDupEmails(
            @a_2 Map params
    );


    // 핸드폰 번호로 인증번호 생성
    @l("cert/phones")
    Call<BaseResponse> postPhoneCert(
            @a_2 Map params
    );

    // 핸드폰 번호로 인증번호 확인
    @e_2("cert/phones")
    Call<BaseResponse> verifyPhoneCert(
            @q("phoneNo") String phoneNo,
            @q("certCode") String certCode
    );


    // 사용자 등록
    @l("users")
    Call<BaseResponse> postUser(
            @a_2 Map params
    );

    // 전화번호 중복확인
    @l("cert/dup/phones")
    Call<BaseResponse> postDupPhoneCert(
            @a_2 Map params
    );

    // 아이디 찾기
    @l("find/userids")
    Call<BaseResponse> findUserIds(
            @a_2 Map params
    );

    // 사용자 조회
    @e_2("users/{userId}")
    Call<BaseResponse> getUser(@Path("userId") String userId);

    // 알람 수신 여부 변경
    @m("users/mkt-agree")
    Call<BaseResponse> updateMarketingAgree(
            @a_2 Map params
    );

    // 문의하기
    @l("inquiries")
    Call<BaseResponse> postInquiry(
            @a_2 Map params
    );

    // 사용자 등급 조회
    @e_2("users/{userId}/grade")
    Call<BaseResponse> getUserGrade(@Path("userId") String userId);

    // 비밀번호 찾기
    @l("find/passwd")
    Call<BaseResponse> postFindPasswd(
            @a_2 Map params
    );

    // 사용자 삭제
    @m("users/delete")
    Call<BaseResponse> deleteUser(
            @a_2 Map params
    );

    // 사용자 수정
    @m("users")
    Call<BaseResponse> updateUser(
            @a_2 Map params
    );

}
