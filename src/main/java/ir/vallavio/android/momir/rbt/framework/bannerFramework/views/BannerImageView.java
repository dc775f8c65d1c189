/*
 * An image view that sizes itself from its drawable's aspect ratio. When adjustViewBounds is on
 * and exactly one measure dimension is exact, it derives the other dimension from that ratio and
 * stretches the image with FIT_XY to fill the box. setAdjustViewBounds records the flag that
 * onMeasure reads. All other cases fall back to the standard ImageView measurement.
 */
package ir.vallavio.android.momir.rbt.framework.bannerFramework.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class BannerImageView extends AppCompatImageView {
    /**
     * Copy of the adjustViewBounds flag, kept in step only through setAdjustViewBounds.
     */
    boolean adjustBounds;

    public BannerImageView(Context context) {
        super(context);
    }

    // True when any ancestor delays its children's pressed state (e.g. a scrolling container)
    private boolean shouldDelayPressedState() {
        ViewParent parent = getParent();
        while (parent != null && parent instanceof ViewGroup) {
            if (((ViewGroup) parent).shouldDelayChildPressedState()) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    // When only one dimension is exact, derive the other from the drawable's aspect ratio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Applied on every measure that has a drawable, even when adjustBounds is off.
        setScaleType(ImageView.ScaleType.FIT_XY);

        if (adjustBounds) {
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);

            if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
                // Example: an exact height of 200 and a 400x100 drawable give w = 200*400/100 =
                // 800; integer division truncates any fraction.
                int w = maxHeight * dw / dh;
                // Under an ancestor that delays pressed state, such as a scrolling container, the
                // width is not capped at the spec size.
                if (shouldDelayPressedState()) {
                    setMeasuredDimension(w, maxHeight);
                    return;
                }
                // Otherwise the width is capped by the spec size, so 800 becomes 600 under an
                // at-most width of 600.
                w = Math.min(w, maxWidth);
                int h = Math.min(maxHeight, maxHeight);
                setMeasuredDimension(w, h);
                return;
            } else if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                // Mirror case: an exact width of 300 and a 400x100 drawable give h = 300*100/400 =
                // 75, capped at maxHeight below unless an ancestor delays pressed state.
                int h = maxWidth * dh / dw;
                if (shouldDelayPressedState()) {
                    setMeasuredDimension(maxWidth, h);
                    return;
                }
                h = Math.min(h, maxHeight);
                int w = Math.min(maxWidth, maxWidth);
                setMeasuredDimension(w, h);
                return;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // The flag is kept here because onMeasure reads this field rather than asking the
        // superclass.
        adjustBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }

}
