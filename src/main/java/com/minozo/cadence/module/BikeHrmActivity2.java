/*
 * Runs a live cycling session on Android from two BLE sensors: a heart-rate monitor and a
 * speed/cadence (CSC) sensor. Every BLE event and timer tick arrives as a message on one handler.
 * Connect messages start service discovery, and ready messages enable notifications. Value
 * messages store the latest heart rate or turn cumulative wheel and crank counters into distance,
 * speed and cadence. Once both sensors have sent values, a one-second tick builds heart statistics
 * and heart-zone times, and a ten-second poll reads both batteries. A sensor that stays
 * disconnected for 20 seconds brings up a lost-connection dialog, and exiting can save the session
 * as a HistoryClass row through the app's DbUtil.
 */
package com.minozo.cadence.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinonix.module.R;
import com.minozo.cadence.ble.BleController;
import com.minozo.cadence.ble.BleService;
import com.minozo.cadence.entity.HistoryClass;
import com.minozo.cadence.utils.DBUtil;
import com.minozo.cadence.utils.DataUtil;
import com.minozo.cadence.utils.ImageLoader;
import com.minozo.cadence.utils.MyDelayTimer;
import com.minozo.cadence.utils.MyTimer;
import com.minozo.cadence.widget.HrmCircleView;
import com.minozo.cadence.widget.IsSaveDialog;

import java.util.Date;
import java.util.TimerTask;

public class BikeHrmActivity2 extends Activity implements View.OnClickListener {
	private static final String TAG = "HRPDIS";

	private TextView tv_max, tv_average, tv_calories, tv_time, tv_distance,
			tv_speed, tv_cadence, tv_bike_battery, tv_hrm_battery, tv_bpm;
	private HrmCircleView circleView;
	private ImageView bu_back, iv_pause;
	private LinearLayout layout_totalTime;

	private Dialog dialog;

	/**
	 * While true, CSC samples only move the counter baselines forward, so wheel turns made during
	 * the pause are never added when the ride resumes.
	 */
	private boolean isPause = false;
	/**
	 * Stays false until the first usable CSC sample; that sample only sets the baseline and adds
	 * no distance.
	 */
	private boolean isCscStart = false;
	/**
	 * Guards the one-time start of the tick and battery timers.
	 */
	private boolean isRealStart = false;

	/**
	 * Number of one-second ticks so far; it is the elapsed seconds for the time display and the
	 * divisor for the averages in save().
	 */
	private int count;
	/**
	 * Zone index last drawn (0 below 50%, 1 to 4 for the zones), so the circle background is only
	 * swapped when the zone changes.
	 */
	private int curState;

	// 50%-60%
	private int warmUp;
	// 60%-75%
	private int weightLoss;
	// 75%-85%
	private int aerobic;
	// >=85%
	private int athletic;

	/**
	 * Gender 0 selects the 220-minus-age formula and any other value selects 226-minus-age; age
	 * comes from the birthday year.
	 */
	private int gender, age, weight;
	/**
	 * unitStyle 0 means metric; any other value means feet, miles and mph.
	 */
	private int tireSize, unitStyle;
	/**
	 * Metres travelled per wheel revolution.
	 */
	private float tireLength;
	private short maxHrp;
	private short h50MaxHrp;
	private short h60MaxHrp;
	private short h75MaxHrp;
	private short h85MaxHrp;

	// csc tool
	private int wheelNum, cadenceNum, cadenceTime, wheelTime;
	private int thisWheel, thisCadence;
	/**
	 * Consecutive samples without wheel or crank movement; at 3 the matching field shows "--".
	 */
	private int noCadence, noDistance;
	private float distance;
	/**
	 * cadence is the total crank revolutions, used for the saved average; totalHrm is the sum of
	 * one bpm sample per tick.
	 */
	private int cadence, averageBpm, maxBpm, totalHrm, currentBpm;
	private float calories;

	/**
	 * Non-null once the lost-connection dialog has been built, which keeps it from being shown
	 * twice.
	 */
	private AlertDialog.Builder disDialog;

