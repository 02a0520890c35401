/*
 * Declares Retrofit endpoints for payments and products, each returning a Call<BaseResponse>; a
 * payment can be looked up by payment number or by order id.
 */
package com.cydelor.korspeak.api;

import com.cydelor.korspeak.api.model.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Path;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PaymentApi {
    /**
     * Sends no body or parameters, so only the headers RetrofitClient adds identify the request.
     */
    @POST("payment")
    Call<BaseResponse> postPayment();

    @GET("products")
    Call<BaseResponse> getProducts();

    // 결제내역 조회
    @GET("payment")
    Call<BaseResponse> getPayments(
            @Query("periodType") String periodType
    );

    // 결제번호로 조회
    @GET("payment/{paymentNo}")
    Call<BaseResponse> getPayment(@Path("paymentNo") String paymentNo);

    // 주문번호로 조회
    @GET("payment/orderId/{orderId}")
    Call<BaseResponse> getPaymentByOrderId(@Path("orderId") String orderId);
}
