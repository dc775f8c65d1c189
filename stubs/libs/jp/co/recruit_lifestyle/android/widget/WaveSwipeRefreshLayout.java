// Stand-in for jp.co.recruit_lifestyle.android.widget.WaveSwipeRefreshLayout (WaveSwipeRefreshLayout library):
// androidx SwipeRefreshLayout whose spinner circle takes the wave colour.
package jp.co.recruit_lifestyle.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class WaveSwipeRefreshLayout extends SwipeRefreshLayout {

    public WaveSwipeRefreshLayout(Context context) {
        super(context);
    }

    public WaveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No wave is drawn here, unlike the library.
     */
    public void setWaveColor(int color) {
        setProgressBackgroundColorSchemeColor(color);
    }
}