	protected static final int UPDATEUI = 0x65;
	private static final int DISCONNECT = 0x66;
	private static final int GETBATTERY = 0x67;

	private boolean isHrmReady, isCscReady, isGetcscBattery, isGethrmBattery;
	/**
	 * ttask posts UPDATEUI every 1000 ms after a 1000 ms delay; getBatteryTask posts GETBATTERY at
	 * once and then every 10 s.
	 */
	private MyTimer ttask;
	private MyTimer getBatteryTask;

	/**
	 * One delay timer per device. Both post the same DISCONNECT message after 20 s unless a
	 * reconnect stops them first.
	 */
	private MyDelayTimer cscDisTask;
	private MyDelayTimer hrmDisTask;

	// ui
	private LinearLayout circle,bg;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The first step of the chain connect, discover, ready, enable notification, values.
			case BleController.HRP_CONNECT_MSG: // heart rate monitor connected
				Log.i(TAG, "hrm connect");
				// 连接成功后进行Service发现
				MyApplication.getInstance().mBleController.discoverServices(BleController.DEVICE_HRP);
				// 停止定时器
				if (hrmDisTask != null)
					hrmDisTask.stopTimer();
				break;
			// A disconnect starts a 20-second timer that posts DISCONNECT, and a reconnect is
			// tried at the same time. If the device connects again in time, the connect message stops
			// that timer.
			case BleController.HRP_DISCONNECT_MSG: // heart rate monitor disconnected
				Log.i(TAG, "HRP DIS");
				if (hrmDisTask == null) {
					hrmDisTask = new MyDelayTimer(handler, DISCONNECT, 20000);
				}
				hrmDisTask.startTimer();
				MyApplication.getInstance().mBleController.connect(BleController.DEVICE_HRP, false);
				break;
			case BleController.HRP_READY_MSG: // heart rate services discovered
				MyApplication.getInstance().mBleController
						.enableNotification(BleController.DEVICE_HRP, BleService.HRP_SERVICE,
								BleService.HEART_RATE_MEASUREMENT_CHARAC);
				break;
			// Only the latest bpm is kept; statistics and display use it on the next tick, so
			// heart rate is sampled once per second.
			case BleController.HRP_VALUE_MSG: // heart rate value
				isHrmReady = true;
				Bundle b = msg.getData();
				currentBpm = b.getInt(BleController.HRM_VALUE);
				break;
			// arg1 carries the battery percentage.
			case BleController.HRP_BATTERY_MSG: // heart rate monitor battery
				tv_hrm_battery.setText(msg.arg1 + "%");
				isGethrmBattery = true;
				break;

