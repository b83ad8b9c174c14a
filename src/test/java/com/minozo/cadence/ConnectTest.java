/*
 * Drives the home screen under Robolectric, with the sensors played by Sensors; setUp clears them
 * and launches the app through AppHost before each test. The first test walks the device types in
 * one fixed order. Each row's last step leaves its sensors connected, so the next row can check
 * which of those links the type switch closes. The other tests cover the Bluetooth-enable request
 * and back-to-exit, and the connect screen's LE scan. Taps go through click, which idles the main
 * looper so that posted work has run before anything is asserted.
 */
package com.minozo.cadence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.minozo.cadence.module.BikeActivity;
import com.minozo.cadence.module.BikeHrmActivity;
import com.minozo.cadence.module.ConnectActivity;
import com.minozo.cadence.module.HrmActivity;
import com.minozo.cadence.module.MyApplication;
import com.minozo.cadence.module.WatchActivity;
import com.minozo.cadence.utils.ImageLoader;
import com.minozo.cadence.widget.MyProgressDialog;
import com.prinonix.module.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;

/** Home screen: connect each device type, the watchdog, switching types, Bluetooth off. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	/**
	 * Kept so the Bluetooth test can pause and resume the launched home screen.
	 */
	private ActivityController<Activity> controller;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		// Clears Sensors' state so nothing bonded or connected in an earlier test carries into
		// this launch.
		Sensors.reset();
		controller = AppHost.launch();
		main = controller.get();
	}

	@Test
	public void eachTypeConnectsFailsAndOpensItsScreen() {
		String[] none = {};
		// button, bonded types, sensor addresses, connect image, start image, screen, links the
		// switch to this type drops, links it keeps
		Object[][] types = {
				{R.id.main_bu_bike, new int[] {0}, new String[] {Sensors.CSC}, R.drawable.bike_connc, R.drawable.bike_start, BikeActivity.class, none, none},
				{R.id.main_bu_hrm, new int[] {1}, new String[] {Sensors.HRM}, R.drawable.hrm_connc, R.drawable.hrm_start, HrmActivity.class, new String[] {Sensors.CSC}, none},
				{R.id.main_bu_bikehrm, new int[] {0, 1}, new String[] {Sensors.CSC, Sensors.HRM}, R.drawable.bikehrm_connc, R.drawable.bikehrm_start, BikeHrmActivity.class, none, new String[] {Sensors.HRM}},
				{R.id.main_bu_watch, new int[] {2}, new String[] {Sensors.WATCH}, R.drawable.watch_connc, R.drawable.watch_start, WatchActivity.class, new String[] {Sensors.CSC, Sensors.HRM}, none},
				{R.id.main_bu_bike, null, null, null, null, null, new String[] {Sensors.WATCH}, none}};
		// Rows must run in this order, because each row's dropped and kept columns check the links
		// the previous row left open: hrm drops the bike link, bike plus hrm keeps the heart-rate
		// link, and watch drops both.
		for (Object[] t : types) {
			click((Integer) t[0]);
			for (String dropped : (String[]) t[6]) {
				assertTrue(shadowOf(Sensors.gatt(dropped)).isClosed());
			}
			for (String kept : (String[]) t[7]) {
				assertFalse(shadowOf(Sensors.gatt(kept)).isClosed());
			}
			int[] kinds = (int[]) t[1];
			String[] addresses = (String[]) t[2];
			// The final row carries no type data and exists only for its link check, that going
			// back to bike drops the watch, so the loop ends here.
			if (kinds == null) {
				break;
			}
			// Clears all three bond slots, kinds 0 to 2, so each row starts with nothing bonded.
			for (int k = 0; k < 3; k++) {
				Sensors.bond(k, null);
			}
			// Only one of two sensors bonded still counts as not bonded.
			if (kinds.length > 1) {
				Sensors.bond(kinds[0], addresses[0]);
			}
			// Connecting while unbonded must show exactly one more toast, asking to bind first,
			// and leave no dialog showing.
			int toasts = ShadowToast.shownToastCount();
			click(R.id.main_bu_conncet);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(main.getString(R.string.please_bind_device_first), ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			for (int i = 0; i < kinds.length; i++) {
				Sensors.bond(kinds[i], addresses[i]);
			}

			// A sensor that never answers: after 15 s "cannot connect" and the connect image.
			click(R.id.main_bu_conncet);
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof MyProgressDialog && progress.isShowing());
			// Moves the main looper's clock 15 s ahead without real waiting, which fires the
			// connect watchdog.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(alert.isShowing());
			assertEquals(main.getString(R.string.canont_connect_device), shadowOf(alert).getTitle());
			assertFalse(progress.isShowing());
			assertImage((Integer) t[3]);
			alert.dismiss();

			// The sensor answers: the dialog closes, "start" shows, the next tap opens the screen.
			click(R.id.main_bu_conncet);
			// For bike plus hrm the progress dialog stays up after the first sensor connects and
			// closes only after the second; 90 is the battery level each sensor reports.
			for (int i = 0; i < kinds.length; i++) {
				assertTrue(progress.isShowing());
				Sensors.connect(kinds[i], addresses[i], 90);
			}
			assertFalse(progress.isShowing());
			assertImage((Integer) t[4]);
			// The first successful connect only swaps the image to start; no screen opens until
			// the next tap.
			assertEquals(null, shadowOf(main).getNextStartedActivity());
			click(R.id.main_bu_conncet);
			assertEquals(((Class<?>) t[5]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void bluetoothOffAsksToTurnItOnAndBackAsksToExit() {
		// Pause then resume makes the home screen check the adapter again, and with it disabled it
		// starts the enable request for a result.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		controller.pause().resume();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(main.getString(R.string.bt_open_success), ShadowToast.getTextOfLatestToast());
		// The connect tap asks again instead of connecting.
		click(R.id.main_bu_conncet);
		// The shadow adapter stays disabled even after RESULT_OK, so this tap requests enabling
		// again instead of connecting.
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(main.getString(R.string.bt_open_fail), ShadowToast.getTextOfLatestToast());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.you_want_exit), shadowOf(exit).getTitle());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so whatever the positive click posted has run before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void connectScreenScansUntilItCloses() {
		// The screen is built from an intent carrying the extra device set to 3, and it must have
		// a scan running once set up.
		ActivityController<ConnectActivity> connect = Robolectric.buildActivity(ConnectActivity.class,
				new Intent(main, ConnectActivity.class).putExtra("device", 3)).setup();
		assertFalse(scans().isEmpty());
		connect.pause().stop().destroy();
		assertTrue(scans().isEmpty());
		// A message the service still sends to the closed screen starts no new scan.
		Handler service = ReflectionHelpers.getField(MyApplication.getInstance().mBleController, "mHandlerSetting");
		service.obtainMessage(13).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(scans().isEmpty());
	}

	/**
	 * The LE scan callbacks registered on the shadow adapter; an empty set means no scan is
	 * running.
	 */
	private static Set<BluetoothAdapter.LeScanCallback> scans() {
		return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks();
	}

	/**
	 * Idling after the click runs what the click posted to the main thread, so assertions see its
	 * effect.
	 */
	private void click(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Compares pixels with sameAs, not object identity, against the bitmap ImageLoader loads for
	 * the expected drawable.
	 */
	private void assertImage(int drawable) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.main_controller_bg)).getDrawable()).getBitmap();
		assertTrue(shown.sameAs(ImageLoader.getInstance(main.getApplicationContext()).loadBitmap(drawable)));
	}
}
