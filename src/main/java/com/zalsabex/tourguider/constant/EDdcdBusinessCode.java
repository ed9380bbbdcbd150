package com.zalsabex.tourguider.constant;

/**
 * Codes of the server's {code, msg, data} envelope, plus the one the app reports for its own
 * failures.
 */
public enum EDdcdBusinessCode {
    SUCCESS(200, "成功"),
    APP_INTERNAL_EXCEPCTION(-1, "内部错误，请重试");

    private final int code;
    private final String message;

    EDdcdBusinessCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }
}
