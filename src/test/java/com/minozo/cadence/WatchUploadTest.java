package com.minozo.cadence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.minozo.cadence.ble.BleService;
import com.minozo.cadence.entity.HistoryClass;
import com.minozo.cadence.module.HistoryListActivity;
import com.minozo.cadence.module.MyApplication;
import com.minozo.cadence.module.WatchActivity;
import com.prinonix.module.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The watch's records: upload through WatchActivity, and their assembly in AndroidBleController. */
@RunWith(RobolectricTestRunner.class)
public class WatchUploadTest {
	// 2024/03/05 07:08:09, 01:02:03, calories 100000/100, max 180, avg 120, zones 300 s, 3600 s,
	// 0x80FF s, 0 s
	private static final int[] A = {24, 3, 5, 7, 8, 9, 1, 2, 3, 0xA0, 0x86, 0x01, 0x00, 180, 120,
			0x2C, 0x01, 0x10, 0x0E, 0xFF, 0x80, 0, 0};
	/**
	 * The expected fields in order: date, time, duration, calories, max, avg, then the four zones
	 * as hh:mm:ss.
	 */
	private static final String[] A_FIELDS = {"2024/03/05", "07:08:09", "01:02:03", "1000.0", "180", "120",
			"00:05:00", "01:00:00", "09:10:23", "00:00:00"};

	@Before
	public void setUp() {
		// Without this reset, BleHandler and ImageLoader would keep the service and state of an
		// earlier test.
		Sensors.reset();
	}

	@Test
	public void uploadStoresEachRecordOnceThenOpensHistoryAndHomeConnectsAgain() throws Exception {
		ActivityController<Activity> home = AppHost.launch();
		home.get().findViewById(R.id.main_bu_watch).performClick();
		Sensors.bond(2, Sensors.WATCH);
		connectWatch(home.get());
		home.get().findViewById(R.id.main_bu_conncet).performClick();
		Intent open = shadowOf(home.get()).getNextStartedActivity();
		// Home goes to the background, as it would when WatchActivity opens over it.
		home.pause().stop();
		ActivityController<WatchActivity> watch = Robolectric.buildActivity(WatchActivity.class, open).setup();

		byte[] a = record(A);
		int[] b = A.clone();
		// Index 4 is the minute, so b is a second, distinct record at 07:30:09. record()
		// recomputes its checksum.
		b[4] = 30;
		send(Arrays.copyOfRange(a, 0, 20), Arrays.copyOfRange(a, 20, 24));
		byte[] rb = record(b);
		// Three pieces of 8 bytes also make one record.
		send(Arrays.copyOfRange(rb, 0, 8), Arrays.copyOfRange(rb, 8, 16), Arrays.copyOfRange(rb, 16, 24));
		// Resending a stores nothing new, so the count stays at 2.
		send(a);
		assertEquals("2", ((TextView) watch.get().findViewById(R.id.watch_count)).getText().toString());
		List<HistoryClass> stored = MyApplication.getInstance().getDbUtil().findAllHistory();
		assertEquals(2, stored.size());
		for (HistoryClass h : stored) {
			assertEquals(2, h.getFlag());
			assertEquals("2024/03/05", h.getDate());
		}

		// Records stop: within two checks of the 2 s timer the upload ends; the success text shows
		// for 1.5 s before the history list opens.
		Intent next = null;
		// Advances the main looper 100 ms at a time, with a short real sleep in between. It gives
		// up after 8 s of real time.
		for (long t0 = System.currentTimeMillis(); next == null && System.currentTimeMillis() - t0 < 8000; Thread.sleep(100)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(watch.get()).getNextStartedActivity();
		}
		assertEquals(HistoryListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Upload Success", ((TextView) watch.get().findViewById(R.id.watch_upload)).getText().toString());
		assertTrue(watch.get().isFinishing());
		watch.pause().stop().destroy();

		// Back on the home screen, a fresh connect tap must reach the watch again.
		home.restart().resume();
		connectWatch(home.get());
	}

	@Test
	public void recordAssemblyChecksumAndOverflow() {
		List<String[]> got = listen();
		byte[] a = record(A);
		// Pieces of 10, 10 and 4 make one record.
		send(Arrays.copyOfRange(a, 0, 10), Arrays.copyOfRange(a, 10, 20), Arrays.copyOfRange(a, 20, 24));
		assertEquals(1, got.size());
		assertArrayEquals(A_FIELDS, got.get(0));
		// A wrong checksum drops the record, unless the first byte is 99.
		byte[] bad = a.clone();
		// Byte 23 is the checksum.
		bad[23]++;
		send(bad);
		assertEquals(1, got.size());
		bad[0] = 99;
		send(bad);
		assertEquals(2, got.size());
		assertEquals("2099/03/05", got.get(1)[0]);
		// 20 + 14 bytes pass 24 and keep gathering; 10 more would pass 40, so all is dropped and
		// the next record starts clean.
		send(new byte[20], new byte[14], Arrays.copyOfRange(a, 0, 10), a);
		assertEquals(3, got.size());
		assertArrayEquals(A_FIELDS, got.get(2));
	}

	private static byte[] record(int[] fields) {
		byte[] r = new byte[24];
		// Byte 23 is the 8-bit sum of bytes 0 to 22 and wraps on overflow. Fields past index 22
		// are ignored.
		for (int i = 0; i < 23; i++) {
			r[i] = (byte) fields[i];
			r[23] += r[i];
		}
		return r;
	}

	private static void send(byte[]... pieces) {
		for (byte[] p : pieces) {
			Sensors.notify(Sensors.WATCH, BleService.WATCH_RX, p);
		}
	}

	/** Taps connect on the home screen and lets the watch answer; the home screen shows it. */
	private static void connectWatch(Activity home) {
		home.findViewById(R.id.main_bu_conncet).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The progress dialog must close once the watch link comes up.
		Sensors.connect(2, Sensors.WATCH, 50);
		assertFalse(progress.isShowing());
	}

	/** A connected watch whose records (message 24) land in the returned list. */
	private static List<String[]> listen() {
		final List<String[]> got = new ArrayList<>();
		BleService service = AppHost.bindService();
		service.setActivityHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 24) {
					got.add(msg.getData().getStringArray("com.minozo.watchval"));
				}
			}
		});
		Sensors.bond(2, Sensors.WATCH);
		// The connect goes to the controller directly, without the home screen.
		service.mBleController.connect(2, false);
		Sensors.connect(2, Sensors.WATCH, 50);
		return got;
	}
}
