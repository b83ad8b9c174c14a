/*
 * Runs a ride screen that combines the bike speed-and-cadence sensor with a heart-rate monitor
 * through the shared BleHandler in its combined mode. onCreate sizes the views, registers this
 * activity as the callback, sets the mode, starts the handler and reads both batteries. Handler
 * callbacks fill speed, cadence, distance, time, heart rate, average, maximum and calories, and
 * each heart-rate zone change swaps the circle background. Pause, back and the save dialog work
 * through onClick as on the bike-only screen, saving under the combined type. onDestroy turns off
 * notifications and disconnects both devices before stopping the handler.
 */
package com.minozo.cadence.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.prinonix.module.R;
import com.minozo.cadence.ble.BleController;
import com.minozo.cadence.ble.BleHandler;
import com.minozo.cadence.ble.BleService;
import com.minozo.cadence.utils.ImageLoader;
import com.minozo.cadence.widget.HrmCircleView;
import com.minozo.cadence.widget.IsSaveDialog;

public class BikeHrmActivity extends Activity implements View.OnClickListener, BleHandler.BleHandlerCallBack {
	
	protected static final int UPDATEUI = 101;
	private static final int DISCONNECT = 102;
	private TextView tv_max,tv_bpm, tv_average, tv_calories, tv_time, tv_distance;
	private TextView tv_speed, tv_cadence, tv_bike_battery, tv_hrm_battery;
	private BleHandler mBleHandler;
	private HrmCircleView circleView;
	private ImageView bu_back,iv_pause;
	private LinearLayout layout_totalTime, bg, circle;

