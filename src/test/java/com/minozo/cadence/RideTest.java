/*
 * Runs each ride screen end to end. ride() resets Sensors, sets a birthday, bonds and connects the
 * sensors from the home screen, and opens the screen on the second connect tap, keeping it in ride
 * for the helpers. Readings arrive as GATT notifications played through Sensors. The clock runs on
 * BleHandler's real timer, so nextTick waits in real time. Saving from the back dialog writes a
 * history record that record() reads back. The last two tests drop a sensor for good and check the
 * lost-connection dialog that appears after 15 s.
 */
package com.minozo.cadence;

import static com.minozo.cadence.BleRulesTest.csc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.format.Time;
import android.widget.TextView;

import com.minozo.cadence.ble.BleHandler;
import com.minozo.cadence.ble.BleService;
import com.minozo.cadence.entity.HistoryClass;
import com.minozo.cadence.module.BikeActivity;
import com.minozo.cadence.module.BikeHrmActivity;
import com.minozo.cadence.module.HrmActivity;
import com.minozo.cadence.module.MyApplication;
import com.minozo.cadence.utils.ImageLoader;
import com.prinonix.module.R;

import org.achartengine.GraphicalView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The ride screens as the app reaches them: the home screen connects the bonded sensors (played by
 * Sensors) and opens the screen on the second connect tap; the ride runs on the real 1 s timer.
 */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
	/**
	 * Sensor address by type index: 0 is the cadence sensor, 1 the heart-rate monitor.
	 */
	private static final String[] ADDRESS = {Sensors.CSC, Sensors.HRM};
	private Activity ride;

	@After
	public void stopTimer() {
		// Stops the BleHandler timer once a ride screen has been opened, so that its ticks do not
		// run on into later tests.
		if (ride != null) {
			BleHandler.getInstance(null).stop();
		}
	}

	/** Home screen: pick the type, connect the sensors of types, tap start; the ride screen opened. */
	private Activity ride(int button, Class<? extends Activity> screen, int... types) throws Exception {
		Sensors.reset();
		Activity main = AppHost.launch().get();
		// A 30-year-old man (maximum 190), as BleHandler counts years.
		Time now = new Time("GMT+8");
		// The birthday lies 30 years before the current year in GMT+8, which gives the maximum of
		// 190 that the zone check relies on.
		now.setToNow();
		MyApplication.getInstance().getSpUtil().setBirthday((now.year - 30) + "-06-01");
		main.findViewById(button).performClick();
		for (int type : types) {
			Sensors.bond(type, ADDRESS[type]);
		}
		main.findViewById(R.id.main_bu_conncet).performClick();
		// Idling runs the connect work the tap posted, so Sensors has links to answer.
		idle();
		for (int type : types) {
			// The last argument is the battery level: 80% for the cadence sensor and 70% for the
			// heart-rate monitor, as the screens then show.
			Sensors.connect(type, ADDRESS[type], 80 - 10 * type);
		}
		main.findViewById(R.id.main_bu_conncet).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		ride = Robolectric.buildActivity(screen, started).setup().get();
		idle();
		return ride;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) ride.findViewById(id)).getText().toString();
	}

	/** Waits (real time) for the next tick of the ride timer. */
	private void nextTick(int timeId) throws InterruptedException {
		String before = text(timeId);
		// Polls at most 100 times at 50 ms, about 5 s of real time, until the clock text changes,
		// then requires it to read between 1 and 9 s.
		for (int i = 0; i < 100 && text(timeId).equals(before); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(text(timeId), text(timeId).matches("00:00:0[1-9]"));
	}

	private void click(int id) {
		ride.findViewById(id).performClick();
		idle();
	}

	private static HistoryClass record() {
		return MyApplication.getInstance().getDbUtil().findAllHistory().get(0);
	}

	private static void heartRate(int bpm) {
		// A heart-rate measurement with the rate in its second byte.
		Sensors.notify(Sensors.HRM, BleService.HEART_RATE_MEASUREMENT_CHARAC, new byte[] {0, (byte) bpm});
	}

	@Test
	public void bikeRide() throws Exception {
		ride(R.id.main_bu_bike, BikeActivity.class, 0);
		assertEquals("80%", text(R.id.bike_bettery));
		Sensors.battery(Sensors.CSC, 55);
		assertEquals("55%", text(R.id.bike_bettery));
		// The first sample only sets the baseline; the second one gives the deltas described
		// below.
		Sensors.notify(Sensors.CSC, BleService.CSC_MEASUREMENT_CHARAC, csc(1, 1024, 1, 1024));
		// 10 turns of a 2.096 m wheel in 2048 ticks of 1/1024 s; 2 crank turns in 1024.
		Sensors.notify(Sensors.CSC, BleService.CSC_MEASUREMENT_CHARAC, csc(11, 3072, 3, 2048));
		// Speed: 10 × 2.096 m = 20.96 m in 2048/1024 = 2 s is 10.48 m/s, which times 3.6 is 37.728
		// km/h. Cadence: 2 turns in 1 s is 120 rpm. The distance of 20.96 m shows as 21.0 m.
		assertEquals("37.728 km/h", text(R.id.bike_speed));
		assertEquals("120 rpm", text(R.id.bike_cadence));
		assertEquals("21.0 m", text(R.id.bike_distance));
		nextTick(R.id.bike_totaltime);
		// Paused: the clock and the distance stand still.
		click(R.id.layout_hrm_circle_bt);
		String paused = text(R.id.bike_totaltime);
		// This sample arrives while paused, so its 10 wheel turns are not added, yet it becomes
		// the baseline for the next one.
		Sensors.notify(Sensors.CSC, BleService.CSC_MEASUREMENT_CHARAC, csc(21, 8224, 5, 3024));
		Thread.sleep(1200);
		idle();
		assertEquals(paused, text(R.id.bike_totaltime));
		assertEquals("21.0 m", text(R.id.bike_distance));
		click(R.id.layout_hrm_circle_bt);
		Sensors.notify(Sensors.CSC, BleService.CSC_MEASUREMENT_CHARAC, csc(31, 11824, 7, 4024));
		// 31 minus 21 is 10 more turns, so 20.96 + 20.96 = 41.92 m, shown as 41.9 m.
		assertEquals("41.9 m", text(R.id.bike_distance));
		// Back offers save / discard / cancel; cancel keeps riding, save stores the ride.
		click(R.id.bike_back);
		// Cancel closes the dialog and leaves the ride running.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_exit_cancle).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ride.isFinishing());
		click(R.id.bike_back);
		String time = text(R.id.bike_totaltime);
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_exit_save).performClick();
		assertTrue(ride.isFinishing());
		HistoryClass h = record();
		// Seconds field of the saved HH:MM:SS time, which is the whole duration of this short
		// ride.
		int n = Integer.parseInt(time.substring(6));
		assertEquals(0, h.getFlag());
		assertEquals(time, h.getTotalTime());
		assertEquals("41.9 m", h.getDistance());
		// Average speed is 41.92 m over n seconds in km/h, rounded to three places; n = 3 gives
		// 50.304 km/h. Cadence uses 6 crank turns, counted from the first sample's 1 to the last
		// sample's 7, paused turns included; n = 3 gives 120 rpm.
		assertEquals(Math.round(41.92f / n * 3.6f * 1000) / 1000f + " km/h", h.getAverage_speed());
		assertEquals(Math.round(6f / n * 60) + " rpm", h.getAverage_cadence());
	}

	@Test
	public void heartRateSession() throws Exception {
		ride(R.id.main_bu_hrm, HrmActivity.class, 1);
		assertEquals("70%", text(R.id.hrm_bettery));
		heartRate(150);
		heartRate(160);
		assertEquals("160", text(R.id.layout_hrm_circle_content));
		// The average covers both readings, (150 + 160) / 2 = 155, while the circle shows only the
		// latest.
		assertEquals("155", text(R.id.hrm_average));
		assertEquals("160", text(R.id.hrm_max));
		// 160 of 190 is in the 75-85% (aerobic) zone.
		assertSame(ImageLoader.getInstance(ride).loadBitmap(R.drawable.hrm_aerobic),
				((BitmapDrawable) ride.findViewById(R.id.layout_hrm_circle).getBackground()).getBitmap());
		nextTick(R.id.hrm_totaltime);
		assertTrue(text(R.id.hrm_calories), Float.parseFloat(text(R.id.hrm_calories)) > 0);
		// The clock is paused and the ticks up to 12 s are sent by hand: a chart point every 12 s.
		click(R.id.layout_hrm_circle_bt);
		BleHandler handler = BleHandler.getInstance(null);
		for (int i = 0; i < 12 && !text(R.id.hrm_totaltime).equals("00:00:12"); i++) {
			handler.sendEmptyMessage(BleHandler.MESSAGE_TIME);
			idle();
		}
		GraphicalView chart = (GraphicalView) ((android.view.ViewGroup) ride.findViewById(R.id.hrm_chart)).getChildAt(0);
		// The first chart point is the current rate, 160, taken when the clock reaches 12 s.
		assertEquals(160, chart.getDataset().getSeriesAt(0).getY(0), 0);
		click(R.id.hrm_back);
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_exit_save).performClick();
		HistoryClass h = record();
		assertEquals(1, h.getFlag());
		assertEquals("00:00:12", h.getTotalTime());
		// Chart data is stored as values that are each followed by a space.
		assertEquals("160 ", h.getChartData());
		assertEquals(155, h.getAverage());
		assertEquals(160, h.getMax());
	}

	@Test
	public void bikeAndHeartRateRide() throws Exception {
		ride(R.id.main_bu_bikehrm, BikeHrmActivity.class, 0, 1);
		assertEquals("80%", text(R.id.bikehrm_bike_bettery));
		assertEquals("70%", text(R.id.bikehrm_hrm_bettery));
		// A battery report from the heart-rate monitor changes only that monitor's reading.
		Sensors.battery(Sensors.HRM, 65);
		assertEquals("65%", text(R.id.bikehrm_hrm_bettery));
		assertEquals("80%", text(R.id.bikehrm_bike_bettery));
		Sensors.notify(Sensors.CSC, BleService.CSC_MEASUREMENT_CHARAC, csc(1, 1024, 1, 1024));
		Sensors.notify(Sensors.CSC, BleService.CSC_MEASUREMENT_CHARAC, csc(11, 3072, 3, 2048));
		heartRate(150);
		// These are the same samples as in bikeRide, so the figures are the same; the single heart
		// rate makes both average and max equal to it.
		assertEquals("37.728 km/h", text(R.id.bikehrm_speed));
		assertEquals("120 rpm", text(R.id.bikehrm_cadence));
		assertEquals("21.0 m", text(R.id.bikehrm_distance));
		assertEquals("150", text(R.id.layout_hrm_circle_content));
		assertEquals("150", text(R.id.bikehrm_average));
		assertEquals("150", text(R.id.bikehrm_max));
		nextTick(R.id.bikehrm_totaltime);
		assertTrue(Float.parseFloat(text(R.id.bikehrm_calories)) > 0);
		click(R.id.bikehrm_back);
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_exit_save).performClick();
		HistoryClass h = record();
		assertEquals(3, h.getFlag());
		assertEquals("21.0 m", h.getDistance());
		assertEquals(150, h.getMax());
	}

	/** The sensor drops and its services can no longer be found. */
	private static void lose(String address) {
		// Removing the services before disconnecting leaves nothing for a reconnect to discover.
		BluetoothGatt gatt = Sensors.gatt(address);
		for (BluetoothGattService s : gatt.getServices()) {
			shadowOf(gatt).removeDiscoverableService(s);
		}
		Sensors.disconnect(address);
	}

	@Test
	public void lostConnectionOnBikeRideSaves() throws Exception {
		ride(R.id.main_bu_bike, BikeActivity.class, 0);
		Sensors.notify(Sensors.CSC, BleService.CSC_MEASUREMENT_CHARAC, csc(1, 1024, 1, 1024));
		nextTick(R.id.bike_totaltime);
		// A drop: the app connects again and the sensor goes on.
		Sensors.disconnect(Sensors.CSC);
		assertTrue(shadowOf(Sensors.gatt(Sensors.CSC)).isConnected());
		// Wheel count 11 against the baseline of 1 is 10 turns, 21.0 m, so counting carries on
		// across the reconnect.
		Sensors.notify(Sensors.CSC, BleService.CSC_MEASUREMENT_CHARAC, csc(11, 4624, 3, 2024));
		assertEquals("21.0 m", text(R.id.bike_distance));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A sensor that does not come back: after the 15 s watchdog the lost-connection dialog.
		lose(Sensors.CSC);
		// Moves the looper clock 15 s ahead, firing the watchdog without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ride.getString(R.string.lost_connection), shadowOf(dialog).getTitle().toString());
		// The positive button saves the ride: a bike record, flag 0, with the distance reached
		// before the loss.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ride.isFinishing());
		assertEquals(0, record().getFlag());
		assertEquals("21.0 m", record().getDistance());
	}

	@Test
	public void lostConnectionOnHeartRateNoLeaves() throws Exception {
		ride(R.id.main_bu_hrm, HrmActivity.class, 1);
		nextTick(R.id.hrm_totaltime);
		lose(Sensors.HRM);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ride.getString(R.string.lost_connection), shadowOf(dialog).getTitle().toString());
		// The negative button leaves without saving, so findAllHistory finds nothing and returns
		// null.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(ride.isFinishing());
		assertNull(MyApplication.getInstance().getDbUtil().findAllHistory());
	}
}
