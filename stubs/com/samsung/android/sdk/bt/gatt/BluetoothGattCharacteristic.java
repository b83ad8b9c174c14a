// Stand-in for the vendor's Samsung GATT SDK, which cannot be had; used by SamsungBleController.
package com.samsung.android.sdk.bt.gatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothGattCharacteristic {

    // Same values as android.bluetooth.BluetoothGattCharacteristic; low nibble is the byte size.
    public static final int FORMAT_UINT8 = 0x11;
    public static final int FORMAT_UINT16 = 0x12;

    private final UUID uuid;
    private final List<BluetoothGattDescriptor> descriptors = new ArrayList<BluetoothGattDescriptor>();
    private byte[] value;
    private int writeType;

    public BluetoothGattCharacteristic(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public byte[] getValue() {
        return value;
    }

    public boolean setValue(byte[] value) {
        this.value = value;
        return true;
    }

    public int getWriteType() {
        return writeType;
    }

    public void setWriteType(int writeType) {
        this.writeType = writeType;
    }

    /** Adds the descriptor and makes this its characteristic. */
    public void addDescriptor(BluetoothGattDescriptor descriptor) {
        descriptor.setCharacteristic(this);
        descriptors.add(descriptor);
    }

    public BluetoothGattDescriptor getDescriptor(UUID uuid) {
        for (BluetoothGattDescriptor d : descriptors) {
            if (d.getUuid().equals(uuid)) {
                return d;
            }
        }
        return null;
    }

    /** Little-endian unsigned value at offset; null if the format is unknown or the value too short. */
    public Integer getIntValue(int formatType, int offset) {
        int size = formatType & 0xF;
        if ((formatType != FORMAT_UINT8 && formatType != FORMAT_UINT16)
                || value == null || offset < 0 || offset + size > value.length) {
            return null;
        }
        int result = 0;
        for (int i = size - 1; i >= 0; i--) {
            result = (result << 8) | (value[offset + i] & 0xFF);
        }
        return result;
    }
}
