/*
 * Drives up to three Bluetooth LE links at once (CSC, HRP and watch) through Android's
 * BluetoothGatt API. Each link has its own gatt handle, callback, status field and 15-second
 * connect timer. connect() opens or reopens a link and posts the timer. The shared
 * MyBluetoothGattCallback then starts service discovery on connect, marks the link connected when
 * its services appear, enables notifications, and reads the battery level once the descriptor
 * write completes. Incoming notifications are decoded into heart rate values, CSC values or
 * 24-byte watch records and posted as Messages to mHandlerSetting, while disconnect() closes a
 * link and clears its device so the next connect() loads the stored address again.
 */
package com.minozo.cadence.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.minozo.cadence.module.MyApplication;
import com.minozo.cadence.utils.Log;

import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class AndroidBleController extends BleController {

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBtAdapter;
	private Handler mHandler;
	/**
	 * Counts restarts from sendErrorMessage: 0 lets the next call restart the adapter, and 1 makes
	 * the next call only reset it to 0, so restarts happen on every other call.
	 */
	private int mTryTimes;
	/**
	 * One callback per link, created lazily in connect() and set to null in disconnect(), so a new
	 * connection after a disconnect gets a fresh callback.
	 */
	private BluetoothGattCallback mHrpCallback;
	private BluetoothGattCallback mCscCallback;
	private BluetoothGattCallback mWatchCallback;
	/**
	 * A non-null handle makes connect() reconnect it in place instead of calling connectGatt; only
	 * disconnect() sets these back to null.
	 */
	private BluetoothGatt mHrmgatt;
	private BluetoothGatt mCscgatt;
	private BluetoothGatt mWatchgatt;

	public AndroidBleController(BleService bleService) {
		super(bleService);
		Log.d("AndroidBleController-------------->");
		// Handler bound to the constructing thread's Looper; the 15-second connect timers and the
		// adapter restart steps run on it.
		mHandler = new Handler();
		if (mBtAdapter == null) {
			mBluetoothManager = (BluetoothManager) bleService
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBtAdapter = mBluetoothManager.getAdapter();
			// Without an adapter the error is only logged and the field stays null.
			if (mBtAdapter == null) {
				Log.e("AndroidBleController BluetoothAdapter is null.");
			}
		}
	}

	/**
	 * On the first call, closes all three links, sends BLE_RESTART, then turns the adapter off
	 * after 200 ms and back on after 2000 ms; the following call only resets mTryTimes to 0.
	 */
	private void sendErrorMessage(int status) {
		if (mTryTimes >= 1) {
			mTryTimes = 0;
		} else {
			// Each disconnect sets its isDisconnect flag and clears its device, so the drops
			// caused by the restart send no disconnect messages.
			disconnect(DEVICE_CSC);
			disconnect(DEVICE_HRP);
			disconnect(DEVICE_WATCH);

			mHandlerSetting.obtainMessage(BLE_RESTART).sendToTarget();
			mTryTimes++;
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.d("sendErrorMessage-----------disable running");
					// Each step rechecks the adapter state, so a step that finds the adapter
					// already in the wanted state does nothing.
					if (mBtAdapter != null && mBtAdapter.isEnabled()) {
						mBtAdapter.disable();
					}
				}
			}, 200);

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.d("sendErrorMessage-----------enable running");
					if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
						mBtAdapter.enable();
					}
				}
			}, 2000);

			new Thread() {

				public void run() {
					Log.d("sendErrorMessage-----------running");
					try {
						sleep(3000);
					} catch (InterruptedException e) {
					}
				};

			}.start();
		}
	}

	/**
	 * Each case runs the same steps on its own gatt, callback, status, device and timer fields.
	 */
	@Override
	public void connect(int device, boolean autoConnect) {
		switch (device) {
			case DEVICE_CSC:
				// A connect is started only from STATE_DISCONNECTED; STATE_CONNECTING means a connect
				// is pending and STATE_CONNECTED means services were found, so repeated calls during
				// those states do nothing.
				if (cscStatus == BluetoothProfile.STATE_DISCONNECTED) {
					// Clearing the flag means a later unrequested drop of this link reports
					// CSC_DISCONNECT_MSG again.
					isDisconnectCsc = false;
					// Reconnecting an existing handle leaves cscStatus at STATE_DISCONNECTED, so
					// until a callback arrives, each repeated call reconnects again and replaces
					// the timer.
					if (mCscgatt != null) {
						mCscgatt.connect();
					} else {
						if (mCscCallback == null) {
							mCscCallback = new MyBluetoothGattCallback();
						}
						// Without a device object the address comes from the stored bonded CSC
						// address; when that is null no connection starts, but the 15-second timer
						// is still posted.
						if (deviceCsc != null) {
							// Status becomes STATE_CONNECTING before connectGatt, so further
							// connect() calls skip this link until it drops back to disconnected.
							cscStatus = BluetoothProfile.STATE_CONNECTING;
							mCscgatt = deviceCsc.connectGatt(mBleService, autoConnect, mCscCallback);
							Log.i("connect csc--->");
						} else {
							String csc = MyApplication.getInstance().getSpUtil().getBondedDevice_csc();
							if (csc != null) {

								deviceCsc = mBtAdapter.getRemoteDevice(csc);
								cscStatus = BluetoothProfile.STATE_CONNECTING;
								mCscgatt = deviceCsc.connectGatt(mBleService, true, mCscCallback);
								Log.i("connect csc--->");
							}
						}

					}

					// Any earlier timer for this link is removed first so only one
					// TestConnectThread is pending; it fires 15000 ms later unless
					// onServicesDiscovered or disconnect() removes it.
					if (mCurrentTask1 != null) {
						mHandler.removeCallbacks(mCurrentTask1);
						mCurrentTask1 = null;
					}
					mCurrentTask1 = new TestConnectThread(DEVICE_CSC);
					mHandler.postDelayed(mCurrentTask1, 15000L);
				}
				break;
			case DEVICE_HRP:
				// Same steps as the CSC case, using the HRP handle, callback, status and
				// mCurrentTask2.
				if (hrpStatus == BluetoothProfile.STATE_DISCONNECTED) {
					isDisconnectHrp = false;
					if (mHrmgatt != null) {
						mHrmgatt.connect();
					} else {
						if (mHrpCallback == null) {
							mHrpCallback = new MyBluetoothGattCallback();
						}
						if (deviceHrp != null) {
							hrpStatus = BluetoothProfile.STATE_CONNECTING;
							mHrmgatt = deviceHrp.connectGatt(mBleService, autoConnect, mHrpCallback);
							Log.i("connect hrp--->");
						} else {
							String hrp = MyApplication.getInstance().getSpUtil().getBondedDevice_hrp();
							if (hrp != null) {
								deviceHrp = mBtAdapter.getRemoteDevice(hrp);
								hrpStatus = BluetoothProfile.STATE_CONNECTING;
								mHrmgatt = deviceHrp.connectGatt(mBleService, autoConnect, mHrpCallback);
								Log.i("connect hrp--->");
							}

						}
					}

					if (mCurrentTask2 != null) {
						mHandler.removeCallbacks(mCurrentTask2);
						mCurrentTask2 = null;
					}
					mCurrentTask2 = new TestConnectThread(DEVICE_HRP);
					mHandler.postDelayed(mCurrentTask2, 15000L);
				}
				break;
			case DEVICE_WATCH:
				// Same steps again for the watch with mCurrentTask3; this case writes no log line.
				if (watchStatus == BluetoothProfile.STATE_DISCONNECTED) {
					isDisconnectWatch = false;
					if (mWatchgatt != null) {
						mWatchgatt.connect();
					} else {
						if (mWatchCallback == null) {
							mWatchCallback = new MyBluetoothGattCallback();
						}
						if (deviceWatch != null) {
							watchStatus = BluetoothProfile.STATE_CONNECTING;
							mWatchgatt = deviceWatch.connectGatt(mBleService, autoConnect, mWatchCallback);
						} else {
							String watch = MyApplication.getInstance().getSpUtil().getBondedDevice_watch();
							if (watch != null) {
								deviceWatch = mBtAdapter.getRemoteDevice(watch);
								watchStatus = BluetoothProfile.STATE_CONNECTING;
								mWatchgatt = deviceWatch.connectGatt(mBleService, autoConnect, mWatchCallback);
							}
						}

					}

					if (mCurrentTask3 != null) {
						mHandler.removeCallbacks(mCurrentTask3);
						mCurrentTask3 = null;
					}
					mCurrentTask3 = new TestConnectThread(DEVICE_WATCH);
					mHandler.postDelayed(mCurrentTask3, 15000L);
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Sets the requested flag and cancels the pending timer even when no handle exists; the
	 * handle, callback, status and device are reset only when a handle is open.
	 */
	@Override
	public void disconnect(int device) {
		switch (device) {
			case DEVICE_CSC:
				isDisconnectCsc = true;
				if (mCurrentTask1 != null) {
					mHandler.removeCallbacks(mCurrentTask1);
					mCurrentTask1 = null;
				}
				// After close() the next connect() goes through connectGatt; clearing deviceCsc
				// makes that connect read the stored address again, and onConnectionStateChange no
				// longer matches this address.
				if (mCscgatt != null) {
					mCscgatt.disconnect();
					mCscgatt.close();
					mCscgatt = null;
					mCscCallback = null;
					cscStatus = BluetoothProfile.STATE_DISCONNECTED;
					deviceCsc = null;
				}
				break;
			case DEVICE_HRP:
				isDisconnectHrp = true;
				if (mCurrentTask2 != null) {
					mHandler.removeCallbacks(mCurrentTask2);
					mCurrentTask2 = null;
				}
				if (mHrmgatt != null) {
					mHrmgatt.disconnect();
					mHrmgatt.close();
					mHrmgatt = null;
					mHrpCallback = null;
					hrpStatus = BluetoothProfile.STATE_DISCONNECTED;
					deviceHrp = null;
				}

				break;
			case DEVICE_WATCH:
				isDisconnectWatch = true;
				if (mCurrentTask3 != null) {
					mHandler.removeCallbacks(mCurrentTask3);
					mCurrentTask3 = null;
				}
				if (mWatchgatt != null) {
					mWatchgatt.disconnect();
					mWatchgatt.close();
					mWatchgatt = null;
					mWatchCallback = null;
					watchStatus = BluetoothProfile.STATE_DISCONNECTED;
					deviceWatch = null;
				}

				break;

			default:
				break;
		}

	}

	@Override
	public boolean registeGatt() {
		return true;
	}

	@Override
	public void removeBond(int device) {
		switch (device) {
			case DEVICE_CSC:
				break;
			case DEVICE_HRP:
				break;
			case DEVICE_WATCH:
				break;

			default:
				break;
		}

	}

	@Override
	public boolean isBLEDevice(int device) {
		return false;
	}

	private class MyBluetoothGattCallback extends BluetoothGattCallback {

		/**
		 * Logs the raw bytes as signed decimals joined by commas, then routes by characteristic
		 * UUID; any other UUID is ignored.
		 */
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] b = characteristic.getValue();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				sb.append(b[i] + ",");
			}
			Log.e(sb.toString());

			UUID uid = characteristic.getUuid();
			if (uid != null) {
				if (uid.equals(BleService.HEART_RATE_MEASUREMENT_CHARAC)) {
					Bundle mBundle = new Bundle();
					Message msg = Message.obtain(mHandlerSetting, HRP_VALUE_MSG);
					int hrmval = 0;
					// The flags byte at index 0 selects the value format, and the value starts at
					// offset 1; getIntValue reads little-endian, so 16-bit bytes 0x48, 0x00 at
					// offsets 1 and 2 give 72, as does 8-bit byte 0x48 at offset 1.
					if (isHeartRateInUINT16(characteristic.getValue()[0])) {
						hrmval = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 1);

					} else {
						hrmval = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
					}
					mBundle.putInt(HRM_VALUE, hrmval);
					msg.setData(mBundle);
					msg.sendToTarget();
				} else if (uid.equals(BleService.CSC_MEASUREMENT_CHARAC)) {
					Bundle mBundle = new Bundle();
					Message msg = Message.obtain(mHandlerSetting, CSC_VALUE_MSG);
					int value[];
					byte[] data = characteristic.getValue();
					// The packet is decoded and sent only when isSupportSensor accepts its first
					// byte; otherwise a toast is shown and no message goes out.
					if (isSupportSensor(data[0])) {
						value = MyApplication.getInstance().calculateCsc(data);
						mBundle.putIntArray(CSC_VALUE, value);
						msg.setData(mBundle);
						msg.sendToTarget();
					} else {
						MyApplication.getInstance().showToast("not support sensor");
					}

				} else if (uid.equals(BleService.WATCH_RX)) {
					// Watch records arrive in pieces; collect them until 24 bytes are buffered
					byte[] value = characteristic.getValue();
					// data and dataLength persist across notifications; a null buffer marks the
					// start of a new record and gets 40 bytes of room.
					if (data == null) {
						data = new byte[40];
						dataLength = 0;
					}
					// A piece that would go past 40 bytes drops everything buffered, that piece
					// included. Example: pieces of 20 and 20 bytes fit exactly, but the next piece
					// of any length resets the buffer.
					if (dataLength + value.length > data.length) {
						data = null;
						dataLength = 0;
					} else {
						for (int i = 0; i < value.length; i++) {
							data[dataLength + i] = value[i];
						}
						dataLength += value.length;
					}
					// A record is handled only when the total is exactly 24: pieces of 20 and 4
					// complete one, while 20 and 8 reach 28 and keep collecting until an overflow
					// resets the buffer.
					if (dataLength == 24) {
						// The checksum is the sum of bytes 0 to 22 in byte arithmetic, wrapping
						// modulo 256, compared with byte 23; a record whose first byte is 99 is
						// accepted without that match.
						byte checkSum = 0;
						for (int i = 0; i < 23; i++) {
							checkSum += data[i];
						}
						if (checkSum == data[23] || data[0] == 99) {

							String[] watchData = new String[10];
							// Bytes 0-2 form a date with "20" in front, and bytes 3-5 and 6-8 form
							// two times; each byte is masked to 0..255 and passed through
							// leftPadding.
							watchData[0] = "20" + (data[0] & 0xFF) + "/" + MyApplication.getInstance().leftPadding(data[1] & 0xFF) + "/"
									+ MyApplication.getInstance().leftPadding(data[2] & 0xFF);
							watchData[1] = MyApplication.getInstance().leftPadding(data[3] & 0xFF) + ":" + MyApplication.getInstance().leftPadding(data[4] & 0xFF) + ":"
									+ MyApplication.getInstance().leftPadding(data[5] & 0xFF);
							watchData[2] = MyApplication.getInstance().leftPadding(data[6] & 0xFF) + ":" + MyApplication.getInstance().leftPadding(data[7] & 0xFF) + ":"
									+ MyApplication.getInstance().leftPadding(data[8] & 0xFF);
							// Bytes 9-12 form a little-endian 32-bit value divided by 100; bytes
							// 0x10, 0x27, 0x00, 0x00 give 10000 and so 100.0.
							float calories = (data[12] << 24 & 0xff000000 | data[11] << 16 & 0x00ff0000 | data[10] << 8 & 0x0000ff00 | data[9] & 0x000000ff) / 100F;
							watchData[3] = calories + "";
							watchData[4] = (data[13] & 0xff) + "";
							watchData[5] = (data[14] & 0xff) + "";

							// Bytes 15-22 hold four little-endian 16-bit values, each formatted by
							// getTime; bytes 0x2C, 0x01 give 300.
							watchData[6] = MyApplication.getInstance().getTime(data[16] << 8 & 0xff00 | data[15] & 0xff);
							watchData[7] = MyApplication.getInstance().getTime(data[18] << 8 & 0xff00 | data[17] & 0xff);
							watchData[8] = MyApplication.getInstance().getTime(data[20] << 8 & 0xff00 | data[19] & 0xff);
							watchData[9] = MyApplication.getInstance().getTime(data[22] << 8 & 0xff00 | data[21] & 0xff);

							Bundle mBundle = new Bundle();
							Message msg = Message.obtain(mHandlerSetting, WATCH_VALUE_MSG);
							mBundle.putStringArray(WATCH_VALUE, watchData);
							msg.setData(mBundle);
							msg.sendToTarget();

						}
						// The buffer is reset after every 24-byte record, whether the checksum
						// matched or not.
						data = null;
						dataLength = 0;
					}
				}
			}
		}

		/**
		 * Handles replies to readBattery(); the first byte is masked to 0..255 before it goes into
		 * arg1.
		 */
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				UUID charUuid = characteristic.getUuid();
				if (charUuid.equals(BleService.BATTERY_LEVEL)) {
					Message msg = null;
					int data = characteristic.getValue()[0] & 0xFF;
					// The battery level goes out as CSC_BATTERY_MSG for the CSC link and
					// HRP_BATTERY_MSG for the heart rate link; a reply on the watch link sends no message.
					if (gatt == mCscgatt) {
						msg = Message.obtain(mHandlerSetting, CSC_BATTERY_MSG);

					} else if (gatt == mHrmgatt) {
						msg = Message.obtain(mHandlerSetting, HRP_BATTERY_MSG);

					}
					if (msg != null) {
						msg.arg1 = data;
						msg.sendToTarget();
					}
				}
			} else {
				Log.i("characteristicRead wrong ------status = " + status);
			}
		}

		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		}

		/**
		 * Only newState is checked, not status; the address is compared with each of the three
		 * stored devices, so a link whose device was cleared by disconnect() is ignored.
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.d("onConnectionStateChange (" + gatt.getDevice().getAddress() + ")");
			String address = gatt.getDevice().getAddress();
			// On connect only service discovery starts; the link's status stays as it was until
			// onServicesDiscovered sets STATE_CONNECTED.
			if (newState == BluetoothProfile.STATE_CONNECTED) {

				if (deviceCsc != null && address.equals(deviceCsc.getAddress())) {
					Log.i("csc connect");
					gatt.discoverServices();
				}
				if (deviceHrp != null && address.equals(deviceHrp.getAddress())) {
					Log.i("hrp connect");
					gatt.discoverServices();
				}
				if (deviceWatch != null && address.equals(deviceWatch.getAddress())) {
					// The watch gatt is taken from the callback, so later calls for DEVICE_WATCH use
					// the handle that actually connected.
					mWatchgatt = gatt;
					gatt.discoverServices();

				}
			}

			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				if (deviceCsc != null && address.equals(deviceCsc.getAddress())) {
					Log.i("csc disconnect");
					cscStatus = BluetoothProfile.STATE_DISCONNECTED;
					// A message goes out only when the drop was not requested through
					// disconnect(); the status returns to STATE_DISCONNECTED either way so connect() can retry.
					if (!isDisconnectCsc) {
						Bundle mBundle = new Bundle();
						Message msg = Message.obtain(mHandlerSetting, CSC_DISCONNECT_MSG);
						mBundle.putString(BluetoothDevice.EXTRA_DEVICE, gatt.getDevice().getAddress());
						msg.setData(mBundle);
						msg.sendToTarget();
					}
				}
				// HRP and watch drops follow the same rule as the CSC branch, with
				// HRP_DISCONNECT_MSG and WATCH_DISCONNECT_MSG.
				if (deviceHrp != null && address.equals(deviceHrp.getAddress())) {
					hrpStatus = BluetoothProfile.STATE_DISCONNECTED;
					Log.i("hrp disconnect");
					if (!isDisconnectHrp) {
						Bundle mBundle = new Bundle();
						Message msg = Message.obtain(mHandlerSetting, HRP_DISCONNECT_MSG);
						mBundle.putString(BluetoothDevice.EXTRA_DEVICE, gatt.getDevice().getAddress());
						msg.setData(mBundle);
						msg.sendToTarget();
					}
				}
				if (deviceWatch != null && address.equals(deviceWatch.getAddress())) {
					watchStatus = BluetoothProfile.STATE_DISCONNECTED;
					if (!isDisconnectWatch) {
						Bundle mBundle = new Bundle();
						Message msg = Message.obtain(mHandlerSetting, WATCH_DISCONNECT_MSG);
						mBundle.putString(BluetoothDevice.EXTRA_DEVICE, gatt.getDevice().getAddress());
						msg.setData(mBundle);
						msg.sendToTarget();
					}
				}

			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
		}

		/**
		 * Runs after every descriptor write, from enableNotification or disableNotification and
		 * whatever the status, and chains a battery read for the matching link; waiting for this
		 * callback keeps the read from overlapping the write.
		 */
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (descriptor.getCharacteristic().getUuid().equals(BleService.CSC_MEASUREMENT_CHARAC)) {
				readBattery(DEVICE_CSC);
			} else if (descriptor.getCharacteristic().getUuid().equals(BleService.HEART_RATE_MEASUREMENT_CHARAC)) {
				readBattery(DEVICE_HRP);
			} else if (descriptor.getCharacteristic().getUuid().equals(BleService.WATCH_TX)) {
				readBattery(DEVICE_WATCH);
			}
		}

		/**
		 * The link is identified by the services it exposes, checked in the order CSC, then HRP,
		 * then identity with mWatchgatt; a gatt exposing both CSC and HRP services is treated as
		 * CSC.
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i("搜索回调----->");
				String address = gatt.getDevice().getAddress();
				if (address != null) {
					if (gatt.getService(BleService.CSC_SERVICE) != null) {
						Log.i("csc discovered");
						// Marking the link connected, sending the ready message, enabling
						// notifications and removing the 15-second timer complete what connect()
						// started; the notification request then leads to onDescriptorWrite and
						// the battery read.
						cscStatus = BluetoothProfile.STATE_CONNECTED;

						Message msg = Message.obtain(mHandlerSetting, CSC_READY_MSG);
						msg.sendToTarget();
						enableNotification(DEVICE_CSC, BleService.CSC_SERVICE, BleService.CSC_MEASUREMENT_CHARAC);
						if (mCurrentTask1 != null) {
							mHandler.removeCallbacks(mCurrentTask1);
							mCurrentTask1 = null;
						}
					} else if (gatt.getService(BleService.HRP_SERVICE) != null) {
						Log.i("hr discovered");
						hrpStatus = BluetoothProfile.STATE_CONNECTED;

						Message msg = Message.obtain(mHandlerSetting, HRP_READY_MSG);
						msg.sendToTarget();
						enableNotification(DEVICE_HRP, BleService.HRP_SERVICE, BleService.HEART_RATE_MEASUREMENT_CHARAC);
						if (mCurrentTask2 != null) {
							mHandler.removeCallbacks(mCurrentTask2);
							mCurrentTask2 = null;
						}
					} else if (gatt.equals(mWatchgatt)) {
						watchStatus = BluetoothProfile.STATE_CONNECTED;
						Message msg = Message.obtain(mHandlerSetting, WATCH_READY_MSG);
						msg.sendToTarget();
						enableNotification(DEVICE_WATCH, BleService.WATCH_SERVICE, BleService.WATCH_RX);
						if (mCurrentTask3 != null) {
							mHandler.removeCallbacks(mCurrentTask3);
							mCurrentTask3 = null;
						}
					}
				}
			} else {
				// A failed discovery changes no status and leaves the timer pending.
				Log.i("servicesDiscovered wrong ------status = " + status);
			}
		}
	}

	/**
	 * Start and stop pass the same mLeScanCallback instance, which stopLeScan needs in order to
	 * end the running scan.
	 */
	@Override
	public void scan(boolean start, UUID[] uid) {
		if (start) {
			mBtAdapter.startLeScan(mLeScanCallback);
		} else {
			mBtAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.d("onScanResult() - device=" + device + ", rssi=" + rssi);

			// Results that checkIfBroadcastMode accepts are only logged; every other result is
			// sent as DEVICE_FOUND_ACTION with the device under EXTRA_DEVICE, so the same device
			// can be reported many times in one scan.
			if (!checkIfBroadcastMode(scanRecord)) {

				Bundle mBundle = new Bundle();
				mBundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
				sendBroadCast(DEVICE_FOUND_ACTION, mBundle);
			} else {
				Log.i("device =" + device + " is in Brodacast mode, hence not displaying");
			}
		}
	};

	@Override
	public void sendCommand(UUID characteristicID, byte[] bytes) {

	}

	@Override
	public void sendSyncCommand() {

	}

	@Override
	public void sendChecksumCommand() {

	}

	@Override
	public void sendUploadProfileCommand(byte[] datas) {

	}

	/**
	 * Returns false when the link has no handle, no battery service or no battery level
	 * characteristic, or the device value is unknown; otherwise returns whether readCharacteristic
	 * accepted the request, and the value arrives later in onCharacteristicRead.
	 */
	@Override
	public boolean readBattery(int device) {

		BluetoothGatt gatt = null;
		switch (device) {
			case DEVICE_CSC:
				gatt = mCscgatt;
				Log.i("readCscBattery");
				break;
			case DEVICE_HRP:
				gatt = mHrmgatt;
				Log.i("readHrpBattery");
				break;
			case DEVICE_WATCH:
				gatt = mWatchgatt;
				break;

			default:
				break;
		}
		if (gatt != null) {
			BluetoothGattService mainService = gatt.getService(BleService.BATTERY_SERVICE);
			if (mainService == null) {
				Log.e("battery service not found!");
				return false;
			}
			BluetoothGattCharacteristic mainCharac = mainService.getCharacteristic(BleService.BATTERY_LEVEL);
			if (mainCharac == null) {
				Log.e("battery charateristic not found!");
				return false;
			}
			return gatt.readCharacteristic(mainCharac);
		}
		return false;
	}

	/**
	 * Two steps are needed: setCharacteristicNotification only turns on local delivery to
	 * onCharacteristicChanged, and writing ENABLE_NOTIFICATION_VALUE to the CCC descriptor asks
	 * the peripheral to send. A missing service, characteristic or descriptor ends the call with
	 * at most a log line; then onDescriptorWrite never runs, so no battery read follows.
	 */
	@Override
	public void enableNotification(int device, UUID uService, UUID uCharac) {
		BluetoothGatt gatt = null;
		switch (device) {
			case DEVICE_CSC:
				gatt = mCscgatt;
				Log.i("enableCSCNotification ");
				break;
			case DEVICE_HRP:
				gatt = mHrmgatt;
				Log.i("enableHRNotification ");
				break;
			case DEVICE_WATCH:
				gatt = mWatchgatt;
				break;

			default:
				break;
		}
		if (gatt != null) {
			BluetoothGattService mainService = gatt.getService(uService);
			if (mainService == null) {
				Log.e("service not found!");
				return;
			}
			BluetoothGattCharacteristic mainCharac = mainService.getCharacteristic(uCharac);
			if (mainCharac == null) {
				Log.e("charateristic not found!");
				return;
			}
			if (gatt.setCharacteristicNotification(mainCharac, true)) {

				BluetoothGattDescriptor clientConfig = mainCharac.getDescriptor(BleService.CCC);
				if (clientConfig != null) {
					clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(clientConfig);
				}
			}
		}
	}

	/**
	 * Mirrors enableNotification; its descriptor write also reaches onDescriptorWrite, which
	 * starts another battery read for that link.
	 */
	@Override
	public void disableNotification(int device, UUID uService, UUID uCharac) {
		BluetoothGatt gatt = null;
		switch (device) {
			case DEVICE_CSC:
				gatt = mCscgatt;
				Log.i("disableCSCNotification ");
				break;
			case DEVICE_HRP:
				gatt = mHrmgatt;
				Log.i("disableHRNotification ");
				break;
			case DEVICE_WATCH:
				gatt = mWatchgatt;
				break;

			default:
				break;
		}
		if (gatt != null) {
			BluetoothGattService mainService = gatt.getService(uService);
			if (mainService == null) {
				Log.e("service not found!");
				return;
			}
			BluetoothGattCharacteristic mainCharac = mainService.getCharacteristic(uCharac);
			if (mainCharac == null) {
				Log.e("charateristic not found!");
				return;
			}
			if (gatt.setCharacteristicNotification(mainCharac, false)) {
				BluetoothGattDescriptor clientConfig = mainCharac.getDescriptor(BleService.CCC);
				if (clientConfig != null) {
					clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(clientConfig);
				}
			}
		}
	}

	@Override
	public boolean writeConnectAndDisConnec() {

		return false;
	}

	@Override
	public boolean writeToble(byte[] val) {

		return false;
	}

	/**
	 * Starts discovery only on an open handle; the result goes through onServicesDiscovered like a
	 * discovery started on connect.
	 */
	@Override
	public void discoverServices(int device) {

		switch (device) {
			case DEVICE_CSC:
				if (mCscgatt != null)
					mCscgatt.discoverServices();
				break;
			case DEVICE_HRP:
				if (mHrmgatt != null)
					mHrmgatt.discoverServices();
				break;
			case DEVICE_WATCH:
				if (mWatchgatt != null)
					mWatchgatt.discoverServices();
				break;

			default:
				break;
		}

	}

	@Override
	public List<BluetoothDevice> getConnectedDevices() {
		return null;
	}

	/**
	 * The choice comes from the typeDevice field: the value 3 runs scanAndConnect for CSC and then
	 * HRP, and any value not listed does nothing.
	 */
	@Override
	public void autoconnect(int index) {
		switch (typeDevice) {
			case DEVICE_CSC:
				scanAndConnect(DEVICE_CSC);
				break;
			case DEVICE_HRP:
				scanAndConnect(DEVICE_HRP);
				break;
			case DEVICE_WATCH:
				scanAndConnect(DEVICE_WATCH);
				break;
			case 3:
				scanAndConnect(DEVICE_CSC);
				scanAndConnect(DEVICE_HRP);
				break;

			default:
				break;
		}

	}

}
