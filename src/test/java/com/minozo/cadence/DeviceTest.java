/*
 * Covers the device screen's three bond slots, csc, hrm and watch, which is reached from the home
 * screen's Bluetooth button. A slot's button starts DeviceListActivity for a result. The test
 * builds that activity from the started intent, plays advertisements into every registered LE scan
 * callback, then picks a row or cancels and hands the result back through returnTo. Bonds are
 * checked both on screen through slots and in MySpUtil. A second test calls checkIfBroadcastMode
 * directly on hand-built advertising records.
 */
package com.minozo.cadence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minozo.cadence.ble.BleController;
import com.minozo.cadence.ble.BleService;
import com.minozo.cadence.module.DeviceActivity;
import com.minozo.cadence.module.DeviceListActivity;
import com.minozo.cadence.module.MyApplication;
import com.minozo.cadence.utils.MySpUtil;
import com.prinonix.module.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Devices: the three slots, adding one through a scan in DeviceListActivity, removing it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	/**
	 * Two records that differ only in their third byte: checkIfBroadcastMode returns false for
	 * GENERAL and true for BROADCAST, and of the advertised devices only those sending GENERAL
	 * reach the scan list.
	 */
	private static final byte[] GENERAL = { 2, 0x01, 0x06, 3, 0x03, 0x16, 0x18, 0 };
	private static final byte[] BROADCAST = { 2, 0x01, 0x04, 3, 0x03, 0x16, 0x18, 0 };

	private static DeviceActivity openDevices() throws Exception {
		Activity main = AppHost.launch().get();
		main.findViewById(R.id.main_bu_bluetooth).performClick();
		return Robolectric.buildActivity(DeviceActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Joins the three slots into one string of address and button text, such as N/A Add for an
	 * empty slot, so one comparison covers the whole screen.
	 */
	private static String slots(Activity a) {
		return text(a, R.id.device_csc_address) + " " + text(a, R.id.device_csc_remove) + ", "
				+ text(a, R.id.device_hrm_address) + " " + text(a, R.id.device_hrm_remove) + ", "
				+ text(a, R.id.device_watch_address) + " " + text(a, R.id.device_watch_remove);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The shadow sets the name that the scan list row then shows next to the address.
	 */
	private static BluetoothDevice device(String address, String name) {
		BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(d).setName(name);
		return d;
	}

	/** Plays one advertisement to every scan callback, as the radio would. */
	private static void advertise(BluetoothDevice d, byte[] record) {
		for (BluetoothAdapter.LeScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter())
				.getLeScanCallbacks()) {
			cb.onLeScan(d, -60, record);
		}
		// Idling lets the list activity apply whatever the callbacks posted before its rows are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row view is built fresh from the adapter rather than read from laid-out
			// children, so every entry is seen whatever the list's height.
			View row = lv.getAdapter().getView(i, null, lv);
			sb.append(((TextView) row.findViewById(R.id.layout_devicelist_name)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.layout_devicelist_address)).getText()).append(';');
		}
		return sb.toString();
	}

	/** Taps Add on a slot and opens the scan list it starts. */
	private static DeviceListActivity add(DeviceActivity a, int button, String uid) {
		a.findViewById(button).performClick();
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		// The request must carry the slot's service UUID string as the uid extra.
		assertEquals(uid, next.intent.getStringExtra("uid"));
		return Robolectric.buildActivity(DeviceListActivity.class, next.intent).setup().get();
	}

	private static void returnTo(DeviceActivity a, DeviceListActivity list) {
		// The list must have finished itself before its result code and intent are delivered back,
		// as the platform would do.
		assertTrue(list.isFinishing());
		shadowOf(a).receiveResult(list.getIntent(), shadowOf(list).getResultCode(),
				shadowOf(list).getResultIntent());
	}

	@Test
	public void slotsAreAddedByScanAndRemoved() throws Exception {
		MySpUtil sp = new MySpUtil(RuntimeEnvironment.getApplication());
		// Only the heart-rate slot is bonded beforehand, so the screen opens with a single Remove
		// button.
		sp.setBondedDevice_hrp("00:11:22:33:44:02");
		DeviceActivity a = openDevices();
		assertEquals("N/A Add, 00:11:22:33:44:02 Remove, N/A Add", slots(a));

		DeviceListActivity list = add(a, R.id.device_csc_remove, BleService.CSC_SERVICE.toString());
		BluetoothDevice bike = device("00:11:22:33:44:01", "Bike");
		advertise(bike, GENERAL);
		advertise(device("00:11:22:33:44:09", "Beacon"), BROADCAST);
		advertise(device("00:11:22:33:44:03", "Other"), GENERAL);
		// Bike advertises twice and Beacon sends the broadcast record, so the list holds two rows,
		// Bike once and then Other, in the order first seen.
		advertise(bike, GENERAL);
		ListView lv = (ListView) list.findViewById(R.id.devicelist_lv);
		assertEquals("Bike 00:11:22:33:44:01;Other 00:11:22:33:44:03;", rows(lv));
		// Row 0 is Bike; picking it fills the csc slot and stores its address in MySpUtil.
		shadowOf(lv).performItemClick(0);
		returnTo(a, list);
		assertEquals("00:11:22:33:44:01 Remove, 00:11:22:33:44:02 Remove, N/A Add", slots(a));
		assertEquals("00:11:22:33:44:01", sp.getBondedDevice_csc());

		list = add(a, R.id.device_watch_remove, BleService.WATCH_SERVICE.toString());
		advertise(device("00:11:22:33:44:05", "Watch"), GENERAL);
		// Cancel returns without a pick, so the watch slot stays empty even though a watch was
		// seen.
		list.findViewById(R.id.devicelist_btn_cancel).performClick();
		returnTo(a, list);
		assertEquals("00:11:22:33:44:01 Remove, 00:11:22:33:44:02 Remove, N/A Add", slots(a));
		assertNull(sp.getBondedDevice_watch());

		// a connected heart-rate monitor is dropped when its slot is removed
		BleController c = MyApplication.getInstance().mService.mBleController;
		// Connects the bonded heart-rate sensor so that a GATT object exists to check on removal;
		// the shadow device holds it as its first GATT.
		c.connect(BleController.DEVICE_HRP, false);
		BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter()
				.getRemoteDevice("00:11:22:33:44:02")).getBluetoothGatts().get(0);
		a.findViewById(R.id.device_hrm_remove).performClick();
		assertTrue(shadowOf(gatt).isClosed());
		// Removing the csc slot as well leaves all three slots empty, both on screen and in
		// storage.
		a.findViewById(R.id.device_csc_remove).performClick();
		assertEquals("N/A Add, N/A Add, N/A Add", slots(a));
		assertNull(sp.getBondedDevice_hrp());
		assertNull(sp.getBondedDevice_csc());
	}

	@Test
	public void broadcastModeIsReadFromTheFlagsStructure() throws Exception {
		// Uses the controller of the bound service directly, with no activity involved.
		BleController c = AppHost.bindService().mBleController;
		assertFalse(c.checkIfBroadcastMode(GENERAL));
		assertTrue(c.checkIfBroadcastMode(BROADCAST));
		assertFalse(c.checkIfBroadcastMode(new byte[] { 2, 0x01, 0x05, 0, 0 })); // limited
		// the flags after another structure, and a record with no flags at all
		assertTrue(c.checkIfBroadcastMode(new byte[] { 3, 0x03, 0x0d, 0x18, 2, 0x01, 0x00, 0 }));
		assertFalse(c.checkIfBroadcastMode(new byte[] { 3, 0x03, 0x0d, 0x18, 0, 0 }));
	}
}
