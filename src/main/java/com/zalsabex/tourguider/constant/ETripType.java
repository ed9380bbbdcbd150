package com.zalsabex.tourguider.constant;

/**
 * How a guest travels to or from the meeting.
 */
public enum ETripType {
    FLIGHT(1),
    HIGH_SPEED_RAIL(2);

    private final int code;

    ETripType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
