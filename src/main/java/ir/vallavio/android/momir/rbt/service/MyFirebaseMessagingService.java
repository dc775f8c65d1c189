/*
 * Turns incoming Firebase data messages into tappable notifications. onMessageReceived derives a
 * notification id from the current time in seconds and, when the data payload is non-empty, passes
 * eight of its fields to showNotification. That method picks the target activity from pageType,
 * wraps it in a one-shot PendingIntent and posts the notification, first creating the "default"
 * channel on Android O and later. A message with only a notification part posts nothing here.
 */
package ir.vallavio.android.momir.rbt.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.vallavio.android.momir.rbt.R;
import ir.vallavio.android.momir.rbt.activites.ListActivity;
import ir.vallavio.android.momir.rbt.activites.RbtDetails;
import ir.vallavio.android.momir.rbt.activites.WebActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * Written by onMessageReceived before showNotification reads it, and used both as the
     * notification id and as the PendingIntent request code.
     */
    int notificationId;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Seconds, not milliseconds: 1,700,000,000,123 ms gives 1,700,000,000, so two messages in
        // the same second share an id and the later notification replaces the earlier one.
        notificationId = (int) (System.currentTimeMillis() / 1000);
        String from = "From: " + remoteMessage.getFrom();
        if (remoteMessage.getData().size() > 0) {
            String message = "Message data payload: " + remoteMessage.getData();
            Map<String, String> data = remoteMessage.getData();
            // A missing key yields null; pageType must be present, because showNotification calls
            // equalsIgnoreCase on it.
            showNotification(data.get("title"), data.get("message"),data.get("toneID"),data.get("toneCode"),
                    data.get("singerImage"),data.get("url"),data.get("performedBy"),data.get("pageType"));
        }
        if (remoteMessage.getNotification() != null) {
            String message = "Message Notification Body: " + remoteMessage.getNotification().getBody();
        }
    }


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        String refreshToken = "Refreshed token: " + s;
    }

    private void showNotification(String title, String body,
                                  String id, String code, String image,
                                  String url, String singerName, String pageType) {

        Intent intent;
        // Matching ignores case: "RbtDetails" opens tone details, "url" opens WebActivity, and any
        // other value opens a ListActivity search titled with performedBy.
        if (pageType.equalsIgnoreCase("RbtDetails")) {
            intent = new Intent(this, RbtDetails.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TONE_CODE", code);
            // The payload carries no tone id, so an empty one is sent alongside the code.
            intent.putExtra("TONE_ID", "");
            intent.putExtra("TONE_SINGER_IMAGE", image);
        } else if (pageType.equalsIgnoreCase("url")) {
            intent = new Intent(this, WebActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("WEB_URL", url);
        } else {
            intent = new Intent(this, ListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("WHICH_LIST", "Search");
            intent.putExtra("TITLE", singerName);
        }

        // A distinct request code per id keeps PendingIntents of different notifications apart,
        // and FLAG_ONE_SHOT lets each be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        Bitmap largeImage = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;

        // From Android O a notification needs a channel; creating one with an existing id again is
        // allowed, so doing it for every message works.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(
                    "default",
                    this.getString(R.string.promote_new_rbt),
                    importance
            );
            notificationChannel.setDescription(this.getString(R.string.channel_description));

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            builder = new NotificationCompat.Builder(this,"default")
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setLargeIcon(largeImage)
                    .setContentTitle(title)
                    .setContentText(body);
        } else {
            // Before Android O there are no channels, so the builder takes no channel id.
            builder =  new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setLargeIcon(largeImage)
                    .setContentTitle(title)
                    .setContentText(body);
        }

        // BigTextStyle shows the full body when the notification is expanded, instead of one
        // truncated line.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(body);
        builder.setStyle(style);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        // On Android O and later the channel's sound setting applies instead of this one.
        builder.setSound(notificationSound);
        builder.setContentIntent(pendingIntent);

        if (notificationManager != null) {
            notificationManager.notify(notificationId, builder.build());
        }
    }


}
