/*
 * Turns BLE sensor messages and one-second timer ticks, all arriving on this Handler, into ride
 * statistics pushed to one registered callback as formatted strings and numbers. Raw cumulative
 * wheel and crank counters become distance, speed and cadence, and heart-rate readings become
 * zones, averages and calories. Every statistic lives in fields shared by handleMessage and save.
 * The expected order is setCallBack, setType and initData, then connect, then start, pause, resume
 * or stop, and finally save to write one history row. handleMessage ignores every message while no
 * callback is set.
 */
package com.minozo.cadence.ble;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;

import com.prinonix.module.R;
import com.minozo.cadence.entity.HistoryClass;
import com.minozo.cadence.module.MyApplication;
import com.minozo.cadence.utils.DBUtil;
import com.minozo.cadence.utils.DataUtil;
import com.minozo.cadence.utils.MyTimer;

import java.util.ArrayList;
import java.util.Date;

public class BleHandler extends Handler {
	/**
	 * Value of msg.what posted by the timer; it shares the switch in handleMessage with the
	 * BleController codes, so it must differ from all of them.
	 */
	public static final int MESSAGE_TIME = 0;
	

	private static BleHandler mInstance;
	private BleHandlerCallBack callBack;
	
	private BleService mBleService;
	private DBUtil mDbUtil;
	private String mile, feet, mph, rpm;

	/**
	 * These codes serve both as the connect type and as mType; TYPE_CSC_HRP means the
	 * cadence/speed sensor and the heart-rate sensor together.
	 */
	public static final int TYPE_CSC = 0;
	public static final int TYPE_HRP = 1;
	public static final int TYPE_WATCH = 2;
	public static final int TYPE_CSC_HRP = 3;
	
	private int mType;
	// 当前连接类型（因为无法确定），判断连接成功调用哪个连接类型
	private int mConnectType = -1;
	private boolean isCscReady, isHrpReady;
	private int resultCount, connectCscCount, connectHrpCount, connectWatchCount;
	
	//计算变量
	private int wheelNum, wheelTime, cadenceNum, cadenceTime, warmUp, weightLoss,
		athletic, aerobic, mHeartRateCount, mMaxHeartRate, mCadence, noCadenceCount,noSpeedCount;
	/**
	 * The four mH..MaxHrp fields are the 50, 60, 75 and 85 percent zone bounds of mMaxHrp, set in
	 * initData.
	 */
	private int tireSize, unitStyle, mCurrentSpeed, mCurrentCadence,
		mCurrentHeartRate, mAvgHeartRate, mAge, mWeight, mGender, mMaxHrp, mH50MaxHrp, 
		mH60MaxHrp, mH75MaxHrp, mH85MaxHrp;
	/**
	 * tireLength is metres per wheel turn, and mDistance is in metres.
	 */
	private float tireLength, mAvgSpeed, mAvgCadence, mDistance;
	/**
	 * Sum of heart-rate samples taken while running; divided by the sample count to give
	 * mAvgHeartRate.
	 */
	private double mTotalHeartRate;
	private boolean mIsPause;
	private float mCalories;
	
	//设备电量
	private int mWatchBattery;
	private int mHrpBattery;
	private int mCscBattery;
	

	/**
	 * One heart-rate value every 12 timer ticks; save writes them as space-separated text.
	 */
	private ArrayList<Short> hrChartValue;

	private MyTimer timer;
	// 记录时间
		private int timeSecond;

		/**
		 * Unit suffixes are looked up once here and appended with no separator, so "12.5" plus mph
		 * forms the shown speed.
		 */
		private BleHandler(BleService context) {
			mBleService = context;
			mDbUtil = new DBUtil(mBleService);
			mph = context.getResources().getString(R.string.mph);
			rpm = context.getResources().getString(R.string.rpm);
			mile = context.getResources().getString(R.string.mile);
			feet = context.getResources().getString(R.string.feet);
		}

		/**
		 * Only the first BleService passed in is kept; later calls return the same instance
		 * whatever context they give.
		 */
		public static BleHandler getInstance(BleService context) {
			if (mInstance == null)
				mInstance = new BleHandler(context);
			return mInstance;
		}

	public void setCallBack(BleHandlerCallBack callBack) {
		this.callBack = callBack;
	}
	
