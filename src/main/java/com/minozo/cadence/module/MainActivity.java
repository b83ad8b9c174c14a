/*
 * Main screen for choosing one of four device modes: bike, heart rate, watch, or bike plus heart
 * rate. It connects the chosen mode over BLE and then opens the matching live-data screen.
 * onCreate binds BleService, and once bound the shared BleHandler is fetched and this activity
 * registers as its callback; onResume registers again. The selected mode (flag), isConn and the
 * two ready flags are the shared state, and flag is mirrored into the controller's typeDevice. The
 * connect button works in two presses: the first connects, or confirms an existing link, and the
 * next opens the data screen. Connection results come back through the callback methods, which
 * swap the controller image.
 */
package com.minozo.cadence.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prinonix.module.R;
import com.minozo.cadence.ble.BleHandler;
import com.minozo.cadence.ble.BleService;
import com.minozo.cadence.utils.ImageLoader;
import com.minozo.cadence.utils.Log;
import com.minozo.cadence.widget.MyProgressDialog;

public class MainActivity extends Activity implements View.OnClickListener,BleHandler.BleHandlerCallBack{

	/**
	 * Request code for the system prompt that enables Bluetooth, matched again in
	 * onActivityResult.
	 */
	public static final int REQUEST_BT = 0;
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCLE = 0;
	public static final int RESULT_WRONG = -1;
	public static final int REQUEST_CONN = 1;
	/**
	 * Device type codes passed to handler.connect and the controller's disconnect, and compared
	 * with the type argument of the BLE callbacks.
	 */
	public static final int DEVICE_CSC = 0;
	public static final int DEVICE_HRP = 1;
	public static final int DEVICE_WATCH = 2;
	public static final int DEVICE_HRP_CSC = 3;
	private MyProgressDialog dialog;
	private LinearLayout bu_bike,bu_hrm,bu_watch,bu_bikehrm;
	private LinearLayout bu_connect;
	private ImageView bu_history,bu_setting,controllerBg;
	private FrameLayout layout_bg;
	private LinearLayout layout_background;
	private Button bu_bluetooth;
	/**
	 * Currently selected mode; change it through setFlag so the controller's typeDevice stays
	 * equal to it.
	 */
	private int flag=DEVICE_CSC;
	private BleHandler handler;
	/**
	 * isConn turns true once the current mode's device or devices are confirmed connected and the
	 * start image is shown, which makes the next connect press open the data screen. isHrpReady
	 * and isCscReady track the two halves of the combined mode.
	 */
	private boolean isConn,isHrpReady,isCscReady;
	private int resultCount;
	private Bitmap background;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initWidget();
		// handler stays null until onServiceConnected runs, and the connect branches in onClick
		// call it directly.
		Intent bindIntent = new Intent(MainActivity.this, BleService.class);
		bindService(bindIntent, mServiceConnection, Activity.BIND_AUTO_CREATE);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Killing the process after unbinding ends the whole app, including the locally bound
		// service and every field held on MyApplication.
		unbindService(mServiceConnection);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Only one dialog is ever built, so isCanCancel reaches the constructor only on the first
	 * call; later calls change cancelability through setCancelable alone.
	 */
	private void showMyDialog(String msg,boolean isCanCancel){
		if(dialog == null){
			dialog = new MyProgressDialog(this,isCanCancel);
		}
		dialog.setCancelable(isCanCancel);
		dialog.show(msg);
	}
	private void dismissMyDialog(){
		if(dialog != null){
			dialog.dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Returning to this screen clears isConn and shows the connect image again, so the next
		// connect press checks the live link status before any data screen opens.
		isConn = false;
		switch (flag) {
		case DEVICE_CSC:
			setBackground(R.drawable.bike_connc);
			break;
		case DEVICE_HRP:
			setBackground(R.drawable.hrm_connc);
			break;
		case DEVICE_WATCH:
			setBackground(R.drawable.watch_connc);
			break;
		case DEVICE_HRP_CSC:
			setBackground(R.drawable.bikehrm_connc);
			break;
		default:
			break;
		}
	}
	/**
	 * The controller frame is sized to three quarters of the screen width, with height 0.784 of
	 * that; for example 1080 px gives 810 × 635.
	 */
	private void initWidget() {

		bu_history = (ImageView) findViewById(R.id.main_history);
		bu_setting = (ImageView) findViewById(R.id.main_setting);
		bu_bluetooth = (Button) findViewById(R.id.main_bu_bluetooth);
		bu_history.setOnClickListener(this);
		bu_setting.setOnClickListener(this);
		bu_bluetooth.setOnClickListener(this);

		// The mode and connect buttons are looked up inside the main_bu frame.
		bu_bike = (LinearLayout)findViewById(R.id.main_bu).findViewById(R.id.main_bu_bike);
		bu_hrm = (LinearLayout)findViewById(R.id.main_bu).findViewById(R.id.main_bu_hrm);
		bu_bikehrm = (LinearLayout)findViewById(R.id.main_bu).findViewById(R.id.main_bu_bikehrm);
		bu_watch = (LinearLayout)findViewById(R.id.main_bu).findViewById(R.id.main_bu_watch);
		bu_connect = (LinearLayout)findViewById(R.id.main_bu).findViewById(R.id.main_bu_conncet);
		controllerBg = (ImageView)findViewById(R.id.main_bu).findViewById(R.id.main_controller_bg);
		bu_bike.setOnClickListener(this);
		bu_hrm.setOnClickListener(this);
		bu_bikehrm.setOnClickListener(this);
		bu_watch.setOnClickListener(this);
		bu_connect.setOnClickListener(this);
		layout_bg = (FrameLayout)findViewById(R.id.main_bu);
		int bg_width = MyApplication.getInstance().widthPixels * 3 / 4;
		int bg_height = (int) (bg_width * .784f);
		LinearLayout.LayoutParams bg_lp = (LinearLayout.LayoutParams) layout_bg.getLayoutParams();
		bg_lp.height = bg_height;bg_lp.width = bg_width;
		layout_bg.setLayoutParams(bg_lp);

		// setBackground draws into controllerBg, so it can only run after that view has been found
		// above.
		setBackground(R.drawable.bike_connc);

		layout_background = (LinearLayout)findViewById(R.id.main_bg);
		layout_background.setBackground(new BitmapDrawable(getResources(), 
				ImageLoader.getInstance(getApplicationContext())
				.loadBitmap(R.drawable.main_bg)));
	}

	@Override
	public void onClick(View v) {
		Intent i_device,i_set,i_history,i_conn;
		switch (v.getId()) {
		case R.id.main_bu_bluetooth:
			i_device = new Intent(MainActivity.this,DeviceActivity.class);
			startActivity(i_device);
			break;
		case R.id.main_setting:
			i_set = new Intent(MainActivity.this,SettingsActivity.class);
			startActivity(i_set);
			break;
		case R.id.main_history:
			i_history = new Intent(MainActivity.this,HistoryListActivity.class);
			startActivity(i_history);
			break;
		// Switching mode drops links the new mode does not use, swaps the image, stores the mode
		// and clears isConn; heart-rate mode drops the bike and watch links.
		case R.id.main_bu_hrm:
			if(flag != DEVICE_HRP){
				setBackground(R.drawable.hrm_connc);
				if(MyApplication.getInstance().mBleController.cscStatus == BluetoothProfile.STATE_CONNECTED){
					MyApplication.getInstance().mBleController.disconnect(DEVICE_CSC);
				}
				if(MyApplication.getInstance().mBleController.watchStatus == BluetoothProfile.STATE_CONNECTED){
					MyApplication.getInstance().mBleController.disconnect(DEVICE_WATCH);
				}
				setFlag(DEVICE_HRP);
				isConn = false;
			}
			break;
		// The combined mode keeps any bike and heart-rate links and drops only the watch.
		case R.id.main_bu_bikehrm:
			if(flag != DEVICE_HRP_CSC){
				if(MyApplication.getInstance().mBleController.watchStatus == BluetoothProfile.STATE_CONNECTED){
					MyApplication.getInstance().mBleController.disconnect(DEVICE_WATCH);
				}
				setBackground(R.drawable.bikehrm_connc);
				setFlag(DEVICE_HRP_CSC);
				isConn = false;
			}
			break;
		case R.id.main_bu_bike:
			if(flag != DEVICE_CSC){
				setBackground(R.drawable.bike_connc);
				if(MyApplication.getInstance().mBleController.hrpStatus == BluetoothProfile.STATE_CONNECTED){
					MyApplication.getInstance().mBleController.disconnect(DEVICE_HRP);
				}
				if(MyApplication.getInstance().mBleController.watchStatus == BluetoothProfile.STATE_CONNECTED){
					MyApplication.getInstance().mBleController.disconnect(DEVICE_WATCH);
				}
				setFlag(DEVICE_CSC);
				isConn = false;
			}
			break;
		case R.id.main_bu_conncet:
			// With Bluetooth off, the press only asks to enable it; the user must press connect
			// again afterwards.
			if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_BT);
			}else{
				switch (flag) {
				case DEVICE_CSC:
					// Enters when the link is not yet confirmed or has dropped. A link that is
					// already up is just confirmed with the start image and no reconnect;
					// otherwise a non-cancelable dialog is shown while connecting. A confirmed,
					// live link opens the data screen instead.
					if(!isConn || MyApplication.getInstance().mBleController.cscStatus != BluetoothProfile.STATE_CONNECTED){
						if(MyApplication.getInstance().mBleController.cscStatus == BluetoothProfile.STATE_CONNECTED){
							setBackground(R.drawable.bike_start);
							isConn = true;
						}else{
							showMyDialog(getResources().getString(R.string.connecting), false);
							handler.connect(DEVICE_CSC);
						}
					}else{
						i_conn = new Intent(MainActivity.this, BikeActivity.class);
						startActivity(i_conn);
					}
					break;
				case DEVICE_HRP:
					if(!isConn || MyApplication.getInstance().mBleController.hrpStatus != BluetoothProfile.STATE_CONNECTED){
						if(MyApplication.getInstance().mBleController.hrpStatus == BluetoothProfile.STATE_CONNECTED){
							setBackground(R.drawable.hrm_start);
							isConn = true;
						}else{
							showMyDialog(getResources().getString(R.string.connecting), false);
							handler.connect(DEVICE_HRP);
						}
					}else{
						i_conn = new Intent(MainActivity.this, HrmActivity.class);
						startActivity(i_conn);
					}
					break;
				case DEVICE_WATCH:
					if(!isConn || MyApplication.getInstance().mBleController.watchStatus != BluetoothProfile.STATE_CONNECTED){
						if(MyApplication.getInstance().mBleController.watchStatus == BluetoothProfile.STATE_CONNECTED){
							setBackground(R.drawable.watch_start);
							isConn = true;
						}else{
							showMyDialog(getResources().getString(R.string.connecting), false);
							handler.connect(DEVICE_WATCH);
						}
					}else{
						i_conn = new Intent(MainActivity.this, WatchActivity.class);
						startActivity(i_conn);
					}
					break;
				case DEVICE_HRP_CSC:
					// The combined mode counts as connected only when both the bike and the
					// heart-rate links are up.
					if(!isConn || MyApplication.getInstance().mBleController.cscStatus != BluetoothProfile.STATE_CONNECTED ||
					MyApplication.getInstance().mBleController.hrpStatus != BluetoothProfile.STATE_CONNECTED){
						
						if(MyApplication.getInstance().mBleController.cscStatus == BluetoothProfile.STATE_CONNECTED &&
								MyApplication.getInstance().mBleController.hrpStatus == BluetoothProfile.STATE_CONNECTED){
							setBackground(R.drawable.bikehrm_start);
							isConn = true;
						}else{
							showMyDialog(getResources().getString(R.string.connecting), false);
							// The ready flags are seeded from the current statuses so
							// onBleConnected counts a link that is already up. Any status other
							// than connected or disconnected leaves a flag as it was.
							if(MyApplication.getInstance().mBleController.cscStatus == BluetoothProfile.STATE_DISCONNECTED){
								isCscReady = false;
							}else if(MyApplication.getInstance().mBleController.cscStatus == BluetoothProfile.STATE_CONNECTED){
								isCscReady = true;
							}
							if(MyApplication.getInstance().mBleController.hrpStatus == BluetoothProfile.STATE_DISCONNECTED){
								isHrpReady = false;
							}else if(MyApplication.getInstance().mBleController.hrpStatus == BluetoothProfile.STATE_CONNECTED){
								isHrpReady = true;
							}
							handler.connect(DEVICE_HRP_CSC);
						}
					}else{
						i_conn = new Intent(MainActivity.this, BikeHrmActivity.class);
						startActivity(i_conn);
					}
					break;
				default:
					break;
				}
			}
			break;
		case R.id.main_bu_watch:
			if(flag != DEVICE_WATCH){
				if(MyApplication.getInstance().mBleController.cscStatus == BluetoothProfile.STATE_CONNECTED){
					MyApplication.getInstance().mBleController.disconnect(DEVICE_CSC);
				}
				if(MyApplication.getInstance().mBleController.hrpStatus == BluetoothProfile.STATE_CONNECTED){
					MyApplication.getInstance().mBleController.disconnect(DEVICE_HRP);
				}
				setBackground(R.drawable.watch_connc);
				setFlag(DEVICE_WATCH);
				isConn = false;
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// handler can still be null on the first resume because binding finishes asynchronously;
		// in that case onServiceConnected does the registration. Otherwise this makes the activity
		// the callback target again each time it comes to the foreground.
		if(handler!=null){
			handler.setCallBack(this);
			MyApplication.getInstance().mService.setActivityHandler(handler);
		}
		// The enable prompt reappears on every resume while Bluetooth stays off.
		if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_BT);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code equal to RESULT_WRONG (-1) shows the success message; any other code shows
		// the failure message.
		if(requestCode == REQUEST_BT){
			if(resultCode == RESULT_WRONG){
				MyApplication.getInstance().showToast(getResources().getString(R.string.bt_open_success));
			}else{
				MyApplication.getInstance().showToast(getResources().getString(R.string.bt_open_fail));
			}
		}
	}

