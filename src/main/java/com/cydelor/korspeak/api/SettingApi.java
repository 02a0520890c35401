/*
 * Declares two parameterless Retrofit GET endpoints, for business settings and main-screen
 * banners, both parsed into BaseResponse.
 */
package com.cydelor.korspeak.api;

import com.cydelor.korspeak.api.model.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SettingApi {
    // 환경설정 조회
    @GET("biz-setting")
    Call<BaseResponse> getBizSetting();

    // 메인화면 배너 조회
    @GET("banner/main")
    Call<BaseResponse> getMainBanners();
}
