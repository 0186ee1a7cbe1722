/*
 * Posts a notification whenever this receiver gets a broadcast, whatever its action, asking the
 * user to solve a math problem; tapping it opens MainActivity. It builds the notification,
 * registers a channel on Android 8.0 and later, and posts under a fixed id so that each new post
 * replaces the previous one.
 */
package club.fenvotia.mathdogefaucet;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class BroadcastService extends BroadcastReceiver {
    NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "fmgnotify_001");
        Intent ii = new Intent(context, MainActivity.class);
        // The request code comes from the current time, so each broadcast normally gets its own
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras if a matching one already
        // exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), ii, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
        mBuilder.setContentTitle("Math Doge Faucet");
        mBuilder.setContentText("Solve math problem now!");
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(uri);

        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. There the channel is created before posting, because a
        // notification without a registered channel is not shown. setChannelId replaces the
        // channel id given to the builder's constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "MathDogeFaucet";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Math Doge Faucet",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId(channelId);
        }

        mNotificationManager.notify(1011, mBuilder.build());
    }
}
