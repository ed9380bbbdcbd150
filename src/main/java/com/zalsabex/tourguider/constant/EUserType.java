package com.zalsabex.tourguider.constant;

/**
 * Kind of account, set by the profile the user completed.
 */
public enum EUserType {
    COMPANY(1),
    PERSON(2);

    private final int code;

    EUserType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
