package com.zalsabex.tourguider.constant;

import com.zalsabex.tourguider.GuiderApplication;
import com.zalsabex.tourguider.R;

/**
 * Builds request urls on the server named by the base_url setting.
 */
public class RequestConstant {
    public static String build(String path) {
        return GuiderApplication.getInstance().getString(R.string.base_url) + path;
    }
}
