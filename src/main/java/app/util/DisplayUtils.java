/*
 * Converts dp to pixels and reads the screen width, both from the display metrics of the given
 * context's resources.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

public class DisplayUtils {

    /**
     * Converts density-independent pixels to pixels for the context's screen density.
     */
    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel, so 8 dp at density 1.5 gives 12.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
