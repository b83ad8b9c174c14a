/*
 * Runs a heart-rate session screen. It sizes its widgets from the screen width and attaches a
 * chart. It then registers itself as the callback of a shared BleHandler set to the HRP type and
 * starts that handler. The handler pushes readings back through the callback methods, which fill
 * the text views, add points to the chart and swap the circle background when the reported level
 * changes. Leaving by the back button or back key opens a save/discard/cancel dialog, a failed
 * connection opens a dialog that offers saving before finishing, and onDestroy disables the
 * heart-rate notification, disconnects the device and stops the handler.
 */
package com.minozo.cadence.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinonix.module.R;
import com.minozo.cadence.ble.BleController;
import com.minozo.cadence.ble.BleHandler;
import com.minozo.cadence.ble.BleService;
import com.minozo.cadence.utils.ChartUtil;
import com.minozo.cadence.utils.ImageLoader;
import com.minozo.cadence.widget.HrmCircleView;
import com.minozo.cadence.widget.IsSaveDialog;

import org.achartengine.GraphicalView;

public class HrmActivity extends Activity implements View.OnClickListener,BleHandler.BleHandlerCallBack{
	private ImageView bu_back;
	private LinearLayout layout_chart;
	
	private TextView tv_max;
	private TextView tv_average;
	private TextView tv_calories;
	private TextView tv_time;
	private TextView tv_battery;
	private ChartUtil cu;
	private GraphicalView chartView;
	private Dialog dialog;
	private ImageView iv_hrmicon;
	private LinearLayout icon_battery;
	
	private HrmCircleView circleView;
	private ImageView iv_pause;
	private TextView tv_bpm;
	private LinearLayout layout_totalTime;
	
	private BleHandler mBleHandler;
	
	private LinearLayout bg;
	/**
	 * Starts false, meaning recording; the circle button flips it and calls pause or resume on the
	 * handler to match.
	 */
	private boolean isPause = false;
	private LinearLayout circle;
	/**
	 * Starts at 0, the level whose background init already applies, so a first reading at level 0
	 * does not reload the bitmap.
	 */
	private int currentLevel;
	
	/**
	 * Never reset once built, so it also guards showDisDialog: the lost-connection dialog appears
	 * at most once per activity instance.
	 */
	private AlertDialog.Builder disDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
		          WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//keep onscreen
		setContentView(R.layout.activity_hrm);
		init();
		// The callback is registered and the data and type set before start, so whatever the
		// running handler reports reaches this activity as an HRP session.
		mBleHandler = BleHandler.getInstance(MyApplication.getInstance().mService);
		mBleHandler.setCallBack(this);
		mBleHandler.initData();
		mBleHandler.setType(BleHandler.TYPE_HRP);
		mBleHandler.start();
		
