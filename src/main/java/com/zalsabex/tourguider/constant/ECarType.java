package com.zalsabex.tourguider.constant;

/**
 * Car types that a guest trip can be booked with; value is the name shown in the car picker.
 */
public enum ECarType {
    CARPOOL(1, "拼车"),
    SPECIAL(2, "专车");

    private final int code;
    private final String value;

    ECarType(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public int code() {
        return code;
    }

    public String value() {
        return value;
    }
}
