/*
 * Sends one message with a fixed event id to a Handler after a delay in milliseconds, using a
 * java.util.Timer background thread. startTimer schedules the send, stopTimer cancels a pending
 * send and re-arms, and releaseTimer ends the Timer thread.
 */
package com.minozo.cadence.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class MyDelayTimer {
	private Handler mHandler = null;
	private int mEventID = -1;
	private int delayTime = 1000;
	/**
	 * Set by startTimer and cleared only by stopTimer; run never clears it. After a message fires,
	 * startTimer therefore does nothing until stopTimer is called.
	 */
	private boolean mBStartTimer = false;
	private TimerTask mTimerTask = null;
	private Timer mTimer = null;

	public MyDelayTimer(Handler handler, int eventID, int delayTime) {
		this.mHandler = handler;
		this.mEventID = eventID;
		this.delayTime = delayTime;
		mBStartTimer = false;
		mTimerTask = null;
		mTimer = new Timer();
	}

	public void startTimer() {
		if (mHandler != null && !mBStartTimer) { // 已经有了handler，才能发送
			mBStartTimer = true;
			mTimerTask = new MyTimerTask();
			// A negative delayTime makes Timer.schedule throw IllegalArgumentException.
			mTimer.schedule(mTimerTask, delayTime);
		}
	}

	public void stopTimer() {
		mBStartTimer = false;
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * This cancels the Timer itself, so any later startTimer throws IllegalStateException from
	 * Timer.schedule.
	 */
	public void releaseTimer() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(mEventID);
				msg.sendToTarget();
			}
		}
	}
}