	/**
	 * mType decides whether timer ticks record chart points (TYPE_HRP) and count zones and
	 * calories (TYPE_HRP or TYPE_CSC_HRP).
	 */
	public void setType(int type) {
		this.mType = type;
	}
	
	/**
	 * Connects only when a bonded address is stored for the requested type, and for TYPE_CSC_HRP
	 * both must be stored; otherwise it reports onBleNotBonded, so callBack must be set first.
	 */
	public void connect(int type) {
		resultCount = 0;
		isCscReady = false;
		isHrpReady = false;
		mConnectType = type;
		boolean isBonded = false;
		switch (type) {
		case TYPE_CSC:
			String bondedCsc = MyApplication.getInstance().getSpUtil().getBondedDevice_csc();
			if (bondedCsc != null) {
				isBonded = true;
			}
			break;
		case TYPE_HRP:
			String bondedHrp = MyApplication.getInstance().getSpUtil().getBondedDevice_hrp();
			if (bondedHrp != null) {
				isBonded = true;
			}
			break;
		case TYPE_WATCH:
			String bondedWatch = MyApplication.getInstance().getSpUtil().getBondedDevice_watch();
			if (bondedWatch != null) {
				isBonded = true;
			}
			break;
		case TYPE_CSC_HRP:
			String bondedCsc1 = MyApplication.getInstance().getSpUtil().getBondedDevice_csc();
			String bondedHrp1 = MyApplication.getInstance().getSpUtil().getBondedDevice_hrp();
			if(bondedCsc1 != null && bondedHrp1 != null)
				isBonded = true;
			break;
		}
		if (isBonded) {
			// When this returns false, no connect is issued here; the GATT_REGISTED case in
			// handleMessage issues it from mConnectType when that message comes.
			boolean result = mBleService.mBleController.registeGatt();
			if (result) {
				if (type == TYPE_CSC_HRP) {
					mBleService.mBleController.connect(TYPE_CSC, false);
					try {
						// The two connect requests are spaced by half a second; the sleep blocks
						// the calling thread.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mBleService.mBleController.connect(TYPE_HRP, false);
				} else {
					mBleService.mBleController.connect(type, false);
				}
			}
		} else {
			callBack.onBleNotBonded();
		}
	}
	
	/**
	 * The timer is built once with this handler and MESSAGE_TIME; clearing mIsPause lets distance
	 * and heart-rate statistics accumulate.
	 */
	public void start() {
		mIsPause = false;
		if (timer == null)
			timer = new MyTimer(this, MESSAGE_TIME, 1000, 1000);
		timer.startTimer();
	}

	/**
	 * Does the same as pause; timeSecond and all totals keep their values until initData runs
	 * again.
	 */
	public void stop() {
		mIsPause = true;
		if (timer != null)
			timer.stopTimer();
	}
	
	public void pause() {
		mIsPause = true;
		if (timer != null)
			timer.stopTimer();
	}
	
	/**
	 * If start never ran, there is no timer, and only the pause flag changes.
	 */
	public void resume() {
		mIsPause = false;
		if (timer != null)
			timer.startTimer();
	}
	
	/**
	 * Any type other than TYPE_CSC returns the heart-rate sensor's level.
	 */
	public int readBattery(int type) {
		return type == TYPE_CSC ? mCscBattery : mHrpBattery;
	}
	
	/**
	 * Writes nothing until at least one second has passed, which also keeps the divisions by
	 * timeSecond off zero. initData must have run, since it creates hrChartValue. The date and
	 * time come from splitting the app's formatter output at a space.
	 */
	public void save(int type) {
		if (timeSecond != 0) {
			HistoryClass hc = new HistoryClass();
			String[] dateTime = MyApplication.getInstance().getSdf()
					.format(new Date()).split(" ");
			hc.setDate(dateTime[0]);
			hc.setTime(dateTime[1]);
			hc.setIsRead(0);
			hc.setFlag(type);
			hc.setTotalTime(getTime(timeSecond));
			if (unitStyle == 0) {
				// mDistance / timeSecond is in m/s, and times 3.6 gives km/h: 3000 m in 600 s
				// gives 5 m/s, stored as "18.0 km/h".
				hc.setAverage_speed(getFloat((mDistance / timeSecond) * 3.6f, 1000) + " km/h");
				if (mDistance >= 1000)
					hc.setDistance(getFloat(mDistance / 1000, 1000) + " km");
				else 
					hc.setDistance(getFloat(mDistance, 10) + " m");
			} else {
				// Metres times 3.281 give feet, and 5280 feet make one mile.
				float distanceFeet = mDistance * 3.281f;
				if (distanceFeet >= 5280)
					hc.setDistance(getFloat(distanceFeet / 5280, 1000) + mile);
				else
					hc.setDistance(getFloat(distanceFeet, 10) + feet);
				// Feet per second times 0.6818 (3600/5280) gives mph: 5280 ft in 360 s is 14.667
				// ft/s, stored as about 10.0 mph.
				hc.setAverage_speed(getFloat(distanceFeet / timeSecond * 0.6818f, 1000) + mph);
			}
			// Total crank turns per second times 60: 900 turns in 600 s gives "90" plus the rpm
			// suffix.
			hc.setAverage_cadence(Math.round((float)mCadence / timeSecond * 60) + rpm);
			hc.setAverage(mAvgHeartRate);
			hc.setMax(mMaxHeartRate);
			hc.setCalories(mCalories);
			hc.setWarmup_cooldown(getTime(warmUp));
			hc.setWeightloss(getTime(weightLoss));
			hc.setAthletic(getTime(athletic));
			hc.setAerobic(getTime(aerobic));
			StringBuffer data = new StringBuffer();
			for (int i = 0; i < hrChartValue.size(); i++) {
				data.append(hrChartValue.get(i)).append(" ");
			}
			hc.setChartData(data.toString());
			MyApplication.getInstance().getDbUtil().addHistory(hc);
		}
	}
	
	
	/**
	 * Must run before start(): it loads profile settings, sets the heart-rate zones and clears all
	 * counters. Sizes from 300 (the smallest custom size) are taken as a circumference in
	 * millimetres; smaller values are used as an index into the tire table.
	 */
	public void initData() {
		// 轮胎尺寸
		tireSize = MyApplication.getInstance().getSpUtil()
				.getTireSize();
		if (tireSize >= 300)
			tireLength = ((float)tireSize)/1000;
		else
			tireLength = DataUtil.bikeTireValue[tireSize];
		unitStyle = MyApplication.getInstance().getSpUtil().getMeasure();
		// 获得当前年份
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year;

		// 获得出生年份
		int year_bir = Integer.valueOf(MyApplication.getInstance()
				.getSpUtil().getBirthday().split("-")[0]);
		mAge = year - year_bir;
		mWeight = MyApplication.getInstance().getSpUtil().getWeight();
		mGender = MyApplication.getInstance().getSpUtil().getGender();
		// Gender 0 uses 220 minus age, any other value 226 minus age; at age 30 with gender 0, max
		// is 190 and the zones start at 95, 114, 142 and 161.
		if (mGender == 0)
			mMaxHrp = 220 - mAge;
		else
			mMaxHrp = 226 - mAge;
		mH50MaxHrp = (int)(mMaxHrp * 0.5);
		mH60MaxHrp = (int)(mMaxHrp * 0.6);
		mH75MaxHrp = (int)(mMaxHrp * 0.75);
		mH85MaxHrp = (int)(mMaxHrp * 0.85);
		
		
		// 轮子圈数
		wheelNum = 0;
		// 轮子相应时间
		wheelTime = 0;
		// 踏板圈数
		cadenceNum = 0;
		// 踏板相应时间
		cadenceTime = 0;
		// 踏板圈数连续未变化的次数
		noCadenceCount = 0;
		// 轮子圈数连续未增加的次数
		noSpeedCount = 0;
		mCadence = 0;
		// 总距离
		mDistance = 0;
		mAvgSpeed = 0;
		mAvgCadence = 0;
	
		// 实时踏频速度
		mCurrentCadence = 0;
		// 实时速度
		mCurrentSpeed = 0;
		// 实时心率
		mCurrentHeartRate = 0;
		mAvgHeartRate = 0;
		mMaxHeartRate = 0;
		mHeartRateCount = 0;
		mTotalHeartRate = 0;
		athletic = 0;
		aerobic = 0;
		weightLoss = 0;
		warmUp = 0;
		mCalories = 0;
		// Statistics stay frozen until start clears this flag.
		mIsPause = true;
		
		timeSecond = 0;
		if (hrChartValue == null)
			hrChartValue = new ArrayList<Short>();
		else
			hrChartValue.clear();
	}

	@Override
	public void handleMessage(Message msg) {
		// Without a callback even timer ticks are dropped, so timeSecond does not advance.
		if (callBack != null) {
			switch (msg.what) {
			case MESSAGE_TIME:
				// 一秒刷新一次时间
				timeSecond++;
				callBack.onTimeChanged(getTime(timeSecond));
				// 心率每12秒记录一个值
				if (mType == TYPE_HRP) {
					// A chart point is taken every 12th second only for a heart-rate session on a
					// heart-rate connection, and zero readings are skipped.
					if (timeSecond % 12 == 0) {
						if(mConnectType == TYPE_HRP) {
							if(mCurrentHeartRate != 0) {
								callBack.onHeartRateChartRefresh(mCurrentHeartRate);
								hrChartValue.add((short)mCurrentHeartRate);
							}
						}
					}
				}
				// Each tick adds one second to the zone holding the current rate; below 50 percent
				// of max it counts in no zone. Calories add one second's worth and are rounded to
				// three decimals.
				if (mType == TYPE_CSC_HRP || mType == TYPE_HRP) {
					if (mCurrentHeartRate >= mH50MaxHrp && mCurrentHeartRate < mH60MaxHrp) {
						warmUp++;
					} else if (mCurrentHeartRate >= mH60MaxHrp && mCurrentHeartRate < mH75MaxHrp) {
						weightLoss++;
					} else if (mCurrentHeartRate >= mH75MaxHrp&& mCurrentHeartRate < mH85MaxHrp) {
						aerobic++;
					} else if (mCurrentHeartRate >= mH85MaxHrp) {
						athletic++;
					}
					// 热量
					mCalories += calculateCalories(mAge, mWeight, mCurrentHeartRate, mGender);
					mCalories = getFloat(mCalories, 1000);
					callBack.onCaloriesChanged(mCalories);
				}
				break;
			case BleController.CSC_READY_MSG:
				// 踏频设备已连接
				callBack.onBleConnected(TYPE_CSC);
				break;
			case BleController.CSC_NOT_FOUND_MSG:
				// 踏频设备无法连接
				callBack.onBleCannotConnect(TYPE_CSC);
				break;
			case BleController.CSC_DISCONNECT_MSG:
				// 踏频设备断开
				callBack.onBleDisconnected(TYPE_CSC);
				break;
			case BleController.CSC_VALUE_MSG:
				// 踏频设备数据
				Bundle b = msg.getData();
				int[] data = b.getIntArray(BleController.CSC_VALUE);
				// The first packet only sets the baselines and reports nothing, as does any packet
				// while the stored wheel count is still 0.
				if (wheelNum == 0) {
					wheelNum = data[0];
					wheelTime = data[1];
					cadenceNum = data[2];
					cadenceTime = data[3];
				} else {
					// 速度数据
					if (data[0] > wheelNum) {
						noSpeedCount = 0;
						// 距离
						int thisWheel = data[0] - wheelNum;
						if (!mIsPause) {
							// Distance accumulates only while running, but the live speed is still
							// reported while paused.
							mDistance += thisWheel * tireLength;
							String distance = "";
							if (unitStyle == 0) {
								if (mDistance >= 1000)
									distance = getFloat(mDistance / 1000, 1000) + " km";
								else
									distance = getFloat(mDistance, 10) + " m";
							} else {
								float distanceFeet = mDistance * 3.281f;
								if (distanceFeet >= 5280)
									distance = getFloat(distanceFeet / 5280, 1000) + mile;
								else
									distance = getFloat(distanceFeet, 10) + feet;
							}
							callBack.onDistanceChanged(distance);
						}
						
						// 当前速度
						float wheelTimeDiff = 0;
						float thisDistance = thisWheel * tireLength;
						// Event times are 16-bit: previous 65000 and new 500 give 500 + 65536 -
						// 65000 = 1036 ticks, about 1.01 s.
						if (data[1] > wheelTime) {
							wheelTimeDiff  = data[1] - wheelTime;
						} else if(data[1] < wheelTime){
							// 运动时间溢出，时间加上65536
							wheelTimeDiff = data[1] + 65536 - wheelTime;
						}
						// Event time is in 1/1024 s units: metres per tick times 1024 gives m/s,
						// times 3.6 km/h. When the time did not change, the last speed stays.
						if (wheelTimeDiff > 0) {
							if (unitStyle == 0) {
								// A 2.096 m wheel turning once in 1024 ticks gives 2.096 m/s,
								// shown as 7.546 km/h.
								float speed = thisDistance / wheelTimeDiff * 1024 * 3.6f;
								callBack.onSpeedChanged(getFloat(speed, 1000) + " km/h");
							}else {
								// The imperial speed is the km/h figure times 0.62.
								callBack.onSpeedChanged(getFloat(thisDistance / wheelTimeDiff * 1024 * 3.6f * 0.62f, 1000) + mph);
							}
						}

						// The wheel baselines move only when the count grew, so the next
						// difference spans all the packets without progress.
						wheelNum = data[0];
						wheelTime = data[1];
					} else {
						noSpeedCount++;
						if (noSpeedCount >= 3) {
							callBack.onSpeedChanged(null);
						}
					}
					// 转速数据
					if (data[2] == cadenceNum) {
						noCadenceCount++;
						if (noCadenceCount >= 3) {
							callBack.onCadenceChanged(null);
						}
					} else {
						noCadenceCount = 0;
						int thisTotalCad = 0;
						// 本次踏板圈数大于上一次
						if (data[2] > cadenceNum) {
							thisTotalCad = data[2] - cadenceNum;
						} else if (data[2] < cadenceNum) {
							// 踏板数值溢出
							thisTotalCad = data[2] + 65536 - cadenceNum;
						}
						// The running total of crank turns, used by save for the average cadence.
						mCadence += thisTotalCad;
						float cadenceTimeDiff = 0;
						if (data[3] > cadenceTime) {
							cadenceTimeDiff  = data[3] - cadenceTime;
						} else if(data[3] < cadenceTime){
							// 时间溢出，时间加上65536
							cadenceTimeDiff = data[3] + 65536 - cadenceTime;
						}
						// Turns per 1/1024 s tick times 1024 * 60 gives rpm; if the cadence time
						// did not change, the last cadence stays.
						if (cadenceTimeDiff > 0) {
							// One turn in 683 ticks gives 1 / 683 * 61440 = 89.96, shown as 90.
							float cadence = thisTotalCad / cadenceTimeDiff * 1024 * 60;
							callBack.onCadenceChanged(Math.round(cadence) + rpm);
						}
					}
					// Unlike the wheel values, the crank baselines are updated on every packet
					// after the first.
					cadenceNum = data[2];
					cadenceTime = data[3];
				}
				break;
			case BleController.HRP_VALUE_MSG:
				// 心率数据
				Bundle hrpValueData = msg.getData();
				int heartRateValue = hrpValueData.getInt(BleController.HRM_VALUE);
				// Reported only when the value changes; type 0 means below the 50 percent zone,
				// and 1 to 4 are the zones upward.
				if (heartRateValue != mCurrentHeartRate) {
					mCurrentHeartRate = heartRateValue;
					int heartRateType = 0;
					if (mCurrentHeartRate >= mH50MaxHrp && mCurrentHeartRate < mH60MaxHrp) {
						heartRateType = 1;
					} else if (mCurrentHeartRate >= mH60MaxHrp && mCurrentHeartRate < mH75MaxHrp) {
						heartRateType = 2;
					} else if (mCurrentHeartRate >= mH75MaxHrp && mCurrentHeartRate < mH85MaxHrp) {
						heartRateType = 3;
					} else if (mCurrentHeartRate >= mH85MaxHrp) {
						heartRateType = 4;
					}
					callBack.onHeartRateChanged(heartRateValue, heartRateType);
				}
				
				// 收集心率数据
				if (!mIsPause && mCurrentHeartRate > 0) {
					mTotalHeartRate += mCurrentHeartRate;
					// The count goes up only after this line, hence the +1: samples 120 and 130
					// give 250 / 2 = 125.
					mAvgHeartRate = (int) Math.round(mTotalHeartRate / (mHeartRateCount + 1));
					mMaxHeartRate = mMaxHeartRate >= mCurrentHeartRate ? mMaxHeartRate
							: mCurrentHeartRate;
					callBack.onAvgHeartRateChanged(mAvgHeartRate);
					callBack.onMaxHeartRateChanged(mMaxHeartRate);
					mHeartRateCount++;
				}
				break;
			case BleController.GATT_REGISTED:
				// 按当前连接类型重新连接
				switch(mConnectType) {
				case TYPE_CSC:
					mBleService.mBleController.connect(TYPE_CSC, false);
					break;
				case TYPE_HRP:
					mBleService.mBleController.connect(TYPE_HRP, false);
					break;
				case TYPE_WATCH:
					mBleService.mBleController.connect(TYPE_WATCH, false);
					break;
				case TYPE_CSC_HRP:
					mBleService.mBleController.connect(TYPE_CSC, false);
					mBleService.mBleController.connect(TYPE_HRP, false);
					break;
				}
				break;
			case BleController.CSC_BATTERY_MSG:
				// 踏频设备电量
				mCscBattery = msg.arg1;
				callBack.onBatteryChanged(TYPE_CSC, mCscBattery);
				break;
			case BleController.HRP_BATTERY_MSG:
				// 心率设备电量
				mHrpBattery = msg.arg1;
				callBack.onBatteryChanged(TYPE_HRP, mHrpBattery);
				break;
			case BleController.HRP_DISCONNECT_MSG:
				// 心率设备断开
				callBack.onBleDisconnected(TYPE_HRP);
				break;
			case BleController.HRP_READY_MSG:
				// 心率设备已连接
				callBack.onBleConnected(TYPE_HRP);
				break;
			case BleController.HRP_NOT_FOUND_MSG:
				// 心率设备无法连接
				callBack.onBleCannotConnect(TYPE_HRP);
				break;
			case BleController.WATCH_READY_MSG:
				// 手表已连接
				callBack.onBleConnected(TYPE_WATCH);
				break;
			case BleController.WATCH_DISCONNECT_MSG:
				// 手表断开
				callBack.onBleDisconnected(TYPE_WATCH);
				break;
			case BleController.WATCH_NOT_FOUND_MSG:
				// 手表无法连接
				callBack.onBleCannotConnect(TYPE_WATCH);
				break;
			}
		}
	}

	/**
	 * Rounds x to steps of 1/y: getFloat(7.5456f, 1000) gives 7.546.
	 */
	private float getFloat(float x, float y) {
		return Math.round(x * y) / y;
	}

	/**
	 * Formats as hh:mm:ss, with hours taken modulo 24: 90061 s gives "01:01:01".
	 */
	private String getTime(long second) {
		short second1 = (short) (second % 60);
		short minute = (short) ((second / 60) % 60);
		short hour = (short) ((second / 60 / 60) % 24);
		return (String.format("%02d", hour) + ":"
				+ String.format("%02d", minute) + ":" + String.format("%02d",
				second1));
	}
	
	/**
	 * Returns kcal per second, with negative results set to 0. With gender 0, age 30, 70 kg and
	 * 150 bpm, the result is 59.505 / 251.04, about 0.237 kcal each second.
	 */
	private float calculateCalories(float age, float weight, int hr, int gender) {
		float p1;
		if(gender == 0) {
			//for men: (0.6309 x HR + 0.1988 x weight + 0.2017 x age - 55.0969) / 4.184 kcal/min, per second
			p1=(float)((0.6309f*hr+0.1988f*weight+0.2017f*age-55.0969f)/(4.184*60));
		} else {
			//for women: (0.4472 x HR - 0.1263 x weight + 0.0740 x age - 20.4022) / 4.184 kcal/min, per second
			p1=(float)((0.4472f*hr - 0.1263f*weight + 0.074f*age-20.4022f)/(4.184*60));
		}
		p1 = p1<0 ? 0 : p1;
		return p1;
	}
	
	/**
	 * Every call comes from handleMessage or connect on the caller's thread. A null speed or
	 * cadence means the sensor stopped reporting progress.
	 */
	public interface BleHandlerCallBack {
		void onBleConnected(int type);

		void onBleDisconnected(int type);

		void onBleCannotConnect(int type);

		void onBleNotBonded();

		void onTimeChanged(String time);

		void onHeartRateChartRefresh(int heartRate);

		void onMaxHeartRateChanged(int maxHeartRate);

		void onAvgHeartRateChanged(int avgHeartRate);

		void onHeartRateChanged(int heartRate, int heartRateType);

		void onCadenceChanged(String cadence);

		void onSpeedChanged(String speed);

		void onDistanceChanged(String distance);

		void onBatteryChanged(int type, int battery);

		void onBleConnecting(int type);
		
		void onCaloriesChanged(float calories);
	}
	
}
