/*
 * Runs a cycling-only ride screen driven by the shared BleHandler. onCreate builds the views,
 * registers this activity as the handler's callback, sets the speed-and-cadence mode and starts
 * the handler. The handler then calls the on...Changed methods, which write speed, cadence,
 * distance, time and battery into the labels. The round button toggles pause and resume, and the
 * back button or key opens a save dialog whose buttons come back through onClick. onDestroy turns
 * off the speed-and-cadence notification, disconnects that device, stops the handler and frees the
 * circle bitmap.
 */
package com.minozo.cadence.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class BikeActivity	extends Activity
								implements View.OnClickListener, BleHandler.BleHandlerCallBack{

	private TextView tv_distance, tv_cadence, tv_speed, tv_totalTime, tv_battery;
	private ImageView bu_back, iv_pause, iv_bikeicon;
	private HrmCircleView circleView;
	private LinearLayout icon_battery,bike_ttime, bike_bg, circle;
	private Drawable drawable_circle;
	/**
	 * Decoded directly in init rather than through ImageLoader, and kept in a field so onDestroy
	 * can recycle it.
	 */
	private Bitmap bitMap_circle;

	private BleHandler handler;

	/**
	 * Mirrors the pause button's image: false goes with play_1, which init sets, so the first tap
	 * pauses.
	 */
	private boolean isPause = false;
	private boolean isStart = false;

	/**
	 * Stays non-null once the lost-connection dialog has been built, so showDisDialog shows it at
	 * most once per activity.
	 */
	private AlertDialog.Builder disDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for the whole ride.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_bike);

		init();
		
		// The handler is a shared instance; registering this activity routes its readings and
		// connection events to the methods below.
		handler = BleHandler.getInstance(MyApplication.getInstance().mService);
		handler.setCallBack(this);

		// The handler is configured before start() is called.
		handler.initData();
		// The type must match the one passed to save() below so the record is stored under the
		// same mode.
		handler.setType(BleHandler.TYPE_CSC);
		handler.start();
		// Battery is read once here; later values arrive through onBatteryChanged.
		tv_battery.setText(handler.readBattery(BleHandler.TYPE_CSC) + "%");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().mBleController.disableNotification(BleController.DEVICE_CSC, BleService.CSC_SERVICE, BleService.CSC_MEASUREMENT_CHARAC);
		MyApplication.getInstance().mBleController.disconnect(BleController.DEVICE_CSC);
		handler.stop();
		// Dismisses a save dialog that is still open so its window does not outlive the activity.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Frees the bitmap decoded in init.
		if(bitMap_circle != null) {
			bitMap_circle.recycle();
			drawable_circle = null;
		}
		System.gc();
	}
	
	private void init() {
		tv_distance = (TextView) findViewById(R.id.bike_distance);
		tv_cadence = (TextView) findViewById(R.id.bike_cadence);
		tv_speed = (TextView) findViewById(R.id.bike_speed);
		tv_totalTime = (TextView) findViewById(R.id.bike_totaltime);
		tv_battery = (TextView) findViewById(R.id.bike_bettery);

		// Icon size follows the screen width: at 1080 px wide it is 135 px wide and 67 px high.
		int width = MyApplication.getInstance().widthPixels/8;
		int height = width/2;

		iv_bikeicon = (ImageView) findViewById(R.id.bike_bike_icon);
		LayoutParams lp1 = (LayoutParams) iv_bikeicon.getLayoutParams();
		lp1.height = height;
		lp1.width  = width;
		iv_bikeicon.setLayoutParams(lp1);
		
		icon_battery = (LinearLayout) findViewById(R.id.bike_bettery_icon);
		LayoutParams lp2 = (LayoutParams) iv_bikeicon.getLayoutParams();
		lp2.height = height;
		lp2.width  = width;
		icon_battery.setLayoutParams(lp2);
		
		circleView = (HrmCircleView) findViewById(R.id.bike_hrmcircle);
		// Integer product, then float division: at 1080 px, 2160 / 3.2 gives a 675 px square
		// circle, 62.5% of the width.
		int circleView_width = (int) (MyApplication.getInstance().widthPixels*2/3.2f);

		LayoutParams lp3 = (LayoutParams) circleView.getLayoutParams();
		lp3.height = circleView_width;
		lp3.width = circleView_width;
		circleView.setLayoutParams(lp3);

		bike_ttime = (LinearLayout) findViewById(R.id.bike_layout_ttime);
		// At 1080 px, 1080 / 2.1 gives 514 px wide and 514 / 1.84 gives 279 px high.
		int tt_width = (int) (MyApplication.getInstance().widthPixels*1f/2.1f);
		int tt_height = (int) (tt_width/1.84f);

		LayoutParams lp4 = (LayoutParams) bike_ttime.getLayoutParams();
		lp4.width = tt_width;
		lp4.height = tt_height;
		bike_ttime.setLayoutParams(lp4);

		// The pause button sits inside the circle view's own layout, so it is looked up there.
		iv_pause = (ImageView) circleView.findViewById(R.id.layout_hrm_circle_bt);
		iv_pause.setOnClickListener(this);
		
		bu_back = (ImageView) findViewById(R.id.bike_back);
		bu_back.setOnClickListener(this);
		
		bike_bg = (LinearLayout) findViewById(R.id.bike_bg);
		bike_bg.setBackground(new BitmapDrawable(getResources(), ImageLoader.getInstance(getApplicationContext()).loadBitmap(R.drawable.bike_bg)));
		circle = (LinearLayout) findViewById(R.id.layout_hrm_circle);
		bitMap_circle = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.hrm_nomarl);
		drawable_circle = new BitmapDrawable(getResources(), bitMap_circle);
		circle.setBackground(drawable_circle);
		iv_pause.setImageResource(R.drawable.play_1);
	}

	private IsSaveDialog dialog;
	/**
	 * Each call builds a new dialog and stores it in the field that onClick's cancel case and
	 * onDestroy use; its three buttons report to this activity's onClick.
	 */
	private void showDialog() {
		dialog = new IsSaveDialog(this, R.layout.layout_exit, R.style.dialogStyle);

		Button save = (Button) dialog.findViewById(R.id.layout_exit_save);
		Button no	= (Button) dialog.findViewById(R.id.layout_exit_no);
		Button cancel = (Button) dialog.findViewById(R.id.layout_exit_cancle);

		save.setOnClickListener(this);
		no.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// With outside taps ignored, the dialog closes only through save, exit or cancel.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// One listener serves the screen's buttons and the dialog's buttons, told apart by view
		// id.
		switch (v.getId()) {
		case R.id.bike_back:		//返回
			showDialog();
			break;

		case R.id.layout_exit_save:	//保存并退出
			// The record is written before finish(), which later leads to onDestroy and its
			// disconnect and stop.
			handler.save(BleHandler.TYPE_CSC);
			finish();
			break;

		case R.id.layout_exit_no:	//退出
			finish();
			break;

		case R.id.layout_exit_cancle:	//取消
			dialog.dismiss();
			break;
			
		case R.id.layout_hrm_circle_bt:	//暂停/继续
			// When paused, shows play_1 again and resumes; otherwise starts the button animation
			// and pauses. The cast requires hrm_button_animation to load as an AnimationDrawable.
			if(isPause) {
				isPause = false;
				iv_pause.setImageResource(R.drawable.play_1);
				handler.resume();
			}else {
				isPause = true;
				iv_pause.setImageResource(R.drawable.hrm_button_animation);
				AnimationDrawable ad = (AnimationDrawable) iv_pause.getDrawable();  
				ad.start();
				handler.pause();
			}
			break;

		default:
			break;
		}
	}		

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check means holding the key opens one dialog, not one per repeat. super
		// is not called, so the activity's own back handling in onKeyDown does not run.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showDialog();
		}
		return false;
	}
	
	private void showDisDialog() {
		if(disDialog == null) {
			disDialog = new Builder(this );
			disDialog.setTitle( R.string.lost_connection );
			disDialog.setMessage( R.string.lost_connection_tips );

			// Not cancelable, and the key listener below consumes back, so the user must answer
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
					// Yes saves the ride, stops the handler and closes the screen.
					handler.save(BleHandler.TYPE_CSC);
					handler.stop();
					finish();
				}
			} );
			
			disDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Swallows the first back press so it cannot close the dialog.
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
		// Only a speed-and-cadence failure matters on this screen: it asks the user and stops the
		// handler.
		if (type == BleHandler.TYPE_CSC) {
			showDisDialog();
			handler.stop();
		}
	}

	@Override
	public void onBleDisconnected(int type) {
		// A dropped link triggers a new connect request for the same device type.
		MyApplication.getInstance().mService.mBleController.connect(type, false);
	}

	@Override
	public void onBleNotBonded() {
		
	}
	
	@Override
	public void onSpeedChanged(String speed) {
		// A null reading shows as "--".
		tv_speed.setText(speed == null ? "--" : speed);
	}
	
	@Override
	public void onCadenceChanged(String cadence) {
		tv_cadence.setText(cadence == null ? "--" : cadence);
	}

	@Override
	public void onDistanceChanged(String distance) {
		// Distance and time are shown as given, with no null substitution.
		tv_distance.setText(distance);
	}

	@Override
	public void onTimeChanged(String time) {
		tv_totalTime.setText(time);
	}

	/**
	 * This layout has no heart-rate or calorie labels, so these callbacks are left empty.
	 */
	@Override
	public void onHeartRateChanged(int heartRate, int level) {
		
	}

	@Override
	public void onAvgHeartRateChanged(int avgHeartRate) {
		
	}

	@Override
	public void onMaxHeartRateChanged(int maxHeartRate) {
		
	}

	@Override
	public void onHeartRateChartRefresh(int heartRate) {
		
	}

	@Override
	public void onCaloriesChanged(float calories) {
		
	}

	@Override
	public void onBatteryChanged(int deviceType, int battery) {
		// Battery reports from other device types are ignored here.
		if (deviceType == BleHandler.TYPE_CSC) {
			tv_battery.setText(battery + "%");
		}
	}
}
