/*
 * Tests MyFirebaseMessagingService by handing it built data messages. push turns alternating key
 * and value strings into a RemoteMessage, clears earlier notifications, calls onMessageReceived on
 * a service Robolectric sets up and returns the first notification posted. The tests read where
 * each notification's content intent leads (tone details, a web page or a search list) and which
 * extras it carries. The last test checks that starting MainActivity leaves a topic operation
 * queued in Firebase's preferences.
 */
package ir.vallavio.android.momir.rbt.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.ListActivity;
import ir.vallavio.android.momir.rbt.activites.MainActivity;
import ir.vallavio.android.momir.rbt.activites.RbtDetails;
import ir.vallavio.android.momir.rbt.activites.WebActivity;

import static ir.vallavio.android.momir.rbt.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        startDevice();
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow of this same manager is what push reads the posted notifications from.
        notifications = shadowOf(manager);
    }

    /** Delivers a data message to the app's messaging service and returns the notification it posted, if any. */
    private Notification push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("1234@gcm.googleapis.com");
        // Arguments must come in key, value pairs: the loop steps by two and reads data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // Clearing first leaves only this message's notification in the list, so its first entry
        // belongs to this call.
        manager.cancelAll();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
        List<Notification> posted = notifications.getAllNotifications();
        // An empty list gives null, which is how the empty-message case is checked.
        return posted.isEmpty() ? null : posted.get(0);
    }

    private static Intent opens(Notification notification) {
        // The content intent is a PendingIntent; its shadow hands back the Intent it was made
        // from.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessageBecomesNotificationOpeningTheTone() {
        Notification shown = push("title", "آهنگ تازه", "message", "بشنوید", "toneID", "1", "toneCode", "710101",
                "singerImage", "banners.example:84/img/singer1.png", "pageType", "RbtDetails");
        assertEquals("آهنگ تازه", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("بشنوید", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default", shown.getChannelId());
        assertTrue(shadowOf(shown.contentIntent).isActivity());
        Intent intent = opens(shown);
        assertEquals(RbtDetails.class.getName(), intent.getComponent().getClassName());
        // Data keys are renamed on the way: toneCode arrives as TONE_CODE and singerImage as
        // TONE_SINGER_IMAGE.
        assertEquals("710101", intent.getStringExtra("TONE_CODE"));
        assertEquals("banners.example:84/img/singer1.png", intent.getStringExtra("TONE_SINGER_IMAGE"));
    }

    @Test
    public void pageTypeChoosesWebPageEvenBeforeHomeRanOrSearchListAndEmptyMessagesShowNothing() {
        Intent web = opens(push("title", "t", "message", "m", "url", "https://tones.example:82/lottery", "pageType", "URL"));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://tones.example:82/lottery", web.getStringExtra("WEB_URL"));
        // Nulling MainActivity's static toolbar imitates opening the notification before home has
        // ever run, and WebActivity must still load the URL.
        MainActivity.mainToolbar = null;
        WebView page = Robolectric.buildActivity(WebActivity.class, web).setup().get().findViewById(R.id.fragment_web_view_vw);
        assertEquals("https://tones.example:82/lottery", shadowOf(page).getLastLoadedUrl());

        // pageType List opens ListActivity as a Search list, with the performedBy value as its
        // title.
        Intent list = opens(push("title", "t", "message", "m", "performedBy", "سینا", "pageType", "List"));
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Search", list.getStringExtra("WHICH_LIST"));
        assertEquals("سینا", list.getStringExtra("TITLE"));

        // A message with no data posts no notification at all.
        assertNull(push());
    }

    @Test
    public void startSubscribesToTheTopic() {
        // A fresh process: Firebase, which outlives a test's application, starts again with this one.
        FirebaseApp.clearInstancesForTest();
        startDevice();
        // Starting home is what should queue the subscription; waitFor then polls Firebase's
        // stored topic operations until the entry for RBT-topic appears.
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences topics = RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        waitFor(() -> topics.getString("topic_operation_queue", "").contains("S!RBT-topic"));
    }
}
