/*
 * Drives up to three BLE peripherals, the CSC sensor, the HRP sensor and the watch, through the
 * SDK's GATT profile proxy, and reports results as Messages to mHandlerSetting. The proxy arrives
 * asynchronously in mProfileServiceListener, which registers mGattCallbacks; until then
 * mBluetoothGatt is null and most public methods return early. A connection runs connect,
 * onConnectionStateChange, discoverServices, onServicesDiscovered, enableNotification, the
 * descriptor-write callback and readBattery, and battery levels come back in onCharacteristicRead.
 * The public methods and the callbacks share per-device fields: device objects, status values,
 * user-disconnect flags, 10-second timeout tasks and the watch reassembly buffer.
 */
package com.minozo.cadence.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.minozo.cadence.module.MyApplication;
import com.minozo.cadence.utils.Log;
import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * Public methods take a device index of DEVICE_CSC, DEVICE_HRP or DEVICE_WATCH and map it to
 * deviceCsc, deviceHrp or deviceWatch. Any other index matches no switch case and selects no
 * device, so the call does nothing, or returns false where a boolean is expected.
 */
@SuppressLint("NewApi")
public class SamsungBleController extends BleController {

    private String TAG = "samsungdevice";
    private BluetoothAdapter mBtAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Created in the constructor, so it is bound to the Looper of the constructing thread. The
     * TestConnectThread tasks that connect posts 10 seconds ahead run on that Looper, and
     * disconnect and onServicesDiscovered cancel them through removeCallbacks on this same
     * handler.
     */
    private Handler mHandler;
    private Thread mCurrentTask;
    private int mTryTimes;
    private boolean mFound;
    private String mPairedAddress;

