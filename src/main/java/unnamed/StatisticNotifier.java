/*
 * Posts one reminder per package and routes its tap and its dismissal back to StatisticService as
 * ACTION_SHOW and ACTION_CANCEL intents, which the service hands to showStatistic() and cancel().
 * Those two forward to the one static callback, so setCallback() must run before a tap has any
 * effect; with no callback both do nothing.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.library.fable.legend.fablemessenger.StatisticService;

/**
 * Posts and cancels the use reminders. Tapping a reminder ends in the callback's
 * onShowStatistic(), dismissing it in onCancel(), both through StatisticService.
 */
public class StatisticNotifier {
    public static final String ACTION_SHOW = "statistic.action.SHOW";
    public static final String ACTION_CANCEL = "statistic.action.CANCEL";
    private static final String CHANNEL_ID = "use_reminder";

    /**
     * One listener for the whole process; a later setCallback() replaces the earlier one, and null
     * removes it.
     */
    private static Callback callback;

    public interface Callback {
        void onCancel();

        void onShowStatistic();
    }

    public static void setCallback(Callback callback) {
        StatisticNotifier.callback = callback;
    }

    public static void showStatistic() {
        if (callback != null) {
            callback.onShowStatistic();
        }
    }

    public static void cancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /** Posts the reminder for one package; a later one for the same package replaces it. */
    public static void postReminder(Context context, String packageName, CharSequence title, CharSequence text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from Android O on; creating a channel whose id already exists
            // is allowed, so this runs on every post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Use reminders",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The package's hash is both the notification id and the request code of its two pending
        // intents, so a second reminder for the same package replaces the first and each package
        // keeps its own intents.
        int id = packageName.hashCode();
        Notification notification = builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(serviceIntent(context, id, ACTION_SHOW))
                .setDeleteIntent(serviceIntent(context, id, ACTION_CANCEL))
                .build();
        manager.notify(id, notification);
    }

    /** Cancels the reminders that are showing. */
    public static void cancelAll(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private static PendingIntent serviceIntent(Context context, int id, String action) {
        Intent intent = new Intent(context, StatisticService.class).setAction(action);
        // UPDATE_CURRENT keeps one pending intent per request code and action and refreshes it;
        // IMMUTABLE stops holders of it from filling in the intent.
        return PendingIntent.getService(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
