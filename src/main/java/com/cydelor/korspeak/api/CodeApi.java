package com.cydelor.korspeak.api;

import com.cydelor.korspeak.api.model.BaseResponse;

import retrofit2.Call;
import retrofit2.v.e_2;
import retrofit2.v.q;

/**
 * Code lookups; paths are relative to the "/api/" base.
 */
public interface CodeApi {

    // 국가코드
    @e_2("code/country")
    Call<BaseResponse> getCountryCodes();

    @e_2("code/mthtong")
    Call<BaseResponse> getMthTongCodes();

    /**
     * The group id is sent as a query parameter.
     */
    @e_2("code/list")
    Call<BaseResponse> getCodeList(@q("codeGroupId") String codeGroupId);


}
