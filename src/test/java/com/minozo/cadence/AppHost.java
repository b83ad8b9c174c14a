/*
 * Sets up the host for a Robolectric start. bindService creates the service and registers its
 * binder with the shadow application, so a later bindService from app code connects to that same
 * instance. launch turns Bluetooth on and binds the service before it starts the launcher
 * activity, because the activity's bind would otherwise not connect.
 */
package com.minozo.cadence;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.minozo.cadence.ble.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a start under Robolectric: Bluetooth is on, BleService is created and bound
 * as Android would bind it, and the manifest's launcher activity is launched.
 */
public final class AppHost {

	private AppHost() {
	}

	public static BleService bindService() {
		Application app = RuntimeEnvironment.getApplication();
		BleService service = Robolectric.buildService(BleService.class).create().get();
		// Any bind to this component now hands back this service's LocalBinder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BleService.class), service.onBind(new Intent(app, BleService.class)));
		return service;
	}

	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		bindService();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<Activity> cls = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
		ActivityController<Activity> controller = Robolectric.buildActivity(cls, launch).setup();
		// Runs the posted main-thread work, such as the service connection callback, before the
		// activity is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}
}
