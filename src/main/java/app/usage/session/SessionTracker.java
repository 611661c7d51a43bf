/*
 * Measures one usage session: construction enqueues an add_number event, and each scheduleExpiry
 * reports the time since the creation-time mark as an add_duration event, then arms a one-shot
 * timer of count seconds whose task clears the active flag. pause and stop cancel that timer, so
 * the session stays active while pauses are shorter than the delay. Events go to UsageJobService
 * on Android O and later, otherwise to UsageService started directly.
 */
package app.usage.session;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pax.vas.garvoro.useranalysis.service.UsageJobService;
import com.pax.vas.garvoro.useranalysis.service.UsageService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A session tracks the usage of an application. When the application is
 * paused, the usage is reported and an expiry timer can be set. Until the
 * timer expires, the session is considered to be active.
 * @see #scheduleExpiry()
 */
public class SessionTracker implements SessionState {

	/**
	 * Volatile because expire runs on the Timer's background thread while isActive is read from
	 * other threads.
	 */
	private volatile boolean active;
	private int count;
	private Timer timer;
	private TimerTask timerTask;
	private Context context;
	private long creationTime;

	public SessionTracker(Context context) {
		this.context = context;
		this.active = true;

		startUsageService();
	}

	private void startUsageService() {
		if (context == null) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent intent = UsageJobService.newIntent(context);
			intent.putExtra("add_number", true);
			UsageJobService.enqueueUsage(context, intent);
		} else {
			Intent intent = UsageService.newIntent(context);
			intent.putExtra("add_number", true);
			context.startService(intent);
		}
	}

	private void reportUsage() {
		if (context == null) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent intent = UsageJobService.newIntent(context);
			addDurationExtras(intent);
			UsageJobService.enqueueUsage(context, intent);
		} else {
			Intent intent = UsageService.newIntent(context);
			addDurationExtras(intent);
			context.startService(intent);
		}
	}

	private void addDurationExtras(Intent intent) {
		intent.putExtra("add_duration", true);
		intent.putExtra("creation_time", getCreationTime());
		// Duration runs from the mark to now, then the mark moves to now, so the next report
		// counts only the following stretch; a mark of 1000 and a now of 31000 give 30000 ms and a
		// new mark of 31000.
		intent.putExtra("duration", System.currentTimeMillis() - getCreationTime());

		setCreationTime(System.currentTimeMillis());
	}

	private Timer getTimer(boolean newInstance) {
		if (timer == null && newInstance) {
			timer = new Timer();
		}
		return timer;
	}

	private TimerTask getTimerTask(boolean newInstance) {
		if (timerTask == null && newInstance) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					expire();
				}
			};
		}
		return timerTask;
	}

	private void cancelTimers() {
		if (null != getTimer(false)) {
			timer.cancel();
			timer.purge();
			// Both references are cleared because a cancelled Timer or an already scheduled
			// TimerTask cannot be scheduled again; the next scheduleExpiry builds new ones.
			timer = null;
		}

		if (null != getTimerTask(false)) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	public void setCreationTime(long time) {
		this.creationTime = time;
	}

	@Override
	public long getCreationTime() {
		return creationTime;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void expire() {
		active = false;
	}

	@Override
	public void scheduleExpiry() {

		reportUsage();

		// A count of zero or less still reports usage but schedules no expiry, so the session
		// stays active.
		if (getCount() > 0) {

			// The delay is count seconds in milliseconds, so a count of 30 gives 30000 ms.
			getTimer(true).schedule(getTimerTask(true), 1000L * getCount());
		}
	}

	@Override
	public void pause() {
		cancelTimers();
	}

    /**
     * Cancels the timer tasks and the timers.
     */
	@Override
	public void stop() {
        cancelTimers();
	}
}
