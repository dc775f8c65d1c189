/*
 * Checks how BannerImageView measures a 400x200 drawable with adjustViewBounds on. The side the
 * measure spec leaves free follows the 2:1 ratio. It may grow past an AT_MOST limit only when the
 * parent is a ScrollView, is capped inside a FrameLayout, and two EXACTLY specs are kept as given.
 * Every case also confirms the FIT_XY scale type.
 */
package ir.vallavio.android.momir.rbt.framework.bannerFramework.views;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BannerImageViewTest {

    /** A 400x200 banner with adjusted bounds in the given parent, measured; returns {width, height}. */
    private static int[] measure(ViewGroup parent, int width, int widthMode, int height, int heightMode) {
        Context context = RuntimeEnvironment.getApplication();
        ShapeDrawable banner = new ShapeDrawable();
        banner.setIntrinsicWidth(400);
        banner.setIntrinsicHeight(200);
        BannerImageView view = new BannerImageView(context);
        view.setImageDrawable(banner);
        view.setAdjustViewBounds(true);
        // Added before measuring so that the parent kind each case picks is in place when the view
        // is measured.
        parent.addView(view);
        view.measure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(height, heightMode));
        assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    @Test
    public void freeSideFollowsTheBannerRatioCappedOutsideScrollingParents() {
        Context context = RuntimeEnvironment.getApplication();
        int exactly = MeasureSpec.EXACTLY, atMost = MeasureSpec.AT_MOST;
        // {scrolling parent, width, its mode, height, its mode, measured width, measured height}
        int[][] cases = {{0, 1080, exactly, 400, atMost, 1080, 400}, {1, 1080, exactly, 400, atMost, 1080, 540},
                {0, 500, atMost, 300, exactly, 500, 300}, {1, 500, atMost, 300, exactly, 600, 300},
                {0, 1080, exactly, 100, exactly, 1080, 100}};
        // Case two: width 1080 exactly gives height 1080 * 200 / 400 = 540, kept in a ScrollView
        // although the spec allows at most 400; case one, the same in a FrameLayout, stops at 400.
        // Case four: height 300 exactly gives width 600, past the 500 limit.
        for (int[] c : cases) {
            int[] size = measure(c[0] == 1 ? new ScrollView(context) : new FrameLayout(context), c[1], c[2], c[3], c[4]);
            assertEquals(c[5], size[0]);
            assertEquals(c[6], size[1]);
        }
    }
}
