/*
 * Launches the app and checks that the home activity is MainActivity and that it received the
 * bound service. It also checks that each home button is on screen and has a click listener.
 */
package com.minozo.cadence;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.minozo.cadence.ble.AndroidBleController;
import com.minozo.cadence.module.MainActivity;
import com.minozo.cadence.module.MyApplication;
import com.prinonix.module.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherComesUpWithServiceBoundAndHomeButtons() throws Exception {
		Sensors.reset();
		Activity home = AppHost.launch().get();
		assertTrue(home instanceof MainActivity);
		MyApplication app = MyApplication.getInstance();
		// the binding reached the home screen, and the service's controller is the application's
		assertTrue(app.mService.mBleController instanceof AndroidBleController);
		assertSame(app.mService.mBleController, app.mBleController);
		int[] buttons = { R.id.main_bu_bike, R.id.main_bu_hrm, R.id.main_bu_bikehrm, R.id.main_bu_watch,
				R.id.main_bu_conncet, R.id.main_history, R.id.main_setting, R.id.main_bu_bluetooth };
		for (int id : buttons) {
			View v = home.findViewById(id);
			// isShown also needs every ancestor to be visible, so a button inside a hidden
			// container fails here.
			assertTrue(v.isShown() && v.hasOnClickListeners());
		}
	}
}
