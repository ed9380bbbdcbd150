/*
 * Builds an image URL from a base and a type suffix; base "a/b" with suffix "s" gives "a/b_s.jpg".
 */
package com.zalsabex.tourguider.util;

import com.zalsabex.tourguider.constant.EDdcdImageType;

public class DdcdImageUtil {
    public static String formatImageUrl(String url, EDdcdImageType imageType) {
        return String.format("%s_%s.jpg", url, imageType.suffix());
    }
}
