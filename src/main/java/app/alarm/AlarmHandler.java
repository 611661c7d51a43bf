/*
 * Schedules or cancels a one-shot exact alarm described by an incoming Intent. handleIntent reads
 * the PendingIntent, start flag and delay extras, then passes them with the caller's Context to
 * the private schedule or cancel helper.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

public class AlarmHandler {

    public static final String START_EXTRA = "start";
    public static final String PENDING_INTENT_EXTRA = "PENDING_INTENT";
    public static final String DELAY_EXTRA = "DELAY";

    /**
     * The trigger time is wall-clock now plus delayMillis, so a delay of 5000 fires about five
     * seconds later, and RTC_WAKEUP wakes the device for it.
     */
    private void scheduleAlarm(PendingIntent alarmIntent, long delayMillis, Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact
                (AlarmManager.RTC_WAKEUP
                        , System.currentTimeMillis() + delayMillis
                        , alarmIntent);
    }

    private void cancelAlarm(PendingIntent alarmIntent, Context context) {
        if (alarmIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);

            // Cancels the PendingIntent itself as well as the alarm registered with it.
            alarmIntent.cancel();
        }
    }


    public void handleIntent(@Nullable Intent intent, Context context) {
        if (intent == null) {
            return;
        }

        final PendingIntent pendingIntent = intent.getParcelableExtra(PENDING_INTENT_EXTRA);

        // A missing start flag defaults to false, which sends the request down the cancel path.
        boolean start = intent.getBooleanExtra(START_EXTRA, false);

        long delay = intent.getLongExtra(DELAY_EXTRA, -1);

        if (start) {
            scheduleAlarm(pendingIntent, delay, context);
        } else {
            cancelAlarm(pendingIntent, context);
        }
    }


}