	/**
	 * Starts at 0, the level whose background init sets, so a first level-0 reading does not
	 * reload the image.
	 */
	private int currentLevel;
	private boolean isStart = false, isPause = false;
	/**
	 * Holds the IsSaveDialog built by showDialog; onClick's cancel case and onDestroy dismiss it.
	 */
	private Dialog dialog;
	private AlertDialog.Builder disDialog;
	private static final String TAG	= "HRPDIS";
	private Bitmap bitMap_circle;
	private Drawable drawable_circle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_bike_hrm);

		init();
		
		mBleHandler = BleHandler.getInstance(MyApplication.getInstance().mService);
		mBleHandler.setCallBack(this);

		// The handler is reset and set to the combined mode before start(); save() below uses the
		// same type.
		mBleHandler.initData();
		// The type must match save() so the record is stored under the combined mode.
		mBleHandler.setType(BleHandler.TYPE_CSC_HRP);
		mBleHandler.start();
		// Each device's battery is read once here; later values arrive through onBatteryChanged.
		tv_bike_battery.setText(mBleHandler.readBattery(BleHandler.TYPE_CSC) + "%");
		tv_hrm_battery.setText(mBleHandler.readBattery(BleHandler.TYPE_HRP) + "%");
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dismisses an open save dialog so its window does not outlive the activity.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		
		// The heart-rate device is released first, then the speed-and-cadence device, and only
		// then is the handler stopped.
		MyApplication.getInstance().mBleController.disableNotification(BleController.DEVICE_HRP, BleService.HRP_SERVICE,
				BleService.HEART_RATE_MEASUREMENT_CHARAC);
		MyApplication.getInstance().mBleController.disconnect(BleController.DEVICE_HRP);
		
		MyApplication.getInstance().mBleController.disableNotification(BleController.DEVICE_CSC, BleService.CSC_SERVICE, BleService.CSC_MEASUREMENT_CHARAC);
		MyApplication.getInstance().mBleController.disconnect(BleController.DEVICE_CSC);
		mBleHandler.stop();
		if(bitMap_circle != null) {
			bitMap_circle.recycle();
			drawable_circle.setCallback(null);
		}
		
	}

	private void init(){
		initWidget();
	}

	private void initWidget(){

		bu_back = (ImageView) findViewById(R.id.bikehrm_back);
		bu_back.setOnClickListener(this);

		tv_max = (TextView) findViewById(R.id.bikehrm_max);
		tv_average = (TextView) findViewById(R.id.bikehrm_average);
		tv_calories = (TextView) findViewById(R.id.bikehrm_calories);
		tv_time = (TextView) findViewById(R.id.bikehrm_totaltime);
		tv_distance = (TextView) findViewById(R.id.bikehrm_distance);
		tv_speed = (TextView) findViewById(R.id.bikehrm_speed);
		tv_cadence = (TextView) findViewById(R.id.bikehrm_cadence);
		tv_bike_battery = (TextView) findViewById(R.id.bikehrm_bike_bettery);
		tv_hrm_battery = (TextView) findViewById(R.id.bikehrm_hrm_bettery);

		circleView = (HrmCircleView) findViewById(R.id.bikehrm_hrmcircle);
		// Integer product, then float division: at 1080 px, 2160 / 3.2 gives a 675 px square
		// circle.
		int circleView_width = (int) (MyApplication.getInstance().widthPixels*2/3.2f);
		LayoutParams lp1 = (LayoutParams) circleView.getLayoutParams();
		lp1.height = circleView_width;
		lp1.width = circleView_width;
		circleView.setLayoutParams(lp1);

		layout_totalTime = (LinearLayout) findViewById(R.id.bikehrm_layout_ttime);
		// At 1080 px this gives a 514 by 279 px time panel.
		int tt_width = (int) (MyApplication.getInstance().widthPixels*1f/2.1f);
		int tt_height = (int) (tt_width/1.84f);
		LayoutParams lp2 = (LayoutParams) layout_totalTime.getLayoutParams();
		lp2.width = tt_width;
		lp2.height = tt_height;
		layout_totalTime.setLayoutParams(lp2);
		
		// The pause button and the beats-per-minute label both live inside the circle view's
		// layout.
		iv_pause = (ImageView) circleView.findViewById(R.id.layout_hrm_circle_bt);
		iv_pause.setImageResource(R.drawable.play_1);
		iv_pause.setOnClickListener(this);
		tv_bpm = (TextView) circleView.findViewById(R.id.layout_hrm_circle_content);
		
		circle = (LinearLayout) findViewById(R.id.layout_hrm_circle);
		// Starts on the normal-zone image, matching currentLevel 0.
		setBackground(R.drawable.hrm_nomarl);
		
		bg = (LinearLayout) findViewById(R.id.bikehrm_bg);
		bg.setBackground(new BitmapDrawable(getResources(), ImageLoader.getInstance(getApplicationContext()).loadBitmap(R.drawable.bike_bg)));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bikehrm_back:
			showDialog();
			break;

		case R.id.layout_exit_save:
			// Saves under the combined type set in onCreate, then finish() leads to onDestroy's
			// cleanup.
			mBleHandler.save(BleHandler.TYPE_CSC_HRP);
			finish();
			break;

		case R.id.layout_exit_no:
			finish();
			break;

		case R.id.layout_exit_cancle:
			dialog.dismiss();
			break;
			
		case R.id.layout_hrm_circle_bt:
			// When paused, shows play_1 and resumes; otherwise starts the button animation and
			// pauses. The cast requires hrm_button_animation to load as an AnimationDrawable.
			if(isPause) {
				isPause = false;
				iv_pause.setImageResource(R.drawable.play_1);
				mBleHandler.resume();
			}else {
				isPause = true;
				iv_pause.setImageResource(R.drawable.hrm_button_animation);
				AnimationDrawable ad = (AnimationDrawable) iv_pause.getDrawable();  
				ad.start();
				mBleHandler.pause();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Rounds a to steps of 1/count: getFloat(3.14159f, 100) gives round(314.159) = 314, then 314 /
	 * 100 = 3.14. Math.round returns an int, and dividing it by the float count gives a float
	 * again.
	 */
	private float getFloat(float a, float count) {
		return Math.round(a*count) / count;
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// One dialog per press; holding the key adds none. super is not called, so the activity's
		// own back handling in onKeyDown does not run.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount( ) == 0 )
		{
			showDialog();
		}
		return false;
	}

	private void showDialog() {
		dialog = new IsSaveDialog(this, R.layout.layout_exit, R.style.dialogStyle);

		Button save = (Button) dialog.findViewById(R.id.layout_exit_save);
		Button no	= (Button) dialog.findViewById(R.id.layout_exit_no);
		Button cancel = (Button) dialog.findViewById(R.id.layout_exit_cancle);

		save.setOnClickListener(this);
		no.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		// Outside taps are ignored, so only the dialog's buttons close it.
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	}

	/**
	 * Splits seconds into zero-padded fields: 3725 gives 5 s, 62 % 60 = 2 min and 1 h, so
	 * "01:02:05". Hours wrap at 24, so 90000 s shows as "01:00:00".
	 */
	private String getTime(int second) {
		short sec = (short) (second%60);
		short min = (short) (second/60%60);
		short hour = (short) (second/60/60%24);

		return leftPadding(hour) + ":" + leftPadding(min) + ":" + leftPadding(sec) ;
	}

	private String leftPadding(short s) {
		// Pads single digits only: 7 becomes "07", while 12 stays "12".
		return s < 10 ? "0" + s : String.valueOf(s) ;
	}
	
	/**
	 * Loads the image through ImageLoader and wraps it in a new BitmapDrawable on every call.
	 */
	private void setBackground(int id) {
		circle.setBackground(new BitmapDrawable(getResources(), ImageLoader.getInstance(getApplicationContext()).loadBitmap(id)));
	}

	private void showDisDialog() {
		// The builder is created and shown only the first time, so repeated failures do not stack
		// dialogs.
		if(disDialog == null) {
			disDialog = new Builder(this );
			disDialog.setTitle( R.string.lost_connection );
			disDialog.setMessage( R.string.lost_connection_tips );

			// Not cancelable, and the key listener below consumes back, so the user must choose
			// yes or no.
			disDialog.setCancelable( false );

			disDialog.setNegativeButton( R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			} );
			disDialog.setPositiveButton( R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Saves under the combined type; the handler is stopped by onDestroy after
					// finish().
					mBleHandler.save(BleHandler.TYPE_CSC_HRP);
					finish();
				}
			} );
			
			disDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						return true;
					}
					return false;
				}
			});
			disDialog.show();
		}
	}

	@Override
	public void onBleConnecting(int type) {
		
	}

	@Override
	public void onBleConnected(int type) {
		
	}

	@Override
	public void onBleCannotConnect(int type) {
		// Unlike the bike-only screen, a failure from either device type shows the dialog and
		// stops the handler.
		showDisDialog();
		mBleHandler.stop();
	}

	@Override
	public void onBleDisconnected(int type) {
		// A dropped link triggers a new connect request for whichever device type dropped.
		MyApplication.getInstance().mService.mBleController.connect(type, false);
	}

	@Override
	public void onBleNotBonded() {
		
	}

	@Override
	public void onSpeedChanged(String speed) {
		// A null reading shows as "--".
		if (speed == null) {
			tv_speed.setText("--");
		}else {
			tv_speed.setText(speed);
		}
	}

	@Override
	public void onCadenceChanged(String cadence) {
		if (cadence == null) {
			tv_cadence.setText("--");
			
		}else {
			tv_cadence.setText(cadence);
		}
	}

	@Override
	public void onDistanceChanged(String distance) {
		// Distance and time are shown exactly as the handler formats them.
		tv_distance.setText(distance);
	}

	@Override
	public void onTimeChanged(String time) {
		tv_time.setText(time);
	}

	@Override
	public void onHeartRateChanged(int heartRate, int level) {
		// Beats per minute are shown as a bare integer.
		tv_bpm.setText(heartRate+"");
		
		// Only swap the circle background when the heart-rate zone changes
		if (level != currentLevel) {
			currentLevel = level;
			// Levels 0 to 4 select the normal, warm-up, weight-loss, aerobic and athletic images.
			// Any other level is still stored in currentLevel but leaves the background unchanged
			// until a different level arrives.
			switch (level) {
			case 0:
				setBackground(R.drawable.hrm_nomarl);
				break;
			case 1:
				setBackground(R.drawable.hrm_warmup);
				break;
			case 2:
				setBackground(R.drawable.hrm_weightloss);
				break;
			case 3:
				setBackground(R.drawable.hrm_aerobic);
				break;
			case 4:
				setBackground(R.drawable.hrm_athletic);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onAvgHeartRateChanged(int avgHeartRate) {
		tv_average.setText(avgHeartRate+"");
	}

	@Override
	public void onMaxHeartRateChanged(int maxHeartRate) {
		tv_max.setText(maxHeartRate+"");
	}

	@Override
	public void onHeartRateChartRefresh(int heartRate) {
		
	}

	@Override
	public void onCaloriesChanged(float calories) {
		// The float is shown unrounded, so 12.5 appears as "12.5".
		tv_calories.setText(calories+"");
	}

	@Override
	public void onBatteryChanged(int deviceType, int battery) {
		// Any type other than speed-and-cadence is treated as the heart-rate monitor's battery.
		if (deviceType == BleHandler.TYPE_CSC) {
			tv_bike_battery.setText(battery + "%");
		}else {
			tv_hrm_battery.setText(battery + "%");
		}
	}
}
