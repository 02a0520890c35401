package com.cydelor.korspeak.api;

import com.cydelor.korspeak.api.model.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Path;
import retrofit2.v.e_2;
import retrofit2.v.l;
import retrofit2.v.q;

/**
 * Payment endpoints; the same "payment" path serves both the create and list calls.
 */
public interface PaymentApi {
    @l("payment")
    Call<BaseResponse> postPayment();

    @e_2("products")
    Call<BaseResponse> getProducts();

    // 결제내역 조회
    @e_2("payment")
    Call<BaseResponse> getPayments(
            @q("periodType") String periodType
    );

    // 결제번호로 조회
    @e_2("payment/{paymentNo}")
    Call<BaseResponse> getPayment(@Path("paymentNo") String paymentNo);

    // 주문번호로 조회
    @e_2("payment/orderId/{orderId}")
    Call<BaseResponse> getPaymentByOrderId(@Path("orderId") String orderId);
}
