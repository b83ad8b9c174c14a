/*
 * Device picker. onCreate binds a list adapter to the devices list, registers the found-device
 * receiver and then starts a scan filtered to one service UUID. Each broadcast adds its device to
 * that shared list and refreshes the adapter. A tap returns the device at that position as the
 * result. onDestroy undoes both steps in reverse order.
 */
package com.minozo.cadence.module;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prinonix.module.R;
import com.minozo.cadence.ble.BleController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Scans for the service given by the "uid" extra, lists each device found once, and returns the
 * tapped one to DeviceActivity under BluetoothDevice.EXTRA_DEVICE.
 */
public class DeviceListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView lv;
	private Button bu_cancel;
	/**
	 * The receiver appends and the adapter reads by position, so list order is discovery order and
	 * a row's position maps directly to its device in onItemClick.
	 */
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicelist);
		lv = (ListView) findViewById(R.id.devicelist_lv);
		bu_cancel = (Button) findViewById(R.id.devicelist_btn_cancel);
		bu_cancel.setOnClickListener(this);
		adapter = new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return devices.get(position);
			}

			@Override
			public int getCount() {
				return devices.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// A row is inflated only when there is none to reuse, and both text fields are
					// set on every call, so a recycled row never keeps the previous device's text.
					convertView = getLayoutInflater().inflate(R.layout.layout_devicelist, null);
				}
				BluetoothDevice device = devices.get(position);
				((TextView) convertView.findViewById(R.id.layout_devicelist_name)).setText(device.getName());
				((TextView) convertView.findViewById(R.id.layout_devicelist_address)).setText(device.getAddress());
				return convertView;
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		// Registered before the scan starts so that a device reported straight away is still
		// caught.
		registerReceiver(mReceiver, new IntentFilter(BleController.DEVICE_FOUND_ACTION));
		// The "uid" extra must hold a UUID string, because UUID.fromString throws on a missing or
		// malformed value and the screen then fails in onCreate.
		MyApplication.getInstance().mBleController.scan(true,
				new UUID[] { UUID.fromString(getIntent().getStringExtra("uid")) });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Turns the scan off before unregistering the receiver, which reverses the start order in
		// onCreate.
		MyApplication.getInstance().mBleController.scan(false, null);
		unregisterReceiver(mReceiver);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast brings a new device object, but contains() still matches a repeat
			// because BluetoothDevice equality compares addresses.
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// A device is reported on every advertisement, so it is listed only the first time.
			if (!devices.contains(device)) {
				devices.add(device);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra(BluetoothDevice.EXTRA_DEVICE, devices.get(position));
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.devicelist_btn_cancel:
			// Finishing without setResult gives the caller RESULT_CANCELED and no device.
			finish();
			break;
		default:
			break;
		}
	}
}
