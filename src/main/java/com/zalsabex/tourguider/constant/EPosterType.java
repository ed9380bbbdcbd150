package com.zalsabex.tourguider.constant;

/**
 * How a meeting poster was made, sent as img_type with the upload.
 */
public enum EPosterType {
    PHOTO(1),
    TEMPLATE(2);

    private final int code;

    EPosterType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
