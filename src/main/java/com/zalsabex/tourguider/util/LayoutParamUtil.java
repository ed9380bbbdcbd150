/*
 * Sets a view's layout height and reapplies the params so the change takes effect; the view must
 * already have layout params.
 */
package com.zalsabex.tourguider.util;

import android.view.View;
import android.view.ViewGroup;

public class LayoutParamUtil {
    public static void setViewGroupViewHeight(View view, int height){
        ViewGroup.LayoutParams vlp = view.getLayoutParams();
        vlp.height = height;
        view.setLayoutParams(vlp);
    }
}
