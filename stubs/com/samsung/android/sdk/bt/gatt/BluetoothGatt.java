// Stand-in for the vendor's Samsung GATT SDK, which cannot be had; used by SamsungBleController.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Records each call as "name" or "name arg" (device address or UUID) in {@link #calls};
 * every operation returns true. Tests add services with addService and read the callback with getCallback.
 */
public class BluetoothGatt implements BluetoothProfile {

    public static final int GATT_SUCCESS = 0;

    /** Recorded calls, e.g. "connect AA:BB:..", "readCharacteristic <uuid>". */
    public final List<String> calls = new ArrayList<String>();
    /** Test hook: state returned by getConnectionState, by device address (default STATE_DISCONNECTED). */
    public final Map<String, Integer> connectionStates = new HashMap<String, Integer>();
    private final Map<String, List<BluetoothGattService>> services = new HashMap<String, List<BluetoothGattService>>();
    private BluetoothGattCallback callback;

    public boolean registerApp(BluetoothGattCallback callback) {
        calls.add("registerApp");
        this.callback = callback;
        return true;
    }

    public void unregisterApp() {
        calls.add("unregisterApp");
        callback = null;
    }

    /** Test hook: the callback registered by registerApp, or null. */
    public BluetoothGattCallback getCallback() {
        return callback;
    }

    /** Test hook: makes getService(device, service.getUuid()) find the service for that address. */
    public void addService(String address, BluetoothGattService service) {
        List<BluetoothGattService> list = services.get(address);
        if (list == null) {
            list = new ArrayList<BluetoothGattService>();
            services.put(address, list);
        }
        list.add(service);
    }

    public BluetoothGattService getService(BluetoothDevice device, UUID uuid) {
        calls.add("getService " + device.getAddress() + " " + uuid);
        List<BluetoothGattService> list = services.get(device.getAddress());
        if (list != null) {
            for (BluetoothGattService s : list) {
                if (s.getUuid().equals(uuid)) {
                    return s;
                }
            }
        }
        return null;
    }

    public boolean connect(BluetoothDevice device, boolean autoConnect) {
        calls.add("connect " + device.getAddress());
        return true;
    }

    public void cancelConnection(BluetoothDevice device) {
        calls.add("cancelConnection " + device.getAddress());
    }

    public boolean discoverServices(BluetoothDevice device) {
        calls.add("discoverServices " + device.getAddress());
        return true;
    }

    public boolean removeBond(BluetoothDevice device) {
        calls.add("removeBond " + device.getAddress());
        return true;
    }

    public boolean startScan(UUID[] serviceUuids) {
        StringBuilder sb = new StringBuilder("startScan");
        for (UUID u : serviceUuids) {
            sb.append(' ').append(u);
        }
        calls.add(sb.toString());
        return true;
    }

    public void stopScan() {
        calls.add("stopScan");
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        calls.add("readCharacteristic " + characteristic.getUuid());
        return true;
    }

    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        calls.add("setCharacteristicNotification " + characteristic.getUuid() + " " + enable);
        return true;
    }

    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        calls.add("writeDescriptor " + descriptor.getUuid());
        return true;
    }

    @Override
    public int getConnectionState(BluetoothDevice device) {
        Integer state = connectionStates.get(device.getAddress());
        return state == null ? STATE_DISCONNECTED : state;
    }

    @Override
    public List<BluetoothDevice> getConnectedDevices() {
        return new ArrayList<BluetoothDevice>();
    }

    @Override
    public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
        return new ArrayList<BluetoothDevice>();
    }

    // Hidden abstract members of BluetoothProfile in the android-all jar.
    public void onServiceConnected(IBinder service) {
    }

    public void onServiceDisconnected() {
    }

    public BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }
}
