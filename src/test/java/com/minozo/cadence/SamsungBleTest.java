/*
 * Drives SamsungBleController through the GATT callback it registers, playing each bonded sensor
 * by hand. sensor() offers the services, raises the link and answers discovery, the CCC write and
 * the battery read, and notify() pushes measurement bytes. setUp bonds three addresses, rebuilds
 * the BleHandler singleton around a bound BleService and wires the controller into the service and
 * the app. Controller messages then reach either BleHandler, whose callbacks are logged into
 * events as strings, or a Handler a test puts in its place. Most steps idle the main looper
 * afterwards, because the controller's results arrive as posted messages.
 */
package com.minozo.cadence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.minozo.cadence.ble.BleHandler;
import com.minozo.cadence.ble.BleService;
import com.minozo.cadence.ble.SamsungBleController;
import com.minozo.cadence.module.MyApplication;
import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The controller chosen below API 18, on the Samsung GATT stand-in; the tests play the sensors
 * through the callback the controller registers.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungBleTest {
	/**
	 * One address per sensor type (0 bike, 1 heart rate, 2 watch); setUp bonds all three, so the
	 * controller connects to these.
	 */
	private static final String CSC = "00:11:22:33:44:01", HRM = "00:11:22:33:44:02", WATCH = "00:11:22:33:44:03";

	private BleService service;
	private SamsungBleController ctl;
	private BleHandler handler;
	/**
	 * Each BleHandler callback as method name plus its arguments, for example "onBatteryChanged[0,
	 * 80]"; tests match substrings of its toString().
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		service = AppHost.bindService();
		MyApplication.getInstance().getSpUtil().setBondedDevice_csc(CSC);
		MyApplication.getInstance().getSpUtil().setBondedDevice_hrp(HRM);
		MyApplication.getInstance().getSpUtil().setBondedDevice_watch(WATCH);
		// BleHandler is a singleton; a fresh one keeps this test's service and connect type
		Field f = BleHandler.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		// Built after the reset, so this instance holds this test's service.
		handler = BleHandler.getInstance(service);
		// The dynamic proxy implements every callback method by logging it, so no callback needs
		// its own stub.
		handler.setCallBack((BleHandler.BleHandlerCallBack) Proxy.newProxyInstance(
				BleHandler.BleHandlerCallBack.class.getClassLoader(), new Class<?>[]{BleHandler.BleHandlerCallBack.class},
				(p, m, a) -> {
					events.add(m.getName() + Arrays.toString(a));
					return null;
				}));
		// as BleService.onCreate does below API 18
		ctl = new SamsungBleController(service);
		// The service, the application and the handler link must all point at this controller, or
		// messages go to another one.
		service.mBleController = ctl;
		MyApplication.getInstance().setBleController(ctl);
		service.setActivityHandler(handler);
	}

	@Test
	public void cscAndHeartRateReachBleHandler() {
		// asked before the proxy is there: registeGatt asks again, the proxy's message 30 reconnects
		handler.connect(BleHandler.TYPE_CSC_HRP);
		// Runs the posted work, including the reconnect, before the proxy's calls are checked.
		idle();
		BluetoothGatt gatt = BluetoothGattAdapter.getLastProxy();
		BluetoothGattCallback cb = gatt.getCallback();
		// containsAll ignores order and extra calls, so only the registration and one connect per
		// bonded address are required.
		assertTrue(gatt.calls.containsAll(Arrays.asList("registerApp", "connect " + CSC, "connect " + HRM)));
		// Battery levels 80 and 55 come back as onBatteryChanged[0, 80] and onBatteryChanged[1,
		// 55], with the sensor type first.
		BluetoothGattCharacteristic csc = sensor(gatt, cb, CSC, BleService.CSC_SERVICE, BleService.CSC_MEASUREMENT_CHARAC, 80);
		BluetoothGattCharacteristic hrm = sensor(gatt, cb, HRM, BleService.HRP_SERVICE, BleService.HEART_RATE_MEASUREMENT_CHARAC, 55);
		notify(cb, csc, 3, 10, 0, 0, 0, 0, 4, 5, 0, 0, 4);
		notify(cb, csc, 3, 12, 0, 0, 0, 0, 8, 6, 0, 0, 8);
		notify(cb, hrm, 0, 72);
		// Only the prefix of onHeartRateChanged is matched, so its remaining arguments are not
		// pinned.
		String got = events.toString();
		for (String e : new String[]{"onBleConnected[0]", "onBleConnected[1]", "onBatteryChanged[0, 80]",
				"onBatteryChanged[1, 55]", "onCadenceChanged[60 rpm]", "onHeartRateChanged[72, "}) {
			assertTrue(e + " in " + got, got.contains(e));
		}
		// the heart-rate link drops by itself: reported; the bike link is dropped on request: not
		cb.onConnectionStateChange(device(HRM), 0, BluetoothProfile.STATE_DISCONNECTED);
		// The disconnect is requested before the link-down event, which is what keeps the bike
		// link from being reported.
		ctl.disconnect(0);
		cb.onConnectionStateChange(device(CSC), 0, BluetoothProfile.STATE_DISCONNECTED);
		idle();
		// Asking to disconnect makes the controller cancel the connection on the proxy.
		assertTrue(gatt.calls.contains("cancelConnection " + CSC));
		assertTrue(events.toString().contains("onBleDisconnected[1]"));
		assertFalse(events.toString().contains("onBleDisconnected[0]"));
	}

	@Test
	public void watchRecordThenCscNotFound() {
		// Every message what, in arrival order, for the exact sequence check at the end.
		final List<Integer> whats = new ArrayList<Integer>();
		final List<String[]> records = new ArrayList<String[]>();
		// the watch screen takes the controller's messages while it is open
		service.setActivityHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				whats.add(msg.what);
				if (msg.what == 24) {
					records.add(msg.getData().getStringArray("com.minozo.watchval"));
				}
			}
		});
		// Lets the proxy arrive before the connects use it.
		idle();
		BluetoothGatt gatt = BluetoothGattAdapter.getLastProxy();
		BluetoothGattCallback cb = gatt.getCallback();
		ctl.connect(2, false);
		ctl.connect(0, false);
		assertTrue(gatt.calls.containsAll(Arrays.asList("registerApp", "connect " + WATCH, "connect " + CSC)));
		// A battery of -1 skips the CCC-write answer and the battery read, since the watch is only
		// checked for notifications.
		BluetoothGattCharacteristic rx = sensor(gatt, cb, WATCH, BleService.WATCH_SERVICE, BleService.WATCH_RX, -1);
		assertTrue(gatt.calls.contains("setCharacteristicNotification " + BleService.WATCH_RX + " true"));
		byte[] r = {14, 3, 5, 10, 20, 30, 0, 30, 0, 0x39, 0x30, 0, 0, (byte) 150, 120, 0x10, 0x0E, 0, 0, 0, 0, 0, 0, 0};
		// Byte 23 is the sum of the first 23 bytes, wrapping at 8 bits like any byte addition.
		for (int i = 0; i < 23; i++) {
			r[23] += r[i];
		}
		// The 24-byte record arrives as 20 bytes then 4, so the controller has to join the pieces
		// before it emits one record.
		rx.setValue(Arrays.copyOfRange(r, 0, 20));
		cb.onCharacteristicChanged(rx);
		rx.setValue(Arrays.copyOfRange(r, 20, 24));
		cb.onCharacteristicChanged(rx);
		ctl.disconnect(2);
		cb.onConnectionStateChange(device(WATCH), 0, BluetoothProfile.STATE_DISCONNECTED);
		idle();
		// Only one record is expected, so records.get(0) is the whole output.
		assertArrayEquals(new String[]{"2014/03/05", "10:20:30", "00:30:00", "123.45", "150", "120", "01:00:00",
				"00:00:00", "00:00:00", "00:00:00"}, records.get(0));
		// the bike sensor never answers: the watchdog Samsung's connect() posts reports it not found
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// The whole list is compared, so any extra, missing or reordered message fails.
		assertEquals(Arrays.asList(30, 21, 23, 24, 17), whats);
		assertTrue(gatt.calls.contains("cancelConnection " + CSC));
	}

	@Test
	public void bondAndDiscoveryWithoutTheProxyDoNothing() {
		// Idling first lets the controller obtain its proxy.
		idle();
		BluetoothGatt gatt = BluetoothGattAdapter.getLastProxy();
		ctl.connect(0, false);
		// the GATT service goes away while the bike sensor is still held
		BluetoothProfile.ServiceListener listener = ReflectionHelpers.getField(ctl, "mProfileServiceListener");
		listener.onServiceDisconnected(BluetoothProfile.GATT);
		// Cleared so that only calls made after the GATT service goes away count.
		gatt.calls.clear();
		ctl.removeBond(0);
		ctl.discoverServices(0);
		assertTrue(gatt.calls.isEmpty());
	}

	/** Brings the sensor's link up and through discovery; answers the battery read when given a level. */
	private BluetoothGattCharacteristic sensor(BluetoothGatt gatt, BluetoothGattCallback cb, String address, UUID service,
			UUID charac, int battery) {
		// The measurement service and the battery service are both offered at the sensor's address
		// before the link comes up.
		BluetoothGattCharacteristic meas = add(gatt, address, service, charac);
		BluetoothGattCharacteristic level = add(gatt, address, BleService.BATTERY_SERVICE, BleService.BATTERY_LEVEL);
		cb.onConnectionStateChange(device(address), 0, BluetoothProfile.STATE_CONNECTED);
		// remove both asserts that the connect triggered discovery and drops that entry, so later
		// checks see only new calls.
		assertTrue(gatt.calls.remove("discoverServices " + address));
		cb.onServicesDiscovered(device(address), 0);
		BluetoothGattDescriptor ccc = meas.getDescriptor(BleService.CCC);
		// After discovery the controller must have written the enable value into the measurement's
		// CCC.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, ccc.getValue());
		if (battery >= 0) {
			// Completing the CCC write is what leads to the battery read asserted next.
			cb.onDescriptorWrite(ccc, 0);
			assertTrue(gatt.calls.remove("readCharacteristic " + BleService.BATTERY_LEVEL));
			level.setValue(new byte[]{(byte) battery});
			cb.onCharacteristicRead(level, BluetoothGatt.GATT_SUCCESS);
		}
		// Delivers the connected and battery messages to the handler before the caller asserts.
		idle();
		return meas;
	}

	private static BluetoothGattCharacteristic add(BluetoothGatt gatt, String address, UUID service, UUID charac) {
		BluetoothGattService s = new BluetoothGattService(service);
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(charac);
		// Every characteristic gets a CCC descriptor so the controller has something to write the
		// notification enable into.
		c.addDescriptor(new BluetoothGattDescriptor(BleService.CCC));
		s.addCharacteristic(c);
		gatt.addService(address, s);
		return c;
	}

	private static void notify(BluetoothGattCallback cb, BluetoothGattCharacteristic c, int... bytes) {
		// Takes ints so values above 127 need no casts; (byte) keeps the low 8 bits.
		byte[] value = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			value[i] = (byte) bytes[i];
		}
		c.setValue(value);
		cb.onCharacteristicChanged(c);
		idle();
	}

	private static BluetoothDevice device(String address) {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
	}

	private static void idle() {
		// Runs everything already queued on the main looper without moving the clock, so delayed
		// posts such as a watchdog stay pending.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
