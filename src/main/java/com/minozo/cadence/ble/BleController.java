package com.minozo.cadence.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.minozo.cadence.module.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BleController {
    public static final String CSC_VALUE = "com.minozo.cscval";
    public static final String CSC_BATTERY_VALUE = "com.minozo.cscbatteryval";
    public static final String HRM_VALUE = "com.minozo.hrmval";
    public static final String HRM_BATTERY_VALUE = "com.minozo.hrmbatteryval";
    public static final String WATCH_VALUE = "com.minozo.watchval";
    //device type
    public static final int DEVICE_CSC = 0;
    public static final int DEVICE_HRP = 1;
    public static final int DEVICE_WATCH = 2;
    //connect state
    public int cscStatus = 0;
    public int hrpStatus = 0;
    public int watchStatus = 0;
    public static final String DEVICE_FOUND_ACTION = "action_device_found";
    //msg
    public static final int HRP_CONNECT_MSG = 0X01;
    public static final int HRP_DISCONNECT_MSG = 0X02;
    public static final int HRP_READY_MSG = 0X03;
    public static final int HRP_VALUE_MSG = 0X04;
    public static final int HRP_BATTERY_MSG = 0X06;
    public static final int HRP_NOT_FOUND_MSG = 0X07;
    public static final int CSC_CONNECT_MSG = 0X0B;
    public static final int CSC_DISCONNECT_MSG = 0X0C;
    public static final int CSC_READY_MSG = 0X0D;
    public static final int CSC_VALUE_MSG = 0X0E;
    public static final int CSC_BATTERY_MSG = 0X10;
    public static final int CSC_NOT_FOUND_MSG = 0X11;
    public static final int WATCH_CONNECT_MSG = 0X15;
    public static final int WATCH_DISCONNECT_MSG = 0X16;
    public static final int WATCH_READY_MSG = 0X17;
    public static final int WATCH_VALUE_MSG = 0X18;
    public static final int WATCH_NOT_FOUND_MSG = 0X1B;
    public static final int BLUETOOTHCLOSE = 0x64;
    /**
     * advertising flag masks
     */
    public static final int FIRST_BITMASK = 0x01;
    public static final int LIMITED_AND_GENERAL_DISC_MASK = 0x03;
    public boolean isConnectCsc = false;
    public boolean isConnectHrp = false;
    public boolean isConnectWatch = false;
    /**
     * Holds DEVICE_CSC, DEVICE_HRP, DEVICE_WATCH, or 3 for CSC and HRP together, as set by
     * scanAndConnect.
     */
    public int typeDevice = 0;
    protected BluetoothDevice deviceCsc;
    protected BluetoothDevice deviceHrp;
    protected BluetoothDevice deviceWatch;
    protected BluetoothDevice curDevice;
    public boolean isCscBond;
    public boolean isHrmBond;
    public boolean isWatchBond;
    protected ArrayList<BluetoothDevice> mDevices;
    protected BleService mBleService;
    protected String mac_hrp;
    protected String mac_csc;
    protected String mac_watch;
    protected boolean isDisconnectCsc;
    protected boolean isDisconnectHrp;
    protected boolean isDisconnectWatch;
    protected boolean mIsAutoConnect;
    protected IConnectCallback mConnectCallback;
    protected Handler mHandlerSetting;
    protected Thread mCurrentTask1;
    protected Thread mCurrentTask2;
    protected Thread mCurrentTask3;
    protected byte[] data;
    protected int dataLength;
    public static final int GATT_REGISTED = 0X1e;

    public BleController(BleService service) {
        this.mBleService = service;
    }

    public void setConnectCallback(IConnectCallback callback) {
        this.mConnectCallback = callback;
    }

    public void setHandlerSetting(Handler h) {
        this.mHandlerSetting = h;
    }

    /**
     * 将指定byte数组转换为16进制字符串
     *
     * @param b byte数组
     * @return 16进制字符串，数组为空时返回null
     */
    protected String bytesToHexString(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder("");

        // An empty array gives null, not an empty string, so callers must handle null.
        if (b == null || b.length <= 0) {
            return null;
        }

        for (int i = 0; i < b.length; i++) {
            // Masking drops the sign extension, so byte -1 becomes 255 ("ff") rather than
            // "ffffffff".
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values are zero-padded so every byte gives exactly two characters, e.g.
            // 0x0A gives "0a".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }

        return stringBuilder.toString();


    }

    /**
     * Searches the advertising data for the flags field and checks the
     * discoverable mode bits (limited and general).
     * <p/>
     * if return true , broadcast.
     *
     * @param advRecord adv record content
     * @return true if neither limited nor general discoverable bit is set
     */
    public boolean checkIfBroadcastMode(byte[] advRecord) {
        int index = 0;
        // Each advertising structure is a length byte, a type byte, then len - 1 data bytes, so
        // the loop stops before the last two bytes where no full header and flag byte could fit.
        while (index < advRecord.length - 2) {

            int len = advRecord[index++];
            // A zero length marks the end of the significant part of the record, and skipping
            // would not advance the index.
            if (len == 0)
                break; // if zero len, break

            int type = advRecord[index++];
            switch (type) {
                case ADV_DATA_FLAG:

                    if (len >= 2) { // only len >= 2 can enter this

                        // This reads the first flags byte, which holds the discoverable mode bits,
                        // e.g. 0x06 masks to 0x02 (general), so the result is false; 0x04 masks to
                        // 0, so it is true.
                        int data = advRecord[index++];
                        if ((data & LIMITED_AND_GENERAL_DISC_MASK) > 0) { // check the
                            // two lowest bits
                            // if not === 00 ,
                            // we know it's
                            // limited Or
                            // general
                            return false;
                        }

                        return true; // if reaches here ,return true
                    } else if (len == 1) { // avoid relative adv flag len
                        break;
                    }
                default:
                    break;
            }

            // The index already sits past the type byte, so skipping len - 1 lands on the next
            // length byte.
            index += len - 1; // skip

        }

        // Also reached when the record holds no flags structure at all, which counts as not
        // broadcast mode.
        return false;
    }

    public static final int BLE_RESTART = 0;
    public static final int ADV_DATA_FLAG = 0x01;


    protected void sendBroadCast(String action, Bundle b) {
        Intent intent = new Intent(action);
        intent.putExtras(b);
        mBleService.sendBroadcast(intent);
    }

    /**
     * @param flag value flag
     * @return true if uint16
     */
    protected boolean isHeartRateInUINT16(byte flag) {
        // Bit 0 of the heart rate measurement flags selects the value format: set means a 16-bit
        // value follows, clear means 8-bit.
        return (flag & 0x01) != 0;
    }

    /**
     * only flag 3 is supported, otherwise a toast is shown
     *
     * @param flag sensor flag
     * @return true if supported
     */
    protected boolean isSupportSensor(int flag) {
        // Only the value 3 is accepted; any other flag both returns false and shows a toast to the
        // user.
        if (flag == 3) {
            return true;
        }
        MyApplication.getInstance().showToast("not support sensor");
        return false;
    }


    /**
     * 优先连接首选项
     */
    public abstract void autoconnect(int deviceType);

    /**
     * if is ble 4.0 device
     *
     * @return true if is
     */
    public abstract boolean isBLEDevice(int deviceType);

    /**
     * starts scanning for the bonded device of the given type
     *
     * @param type device type, 3 for csc and hrp together
     */
    public void scanAndConnect(int type) {
        // Without an adapter no scan can run, so the flags and stored addresses are left
        // untouched.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            MyApplication.getInstance().showToast("this device not support bluetooth");
            return;
        }

        switch (type) {
            case DEVICE_CSC: {
                // The requested type is recorded, and the bonded address is loaded from
                // preferences before the scan starts.
                typeDevice = type;
                isConnectCsc = true;
                mac_csc = MyApplication.getInstance().getSpUtil().getBondedDevice_csc();
                scan(true, new UUID[]{BleService.CSC_SERVICE});
                break;
            }
            case DEVICE_HRP: {
                typeDevice = type;
                isConnectHrp = true;
                mac_hrp = MyApplication.getInstance().getSpUtil().getBondedDevice_hrp();
                scan(true, new UUID[]{BleService.HRP_SERVICE});
                break;
            }
            case DEVICE_WATCH: {
                typeDevice = type;
                isConnectWatch = true;
                mac_watch = MyApplication.getInstance().getSpUtil().getBondedDevice_watch();
                scan(true, new UUID[]{BleService.WATCH_SERVICE});
                break;
            }
            // Type 3 means CSC and HRP together: both connect flags are set and one scan filters
            // on both service UUIDs.
            case 3: {
                typeDevice = type;
                isConnectCsc = true;
                isConnectHrp = true;
                mac_csc = MyApplication.getInstance().getSpUtil().getBondedDevice_csc();
                mac_hrp = MyApplication.getInstance().getSpUtil().getBondedDevice_hrp();
                scan(true, new UUID[]{BleService.CSC_SERVICE, BleService.HRP_SERVICE});
                break;
            }


            // Unknown types do nothing, and typeDevice keeps its earlier value.
            default:
                break;
        }
    }


    public abstract List<BluetoothDevice> getConnectedDevices();

    /**
     * 连接&断开状态写入
     */
    public abstract boolean writeConnectAndDisConnec();


    /**
     * 手动连接设备(默认传感器则自动连接) 检测连接状态
     *
     * @param devicetype 设备类型
     */
    public abstract void connect(int devicetype, boolean isreconnect);


    /**
     * remove bond
     *
     * @param type
     */
    public abstract void removeBond(int type);

    /**
     * disconnect the device
     *
     * @param type 对应设备类型
     */
    public abstract void disconnect(int type);

    /**
     * discover services
     *
     * @param type device type
     */
    public abstract void discoverServices(int type);

    /**
     * read the battery of the device
     *
     * @param type device type
     * @return true if success or false if failed
     */
    public abstract boolean readBattery(int type);


    /**
     * enable notification for peripheral device ,not just heart
     *
     * @param type
     * @param serviceUUID Service UUID
     * @param charactUUID Characteristic UUID
     */
    public abstract void enableNotification(int type, UUID serviceUUID,
                                            UUID charactUUID);

    /**
     * disable notification
     *
     * @param type
     * @param serviceUUID Service UUID
     * @param charactUUID Characteristic UUID
     */
    public abstract void disableNotification(int type, UUID serviceUUID,
                                             UUID charactUUID);

    /**
     * single command send to device
     *
     * @param command byte[] of command
     */
    public abstract void sendCommand(UUID serviceUUID, byte[] command);

    /**
     * watch sycn Command
     */
    public abstract void sendSyncCommand();


    /**
     * checksum to server (checksum==sum of profile)
     */
    public abstract void sendChecksumCommand();

    /**
     * watch upload command to server
     */
    public abstract void sendUploadProfileCommand(byte[] Profile);

    /**
     * write to the ble
     */
    public abstract boolean writeToble(byte[] checkSum);

    /**
     * registe gatt
     *
     * @return true or false
     */
    public abstract boolean registeGatt();


    /**
     * Reports that the device of the given type was not found, then disconnects it.
     * mHandlerSetting must be set through setHandlerSetting before this runs.
     */
    public class TestConnectThread extends Thread {
        private int type;

        public TestConnectThread(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            // Thread.run does nothing here because this thread was not built with a Runnable.
            super.run();
            // Type 3 and unknown types fall through the switch, so neither a message is sent nor a
            // disconnect made.
            switch (type) {
                case DEVICE_CSC: {
                    mHandlerSetting.obtainMessage(CSC_NOT_FOUND_MSG).sendToTarget();
                    disconnect(DEVICE_CSC);
                    break;
                }
                case DEVICE_HRP: {
                    mHandlerSetting.obtainMessage(HRP_NOT_FOUND_MSG).sendToTarget();
                    disconnect(DEVICE_HRP);
                    break;
                }
                case DEVICE_WATCH: {
                    mHandlerSetting.obtainMessage(WATCH_NOT_FOUND_MSG).sendToTarget();
                    disconnect(DEVICE_WATCH);
                    break;
                }
            }
        }
    }

    /**
     * Only the connect-request flags are cleared; the status fields and stored devices keep their
     * values.
     */
    public void reSetIsConnect() {
        isConnectCsc = false;
        isConnectHrp = false;
        isConnectWatch = false;
    }

    public abstract void scan(final boolean enable, final UUID[] serverUUIDs);
}
