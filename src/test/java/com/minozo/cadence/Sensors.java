package com.minozo.cadence;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.minozo.cadence.ble.BleHandler;
import com.minozo.cadence.ble.BleService;
import com.minozo.cadence.module.MyApplication;
import com.minozo.cadence.utils.ImageLoader;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Plays the BLE sensors with Robolectric's Bluetooth shadows. Types are BleController.DEVICE_CSC (0),
 * DEVICE_HRP (1) and DEVICE_WATCH (2). Every method that plays the sensor idles the main looper after.
 */
public final class Sensors {
	public static final String CSC = "00:11:22:33:44:01";
	public static final String HRM = "00:11:22:33:44:02";
	public static final String WATCH = "00:11:22:33:44:03";

	/**
	 * Indexed by sensor type 0 to 2; any other type throws ArrayIndexOutOfBoundsException in
	 * connect.
	 */
	private static final UUID[][] PROFILE = {
			{BleService.CSC_SERVICE, BleService.CSC_MEASUREMENT_CHARAC},
			{BleService.HRP_SERVICE, BleService.HEART_RATE_MEASUREMENT_CHARAC},
			{BleService.WATCH_SERVICE, BleService.WATCH_RX}};

	private Sensors() {
	}

	/** Forgets the singletons kept across tests (BleHandler, ImageLoader); call before AppHost.launch(). */
	public static void reset() {
		ReflectionHelpers.setStaticField(BleHandler.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ImageLoader.class, "loader", null);
	}

	/** Stores address as the bonded sensor of type in the app's preferences, as the devices screen does. */
	public static void bond(int type, String address) {
		// Any type other than 0 and 1 is stored as the watch.
		if (type == 0) {
			MyApplication.getInstance().getSpUtil().setBondedDevice_csc(address);
		} else if (type == 1) {
			MyApplication.getInstance().getSpUtil().setBondedDevice_hrp(address);
		} else {
			MyApplication.getInstance().getSpUtil().setBondedDevice_watch(address);
		}
	}

	/** The newest BluetoothGatt the app opened to address, or null when it opened none. */
	public static BluetoothGatt gatt(String address) {
		List<BluetoothGatt> gatts = shadowDevice(address).getBluetoothGatts();
		// The last entry is taken as the newest, so after a reconnect events reach the app's
		// current gatt.
		return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
	}

	/** The sensor of type answers: its services (measurement with notify + CCC, battery at level) are offered on the newest gatt and the link comes up. */
	public static void connect(int type, String address, int battery) {
		BluetoothGatt gatt = gatt(address);
		if (gatt == null) {
			throw new AssertionError("the app opened no gatt to " + address);
		}
		BluetoothGattService service = new BluetoothGattService(PROFILE[type][0], BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic charac = new BluetoothGattCharacteristic(PROFILE[type][1],
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		charac.addDescriptor(new BluetoothGattDescriptor(BleService.CCC,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(charac);
		BluetoothGattService batteryService = new BluetoothGattService(BleService.BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(BleService.BATTERY_LEVEL,
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		// Only the low 8 bits of battery are kept.
		level.setValue(new byte[] {(byte) battery});
		batteryService.addCharacteristic(level);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).addDiscoverableService(batteryService);
		// The shadow's setCharacteristicNotification succeeds only for characteristics allowed
		// here.
		shadowOf(gatt).allowCharacteristicNotification(charac);
		// The services are added before the link comes up, so the discovery the app starts on the
		// connect event finds them.
		linkState(address, BluetoothProfile.STATE_CONNECTED);
	}

	/** The link to address drops (STATE_DISCONNECTED), as when the sensor goes out of range. */
	public static void disconnect(String address) {
		linkState(address, BluetoothProfile.STATE_DISCONNECTED);
	}

	/** The sensor at address notifies value on characteristic charac; like a real one it stays silent until the app wrote ENABLE_NOTIFICATION_VALUE to the CCC. */
	public static void notify(String address, UUID charac, byte... value) {
		BluetoothGatt gatt = gatt(address);
		BluetoothGattCharacteristic c = find(gatt, charac);
		// A notification sent before the CCC is enabled is dropped silently, though the looper is
		// still idled.
		if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, c.getDescriptor(BleService.CCC).getValue())) {
			c.setValue(value);
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
		}
		idle();
	}

	/** The sensor at address answers a battery read with level (after connect). */
	public static void battery(String address, int level) {
		BluetoothGatt gatt = gatt(address);
		BluetoothGattCharacteristic c = find(gatt, BleService.BATTERY_LEVEL);
		c.setValue(new byte[] {(byte) level});
		shadowOf(gatt).readIncomingCharacteristic(c);
		idle();
	}

	private static void linkState(String address, int state) {
		// A closed gatt gets no more events, as on a phone.
		List<BluetoothGatt> gatts = shadowDevice(address).getBluetoothGatts();
		// Walks backwards so that removing an entry does not shift the ones not yet checked.
		for (int i = gatts.size() - 1; i >= 0; i--) {
			if (shadowOf(gatts.get(i)).isClosed()) {
				gatts.remove(i);
			}
		}
		// Every gatt still listed for address gets the state change, with GATT_SUCCESS.
		shadowDevice(address).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, state);
		idle();
	}

	private static BluetoothGattCharacteristic find(BluetoothGatt gatt, UUID charac) {
		// The first service that holds charac wins. If none does, the test fails with the device
		// named.
		for (BluetoothGattService s : gatt.getServices()) {
			if (s.getCharacteristic(charac) != null) {
				return s.getCharacteristic(charac);
			}
		}
		throw new AssertionError("no characteristic " + charac + " on " + gatt.getDevice());
	}

	private static ShadowBluetoothDevice shadowDevice(String address) {
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
