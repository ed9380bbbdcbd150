package com.zalsabex.tourguider.constant;

/**
 * Whether a meeting guest already has a car assigned.
 */
public enum EGuestType {
    UNASSIGNED(0),
    ASSIGNED(1);

    private final int code;

    EGuestType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
