package com.zalsabex.tourguider.constant;

/**
 * A guest trip order either picks the guest up or sends the guest off.
 */
public enum EOrderType {
    PICK(1),
    SEND(2);

    private final int code;

    EOrderType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
