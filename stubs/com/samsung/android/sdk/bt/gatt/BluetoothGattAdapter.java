// Stand-in for the vendor's Samsung GATT SDK, which cannot be had; used by SamsungBleController.
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class BluetoothGattAdapter {

    private static BluetoothGatt lastProxy;

    private BluetoothGattAdapter() {
    }

    /**
     * Creates a new BluetoothGatt proxy and posts its delivery to listener.onServiceConnected(profile, proxy)
     * on the main looper (not synchronous): under Robolectric's paused looper it runs on
     * shadowOf(Looper.getMainLooper()).idle(). The proxy is available from getLastProxy() at once.
     */
    public static boolean getProfileProxy(Context context, final BluetoothProfile.ServiceListener listener,
            final int profile) {
        final BluetoothGatt proxy = new BluetoothGatt();
        lastProxy = proxy;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onServiceConnected(profile, proxy);
            }
        });
        return true;
    }

    /** Test hook: the proxy created by the latest getProfileProxy call, or null. */
    public static BluetoothGatt getLastProxy() {
        return lastProxy;
    }
}
