/*
 * Declares one hook, onConnected, for callers to learn of a connection.
 */
package com.minozo.cadence.ble;

public interface IConnectCallback {
	public void onConnected();
}
