// Stand-in for com.wang.avi.AVLoadingIndicatorView (AVLoadingIndicatorView library): three pulsing dots.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class AVLoadingIndicatorView extends View {
    private static final long FADE_DURATION = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The styling attributes are never read. The dots always take the theme's accent colour, or
     * grey when the theme has none, and always run one fixed animation. The library instead offers
     * many indicator styles, chosen by name, and a settable indicator colour.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue value = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        paint.setColor(found ? value.data : Color.GRAY);
    }

    public void show() {
        clearAnimation();
        setVisibility(VISIBLE);
    }

    public void hide() {
        clearAnimation();
        setVisibility(GONE);
    }

    public void smoothToShow() {
        setVisibility(VISIBLE);
        fade(0f, 1f);
    }

    public void smoothToHide() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        fade(1f, 0f);
        setVisibility(GONE);
    }

    private void fade(float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(FADE_DURATION);
        startAnimation(animation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width / 6f, height / 2f);
        float cy = getPaddingTop() + height / 2f;
        double phase = SystemClock.uptimeMillis() / 150.0;
        for (int i = 0; i < 3; i++) {
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(phase - i * 0.8));
            float cx = getPaddingLeft() + width / 2f + (i - 1) * radius * 2;
            canvas.drawCircle(cx, cy, radius * scale, paint);
        }
        postInvalidateOnAnimation();
    }
}