	private void setFlag(int flag) {
		this.flag = flag;
		MyApplication.getInstance().mBleController.typeDevice =flag;
	}

	/**
	 * Maps the current mode to its not-yet-connected image; used after a failed connection.
	 */
	private void setConnectBackground(){
		switch (flag) {
		case DEVICE_CSC:
			setBackground(R.drawable.bike_connc);
			break;
		case DEVICE_HRP:
			setBackground(R.drawable.hrm_connc);
			break;
		case DEVICE_WATCH:
			setBackground(R.drawable.watch_connc);
			break;
		case DEVICE_HRP_CSC:
			setBackground(R.drawable.bikehrm_connc);
			break;
		default:
			break;
		}
	}
	private void setBackground(int id){
		// A garbage collection is requested before each new bitmap is loaded into the controller
		// view.
		System.gc();
		controllerBg.setImageBitmap(ImageLoader.getInstance(getApplicationContext())
				.loadBitmap(id));
	}
	/**
	 * On binding, the service is stored on the application object, the shared BleHandler for it is
	 * fetched, and this activity is set both as the handler's callback and as the service's
	 * activity handler.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			MyApplication.getInstance().mService = ((BleService.LocalBinder) rawBinder).getService();
			handler = BleHandler.getInstance(MyApplication.getInstance().mService);
			handler.setCallBack(MainActivity.this);
			MyApplication.getInstance().mService.setActivityHandler(handler);
		}
		@Override
		public void onServiceDisconnected(ComponentName classname) {
		}
	};
	/**
	 * Built on the first back press and reused afterwards.
	 */
	AlertDialog exitDialog = null;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Reacts only to the first down event of the back key, so a held key does not reopen the
		// dialog. The event still goes to super either way. "Yes" calls finish, which leads to
		// onDestroy and the process kill.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN&& event.getRepeatCount() == 0) {
			if(exitDialog == null){
				exitDialog = new AlertDialog.Builder(this)
		        .setTitle(R.string.you_want_exit)
		        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                finish();
		                exitDialog.dismiss();
		            }
		        })
		        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	exitDialog.dismiss();
		            }
		        })
		        .create();
			}
			exitDialog.show();
		}
		return super.dispatchKeyEvent(event);
	}


	@Override
	public void onBleConnecting(int type) {

	}

	@Override
	public void onBleConnected(int type) {
		// In combined mode each callback marks one half ready, and the dialog closes only when
		// both halves are ready. For example, bike connects first so isCscReady becomes true and
		// the dialog stays; heart rate connects next, both are true, and the start image is shown.
		if(flag == DEVICE_HRP_CSC){
			Log.i("连接成功"+type);
			switch (type) {
			case DEVICE_CSC:
				isCscReady = true;
				break;
			case DEVICE_HRP:
				isHrpReady = true;
				break;
			default:
				break;
			}
			if(isCscReady && isHrpReady){
				dismissMyDialog();
				setBackground(R.drawable.bikehrm_start);
				isConn = true;
			}
		}else{
			// In a single-device mode any connected callback closes the dialog, and its type picks
			// the start image.
			dismissMyDialog();
			switch (type) {
			case DEVICE_CSC:
				setBackground(R.drawable.bike_start);
				isConn = true;
				break;
			case DEVICE_HRP:
				setBackground(R.drawable.hrm_start);
				isConn = true;
				break;
			case DEVICE_WATCH:
				setBackground(R.drawable.watch_start);
				isConn = true;
				break;
			case DEVICE_HRP_CSC:
				setBackground(R.drawable.bikehrm_start);
				isConn = true;
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onBleDisconnected(int type) {
	}

	@Override
	public void onBleCannotConnect(int type) {
		// In combined mode both links are dropped even if only one failed, so a retry starts from
		// a clean state; the connect image is then restored.
		if(flag == DEVICE_HRP_CSC){
			MyApplication.getInstance().mService.mBleController.disconnect(DEVICE_CSC);
			MyApplication.getInstance().mService.mBleController.disconnect(DEVICE_HRP);
		}else{
			MyApplication.getInstance().mService.mBleController.disconnect(type);
		}
		dismissMyDialog();
		new AlertDialog.Builder(this).setTitle(R.string.canont_connect_device)
		.setMessage(R.string.cannot_connect_content)
		.setNegativeButton(R.string.ok, null)
		.show();
		setConnectBackground();
	}


	@Override
	public void onBatteryChanged(int deviceType, int battery) {

	}

	@Override
	public void onSpeedChanged(String speed) {

	}

	@Override
	public void onCadenceChanged(String cadence) {

	}

	@Override
	public void onHeartRateChanged(int heartRate, int level) {

	}

	@Override
	public void onCaloriesChanged(float calories) {

	}

	@Override
	public void onDistanceChanged(String distance) {

	}

	@Override
	public void onTimeChanged(String time) {

	}

	@Override
	public void onMaxHeartRateChanged(int maxHeartRate) {

	}

	@Override
	public void onAvgHeartRateChanged(int avgHeartRate) {

	}

	@Override
	public void onHeartRateChartRefresh(int heartRate) {

	}

	@Override
	public void onBleNotBonded() {
		// A device that is not bonded ends the connecting dialog with a short notice.
		dismissMyDialog();
		Toast.makeText(this, R.string.please_bind_device_first, Toast.LENGTH_SHORT).show();
	}
	
}
