package app.usage.session;

/**
 * State and lifecycle operations of a usage session
 */
public interface SessionState {
	void setCreationTime(long time);
	long getCreationTime();
	int getCount();
	void setCount(int count);
	boolean isActive();
	/**
	 * Marks the session inactive; the manager replaces it on its next lookup.
	 */
	void expire();
	/**
	 * Reports usage and then arms the expiry.
	 */
	void scheduleExpiry();
	void pause();
	/**
	 * Cancels the timer and timer tasks
	 */
	void stop();
}
