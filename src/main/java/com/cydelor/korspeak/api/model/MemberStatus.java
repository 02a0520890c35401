/*
 * Read-only Jackson model of a member's status code and name, grade code, payment type code and
 * user id, plus a service end time stored as a long rather than a string; unknown keys are
 * ignored.
 */
package com.cydelor.korspeak.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberStatus {

    // 회원 상태 코드
    private String memberStatusCode;
    // 회원 상태 코드명
    private String memberStatusName;
    // 회원 등급 코드
    private String memberGradeCode;
    // 서비스 종료일시
    private long serviceEdTime;
    // 결제 유형 코드
    private String paymentTypeCode;

    private String userId;

    public String getMemberGradeCode() {
        return memberGradeCode;
    }

    public String getMemberStatusCode() {
        return memberStatusCode;
    }

    public String getMemberStatusName() {
        return memberStatusName;
    }

    public String getPaymentTypeCode() {
        return paymentTypeCode;
    }

    public long getServiceEdTime() {
        return serviceEdTime;
    }

    public String getUserId() {
        return userId;
    }
}
