package com.minozo.cadence.ble;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.minozo.cadence.module.MyApplication;

import java.util.UUID;

/**
 * Bound service that owns the BLE controller for the whole app: AndroidBleController from API 18,
 * SamsungBleController below it. Screens reach it through LocalBinder and hand it the handler
 * that takes the controller's messages.
 */
public class BleService extends Service {
	// 踏频与速度 (Cycling Speed and Cadence)
	public static final UUID CSC_SERVICE = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
	public static final UUID CSC_MEASUREMENT_CHARAC = UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");
	// 心率
	public static final UUID HRP_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	public static final UUID HEART_RATE_MEASUREMENT_CHARAC = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	// 电量
	public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	// Client Characteristic Configuration
	public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	// 手表: the watch's own service, RX notifies records to the phone, TX takes commands
	public static final UUID WATCH_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID WATCH_RX = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID WATCH_TX = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

	/**
	 * Set in onCreate, which runs before onBind, so any client holding the binder sees it
	 * non-null.
	 */
	public BleController mBleController;
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Hands out the service object itself, so this binder works only inside the app's own process.
	 */
	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// BluetoothGatt, Android's own BLE API, exists only from API 18, so older devices get the
		// Samsung controller.
		if (Build.VERSION.SDK_INT >= 18) {
			mBleController = new AndroidBleController(this);
		} else {
			mBleController = new SamsungBleController(this);
		}
		// The application holds the same controller object, so screens that never bind, like
		// DeviceListActivity, reach it through MyApplication.
		MyApplication.getInstance().setBleController(mBleController);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * The controller's messages go to this handler from now on.
	 */
	public void setActivityHandler(Handler handler) {
		// Only one handler is set at a time; a later call replaces the earlier one.
		mBleController.setHandlerSetting(handler);
	}
}
