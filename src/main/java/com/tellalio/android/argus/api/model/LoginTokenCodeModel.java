package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A one-time login-token code of the signed-in user. */
public class LoginTokenCodeModel {

    @JsonProperty("code")
    private String code;

    public String getCode() {
        return code;
    }
}
