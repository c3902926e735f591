package it.ixdevex.timcheckapp.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import it.ixdevex.timcheckapp.HomeActivity;
import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.utils.AppUtils;

/**
 * Posts and cancels DBService's notifications. A tap opens HomeActivity with the notification id
 * in "prefNotificationNumberExtra", which then removes the id's notificationApp rows.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    /**
     * One installed app: its title and risk level, with the icon of the notiflev1..5 range that
     * holds its score.
     */
    public static void showScoreNotification(Context context, String ownPackageName, ContentValues app, int id) {
        // getAsInteger returns an Integer, so a row without score throws NullPointerException on
        // unboxing.
        int score = app.getAsInteger("score");
        int icon = AppUtils.getNotifLevResourceId(context, score, ownPackageName);
        // An icon id of 0 falls back to the generic notif_icn.
        show(context, icon != 0 ? icon : R.drawable.notif_icn, app.getAsString("title"),
                context.getString(R.string.notif_new_app, score), null, id);
    }

    /**
     * A summary of updated apps (ids 101 and 102); the comma-joined titles show when expanded.
     */
    public static void showAlertNotification(Context context, String title, String message, String titles, int id) {
        show(context, R.drawable.notif_icn, title, message, titles, id);
    }

    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    private static void show(Context context, int icon, String title, String message, String details, int id) {
        Intent intent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP brings an open HomeActivity forward instead of stacking another, and NEW_TASK
        // is needed when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("prefNotificationNumberExtra", id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        if (details != null) {
            // The expanded text repeats the message and puts the details on the next line.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message + "\n" + details));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}
