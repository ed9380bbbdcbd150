package com.zalsabex.tourguider.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Thin wrapper over Toast, so the app's toasts can be restyled in one place.
 */
public class LToast {

    private Toast mToast;

    private LToast(Toast toast) {
        mToast = toast;
    }

    /**
     * The application context is used, so a kept LToast does not hold on to an activity.
     */
    public static LToast makeText(Context context, String text, int duration) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new LToast(Toast.makeText(appContext, text, duration));
    }

    public void show() {
        mToast.show();
    }
}