			case BleController.CSC_CONNECT_MSG: // csc sensor connected
				Log.i(TAG, "csc connect");
				MyApplication.getInstance().mBleController.discoverServices(BleController.DEVICE_CSC);
				if (cscDisTask != null)
					cscDisTask.stopTimer();
				break;
			case BleController.CSC_DISCONNECT_MSG: // csc sensor disconnected
				Log.i(TAG, "csc dis");
				if (cscDisTask == null) {
					cscDisTask = new MyDelayTimer(handler, DISCONNECT, 20000);
				}
				cscDisTask.startTimer();
				MyApplication.getInstance().mBleController.connect(BleController.DEVICE_CSC, false);
				break;
			case BleController.CSC_READY_MSG: // csc services discovered
				MyApplication.getInstance().mBleController.enableNotification(
						BleController.DEVICE_CSC, BleService.CSC_SERVICE,
						BleService.CSC_MEASUREMENT_CHARAC);
				break;
			case BleController.CSC_VALUE_MSG: // csc value: wheel count, wheel time, crank count, crank time
				// isCscReady is set just before the check, so in effect the check waits on heart
				// rate: CSC samples that arrive before any heart-rate value are dropped and do not
				// even set a baseline.
				isCscReady = true;
				Bundle b0 = msg.getData();
				int[] data = b0.getIntArray(BleController.CSC_VALUE);
				if (isCscReady && isHrmReady) {
					// The first sample after both sensors are live starts the per-second tick and
					// the battery polling, once.
					if (!isRealStart) {
						if (ttask == null) {
							ttask = new MyTimer(handler, UPDATEUI, 1000, 1000);
						}
						ttask.startTimer();
						getBatteryTask = new MyTimer(handler, GETBATTERY, 0,
								10000);
						getBatteryTask.startTimer();
						isRealStart = true;
					}

					if (!isCscStart) {
						isCscStart = true;
						wheelNum = data[0];
						wheelTime = data[1];
						cadenceNum = data[2];
						cadenceTime = data[3];
					} else {
						if (isPause) {
							// 跟新数据
							wheelNum = data[0];
							wheelTime = data[1];
							cadenceNum = data[2];
							cadenceTime = data[3];
						} else {
							// 更新UI
							float timerS, speed;
							// Only a larger wheel count counts as movement. An equal or smaller
							// count goes to the idle branch and leaves the wheel baseline
							// unchanged.
							if (data[0] > wheelNum) {
								noDistance = 0;
								thisWheel = data[0] - wheelNum;
								// Example: a tire size of 2096 gives 2.096 m per revolution, so 3
								// new revolutions add 6.288 m.
								distance += thisWheel * tireLength;
								if (unitStyle == 0) {
									// getFloat(x, 1000) keeps three decimals, so 1534.6 m shows as
									// "1.535 km"; below 1000 m one decimal is kept.
									if (distance >= 1000) {
										tv_distance
												.setText(String.valueOf(getFloat(
														distance / 1000, 1000))
														+ " km");
									} else {
										tv_distance
												.setText(String.valueOf(getFloat(
														distance, 10))
														+ " m");
									}

								} else {
									// 3.281 feet per metre and 5280 feet per mile; miles keep
									// three decimals.
									float distanceFeet = distance * 3.281f;
									if (distanceFeet >= 5280) {
										tv_distance
												.setText(String.valueOf(getFloat(
														distanceFeet / 5280, 1000))
														+ " mile");
									} else {
										tv_distance.setText(String
												.valueOf(getFloat(distanceFeet, 10))
												+ " feet");
									}
								}

								timerS = 0;
								// speed first holds the metres covered in this sample and is
								// turned into a rate only if the time advanced.
								speed = thisWheel * tireLength;
								if (data[1] > wheelTime) {
									timerS = data[1] - wheelTime;
								} else if (data[1] < wheelTime) {
									// The wheel-event time is a 16-bit counter; add 65536 when it
									// wraps. Example: previous 65000, now 500 gives 1036 ticks. If
									// both times are equal, timerS stays 0 and the last speed
									// stays.
									timerS = data[1] + 65536 - wheelTime;
								}
								if (timerS > 0) {
									if (unitStyle == 0) {
										// Metres over an interval in 1/1024 s ticks, times
										// 1024 × 3.6, give km/h. Example: 2 m over 1024 ticks
										// gives 7.2 km/h.
										speed = (speed / timerS) * 1024 * 3.6f;
										tv_speed.setText(String
												.valueOf(getFloat(speed, 1000))
												+ " km/h");
									}else{
										// The km/h value times 0.62 gives mph.
										speed = (speed/timerS)*1024*3.6f*0.62f;
										tv_speed.setText(String
												.valueOf(getFloat(speed, 1000))
												+ " mph");
									}
								}

								wheelNum = data[0];
								wheelTime = data[1];
							} else {
								// The third idle sample in a row blanks the speed; any wheel
								// movement resets the count.
								noDistance += 1;
								if (noDistance >= 3) {
									tv_speed.setText("--");
								}
							}

							// An unchanged crank count is idle; the baselines are still refreshed
							// with the new time.
							if (data[2] == cadenceNum) {
								noCadence += 1;
								if (noCadence >= 3) {
									tv_cadence.setText("--");
								}
								cadenceNum = data[2];
								cadenceTime = data[3];
							} else {
								noCadence = 0;
								if (data[2] > cadenceNum) {
									thisCadence = data[2] - cadenceNum;
								} else if (data[2] < cadenceNum) {
									// The crank count is also a 16-bit counter. Example: previous
									// 65530, now 4 gives 10 revolutions.
									thisCadence = data[2] + 65536 - cadenceNum;
								}
								// The running total of revolutions divided by elapsed seconds
								// gives the saved average cadence.
								cadence += thisCadence;
								timerS = 0;
								if (data[3] > cadenceTime) {
									timerS = data[3] - cadenceTime;
								} else if (data[3] < cadenceTime) {
									timerS = data[3] + 65536 - cadenceTime;
								}
								// Revolutions per 1/1024 s tick times 1024 × 60 gives RPM; an
								// unchanged time leaves the last cadence shown.
								if (timerS > 0) {
									// thisCadence is divided by a float, so the division is not
									// truncated. Example: 2 revolutions over 1536 ticks give 80
									// RPM.
									speed = (thisCadence / timerS) * 1024 * 60;
									tv_cadence.setText(String.valueOf(Math
											.round(speed)) + "RPM");
								}
								cadenceNum = data[2];
								cadenceTime = data[3];
							}

						}
					}

				}
				break;
			case BleController.CSC_BATTERY_MSG: // csc sensor battery
				tv_bike_battery.setText(msg.arg1 + "%");
				isGetcscBattery = true;
				break;
			// The running average divides by count + 1 before count is raised, so the divisor
			// includes this tick. Example: bpm 100 then 110 gives averages 100 and 105. Calories
			// are rounded to two decimals.
			case UPDATEUI:
				totalHrm += currentBpm;
				averageBpm = totalHrm / (count + 1);
				maxBpm = maxBpm >= currentBpm ? maxBpm : currentBpm;
				calories = getFloat(calories, 100);
				count++;
				refreshData();
				break;
			// Reached when either device's 20 s reconnect window runs out.
			case DISCONNECT:
				showDisDialog();
				break;
			// Results come back as HRP_BATTERY_MSG and CSC_BATTERY_MSG.
			case GETBATTERY:
				MyApplication.getInstance().mBleController.readBattery(BleController.DEVICE_CSC);
				MyApplication.getInstance().mBleController.readBattery(BleController.DEVICE_HRP);
				break;
			// Bluetooth turned off also ends in the lost-connection dialog; the case falls through
			// into default, which only breaks.
			case BleController.BLUETOOTHCLOSE:
				showDisDialog();
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on for the whole ride.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_bike_hrm);

		init();

		// Routes service events to this handler before discovery starts, so the ready messages
		// arrive here.
		MyApplication.getInstance().mService.setActivityHandler(handler);
		MyApplication.getInstance().mBleController.discoverServices(BleController.DEVICE_CSC);

		// Puts 300 ms between the two discovery requests; the UI thread is blocked for that time.
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		MyApplication.getInstance().mService.mBleController.discoverServices(BleController.DEVICE_HRP);
		tireSize = MyApplication.getInstance().getSpUtil().getTireSize();
		// Values above 500 are taken as a circumference in millimetres (2096 becomes 2.096 m);
		// smaller values index DataUtil.bikeTireValue.
		if (tireSize > 500) {
			tireLength = tireSize / 1000f;
		} else {
			tireLength = DataUtil.bikeTireValue[tireSize];
		}
		
		unitStyle = MyApplication.getInstance().getSpUtil().getMeasure();
	}

	@Override
	protected void onDestroy() {
		// Notifications are disabled before each disconnect, scanning is stopped, and every timer
		// is released so none can post to the handler after the activity is gone.
		super.onDestroy();
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		MyApplication.getInstance().mBleController.disableNotification(BleController.DEVICE_HRP,
				BleService.HRP_SERVICE, BleService.HEART_RATE_MEASUREMENT_CHARAC);

		MyApplication.getInstance().mBleController.disconnect(BleController.DEVICE_HRP);

		MyApplication.getInstance().mBleController.disableNotification(BleController.DEVICE_CSC,
				BleService.CSC_SERVICE, BleService.CSC_MEASUREMENT_CHARAC);

		MyApplication.getInstance().mBleController.disconnect(BleController.DEVICE_CSC);
		MyApplication.getInstance().mBleController.scan(false, null);

		if (ttask != null) {
			ttask.release();
			ttask = null;
		}

		if (getBatteryTask != null)
			getBatteryTask.release();
		
		if (cscDisTask != null) {
			cscDisTask.releaseTimer();
			cscDisTask = null;
		}
		
		if (hrmDisTask != null) {
			hrmDisTask.releaseTimer();
			hrmDisTask = null;
		}
	}

	private void init() {
		initWidget();
		initData();
	}

	private void initWidget() {
		bu_back = (ImageView) findViewById(R.id.bikehrm_back);
		bu_back.setOnClickListener(this);

		tv_max = (TextView) findViewById(R.id.bikehrm_max);
		tv_average = (TextView) findViewById(R.id.bikehrm_average);
		tv_calories = (TextView) findViewById(R.id.bikehrm_calories);
		tv_time = (TextView) findViewById(R.id.bikehrm_totaltime);
		tv_distance = (TextView) findViewById(R.id.bikehrm_distance);
		tv_speed = (TextView) findViewById(R.id.bikehrm_speed);
		tv_cadence = (TextView) findViewById(R.id.bikehrm_cadence);
		tv_bike_battery = (TextView) findViewById(R.id.bikehrm_bike_bettery);
		tv_hrm_battery = (TextView) findViewById(R.id.bikehrm_hrm_bettery);

		circleView = (HrmCircleView) findViewById(R.id.bikehrm_hrmcircle);
		// The heart circle is a square sized at 2/3.2 (62.5%) of the screen width.
		int circleView_width = (int) (MyApplication.getInstance().widthPixels * 2 / 3.2f);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) circleView
				.getLayoutParams();
		lp1.height = circleView_width;
		lp1.width = circleView_width;
		circleView.setLayoutParams(lp1);

		layout_totalTime = (LinearLayout) findViewById(R.id.bikehrm_layout_ttime);
		// The total-time box is the screen width divided by 2.1, with height equal to that width
		// divided by 1.84.
		int tt_width = (int) (MyApplication.getInstance().widthPixels * 1 / 2.1f);
		int tt_height = (int) (tt_width / 1.84f);
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) layout_totalTime
				.getLayoutParams();
		lp2.width = tt_width;
		lp2.height = tt_height;
		layout_totalTime.setLayoutParams(lp2);

		iv_pause = (ImageView) circleView
				.findViewById(R.id.layout_hrm_circle_bt);
		iv_pause.setImageResource(R.drawable.play_1);
		iv_pause.setOnClickListener(this);

		tv_bpm = (TextView) circleView.findViewById(R.id.layout_hrm_circle_content);

		// circle must be assigned before setBackground, which draws into it.
		circle = (LinearLayout) findViewById(R.id.layout_hrm_circle);
		setBackground(R.drawable.hrm_nomarl);
		
		bg = (LinearLayout) findViewById(R.id.bikehrm_bg);
		bg.setBackground(new BitmapDrawable(getResources(),ImageLoader.getInstance(getApplicationContext()).loadBitmap(R.drawable.bike_bg)));
	}

	private void initData() {
		// Only the current year is used. Age is that year minus the first "-"-separated part of
		// the stored birthday, so the birthday must start with a numeric year.
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year;
		int year_bir = Integer.valueOf(MyApplication.getInstance().getSpUtil()
				.getBirthday().split("-")[0]);
		age = year - year_bir;

		weight = MyApplication.getInstance().getSpUtil().getWeight();
		gender = MyApplication.getInstance().getSpUtil().getGender();

		// Example: age 30 and gender 0 give 190, and the short casts truncate the thresholds to
		// 95, 114, 142 and 161.
		if (gender == 0)
			maxHrp = (short) (220 - age);
		else
			maxHrp = (short) (226 - age);

		h50MaxHrp = (short) (maxHrp * 0.5);
		h60MaxHrp = (short) (maxHrp * 0.6);
		h75MaxHrp = (short) (maxHrp * 0.75);
		h85MaxHrp = (short) (maxHrp * 0.85);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bikehrm_back:// 返回
			showDialog();
			break;
		// Saving needs at least one tick, because save() divides by count.
		case R.id.layout_exit_save:
			// As on the lost-connection dialog, no tick yet means nothing to save.
			if (count > 0)
				save();
			else
				finish();
			break;
		case R.id.layout_exit_no:
			finish();
			break;
		case R.id.layout_exit_cancle:
			dialog.dismiss();
			break;
		// Pausing stops the one-second tick, so elapsed time, averages and zone times freeze.
		// Resuming restarts it only if a CSC baseline exists.
		case R.id.layout_hrm_circle_bt:
			if (!isPause) {
				isPause = true;
				iv_pause.setImageResource(R.drawable.hrm_button_animation);
				AnimationDrawable ad = (AnimationDrawable) iv_pause
						.getDrawable();
				ad.start();
				if (ttask != null) {
					ttask.stopTimer();
				}
			} else {
				isPause = false;
				iv_pause.setImageResource(R.drawable.play_1);
				if (isCscStart && ttask != null){
					ttask.startTimer();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Zone counters rise once per tick, so they hold seconds spent in each zone. A bpm below 50%
	 * of the maximum adds to no zone. The thresholds rise in order, so exactly one branch matches.
	 */
	private void refreshData() {
		tv_bpm.setText(currentBpm + "");
		tv_average.setText(averageBpm + "");
		tv_max.setText(maxBpm + "");
		tv_calories.setText(calories + "");
		tv_time.setText(getTime(count));

		if (currentBpm >= h50MaxHrp && currentBpm < h60MaxHrp) {
			warmUp++;
			if (curState != 1) {
				circleView.setLayoutBg(R.drawable.hrm_warmup);
			}
			curState = 1;
		} else if (currentBpm >= h60MaxHrp && currentBpm < h75MaxHrp) {
			weightLoss++;
			if (curState != 2) {
				circleView.setLayoutBg(R.drawable.hrm_weightloss);
			}
			curState = 2;
		} else if (currentBpm >= h75MaxHrp && currentBpm < h85MaxHrp) {
			aerobic++;
			if (curState != 3) {
				circleView.setLayoutBg(R.drawable.hrm_aerobic);
			}
			curState = 3;
		} else if (currentBpm >= h85MaxHrp) {
			athletic++;
			if (curState != 4) {
				circleView.setLayoutBg(R.drawable.hrm_athletic);
			}
			curState = 4;
		} else if (currentBpm < h50MaxHrp) {
			if (curState != 0) {
				circleView.setLayoutBg(R.drawable.hrm_nomarl);
			}
			curState = 0;
		}

	}

	/**
	 * The app's date format is split on its single space into date and time parts. The metric
	 * average speed is metres per second times 3.6; for example, 3600 m over 600 s saves "21.6
	 * km/h". The imperial average is feet per second times 0.6818. Average cadence is revolutions
	 * per second times 60.
	 */
	private void save() {
		HistoryClass hc = new HistoryClass();
		String[] dateTime = MyApplication.getInstance().getSdf().format(new Date())
				.split(" ");
		hc.setDate(dateTime[0]);
		hc.setTime(dateTime[1]);
		hc.setIsRead(0);
		hc.setFlag(DBUtil.FLAG_CSC_HRM);
		hc.setTotalTime(getTime(count));
		if(unitStyle == 0){
			hc.setAverage_speed(getFloat((distance / count) * 3.6f, 1000)
					+ " km/h");
			if (distance >= 1000) {
				hc.setDistance(getFloat(distance / 1000f, 1000) + " km");
			} else {
				hc.setDistance(getFloat(distance, 10) + " m");
			}
		}else{
			float distanceFeet = distance *3.281f;
			if (distanceFeet >= 5280) {
				hc.setDistance(getFloat(distanceFeet / 5280, 1000) + "mile");
			} else {
				hc.setDistance(getFloat(distanceFeet, 10) + "feet");
			}
			hc.setAverage_speed(getFloat((distanceFeet / count) * 0.6818f, 1000) + "mph");
		}
		
		hc.setAverage_cadence(Math.round(((float) cadence / count) * 60) + " RPM");

		hc.setAverage(averageBpm);
		hc.setMax(maxBpm);
		hc.setCalories(calories );
		hc.setWarmup_cooldown(getTime(warmUp));
		hc.setWeightloss(getTime(weightLoss));
		hc.setAthletic(getTime(athletic));
		hc.setAerobic(getTime(aerobic));

		MyApplication.getInstance().getDbUtil().addHistory(hc);
		finish();
	}

	/**
	 * Rounds num to the nearest 1/b. Example: getFloat(1.23456f, 1000) gives 1235 / 1000 = 1.235.
	 */
	private float getFloat(float num, float b) {
		return Math.round(num * b) / b;
	}

	/**
	 * A first back press opens the exit flow instead of closing directly; super is not called.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showDialog();
		}
		return false;
	}

	/**
	 * Until both sensors have sent values there is nothing to save, so the activity just finishes.
	 * Otherwise the three-button dialog routes its clicks to onClick.
	 */
	private void showDialog() {
		if (isCscReady && isHrmReady) {
			dialog = new IsSaveDialog(this, R.layout.layout_exit,
					R.style.dialogStyle);
			Button save = (Button) dialog.findViewById(R.id.layout_exit_save);
			Button no = (Button) dialog.findViewById(R.id.layout_exit_no);
			Button cancel = (Button) dialog.findViewById(R.id.layout_exit_cancle);
			save.setOnClickListener(this);
			no.setOnClickListener(this);
			cancel.setOnClickListener(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			finish();
		}
	}

	/**
	 * Converts seconds to HH:MM:SS, with hours wrapping at 24. Example: 3725 gives "01:02:05".
	 */
	private String getTime(int second) {
		short sec = (short) (second % 60);
		short min = (short) ((second / 60) % 60);
		short hour = (short) ((second / 60 / 60) % 24);
		return leftPadding(hour) + ":" + leftPadding(min) + ":"
				+ leftPadding(sec);
	}

	private String leftPadding(short s) {
		return s < 10 ? "0" + s : String.valueOf(s);
	}

	private void setBackground(int id) {
		circle.setBackground(new BitmapDrawable(getResources(),
				ImageLoader.getInstance(getApplicationContext()).loadBitmap(id)));
	}

	/**
	 * Does the same per-second accumulation as the UPDATEUI case on the timer's thread and then
	 * posts UPDATEUI.
	 */
	private class MyTimeTask extends TimerTask {
		@Override
		public void run() {
			totalHrm += currentBpm;
			averageBpm = totalHrm / (count + 1);
			maxBpm = maxBpm >= currentBpm ? maxBpm : currentBpm;
			calories = getFloat(calories, 100);
			count++;
			handler.sendEmptyMessage(UPDATEUI);
		}
	}

	/**
	 * Runs at most once. It stops the tick and the battery polling so the figures freeze while the
	 * dialog is up. The dialog cannot be cancelled and swallows the back key, so the user must
	 * choose; Yes saves only if at least one tick has run.
	 */
	private void showDisDialog() {
		if (disDialog == null) {
			if (ttask != null) {
				ttask.stopTimer();
				ttask = null;
			}

			if (getBatteryTask != null)
				getBatteryTask.release();

			disDialog = new AlertDialog.Builder(this);
			disDialog.setTitle("Lost Connection!");
			disDialog.setMessage("You have lost connection,you want save?");
			disDialog.setCancelable(false);
			disDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});

			disDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (count > 0)
						save();
					else
						finish();
				}
			});

			disDialog.setOnKeyListener(new Dialog.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// swallow the back key so the dialog can't be dismissed
					return keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0;
				}
			});

			disDialog.show();
		}
	}
}
