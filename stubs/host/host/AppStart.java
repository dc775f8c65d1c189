package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start's host part: plays the device. Launches the launcher activity in Robolectric (the
 * manifest's AppController first, its providers started as a device starts them), lets the tone
 * service stand-in answer, prints what the screen holds, then opens and prints each screen that
 * home's own controls lead to. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // A device's player opens the tone's address; Robolectric's needs to be told it can.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(DataSource.toDataSource("none")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(activity);
        // Then each screen that home's own controls open, tapped as a user would.
        for (int id : new int[]{R.id.mainactivity_txt__more_best_selling, R.id.mainactivity_txt__more_pop,
                R.id.mainactivity_txt__more_newest, R.id.mainactivity_txt__more_Offers,
                R.id.mainactivity_txt__more_singers, R.id.activity_main_toolbar_img_search}) {
            activity.findViewById(id).performClick();
            show(open(activity));
        }
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_lottery));
        show(open(activity));
        ((RecyclerView) activity.findViewById(R.id.mainactivity_rv_best_selling)).getChildAt(0).performClick();
        show(open(activity));
    }

    /** Launches the screen that the activity started last, as the device would. */
    private static Activity open(Activity from) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    }

    /** Lets the tone service stand-in answer for a few seconds of the app's clock, then prints the screen. */
    private static void show(Activity activity) throws Exception {
        for (int i = 0; i < 30; i++) {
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
