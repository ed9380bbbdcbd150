package com.zalsabex.tourguider.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders a view into a JPEG file in the app's cache dir, e.g. a poster template for upload.
 */
public class ViewToImageUtil {

    private static final String LOG_TAG = "[view to image]";
    private static final String FILE_NAME = "template_poster.jpg";
    private static final int JPEG_QUALITY = 90;
    // used only when the screen width cannot be read
    private static final int FALLBACK_WIDTH = 1080;

    /**
     * The view is drawn at its current size. A view that has not been laid out (size 0) is first
     * measured and laid out at the screen width with the posters' 5:3 ratio. Returns null if the
     * file cannot be written.
     */
    public static File loadFileFromView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics dm = view.getResources().getDisplayMetrics();
            width = dm.widthPixels > 0 ? dm.widthPixels : FALLBACK_WIDTH;
            height = width * 3 / 5;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no alpha, so transparent parts are painted white instead of black.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);

        File file = new File(view.getContext().getCacheDir(), FILE_NAME);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
            return file;
        } catch (IOException e) {
            Log.e(LOG_TAG, "fail to write image file: " + e.getMessage());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "fail to close image file: " + e.getMessage());
                }
            }
            bitmap.recycle();
        }
    }
}
