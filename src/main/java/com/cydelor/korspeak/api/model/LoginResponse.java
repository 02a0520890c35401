/*
 * Login reply that adds a user id, a token and an expiresIn int to the result, message and payload
 * fields inherited from BaseResponse.
 */
package com.cydelor.korspeak.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponse extends BaseResponse {

    private String userId;
    private String token;
    private int expiresIn;

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
