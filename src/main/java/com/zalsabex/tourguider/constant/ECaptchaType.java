package com.zalsabex.tourguider.constant;

/**
 * Purpose of a captcha, sent as "code" to /apps/captcha.
 */
public enum ECaptchaType {
    LOGIN(1),
    RESET_PASSWORD(2);

    private final int code;

    ECaptchaType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
