package com.minozo.cadence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;

import com.minozo.cadence.ble.BleHandler;
import com.minozo.cadence.ble.BleService;
import com.minozo.cadence.entity.HistoryClass;
import com.minozo.cadence.module.MyApplication;
import com.minozo.cadence.utils.MySpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * The rules under the ride screens: CSC and heart-rate decoding from the sensors' notifications,
 * the 16-bit wrap-arounds, heart-rate zones, calories and the imperial record. BleHandler reports
 * to a callback that keeps the last arguments of each method.
 */
@RunWith(RobolectricTestRunner.class)
public class BleRulesTest {
	/**
	 * Method name mapped to the arguments of its latest call.
	 */
	private final Map<String, Object[]> seen = new HashMap<String, Object[]>();
	private BleHandler handler;
	private MySpUtil sp;

	@Before
	public void setUp() {
		Sensors.reset();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BleService service = AppHost.bindService();
		handler = BleHandler.getInstance(service);
		service.setActivityHandler(handler);
		handler.setCallBack((BleHandler.BleHandlerCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BleHandler.BleHandlerCallBack.class}, (p, m, a) -> seen.put(m.getName(), a)));
		sp = MyApplication.getInstance().getSpUtil();
		// The year as BleHandler reads it (Robolectric's clock).
		Time now = new Time("GMT+8");
		now.setToNow();
		// Thirty years before the handler's current year makes the age 30 used by the zone and
		// calorie cases.
		sp.setBirthday((now.year - 30) + "-06-01");
		// The 70 kg used in the calorie formulas.
		sp.setWeight(70);
	}

	/** Connects the sensor of type through BleHandler.connect and starts a session of that type. */
	private void open(int type, String address) {
		Sensors.bond(type, address);
		handler.connect(type);
		Sensors.connect(type, address, 50);
		start(type);
	}

	private void start(int type) {
		handler.initData();
		handler.setType(type);
		handler.resume();
	}

	static byte[] csc(int wheel, int wheelTime, int crank, int crankTime) {
		// CSC Measurement layout: flags 3 (wheel and crank data present), 32-bit little-endian
		// wheel revolutions, then 16-bit wheel event time, crank revolutions and crank event time.
		return new byte[] {3, (byte) wheel, (byte) (wheel >> 8), (byte) (wheel >> 16), (byte) (wheel >> 24),
				(byte) wheelTime, (byte) (wheelTime >> 8), (byte) crank, (byte) (crank >> 8),
				(byte) crankTime, (byte) (crankTime >> 8)};
	}

	private Object last(String method) {
		Object[] a = seen.get(method);
		// "none" tells a callback that never ran apart from one that ran with null, which
		// assertNull checks.
		return a == null ? "none" : a[a.length - 1];
	}

	private void send(int what, int heartRate) {
		Message m = handler.obtainMessage(what);
		Bundle b = new Bundle();
		b.putInt("com.minozo.hrmval", heartRate);
		m.setData(b);
		m.sendToTarget();
		// Lets the handler process the message before the assertions read its callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cscDecodingAndWrapArounds() {
		open(BleHandler.TYPE_CSC, Sensors.CSC);
		// A 32-bit wheel count above 16 bits; the first packet only sets the baselines.
		Sensors.notify(Sensors.CSC, BleService.CSC_MEASUREMENT_CHARAC, csc(70000, 64000, 65534, 64936));
		assertEquals("none", last("onSpeedChanged"));
		// Wheel time, crank count and crank time all wrap past 65535; times are in 1/1024 s:
		// 10 turns (20.96 m) in 2048 ticks, 2 crank turns in 1024.
		Sensors.notify(Sensors.CSC, BleService.CSC_MEASUREMENT_CHARAC, csc(70010, 512, 0, 424));
		// 20.96 m in 2 s is 10.48 m/s, times 3.6 gives 37.728 km/h.
		assertEquals("37.728 km/h", last("onSpeedChanged"));
		assertEquals("120 rpm", last("onCadenceChanged"));
		assertEquals("21.0 m", last("onDistanceChanged"));
		// Turns counted with unchanged event times: the distance grows, speed and cadence stay.
		Sensors.notify(Sensors.CSC, BleService.CSC_MEASUREMENT_CHARAC, csc(70020, 512, 2, 424));
		assertEquals("37.728 km/h", last("onSpeedChanged"));
		assertEquals("120 rpm", last("onCadenceChanged"));
		// 20 turns times 2.096 m is 41.92 m.
		assertEquals("41.9 m", last("onDistanceChanged"));
		// Three packets without new turns clear speed and cadence.
		for (int i = 0; i < 3; i++) {
			Sensors.notify(Sensors.CSC, BleService.CSC_MEASUREMENT_CHARAC, csc(70020, 512, 2, 424));
		}
		assertNull(last("onSpeedChanged"));
		assertNull(last("onCadenceChanged"));
		// A sensor without both wheel and crank data (flags 1) is refused with a message.
		byte[] wheelOnly = csc(70030, 3664, 4, 1400);
		// Flags 1 sets only the wheel-data bit.
		wheelOnly[0] = 1;
		Sensors.notify(Sensors.CSC, BleService.CSC_MEASUREMENT_CHARAC, wheelOnly);
		assertEquals("not support sensor", ShadowToast.getTextOfLatestToast());
		// The refused packet adds no distance.
		assertEquals("41.9 m", last("onDistanceChanged"));
	}

	@Test
	public void heartRateIn8And16Bits() {
		open(BleHandler.TYPE_HRP, Sensors.HRM);
		// Flags 0x10: 8-bit value followed by an RR interval.
		Sensors.notify(Sensors.HRM, BleService.HEART_RATE_MEASUREMENT_CHARAC, new byte[] {0x10, (byte) 150, 0x20, 0x03});
		assertEquals(150, seen.get("onHeartRateChanged")[0]);
		// Flags bit 0: 16-bit little-endian value.
		Sensors.notify(Sensors.HRM, BleService.HEART_RATE_MEASUREMENT_CHARAC, new byte[] {0x01, 0x2C, 0x01});
		assertEquals(300, seen.get("onHeartRateChanged")[0]);
		// (150 + 300) / 2 = 225.
		assertEquals(225, last("onAvgHeartRateChanged"));
		assertEquals(300, last("onMaxHeartRateChanged"));
	}

	@Test
	public void zoneBoundsFromProfile() {
		// Age 30: a man's maximum is 190 (bounds 95, 114, 142, 161), a woman's 196 (98, 117, 147, 166).
		int[][] cases = {{0, 94, 0}, {0, 95, 1}, {0, 113, 1}, {0, 114, 2}, {0, 141, 2}, {0, 142, 3}, {0, 160, 3},
				{0, 161, 4}, {1, 97, 0}, {1, 98, 1}, {1, 117, 2}, {1, 146, 2}, {1, 147, 3}, {1, 165, 3}, {1, 166, 4}};
		for (int[] c : cases) {
			sp.setGender(c[0]);
			// start() resets the session, so each case is judged on its own reading.
			start(BleHandler.TYPE_HRP);
			send(4, c[1]);
			// The callback's last argument is the zone index.
			assertEquals("gender " + c[0] + " bpm " + c[1], c[2], last("onHeartRateChanged"));
		}
	}

	@Test
	public void caloriesPerSecondAndNegativeClipped() {
		start(BleHandler.TYPE_HRP);
		send(4, 150);
		send(BleHandler.MESSAGE_TIME, 0);
		// (0.6309*150 + 0.1988*70 + 0.2017*30 - 55.0969) / 4.184 / 60 per second.
		assertEquals(0.237f, last("onCaloriesChanged"));
		// At 50 bpm the formula is negative; that second adds nothing.
		send(4, 50);
		send(BleHandler.MESSAGE_TIME, 0);
		assertEquals(0.237f, last("onCaloriesChanged"));
		assertEquals("00:00:02", last("onTimeChanged"));
		// A woman: (0.4472*150 - 0.1263*70 + 0.074*30 - 20.4022) / 4.184 / 60 per second.
		sp.setGender(1);
		start(BleHandler.TYPE_HRP);
		send(4, 150);
		send(BleHandler.MESSAGE_TIME, 0);
		// 40.057 / 4.184 / 60 = 0.1596, shown as 0.16.
		assertEquals(0.16f, last("onCaloriesChanged"));
	}

	@Test
	public void imperialRecord() {
		sp.setMeasure(1);
		start(BleHandler.TYPE_CSC);
		for (int[] v : new int[][] {{1, 1024, 1, 1024}, {11, 3072, 3, 2048}}) {
			// Message 14 takes decoded CSC values in csc()'s order, bypassing the Bluetooth
			// notification path.
			Message m = handler.obtainMessage(14);
			m.getData().putIntArray("com.minozo.cscval", v);
			m.sendToTarget();
		}
		send(BleHandler.MESSAGE_TIME, 0);
		send(BleHandler.MESSAGE_TIME, 0);
		// 10 wheel turns are 20.96 m, about 68.77 ft.
		assertEquals("68.8 ft", last("onDistanceChanged"));
		assertEquals("23.391 mph", last("onSpeedChanged"));
		// Writes the session as a history row, read back below.
		handler.save(0);
		HistoryClass h = MyApplication.getInstance().getDbUtil().findAllHistory().get(0);
		assertEquals("68.8 ft", h.getDistance());
		assertEquals("23.444 mph", h.getAverage_speed());
		// 2 crank turns over the 2 timed seconds gives 60 rpm.
		assertEquals("60 rpm", h.getAverage_cadence());
		assertEquals("00:00:02", h.getTotalTime());
	}
}
