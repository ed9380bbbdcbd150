package com.zalsabex.tourguider.constant;

/**
 * Status of a login: a new account has no user info until its profile is completed.
 */
public enum ELoginStatus {
    LOGIN_SUCCESS(1),
    NO_USER_INFO(2);

    private final int code;

    ELoginStatus(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
