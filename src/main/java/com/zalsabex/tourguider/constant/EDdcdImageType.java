package com.zalsabex.tourguider.constant;

/**
 * Sizes the server keeps of each stored image; the suffix is appended to the image url.
 */
public enum EDdcdImageType {
    ORIGINAL_SIZE("original"),
    THUMB_SIZE("thumb"),
    LIST_IMAGE_SIZE("list");

    private final String suffix;

    EDdcdImageType(String suffix) {
        this.suffix = suffix;
    }

    public String suffix() {
        return suffix;
    }
}