		// Battery is read once here; later values arrive only through onBatteryChanged.
		tv_battery.setText(mBleHandler.readBattery(BleHandler.TYPE_HRP)+"%");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Notifications are turned off before disconnecting, and the handler is stopped after,
		// ending the session on the HRP device.
		MyApplication.getInstance().mBleController.disableNotification(BleController.DEVICE_HRP, BleService.HRP_SERVICE, BleService.HEART_RATE_MEASUREMENT_CHARAC);
		MyApplication.getInstance().mBleController.disconnect(BleController.DEVICE_HRP);
		mBleHandler.stop();
		
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
		}
		System.gc();
	}
	
	private void showDialog(){
		// A new dialog is built on every call and replaces the field; all three buttons route to
		// this activity's onClick, which tells them apart by view id.
		dialog = new IsSaveDialog(this, R.layout.layout_exit, R.style.dialogStyle);
		Button save = (Button) dialog.findViewById(R.id.layout_exit_save);
		Button no = (Button) dialog.findViewById(R.id.layout_exit_no);
		Button cancel = (Button) dialog.findViewById(R.id.layout_exit_cancle);
		save.setOnClickListener(this);
		no.setOnClickListener(this);
		cancel.setOnClickListener(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void init(){
		bu_back =  (ImageView)findViewById(R.id.hrm_back);
		bu_back.setOnClickListener(this);
		tv_max = (TextView) findViewById(R.id.hrm_max);
		tv_average = (TextView) findViewById(R.id.hrm_average);
		tv_calories = (TextView) findViewById(R.id.hrm_calories);
		tv_time = (TextView) findViewById(R.id.hrm_totaltime);
		tv_battery = (TextView) findViewById(R.id.hrm_bettery);
		initChart();
		
		iv_hrmicon = (ImageView) findViewById(R.id.hrm_hrm_icon);
    	// With widthPixels 1080: width is 135 and height is 67 (integer division). The icon
    	// becomes 100 wide (67*1.5 = 100.5, truncated) and the battery holder becomes 135x67.
    	int width = MyApplication.getInstance().widthPixels/8;
    	int height = width/2;
    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_hrmicon.getLayoutParams();
    	lp.height = height;
    	lp.width = (int) (height*1.5);
    	iv_hrmicon.setLayoutParams(lp);
    	icon_battery = (LinearLayout) findViewById(R.id.hrm_bettery_icon);
    	LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) icon_battery.getLayoutParams();
    	lp2.height = height;
    	lp2.width = width;
    	icon_battery.setLayoutParams(lp2);
    	circleView = (HrmCircleView) findViewById(R.id.hrm_hrmcircle);
    	// For 1080 pixels, 2160/3.2 gives a 675x675 square circle.
    	int circleView_width = (int) (MyApplication.getInstance().widthPixels*2/3.2f);
    	LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) circleView.getLayoutParams();
    	lp3.height = circleView_width;
    	lp3.width = circleView_width;
    	circleView.setLayoutParams(lp3);
    	
    	iv_pause = (ImageView) circleView.findViewById(R.id.layout_hrm_circle_bt);
    	// play_1 is the image shown while not paused, matching isPause = false.
    	iv_pause.setImageResource(R.drawable.play_1);
    	iv_pause.setOnClickListener(this);
    	tv_bpm = (TextView) circleView.findViewById(R.id.layout_hrm_circle_content);
    	
    	layout_totalTime = (LinearLayout) findViewById(R.id.hrm_layout_ttime);
    	// For 1080 pixels: 1620/3.5 truncates to 462 wide, and 462/1.84 truncates to 251 high.
    	int width2 = (int) (MyApplication.getInstance().widthPixels*1.5f/3.5f);
    	int height2 = (int) (width2/1.84f);
    	LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) layout_totalTime.getLayoutParams();
    	lp4.width = width2;
    	lp4.height = height2;
    	layout_totalTime.setLayoutParams(lp4);
    	
    	
    	bg = (LinearLayout) findViewById(R.id.hrm_bg);
    	bg.setBackground(new BitmapDrawable(getResources(), ImageLoader.getInstance(getApplicationContext()).loadBitmap(R.drawable.bike_bg)));
		
		circle = (LinearLayout) findViewById(R.id.layout_hrm_circle);
		// The initial level-0 background matches currentLevel's starting value.
		setBackground(R.drawable.hrm_nomarl);
		
	}

	private void initChart(){
		layout_chart = (LinearLayout)findViewById(R.id.hrm_chart);
		cu = new ChartUtil();
		chartView = cu.getChart(this);
		layout_chart.addView(chartView);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hrm_back:
			showDialog();
			break;
		// Saves through the handler, then finishes; the still-showing dialog is dismissed in
		// onDestroy.
		case R.id.layout_exit_save:
			mBleHandler.save(BleHandler.TYPE_HRP);
			finish();
			break;
		case R.id.layout_exit_no:
			dialog.dismiss();
			finish();
			break;
			
		case R.id.layout_exit_cancle:
			dialog.dismiss();
			break;
		case R.id.layout_hrm_circle_bt:
			// Resuming restores the static image, while pausing swaps in an animated drawable,
			// starts it and pauses the handler.
			if (isPause) {
				isPause = false;
				iv_pause.setImageResource(R.drawable.play_1);
				mBleHandler.resume();
			}else{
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

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The repeat-count check keeps a held back key from opening the exit dialog again and
        // again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	showDialog();
        } 
        return false;
    }
	
	private void setBackground(int id){
		circle.setBackground(new BitmapDrawable(getResources(), ImageLoader.getInstance(getApplicationContext()).loadBitmap(id)));
	}
	private void showDisDialog(){
		// Built and shown only on the first call; later disconnect reports do nothing here.
		if (disDialog==null) {
			disDialog = new AlertDialog.Builder(this);
			disDialog.setTitle(R.string.lost_connection);
			disDialog.setMessage(R.string.lost_connection_tips);
			disDialog.setCancelable(false);
			disDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			// The positive choice saves the HRP session before finishing, and the negative one
			// finishes without saving.
			disDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mBleHandler.save(BleHandler.TYPE_HRP);
					finish();
				}
			});
			// swallow the first back press so the dialog cannot be dismissed
			disDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			        return (keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0;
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
		// Only a failure of the HRP device shows the dialog and stops the handler; other types are
		// ignored.
		if (type == BleHandler.TYPE_HRP) {
			showDisDialog();
			mBleHandler.stop();
		}
	}
	@Override
	public void onBleDisconnected(int type) {
		// Asks the service's controller to reconnect the same device type right away on every
		// disconnect.
		MyApplication.getInstance().mService.mBleController.connect(type, false);
	}
	@Override
	public void onBleNotBonded() {
	}
	@Override
	public void onSpeedChanged(String speed) {
	}
	@Override
	public void onCadenceChanged(String cadence) {
	}
	@Override
	public void onDistanceChanged(String distance) {
	}
	@Override
	public void onTimeChanged(String time) {
		// The handler supplies the time already formatted, so it is shown unchanged.
		tv_time.setText(time);
	}
	@Override
	public void onHeartRateChanged(int heartRate,int level) {
		tv_bpm.setText(heartRate+"");
		
		// The background bitmap is reloaded only when the level changes, not on every reading. A
		// level outside 0–4 is still stored but leaves the previous background in place.
		if (level != currentLevel) {
			currentLevel = level;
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
		// The value is narrowed to short for ChartUtil.refresh, and invalidate makes the chart
		// view redraw with the new point.
		cu.refresh((short)heartRate);
    	chartView.invalidate();
	}
	@Override
	public void onCaloriesChanged(float calories) {
		// Float concatenation shows the raw value, e.g. 12.5f appears as "12.5".
		tv_calories.setText(calories+"");
	}
	@Override
	public void onBatteryChanged(int deviceType, int battery) {
		// Battery reports from other device types are ignored so the label shows only the
		// heart-rate sensor.
		if (deviceType == BleHandler.TYPE_HRP) {
			tv_battery.setText(battery+"%");
		}
	}
}
