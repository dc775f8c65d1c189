package host;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ir.vallavio.android.momir.rbt.activites.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start's host part: plays the device. Launches the launcher activity in Robolectric (the
 * manifest's AppController is created first, and its providers started as a device starts them), lets the tone service stand-in answer for a few
 * seconds of the app's clock, then prints what the screen holds. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("== " + activity.getTitle() + " (" + activity.getLocalClassName() + ")");
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("   opened over it: " + (started.getComponent() != null ? started.getComponent().getShortClassName() : started));
        }
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() == View.NO_ID || (view.getId() >>> 24) == 0 ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(name + ((TextView) view).getText());
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            System.out.println(name + ((RecyclerView) view).getAdapter().getItemCount() + " items");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
