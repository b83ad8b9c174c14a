/*
 * Starts a scan-and-connect for the device kind given in the "device" extra, then waits for the
 * service to report through the handler. When it closes, its result code gives the outcome.
 * RESULT_OK means a not-found message arrived, and RESULT_FIRST_USER means the wanted link is
 * connected. Kind 3 asks for both the CSC and HRP links and connects them one after the other.
 */
package com.minozo.cadence.module;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.prinonix.module.R;
import com.minozo.cadence.ble.BleController;

public class ConnectActivity extends Activity {

	private int device;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// After onDestroy the service may still send here; the closed screen ignores it.
			if(handler==null){
				return;
			}
			// these message codes end the connection attempt
			if(msg.what==BleController.CSC_NOT_FOUND_MSG||
					msg.what==BleController.HRP_NOT_FOUND_MSG||
					msg.what==BleController.WATCH_NOT_FOUND_MSG){
				setResult(Activity.RESULT_OK);
				finish();
				return;
			}
			// Every other message first stops the scan. The current link status then decides
			// whether the screen finishes or keeps waiting.
			MyApplication.getInstance().mBleController.scan(false, null);
			switch (device) {
			case BleController.DEVICE_CSC:
				if(MyApplication.getInstance().mBleController.cscStatus==BluetoothProfile.STATE_CONNECTED){
					setResult(Activity.RESULT_FIRST_USER);
					finish();
				}
				break;
			case BleController.DEVICE_HRP:
				if(MyApplication.getInstance().mBleController.hrpStatus==BluetoothProfile.STATE_CONNECTED){
					setResult(Activity.RESULT_FIRST_USER);
					finish();
				}
				break;
			case BleController.DEVICE_WATCH:
				if(MyApplication.getInstance().mBleController.watchStatus==BluetoothProfile.STATE_CONNECTED){
					setResult(Activity.RESULT_FIRST_USER);
					finish();
				}
				break;
			// Kind 3 chains two connections. onCreate starts CSC, and a later message that finds
			// CSC connected but HRP not starts HRP. The screen finishes only once both read as
			// connected.
			case 3:
				if(MyApplication.getInstance().mBleController.cscStatus==BluetoothProfile.STATE_CONNECTED&&
					MyApplication.getInstance().mBleController.hrpStatus==BluetoothProfile.STATE_CONNECTED){
					setResult(Activity.RESULT_FIRST_USER);
					finish();
				}else if(MyApplication.getInstance().mBleController.cscStatus!=BluetoothProfile.STATE_CONNECTED){
					MyApplication.getInstance().mBleController.scanAndConnect(BleController.DEVICE_CSC);
				}else if(MyApplication.getInstance().mBleController.hrpStatus!=BluetoothProfile.STATE_CONNECTED){
					MyApplication.getInstance().mBleController.scanAndConnect(BleController.DEVICE_HRP);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conncet);
		
		// The value is -1 when the extra is missing. It then matches no case in the handler, so
		// only a not-found message closes the screen.
		device = getIntent().getIntExtra("device", -1);
		MyApplication.getInstance().mService.setActivityHandler(handler);
		if(device==3){
			MyApplication.getInstance().mBleController.scanAndConnect(BleController.DEVICE_CSC);
		}else{
			MyApplication.getInstance().mBleController.scanAndConnect(device);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service keeps the handler it was given in onCreate; the cleared field makes it
		// ignore what still comes.
		handler = null;
		MyApplication.getInstance().mBleController.scan(false, null);
	}
	

}
