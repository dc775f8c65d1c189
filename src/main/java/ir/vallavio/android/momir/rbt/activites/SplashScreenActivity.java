/*
 * Shows the splash layout and, unless the launch intent carries an IS_PUSH_NOTIFICATION extra,
 * closes itself through onBackPressed after two seconds. The handler is kept in a field so that
 * onDestroy can drop the pending close if the activity is destroyed first.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import ir.vallavio.android.momir.rbt.R;

public class SplashScreenActivity extends AppCompatActivity {

    public Handler handler;

    private void navigateAfterDelay() {
        try {

            if (getIntent().getExtras() != null && getIntent().getExtras().getString("IS_PUSH_NOTIFICATION") !=
                    null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle.getString("IS_PUSH_NOTIFICATION") != null) {
                    // the result is not used; a push launch never schedules the delayed close
                    bundle.getString("IS_PUSH_NOTIFICATION").equalsIgnoreCase("YES");
                }
            } else {
                handler = new Handler();
                // Handler() binds to the looper of the thread running onCreate, so the close runs
                // there after 2000 ms.
                handler.postDelayed(this::onBackPressed, 2000L);
            }

        } catch (Exception ignored) {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        navigateAfterDelay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handler is null after a push launch, since only the non-push branch creates it.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
