/*
 * Shows short LToast messages, making a new toast each time and skipping a repeat of the last
 * shown message within 2000 ms.
 */
package com.zalsabex.tourguider.util;

import android.content.Context;
import android.widget.Toast;

import com.zalsabex.tourguider.view.LToast;

public class ToastUtil {
    private static LToast toast;
    private static String lastMsg;
    private static long lastTime;
    private static int DEFAULT_TOAST_LEN = Toast.LENGTH_SHORT;
    private static int DEFAULT_TOAST_LEN_IN_MILLIS = 2000;

    public static void showToast(Context context, String msg){
        if(msg == null){
            // A null message is shown as the text "null".
            msg = "null";
        }

        if(toast == null){
            createAndShow(context, msg);
        } else {
            long currentTime = System.currentTimeMillis();
            // lastTime moves only when a toast is shown, so with "Saved" shown at 0 ms, repeats at
            // 1500 and 1900 ms are dropped and one at 2100 ms is shown.
            if (msg.equals(lastMsg)) {
                if (currentTime - lastTime >= DEFAULT_TOAST_LEN_IN_MILLIS) {
                    createAndShow(context, msg);
                }
            } else {
                createAndShow(context, msg);
            }
        }
    }

    private static void createAndShow(Context context, String msg){
        toast = LToast.makeText(context, msg, DEFAULT_TOAST_LEN);
        toast.show();
        lastTime = System.currentTimeMillis();
        lastMsg = msg;
    }
}
