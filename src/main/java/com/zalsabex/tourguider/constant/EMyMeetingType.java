package com.zalsabex.tourguider.constant;

/**
 * Meeting status codes; ALL is only a list filter.
 */
public enum EMyMeetingType {
    ALL(0),
    VERIFYING(1),
    PROCESSING(2),
    FINISH(3);

    private final int code;

    EMyMeetingType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
