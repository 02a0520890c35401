/*
 * Declares Retrofit endpoints for server code lookups; each returns an unexecuted Call whose body
 * is parsed into BaseResponse.
 */
package com.cydelor.korspeak.api;

import com.cydelor.korspeak.api.model.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CodeApi {

    // 국가코드
    @GET("code/country")
    Call<BaseResponse> getCountryCodes();

    @GET("code/mthtong")
    Call<BaseResponse> getMthTongCodes();

    @GET("code/list")
    Call<BaseResponse> getCodeList(@Query("codeGroupId") String codeGroupId);


}
