/*
 * Turns a java.util.Timer into periodic Handler messages. startTimer schedules a fresh task that
 * posts a message whose what is the event ID, first after delayTime ms and then every repeatTime
 * ms, so the work runs on the Handler's thread rather than the timer thread. stopTimer cancels
 * only the task and keeps the Timer for a later start, while release also cancels the Timer
 * itself.
 */
package com.minozo.cadence.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 辅助类
 *
 */
public class MyTimer {

    private TimerTask mTimerTask;
    private Timer mTimer;
    private boolean mBStartTimer;
    private int mEventID;
    private Handler mHandler;
    private int repeatTime;
    private int delayTime;

    public MyTimer(Handler handler, int eventID, int delayTime, int repeatTime) {
        mHandler = handler;
        mEventID = eventID;
        this.repeatTime = repeatTime;
        this.delayTime = delayTime;
        mBStartTimer = false;
        mTimerTask = null;
        mTimer = new Timer();
    }

    public void startTimer() {
        if (mHandler != null && mBStartTimer == false) {
            mBStartTimer = true;
            // A new task is made on each start because a cancelled TimerTask cannot be scheduled
            // again.
            mTimerTask = new MyTimerTask();
            mTimer.schedule(mTimerTask, delayTime, repeatTime);
        }
    }

    public void stopTimer() {
        mBStartTimer = false;
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public void release() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private class MyTimerTask extends TimerTask {
        public void run() {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(mEventID);
                msg.sendToTarget();
            }
        }
    }
}
