/*
 * Checks MainActivity's in-app update flow against Play Core's FakeAppUpdateManager, which the
 * PlayStore shadow returns from every AppUpdateManagerFactory.create call. setUp makes a fresh
 * fake before any activity is built, so each test starts from its own store state. The flexible
 * test walks through the offer, the acceptance, the download and the install. After each step it
 * idles the main looper so that posted listener callbacks and snackbar changes have run before it
 * asserts.
 */
package ir.vallavio.android.momir.rbt.activites;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static ir.vallavio.android.momir.rbt.AppTestSupport.startDevice;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityUpdateTest.PlayStore.class)
public class MainActivityUpdateTest {

    /** The Play Store as Play Core's own test double answers it. */
    @Implements(AppUpdateManagerFactory.class)
    public static class PlayStore {
        /**
         * Static because Robolectric calls the shadow's static create. It must be set before the
         * activity asks for a manager, or create returns null.
         */
        static FakeAppUpdateManager store;

        @Implementation
        public static AppUpdateManager create(Context context) {
            return store;
        }
    }

    @Before
    public void setUp() {
        startDevice();
        PlayStore.store = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Searches the view tree depth first for the first TextView whose text equals the given string
     * exactly, and returns null if none matches; the test uses null to assert a snackbar is
     * absent. For a view that is not a ViewGroup, the loop ends at once because the instanceof
     * check fails.
     */
    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void flexibleUpdateIsOfferedAndOnceDownloadedTheSnackbarInstallsIt() {
        // The fake reports an update with available version code 2. The activity is then expected
        // to request a flexible flow, which the fake records as its confirmation dialog being
        // shown.
        PlayStore.store.setUpdateAvailable(2);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayStore.store.isConfirmationDialogVisible());
        assertEquals(AppUpdateType.FLEXIBLE, (int) PlayStore.store.getTypeForUpdateInProgress());
        View screen = home.get().getWindow().getDecorView();
        assertNull(text(screen, "بروز رسانی اپلیکیشن"));

        // The fake does not call back into the activity, so the test delivers the dialog result by
        // hand with request code 81 and RESULT_OK.
        PlayStore.store.userAcceptsUpdate();
        home.get().onActivityResult(81, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the update must not yet show the install prompt; only a completed download
        // does.
        assertNull(text(screen, "بروز رسانی اپلیکیشن"));
        PlayStore.store.downloadStarts();
        PlayStore.store.downloadCompletes();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(text(screen, "بروز رسانی اپلیکیشن"));
        // Pausing and resuming checks that the prompt is still shown after the activity comes back
        // to the foreground.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(text(screen, "بروز رسانی اپلیکیشن"));
        // Tapping the snackbar action should complete the update, which the fake records as its
        // install splash screen being visible.
        text(screen, "تایید").performClick();
        assertTrue(PlayStore.store.isInstallSplashScreenVisible());
    }

    @Test
    public void noUpdateIsOfferedWhenTheStoreHasNone() {
        PlayStore.store.setUpdateNotAvailable();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PlayStore.store.isConfirmationDialogVisible());
    }
}
