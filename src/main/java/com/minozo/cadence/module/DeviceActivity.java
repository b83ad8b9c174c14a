/*
 * Lists the saved addresses for the CSC, HRP and watch kinds, one row each. Each row's button
 * toggles: with no address saved it opens DeviceListActivity to pick a device, otherwise it clears
 * the saved address. A picked device comes back in onActivityResult, which uses the request code
 * to tell the kind. It is saved through getSpUtil and copied into the fields that setAddress draws
 * from.
 */
package com.minozo.cadence.module;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinonix.module.R;
import com.minozo.cadence.ble.BleController;
import com.minozo.cadence.ble.BleService;

public class DeviceActivity extends Activity implements View.OnClickListener{
	
	private TextView tv_csc,tv_hrm,tv_watch;
	private Button bu_csc,bu_hrm,bu_watch;
	private ImageView bu_back;
	/**
	 * In-memory copies of the saved addresses. Null means none is saved, and it sets both the row
	 * text and the button label.
	 */
	private String csc,hrm,watch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
		init();
	}

	private void init() {
		tv_csc = (TextView) findViewById(R.id.device_csc_address);
		tv_hrm = (TextView) findViewById(R.id.device_hrm_address);
		tv_watch = (TextView) findViewById(R.id.device_watch_address);
		bu_csc = (Button) findViewById(R.id.device_csc_remove);
		bu_hrm = (Button) findViewById(R.id.device_hrm_remove);
		bu_watch = (Button) findViewById(R.id.device_watch_remove);
		bu_csc.setOnClickListener(this);
		bu_hrm.setOnClickListener(this);
		bu_watch.setOnClickListener(this);
		csc = MyApplication.getInstance().getSpUtil().getBondedDevice_csc();
		hrm = MyApplication.getInstance().getSpUtil().getBondedDevice_hrp();
		watch = MyApplication.getInstance().getSpUtil().getBondedDevice_watch();
		setAddress();
		bu_back = (ImageView) findViewById(R.id.device_back);
		bu_back.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is the device kind that addDevice passed, which is how a returned
		// device lands in the right slot. Any other result code leaves the fields and storage
		// unchanged.
		if(resultCode==Activity.RESULT_OK){
			BluetoothDevice device = data.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
			if(device!=null){
				switch (requestCode) {
				case BleController.DEVICE_CSC:
					csc = device.getAddress();
					MyApplication.getInstance().getSpUtil().setBondedDevice_csc(device.getAddress());
					break;
				case BleController.DEVICE_HRP:
					hrm = device.getAddress();
					MyApplication.getInstance().getSpUtil().setBondedDevice_hrp(device.getAddress());
					break;
				case BleController.DEVICE_WATCH:
					watch = device.getAddress();
					MyApplication.getInstance().getSpUtil().setBondedDevice_watch(device.getAddress());
					break;

				default:
					break;
				}
				setAddress();
			}
		}
	}

	/**
	 * Redraws all three rows from the fields. For example, a null csc shows "N/A" with the add
	 * label, and a saved address shows the address with the remove label.
	 */
	private void setAddress() {
		if(csc!=null){
			tv_csc.setText(csc);
			bu_csc.setText(R.string.remove);
		}else{
			tv_csc.setText("N/A");
			bu_csc.setText(R.string.add);
		}
		if(hrm!=null){
			tv_hrm.setText(hrm);
			bu_hrm.setText(R.string.remove);
		}else{
			tv_hrm.setText("N/A");
			bu_hrm.setText(R.string.add);
		}
		if(watch!=null){
			tv_watch.setText(watch);
			bu_watch.setText(R.string.remove);
		}else{
			tv_watch.setText("N/A");
			bu_watch.setText(R.string.add);
		}
		
	}
	
	/**
	 * Puts the service UUID string of the chosen kind under "uid" and uses the kind as the request
	 * code. An unknown type sends an empty bundle.
	 */
	private void addDevice(int type){
		Intent intent = new Intent(this, DeviceListActivity.class);
		Bundle data = new Bundle();
		switch (type) {
		case BleController.DEVICE_CSC:
			data.putString("uid", BleService.CSC_SERVICE.toString());
			break;
		case BleController.DEVICE_HRP:
			data.putString("uid", BleService.HRP_SERVICE.toString());
			break;
		case BleController.DEVICE_WATCH:
			data.putString("uid", BleService.WATCH_SERVICE.toString());
			break;
		default:
			break;
		}
		intent.putExtras(data);
		startActivityForResult(intent, type, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_back:
			finish();
			break;
		case R.id.device_csc_remove:
			if(csc==null){
				addDevice(BleController.DEVICE_CSC);
			}else{
				// Removing clears both the stored value and the field, then disconnects the live
				// link for that kind.
				MyApplication.getInstance().getSpUtil().setBondedDevice_csc(null);
				csc = null;
				MyApplication.getInstance().mService.mBleController.disconnect(BleController.DEVICE_CSC);
			}
			break;
		case R.id.device_hrm_remove:
			if(hrm==null){
				addDevice(BleController.DEVICE_HRP);
			}else{
				MyApplication.getInstance().getSpUtil().setBondedDevice_hrp(null);
				hrm = null;
				MyApplication.getInstance().mService.mBleController.disconnect(BleController.DEVICE_HRP);
			}
			break;
		case R.id.device_watch_remove:
			if(watch==null){
				addDevice(BleController.DEVICE_WATCH);
			}else{
				MyApplication.getInstance().getSpUtil().setBondedDevice_watch(null);
				watch = null;
			}
			break;
		default:
			break;
		}
		// Runs after every click, so the button labels switch between add and remove at once.
		setAddress();
	}
}
