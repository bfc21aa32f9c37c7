/*
 * Runs a TimerTask repeatedly at a fixed rate on a java.util.Timer. Callers keep a MessageTimer
 * reference and pass it back to createMessageTimer, which builds one when the reference is null or
 * otherwise cancels the old schedule and starts the new task on a fresh Timer. The static
 * cancelMessageTimer accepts null.
 */
package com.fenrovo.android.helpers;

import java.util.Timer;
import java.util.TimerTask;

public class MessageTimer {
    private Timer timer = new Timer();

	private MessageTimer(TimerTask timerTask, long initialDelayInMilliseconds, long timeIntervalInMilliseconds) {
        this.timer.scheduleAtFixedRate(timerTask, initialDelayInMilliseconds, timeIntervalInMilliseconds);
    }

	public MessageTimer cancelAndRescheduleTimer(TimerTask timerTask, long initialDelayInMilliseconds, long timeIntervalInMilliseconds) {
        // A cancelled Timer cannot take new tasks, so a new Timer replaces it here; the passed
        // TimerTask must not already be scheduled.
        this.cancelMessageTimer().timer = new Timer();
        this.timer.scheduleAtFixedRate(timerTask, initialDelayInMilliseconds, timeIntervalInMilliseconds);
		return this;
    }

	public MessageTimer cancelMessageTimer() {
        if (this.timer != null)
            this.timer.cancel();
		return this;
    }

	public static MessageTimer createMessageTimer(MessageTimer messageTimerParam, TimerTask timerTask, long initialDelayInMilliseconds, long timeIntervalInMilliseconds){
		MessageTimer messageTimer = messageTimerParam;
		// When an instance is passed in, the same object is returned, so the caller's reference
		// stays valid.
		if (messageTimer == null)
			messageTimer = new MessageTimer(timerTask, initialDelayInMilliseconds, timeIntervalInMilliseconds);
		else
			messageTimer.cancelAndRescheduleTimer(timerTask, initialDelayInMilliseconds, timeIntervalInMilliseconds);

		return messageTimer;
	}
	
	public static void cancelMessageTimer(MessageTimer messageTimerParam){
		if (messageTimerParam != null) {
			messageTimerParam.cancelMessageTimer();
		}
	}

}
