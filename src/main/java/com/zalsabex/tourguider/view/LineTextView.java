package com.zalsabex.tourguider.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws a thin horizontal line on each side of its text, vertically centred, e.g.
 * "—— 2018.03.05 ——". The text is expected to be centred horizontally (gravity center); the lines
 * use the current text colour.
 */
public class LineTextView extends TextView {

    // in dp
    private static final float LINE_WIDTH = 1f;
    private static final float LINE_GAP = 8f;

    private Paint mLinePaint;
    private float mLineGap;

    public LineTextView(Context context) {
        super(context);
        init();
    }

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStrokeWidth(LINE_WIDTH * density);
        mLineGap = LINE_GAP * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerX = (left + right) / 2;
        float centerY = getHeight() / 2f;

        // With no text the two lines meet in the middle.
        CharSequence text = getText();
        float textWidth = text == null ? 0 : getPaint().measureText(text.toString());
        float halfSpace = textWidth > 0 ? textWidth / 2 + mLineGap : 0;

        mLinePaint.setColor(getCurrentTextColor());
        // A side is skipped when the text leaves no room for it.
        if (centerX - halfSpace > left) {
            canvas.drawLine(left, centerY, centerX - halfSpace, centerY, mLinePaint);
        }
        if (centerX + halfSpace < right) {
            canvas.drawLine(centerX + halfSpace, centerY, right, centerY, mLinePaint);
        }
    }
}
