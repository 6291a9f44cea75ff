/*
 * Posts high-priority notifications that open AllNoticeActivity when tapped. The constructor
 * registers a notification channel on Android 8.0 and later. showNotification then builds each
 * notification on that channel id, with the default notification sound, an expandable big-text
 * body and a pending intent carrying the user key.
 */
package app.recharge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import fendaRia.v4.sbspremium_demo.AllNoticeActivity;
import fendaRia.v4.sbspremium_demo.R;

public class NotificationHelper extends ContextWrapper {

    /**
     * These initializers run after super(context) has set the base context, which getResources()
     * needs. channelId equals appName, so the channel's id and its visible name are the same text.
     */
    private final String appName = getResources().getString(R.string.app_name);
    private final String channelId = getResources().getString(R.string.app_name);
    private final String channelDescription = appName + "  Channel.";

    public NotificationHelper(Context context) {
        super(context);
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id, and the priority set on the builder decides importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(Color.GREEN);
            channel.setDescription(channelDescription);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    public void showNotification(int num, int id, String subject, String body, String userKey) {
        Intent intent = new Intent(this, AllNoticeActivity.class);
        intent.putExtra("KEY_userKey", userKey);
        // num is both the PendingIntent request code and the notification id. Reusing a num
        // replaces the earlier notification, and FLAG_UPDATE_CURRENT replaces its intent's extras,
        // so the tap opens with the newest userKey.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, num, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // id only feeds setNumber, the count some launchers show as a badge, while num identifies
        // the notification. Auto-cancel removes the notification once it is tapped.
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, channelId)
                .setAutoCancel(true)
                .setSound(uri)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(Color.WHITE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle()
                        .setSummaryText("summary")
                        .setBigContentTitle(subject)
                        .bigText(body))
                .setContentTitle(subject)
                .setContentText(body)
                .setNumber(id)
                .setContentIntent(pendingIntent);
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        manager.notify(num, builder.build());
    }

}