    /**
     * Receives the GATT proxy requested by the constructor or by registeGatt. Only the GATT
     * profile is handled; callbacks for any other profile are ignored.
     */
    private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {

        @Override
        @SuppressLint("NewApi")
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.GATT) {
                // registerApp routes every connection, discovery, read, notification and scan
                // event for this controller into mGattCallbacks, so nothing reaches the callbacks
                // before this line has run.
                mBluetoothGatt = (BluetoothGatt) proxy;
                mBluetoothGatt.registerApp(mGattCallbacks);
                Log.i("GATT onServiceConnected");

                // GATT_REGISTED tells the settings handler that the GATT proxy is ready and
                // registered.
                if (mHandlerSetting != null) {
                    mHandlerSetting
                            .obtainMessage(GATT_REGISTED)
                            .sendToTarget();
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.GATT) {
                // Unregistering and then nulling the field sends later public calls down their
                // early-return path until registeGatt requests a new proxy.
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.unregisterApp();
                }
                Log.i("GATT onServiceDisconnected");
                mBluetoothGatt = null;
            }
        }
    };
    /**
     * Each callback matches the event to a device by comparing Bluetooth addresses with deviceCsc,
     * deviceHrp and deviceWatch, or matches it to a stream by comparing the characteristic UUID.
     * It then posts a Message to mHandlerSetting.
     */
    private BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic charac) {

            // Every notification is logged as signed decimal bytes before it is parsed. For
            // example, the bytes 0x16 and 0xC8 log as "22,-56,".
            byte[] datas = charac.getValue();
            StringBuilder stb=new StringBuilder();
            for(int i=0;i<datas.length;i++){
                stb.append(datas[i]+",");


            }
            Log.e(stb.toString());

            UUID uid = charac.getUuid();
            if (uid != null) {
            	
            	 // Byte 0 of the value goes to isHeartRateInUINT16, which picks an 8-bit or 16-bit
            	 // read, and the rate is always read from offset 1, so byte 0 never counts toward
            	 // the rate. For example, the value {0x00, 72} takes the 8-bit path and posts 72
            	 // under HRM_VALUE.
            	 if (uid.equals(BleService.HEART_RATE_MEASUREMENT_CHARAC)) {
                     Bundle mBundle = new Bundle();
                     Message msg = Message.obtain(mHandlerSetting,
                             HRP_VALUE_MSG);
                     int hrmval = 0;
                     
                    if (isHeartRateInUINT16(charac.getValue()[0])) {
                  	  hrmval = charac.getIntValue(
                                BluetoothGattCharacteristic.FORMAT_UINT16, 1);
                  } else {
                  	 hrmval = charac.getIntValue(
                                BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                  }
                    mBundle.putInt(HRM_VALUE, hrmval);
                    msg.setData(mBundle);
                    msg.sendToTarget();
                } else if (uid
                        .equals(BleService.CSC_MEASUREMENT_CHARAC)) {
                    Bundle mBundle = new Bundle();
                    Message msg = Message.obtain(mHandlerSetting,
                            CSC_VALUE_MSG);
                    byte[] data = charac.getValue();

                    // Byte 0 decides whether calculateCsc runs on the whole packet. If that check
                    // fails, no CSC_VALUE_MSG is sent and only a toast is shown.
                    if (isSupportSensor(data[0])) {

                        int[] cscval = MyApplication.getInstance()
                                .calculateCsc(data);
                        mBundle.putIntArray(
                                CSC_VALUE, cscval);
                        msg.setData(mBundle);
                        msg.sendToTarget();
                    } else {
                        MyApplication.getInstance().showToast("not support sensor");
                    }
                } else if (uid.equals(BleService.WATCH_RX)) {
                    // A watch record can arrive split across several notifications, so the
                    // fragments are joined in the shared fields data and dataLength, which keep
                    // their contents between calls.
                    int i;
                    byte[] value = charac.getValue();
                    // packets are collected until a full 24-byte record has arrived
                    if (data == null) {
                        // The buffer is created lazily with room for 40 bytes and starts empty. It
                        // is created again after each full record and after each overflow reset.
                        data = new byte[40];
                        dataLength = 0;
                    }
                    // If the new fragment would not fit, the buffer and the fragment are both
                    // discarded. For example, 20 buffered bytes plus a 24-byte fragment make 44,
                    // which is more than 40. A record is handled only when the total is exactly
                    // 24, so fragments that skip over 24 (20 + 20 = 40) produce no record, and the
                    // next fragment then triggers this reset.
                    if (dataLength + value.length > data.length) {
                        data = null;
                        dataLength = 0;
                    } else {
                        for (i = 0; i < value.length; i++) {
                            data[dataLength + i] = value[i];
                        }
                        dataLength += value.length;
                    }
                    if (dataLength == 24) {
                        byte sum = 0;
                        // The sum is kept in a byte, so it wraps modulo 256. For example, bytes 0
                        // to 22 adding up to 300 give (byte) 44, which must equal data[23].
                        for (i = 0; i < 23; i++) {
                            sum += data[i];
                        }
                        // The record is decoded when the wrapped checksum matches, or without
                        // checking the checksum when byte 0 is 99. If neither holds, nothing is
                        // sent, but the buffer is still reset below.
                        if (sum == data[23] || data[0] == 99) {
                            String[] watchData = new String[10];
                            // Bytes 0 to 2 become a slash-separated string: "20" followed by byte
                            // 0, then bytes 1 and 2 passed through leftPadding. For example,
                            // data[0] = 15 gives a string that starts "2015/". The & 0xff masks
                            // keep bytes above 127 from turning negative.
                            watchData[0] = "20"
                                    + (data[0] & 0xff)
                                    + "/"
                                    + MyApplication.getInstance()
                                            .leftPadding(
                                                    data[1] & 0xff)
                                    + "/"
                                    + MyApplication.getInstance()
                                            .leftPadding(
                                                    data[2] & 0xff);

                            watchData[1] = MyApplication
                                    .getInstance()
                                    .leftPadding(data[3] & 0xff) +
                                    ":" + MyApplication

                                    .getInstance()

                                    .leftPadding(data[4] & 0xff)
                                    + ":" + MyApplication

                                    .getInstance()

                                    .leftPadding(data[5] & 0xff);
                            watchData[2] = MyApplication

                                    .getInstance()

                                    .leftPadding(data[6] & 0xff)
                                    + ":" + MyApplication
                                    .getInstance()

                                    .leftPadding(data[7] & 0xff)
                                    + ":" + MyApplication

                                    .getInstance()

                                    .leftPadding(data[8] & 0xff);

                            // Bytes 9 to 12 form a little-endian 32-bit value. Each shift binds
                            // before its mask and each mask before the |, so no parentheses are
                            // needed. The result is then divided by 100 as a float. For example,
                            // bytes 0x10, 0x27, 0x00, 0x00 give 10000, which becomes "100.0".
                            watchData[3] = ""
                                    + (float) (
                                    data[12] << 24
                                            & 0xff000000
                                            | data[11] << 16
                                            & 0xff0000
                                            | data[10] << 8
                                            & 0xff00
                                            | data[9] & 0xff
                            ) / 100;

                            watchData[4] = ""
                                    + (data[13] & 0xff);
                            watchData[5] = ""
                                    + (data[14] & 0xff);
                            // Fields 6 to 9 are little-endian 16-bit values taken from byte pairs
                            // 15/16, 17/18, 19/20 and 21/22, each passed to getTime. For example,
                            // 0x2C at byte 15 and 0x01 at byte 16 give 300.
                            watchData[6] = MyApplication
                                    .getInstance()
                                    .getTime(
                                            data[16] << 8
                                                    & 0xff00
                                                    | data[15]
                                                    & 0xff);
                            watchData[7] = MyApplication
                                    .getInstance()
                                    .getTime(
                                            data[18] << 8
                                                    & 0xff00
                                                    | data[17]
                                                    & 0xff);
                            watchData[8] = MyApplication
                                    .getInstance()
                                    .getTime(
                                            data[20] << 8
                                                    & 0xff00
                                                    | data[19]
                                                    & 0xff);
                            watchData[9] = MyApplication
                                    .getInstance()
                                    .getTime(
                                            data[22] << 8
                                                    & 0xff00
                                                    | data[21]
                                                    & 0xff);
                            Bundle mBundle = new Bundle();
                            Message msg = Message.obtain(
                                    mHandlerSetting,
                                    WATCH_VALUE_MSG);


                            mBundle.putStringArray(
                                    WATCH_VALUE,
                                    watchData);
                            msg.setData(mBundle);
                            msg.sendToTarget();
                        }

                        // The buffer is reset after every 24-byte record, whether it was accepted
                        // or not, so the next fragment starts a new record.
                        data = null;
                        dataLength = 0;
                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(
                BluetoothGattCharacteristic charac, int status) {

            // Reads that fail are only logged, so the handler receives no battery message for
            // them.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                UUID charUuid = charac.getUuid();

                if (charUuid.equals(BleService.BATTERY_LEVEL)) {
                    Message msg = null;
                    byte[] datas = charac.getValue();
                    // the write type carries the device index set in readBattery
                    int type = charac.getWriteType();
                    // Only byte 0 is used, masked to the range 0 to 255. For example, 0x64 posts
                    // arg1 = 100.
                    int data = datas[0] & 0xff;
                    // Only CSC and HRP reads produce a message. A DEVICE_WATCH tag leaves msg
                    // null, so the watch's battery value is read but never sent.
                    if (type == DEVICE_CSC) {
                        msg = Message
                                .obtain(
                                        mHandlerSetting,
                                        CSC_BATTERY_MSG);
                    } else if (type == DEVICE_HRP) {
                        msg = Message
                                .obtain(
                                        mHandlerSetting,
                                        HRP_BATTERY_MSG);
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

        @Override
        public void onCharacteristicWrite(
                BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status,
                int newState) {
            // One address can match more than one of the device fields, and each matching block
            // runs in turn.
            Log.d("onConnectionStateChange (" + device.getAddress() + ")");
            String address = device.getAddress();
            // Both branches need the proxy. An event that arrives after onServiceDisconnected has
            // nulled it is dropped.
            if (newState == BluetoothProfile.STATE_CONNECTED
                    && mBluetoothGatt != null) {
                if (deviceCsc != null
                        && address.equals(deviceCsc.getAddress())) {
                    Log.i("csc connect");
                    mBluetoothGatt.discoverServices(deviceCsc);
                }
                if (deviceHrp != null
                        && address.equals(deviceHrp.getAddress())) {
                    Log.i("hrp connect");
                    mBluetoothGatt.discoverServices(deviceHrp);
                }
                if (deviceWatch != null
                        && address.equals(deviceWatch.getAddress())) {
                    // The watch is marked connected here, as soon as the link is up. CSC and HRP
                    // are marked connected only in onServicesDiscovered.
                    watchStatus = BluetoothProfile.STATE_CONNECTED;
                    Bundle mBundle = new Bundle();
                    Message msg = Message.obtain(mHandlerSetting,
                            WATCH_CONNECT_MSG);
                    mBundle.putString(
                            BluetoothDevice.EXTRA_DEVICE,
                            device.getAddress());
                    msg.setData(mBundle);
                    msg.sendToTarget();
                    // Discovery is started for every matched device. Its result in
                    // onServicesDiscovered is what enables notifications.
                    mBluetoothGatt.discoverServices(device);
                }

            }

            if (newState == BluetoothProfile.STATE_DISCONNECTED
                    && mBluetoothGatt != null) {
                if (deviceCsc != null
                        && address.equals(deviceCsc.getAddress())) {
                    Log.i("csc disconnect");
                    // The status is set back to disconnected first, so a later connect call passes
                    // its STATE_DISCONNECTED check.
                    cscStatus = BluetoothProfile.STATE_DISCONNECTED;
                    
                    // disconnect sets this flag, so a disconnect the user asked for is not
                    // reported as a CSC_DISCONNECT_MSG. A link loss the user did not ask for is
                    // reported.
                    if (!isDisconnectCsc) {
                        Bundle mBundle = new Bundle();
                        Message msg = Message
                                .obtain(mHandlerSetting,
                                        CSC_DISCONNECT_MSG);
                        mBundle.putString(
                                BluetoothDevice.EXTRA_DEVICE,
                                device.getAddress());
                        msg.setData(mBundle);
                        msg.sendToTarget();
                    }
                }




                if (deviceHrp != null
                        && address.equals(deviceHrp.getAddress())) {
                	hrpStatus =BluetoothProfile.STATE_DISCONNECTED;
                	Log.i("hrp disconnect");
                    if (!isDisconnectHrp) {
                        Bundle mBundle = new Bundle();
                        Message msg = Message
                                .obtain(mHandlerSetting,
                                        HRP_DISCONNECT_MSG);
                        mBundle.putString(
                                BluetoothDevice.EXTRA_DEVICE,
                                device.getAddress());
                        msg.setData(mBundle);
                        msg.sendToTarget();
                    }

                }
                if (deviceWatch != null
                        && address.equals(deviceWatch.getAddress())) {
                    watchStatus = BluetoothProfile.STATE_DISCONNECTED;
                    if (!isDisconnectWatch) {
                        Bundle mBundle = new Bundle();
                        Message msg = Message
                                .obtain(mHandlerSetting,
                                        WATCH_DISCONNECT_MSG);
                        mBundle.putString(
                                BluetoothDevice.EXTRA_DEVICE,
                                device.getAddress());
                        msg.setData(mBundle);
                        msg.sendToTarget();
                    }
                }

            }

        }

        @Override
        public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
            Log.e("onDescriptorRead-------------->" + status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGattDescriptor descriptor,
                int status) {
            // A completed write to a CCC descriptor starts the battery read for that device. The
            // status and the value written are not checked, so the descriptor write done by
            // disableNotification also leads to a read.
            if (descriptor.getCharacteristic().getUuid()
                    .equals(BleService.CSC_MEASUREMENT_CHARAC)) {
            	readBattery(DEVICE_CSC);
            } else if (descriptor.getCharacteristic().getUuid()
                    .equals(BleService.HEART_RATE_MEASUREMENT_CHARAC)) {
            	readBattery(DEVICE_HRP);
            } else if (descriptor.getCharacteristic().getUuid()
                    .equals(BleService.WATCH_TX)) {
            	readBattery(DEVICE_WATCH);
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothDevice device, int status) {
            // A failed discovery only logs. The device stays in STATE_CONNECTING, and its timeout
            // task is not cancelled.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                if (deviceCsc != null
                        && device.getAddress().equals(deviceCsc.getAddress())) {
                    cscStatus = BluetoothProfile.STATE_CONNECTED;
                    Message msg = Message
                            .obtain(mHandlerSetting,
                                    CSC_READY_MSG);
                    msg.sendToTarget();

                    enableNotification(DEVICE_CSC,
                            BleService.CSC_SERVICE,
                            BleService.CSC_MEASUREMENT_CHARAC);

                    // Cancelling the task posted by connect stops the 10-second TestConnectThread
                    // check from running once the device is ready.
                    if (mCurrentTask1 != null) {
                        mHandler.removeCallbacks(mCurrentTask1);
                        mCurrentTask1 = null;
                    }
                }
                if (deviceHrp != null
                        && device.getAddress().equals(deviceHrp.getAddress())) {
                    hrpStatus = BluetoothProfile.STATE_CONNECTED;

                    Message msg = Message
                            .obtain(mHandlerSetting,
                                    HRP_READY_MSG);
                    msg.sendToTarget();

                    enableNotification(DEVICE_HRP,
                            BleService.HRP_SERVICE,
                            BleService.HEART_RATE_MEASUREMENT_CHARAC);

                    if (mCurrentTask2 != null) {
                        mHandler.removeCallbacks(mCurrentTask2);
                        mCurrentTask2 = null;
                    }
                }

                if (deviceWatch != null
                        && device.getAddress().equals(
                        deviceWatch.getAddress())) {
                    // watchStatus is not changed here because onConnectionStateChange has already
                    // set it.
                    Message msg = Message.obtain(mHandlerSetting,
                            WATCH_READY_MSG);
                    msg.sendToTarget();

                    enableNotification(DEVICE_WATCH,
                            BleService.WATCH_SERVICE,
                            BleService.WATCH_RX);

                    if (mCurrentTask3 != null) {
                        mHandler.removeCallbacks(mCurrentTask3);
                        mCurrentTask3 = null;
                    }

                }
            } else {
                Log.i("discovering wrong ------status = " + status);
            }

        }

        @Override
        public void onScanResult(BluetoothDevice device, int rssi,
                byte[] scanRecord) {
            Log.d("onScanResult() - device=" + device + ", rssi=" + rssi);

            // Devices for which checkIfBroadcastMode returns true are only logged. All other
            // devices are broadcast to listeners as DEVICE_FOUND_ACTION.
            if (!checkIfBroadcastMode(scanRecord)) {
                Bundle data = new Bundle();
                data.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
                sendBroadCast(DEVICE_FOUND_ACTION, data);
            } else {
                Log.i("device =" + device
                        + " is in Brodacast mode, hence not displaying");
            }

        }
    };


    /**
     * The constructor requests the GATT proxy asynchronously. mBluetoothGatt stays null until
     * onServiceConnected runs, so early calls to the public methods do nothing.
     */
    public SamsungBleController(BleService bleService) {
        super(bleService);

        Log.d("NewSamsungBleController-------------->");


        mHandler = new Handler();
        Log.d("onCreate() called");
        // With no default adapter, the constructor returns before requesting a proxy. mBtAdapter
        // then stays null.
        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBtAdapter == null) {
                return;
            }
        }

        if (mBluetoothGatt == null) {

            BluetoothGattAdapter.getProfileProxy(
                    bleService,
                    mProfileServiceListener, BluetoothProfile.GATT);

        }
    }



    /**
     * Returns true only when a proxy is already held. Otherwise it starts a new proxy request and
     * returns false, and the handler is told of success later through GATT_REGISTED.
     */
    @Override
    public boolean registeGatt() {

        if (this.mBluetoothGatt == null) {
            BluetoothGattAdapter.getProfileProxy(
                    mBleService,
                    this.mProfileServiceListener, BluetoothProfile.GATT);
            return false;
        }
        return true;

    }

    /**
     * A device is connected only when its status is STATE_DISCONNECTED, so repeated calls while a
     * device is connecting or connected do nothing. The device comes from its field or, if that is
     * null, from the bonded address kept in SpUtil.
     */
    @Override
    public void connect(int index, boolean autoConnect) {
        if (this.mBluetoothGatt == null) {
            return;
        }

        switch (index) {
            case DEVICE_CSC:
                if (cscStatus == BluetoothProfile.STATE_DISCONNECTED)
                {

                    // Clearing the user-disconnect flag means any link loss from now on is
                    // reported to the handler.
                    isDisconnectCsc = false;
                    if (deviceCsc != null)

                    {
                        cscStatus = BluetoothProfile.STATE_CONNECTING;
                        // If the link is already up, only discovery is started, because no new
                        // connection-state callback would arrive to start it.
                        if (mBluetoothGatt
                                .getConnectionState(deviceCsc) == BluetoothProfile.STATE_CONNECTED)
                            mBluetoothGatt.discoverServices(deviceCsc);
                        else
                            mBluetoothGatt.connect(deviceCsc, autoConnect);
                    }
                    else
                    {

                        // If no bonded address is stored, no connection is attempted and cscStatus
                        // stays disconnected, but the timeout task below is still posted.
                        String cscAddress = MyApplication.getInstance()
                                .getSpUtil().getBondedDevice_csc();

                        if (cscAddress != null)
                        {

                            deviceCsc = mBtAdapter.getRemoteDevice(cscAddress);
                            cscStatus = BluetoothProfile.STATE_CONNECTING;
                            if (mBluetoothGatt
                                    .getConnectionState(deviceCsc) == BluetoothProfile.STATE_CONNECTED)
                                mBluetoothGatt.discoverServices(deviceCsc);
                            else
                                mBluetoothGatt.connect(deviceCsc, autoConnect);

                        }

                    }

                    // Any earlier timeout task is removed first, so at most one task per device is
                    // pending. onServicesDiscovered and disconnect cancel it before it can run.
                    if (mCurrentTask1 != null)
                    {
                        mHandler.removeCallbacks(mCurrentTask1);
                        mCurrentTask1 = null;
                    }

                    mCurrentTask1 = new TestConnectThread(DEVICE_CSC);
                    mHandler.postDelayed(mCurrentTask1, 10 * 1000);
                }
                break;

            case DEVICE_HRP:

                if (hrpStatus == BluetoothProfile.STATE_DISCONNECTED)
                {

                    isDisconnectHrp = false;


                    if (deviceHrp != null)
                    {
                        hrpStatus = BluetoothProfile.STATE_CONNECTING;
                        if (mBluetoothGatt
                                .getConnectionState(deviceHrp) == BluetoothProfile.STATE_CONNECTED)
                            mBluetoothGatt.discoverServices(deviceHrp);
                        else
                            mBluetoothGatt.connect(deviceHrp, autoConnect);
                    }
                    else
                    {
                        String hrpAddress = MyApplication.getInstance()
                                .getSpUtil().getBondedDevice_hrp();
                        if (hrpAddress != null) {

                            deviceHrp = mBtAdapter.getRemoteDevice(hrpAddress);
                            hrpStatus = BluetoothProfile.STATE_CONNECTING;
                            if (mBluetoothGatt
                                    .getConnectionState(deviceHrp) == BluetoothProfile.STATE_CONNECTED)
                                mBluetoothGatt.discoverServices(deviceHrp);
                            else
                                mBluetoothGatt.connect(deviceHrp, autoConnect);

                        }

                    }


                    if (mCurrentTask2 != null) {
                        mHandler.removeCallbacks(mCurrentTask2);
                        mCurrentTask2 = null;
                    }

                    mCurrentTask2 = new TestConnectThread(DEVICE_HRP);
                    mHandler.postDelayed(mCurrentTask2, 10 * 1000);
                }

                break;

            case DEVICE_WATCH:

                if (watchStatus == BluetoothProfile.STATE_DISCONNECTED)
                {
                    isDisconnectWatch = false;

                    if (deviceWatch != null)
                    {
                        watchStatus = BluetoothProfile.STATE_CONNECTING;

                        // Unlike CSC and HRP, the watch always calls connect and never checks
                        // getConnectionState first.
                        mBluetoothGatt.connect(deviceWatch, autoConnect);

                    }
                    else
                    {

                        String deviceWatchAddr = MyApplication.getInstance()
                                .getSpUtil().getBondedDevice_watch();
                        if (deviceWatchAddr != null)
                        {

                            deviceWatch = mBtAdapter
                                    .getRemoteDevice(deviceWatchAddr);
                            watchStatus = BluetoothProfile.STATE_CONNECTING;
                            mBluetoothGatt.connect(deviceWatch, autoConnect);
                        }

                    }



                    if (mCurrentTask3 != null) {
                        mHandler.removeCallbacks(mCurrentTask3);
                        mCurrentTask3 = null;
                    }

                    mCurrentTask3 = new TestConnectThread(DEVICE_WATCH);
                    mHandler.postDelayed(mCurrentTask3, 10 * 1000);
                }
                break;
        }

    }



    /**
     * Cancels the pending timeout task, removes the bond, cancels the connection and marks the
     * device disconnected. The flag set first suppresses the DISCONNECT message that the callback
     * would otherwise send.
     */
    @Override
    public void disconnect(int serviceID) {
        if (mBluetoothGatt == null) {
            return;
        }

        switch (serviceID) {
            case DEVICE_CSC:
                isDisconnectCsc = true;
                if (mCurrentTask1 != null) {
                    mHandler.removeCallbacks(mCurrentTask1);
                    mCurrentTask1 = null;
                }

                if (deviceCsc != null) {
                    // The bond is removed before the connection is cancelled. After this, connect
                    // must look the device up again from the stored bonded address.
                    mBluetoothGatt.removeBond(deviceCsc);
                    mBluetoothGatt.cancelConnection(deviceCsc);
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
                if (deviceHrp != null) {
                    mBluetoothGatt.removeBond(deviceHrp);
                    mBluetoothGatt.cancelConnection(deviceHrp);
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
                // deviceWatch is not cleared here, unlike the CSC and HRP fields, so a later
                // connect reuses the same device object.
                if (deviceWatch != null) {
                    mBluetoothGatt.removeBond(deviceWatch);
                    mBluetoothGatt.cancelConnection(deviceWatch);
                    watchStatus = BluetoothProfile.STATE_DISCONNECTED;
                }

                break;
        }
    }

    /**
     * Removes only the bond. The connection, the status and the device fields are left unchanged.
     */
    @Override
    public void removeBond(int index) {
        if (mBluetoothGatt == null) {
            return;
        }
        switch (index) {
            case DEVICE_CSC:
                if (deviceCsc != null) {
                    mBluetoothGatt.removeBond(deviceCsc);
                }
                break;

            case DEVICE_HRP:
                if (deviceHrp != null) {
                    mBluetoothGatt.removeBond(deviceHrp);
                }
                break;

            case DEVICE_WATCH:
                if (deviceWatch != null) {
                    mBluetoothGatt.removeBond(deviceWatch);
                }

                break;
        }

    }
    @Override
    public boolean writeConnectAndDisConnec() {

        return false;

    }

    /**
     * Returns true only when the read request was accepted. The value itself arrives later in
     * onCharacteristicRead. If the service or the characteristic is missing, the method logs and
     * returns false.
     */
    @Override
    public boolean readBattery(int serviceID) {
        if (mBluetoothGatt == null) {
            return false;
        }
        boolean isReadSucc = false;
        BluetoothDevice mDevice = null;
        switch (serviceID) {
            case DEVICE_CSC:
                mDevice = deviceCsc;
                Log.i("readCscBattery");
                break;


            case DEVICE_HRP:
                mDevice = deviceHrp;
                Log.i("readHrpBattery");
                break;

            case DEVICE_WATCH:
                mDevice = deviceWatch;
                break;
        }
        // A null device (not yet connected, cleared by disconnect, or an unknown index) skips the
        // read and returns false.
        if (mDevice != null) {
            BluetoothGattService mainService = mBluetoothGatt.getService(
                    mDevice, BleService.BATTERY_SERVICE);

            if (mainService == null) {
                Log.e("battery service not found!");
            } else {
                BluetoothGattCharacteristic mainCharac = mainService
                        .getCharacteristic(BleService.BATTERY_LEVEL);
                if (mainCharac == null) {

                    Log.e("battery charateristic not found!");
                } else {
                    // the device index is passed to onCharacteristicRead through the write type
                    mainCharac.setWriteType(serviceID);
                    isReadSucc = mBluetoothGatt
                            .readCharacteristic(mainCharac);
                }
            }
        }
        return isReadSucc;
    }

    @Override
    public boolean isBLEDevice(int index) {
        return false;
    }
    @Override
    public void sendSyncCommand() {

    }

    @Override
    public void sendChecksumCommand() {

    }

    @Override
    public void sendUploadProfileCommand(byte[] values) {

    }

    @Override
    public void autoconnect(int index) {

    }

    /**
     * Returns null rather than a list, so callers must check for null.
     */
    @Override
    public List<BluetoothDevice> getConnectedDevices() {
        return null;
    }

    @Override
    public boolean writeToble(byte[] charateristicValue){

        return false;
    }

    /**
     * Only starts discovery. Results arrive in onServicesDiscovered, which updates the status,
     * enables notifications and cancels the timeout task.
     */
    @Override
    public void discoverServices(int index) {
        if (mBluetoothGatt == null) {
            return;
        }
        switch (index) {
            case DEVICE_CSC:
                if (deviceCsc != null) {
                    mBluetoothGatt.discoverServices(deviceCsc);
                }
                break;

            case DEVICE_HRP:
                if (deviceHrp != null) {
                    mBluetoothGatt.discoverServices(deviceHrp);
                }
                break;

            case DEVICE_WATCH:
                if (deviceWatch != null) {
                    mBluetoothGatt.discoverServices(deviceWatch);
                }

                break;
        }

    }
    /**
     * Only the first UUID is checked. A scan starts only when it equals HRP_SERVICE, and it then
     * filters for that single service. Any other array, null or empty starts nothing.
     */
    @Override
    public void scan(boolean enable, UUID[] serviceUuids) {
        if (mBluetoothGatt == null) {
            return;
        }
        if (enable) {
            if (serviceUuids != null && serviceUuids.length > 0) {
                UUID firstUuid = serviceUuids[0];
                if (firstUuid.equals(BleService.HRP_SERVICE)) {
                    mBluetoothGatt
                            .startScan(new UUID[] { BleService.HRP_SERVICE });
                }

            }

        } else {
            mBluetoothGatt.stopScan();
        }
    }
    
    /**
     * Enabling takes two steps: the local notification switch, then a write of the CCC descriptor
     * on the device. That write completes in onDescriptorWrite, which starts the battery read.
     */
    @Override
	public void enableNotification(int index, UUID service, UUID charac) {
		if (mBluetoothGatt == null) {
			return;
		}

		Log.i("enableHRNotification ");
		BluetoothDevice mDevice = null;
		switch (index) {
		case DEVICE_CSC:
			mDevice = deviceCsc;
			break;
		case DEVICE_HRP:
			mDevice = deviceHrp;
			break;
		case DEVICE_WATCH:
			mDevice = deviceWatch;
			break;
		}
		if (mDevice != null) {
			BluetoothGattService mainService = mBluetoothGatt.getService(
					mDevice, service);
			if (mainService == null) {
				Log.e("service not found!");
			} else {
				BluetoothGattCharacteristic mainCharac = mainService
						.getCharacteristic(charac);
				if (mainCharac == null) {

					Log.e("charateristic not found!");
				} else {
					// If this returns false or the characteristic has no CCC descriptor, no
					// descriptor write happens. No onDescriptorWrite follows, so no battery read
					// follows either.
					boolean result = mBluetoothGatt.setCharacteristicNotification(
							mainCharac, true);
					if (result) {
						BluetoothGattDescriptor configDesc = mainCharac
								.getDescriptor(BleService.CCC);
						if (configDesc != null) {
							configDesc
									.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							//write descriptor
							mBluetoothGatt.writeDescriptor(configDesc);
						}
					}
				}
			}
		}
	}

	/**
	 * Mirrors enableNotification with DISABLE_NOTIFICATION_VALUE. The descriptor write still lands
	 * in onDescriptorWrite, which starts a battery read for the matching characteristic.
	 */
	@Override
	public void disableNotification(int index, UUID service, UUID charac) {
		if (mBluetoothGatt == null) {
			return;
		}
		Log.i("disableNotification ");
		BluetoothDevice mDevice = null;
		switch (index) {
		case DEVICE_CSC:
			mDevice = deviceCsc;
			break;
		case DEVICE_HRP:
			mDevice = deviceHrp;
			break;
		case DEVICE_WATCH:
			mDevice = deviceWatch;
			break;
		}
		if (mDevice != null) {
			BluetoothGattService mainService = mBluetoothGatt.getService(
					mDevice, service);
			if (mainService == null) {
				Log.e("service not found!");
			} else {
				BluetoothGattCharacteristic mainCharac = mainService
						.getCharacteristic(charac);
				if (mainCharac == null) {

					Log.e("charateristic not found!");
				} else {
					boolean result = mBluetoothGatt.setCharacteristicNotification(
							mainCharac, false);
					if (result) {
						BluetoothGattDescriptor configDesc = mainCharac
								.getDescriptor(BleService.CCC);
						if (configDesc != null) {
							configDesc
									.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
							mBluetoothGatt
									.writeDescriptor(configDesc);
						}

					}
				}
			}
		}
	}

	/**
	 * Does nothing here: the UUID and the bytes are ignored.
	 */
	@Override
	public void sendCommand(UUID charac, byte[] value) {

	}

}
