package com.zalsabex.tourguider.constant;

/**
 * Sex codes of a user profile.
 */
public enum EGender {
    UNKONWN(0),
    MALE(1),
    FEMALE(2);

    private final int code;

    EGender(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
