/*
 * Receives workout records from a Bluetooth watch, saves each new one to the history database and
 * counts the additions on screen. onCreate hands this screen's handler to the application's
 * service. Each WATCH_VALUE_MSG carries a string array that is checked for a duplicate by date and
 * time and, if new, stored as a HistoryClass. The first record starts a two-second timer whose
 * task shares the isData flag with the handler; when a tick finds no record since the previous
 * tick, the handler shows success and opens the history list. Destroying the screen cancels the
 * timer and disconnects the watch.
 */
package com.minozo.cadence.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinonix.module.R;
import com.minozo.cadence.ble.BleController;
import com.minozo.cadence.ble.BleHandler;
import com.minozo.cadence.entity.HistoryClass;
import com.minozo.cadence.utils.DBUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class WatchActivity extends Activity implements View.OnClickListener{
	private TextView tv_count,tv_upload;
	private ImageView bu_back;
	private LinearLayout layout_circle;
	
	/**
	 * count holds the number of records added to the database during this screen's life.
	 */
	private int count,lastCount;
	/**
	 * isStart ensures only one timer is started per screen.
	 */
	private boolean isStart=false;
	/**
	 * The flag is set by the handler and read-and-cleared on the Timer's own thread, hence the
	 * atomic type.
	 */
	private final AtomicBoolean isData=new AtomicBoolean();
	private BleHandler mBleHandler;
	private Timer timer;
	private MyTimeTask ttask;
	/**
	 * This message code is sent only by MyTimeTask to this screen's handler.
	 */
	private static final int DISCONNECTBLE=50;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch);
		init();
		// Watch records (WATCH_VALUE_MSG) come to this screen's handler while it is open.
		MyApplication.getInstance().mService.setActivityHandler(handler);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer and dropping pending messages, including the delayed history
		// launch, keeps anything from running after destroy. The watch is then disconnected and
		// its status marked disconnected.
		if(timer!=null){timer.cancel();}
		if(ttask!=null){ttask.cancel();}
		handler.removeCallbacksAndMessages(null);
		MyApplication.getInstance().mBleController.disconnect(BleController.DEVICE_WATCH);
		MyApplication.getInstance().mBleController.watchStatus=BluetoothProfile.STATE_DISCONNECTED;
	}
	
	private void init(){
		layout_circle=(LinearLayout) findViewById(R.id.watch_circle);
		tv_count=(TextView) findViewById(R.id.watch_count);
		tv_upload=(TextView) findViewById(R.id.watch_upload);
		bu_back=(ImageView) findViewById(R.id.watch_back);
		bu_back.setOnClickListener(this);
		
		// The circle is square at four fifths of the screen width. For example, 1080 px gives 864.
		int circleView_width = (int) (MyApplication.getInstance().widthPixels*4/5.0f);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout_circle.getLayoutParams();
		lp.height = circleView_width;
		lp.width = circleView_width;
		layout_circle.setLayoutParams(lp);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.watch_back:
			showDialog();
			break;
		}
	}
	
	private void showDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("You want back and Give up to get the data?");
		dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dialog.setNegativeButton("No", null);
		dialog.show();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showDialog();
		}
		// Returning false without super.onKeyDown leaves the back key untracked, so its release
		// does not close the screen; only the dialog's Yes does.
		return false;
	};

	/**
	 * The handler is created while the activity is constructed, so its messages run on the main
	 * thread and can touch the views.
	 */
	private Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BleController.WATCH_READY_MSG:
				try {
					// This blocks the handler's thread for 200 ms before returning.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;

			case BleController.WATCH_VALUE_MSG:
				// The first record starts checks with a 2 s delay and a 2 s period.
				if (!isStart) {
					isStart=true;
					timer=new Timer();
					ttask=new MyTimeTask();
					timer.schedule(ttask, 2000,2000);
				}
				// The array holds date, time, total time, calories (float), max and average
				// (ints), then four zone strings. Non-numeric values at indexes 3 to 5 throw when
				// parsed. isData is set before the duplicate check, so a repeated record still
				// counts as activity.
				String[] str=msg.getData().getStringArray(BleController.WATCH_VALUE);
				if(str!=null){
					isData.set(true);
					if(MyApplication.getInstance().getDbUtil().isHaveThisData(str[0], str[1])){
						Log.i("", "已存在");
					}else{
						
						count++;
						tv_count.setText(count+"");
						
						HistoryClass hc=new HistoryClass();
						hc.setFlag(DBUtil.FLAG_WATCH);
						hc.setDate(str[0]);
						hc.setTime(str[1]);
						hc.setTotalTime(str[2]);
						hc.setCalories(Float.valueOf(str[3]));
						hc.setMax(Integer.valueOf(str[4]));
						hc.setAverage(Integer.valueOf(str[5]));
						hc.setWarmup_cooldown(str[6]);
						hc.setWeightloss(str[7]);
						hc.setAerobic(str[8]);
						hc.setAthletic(str[9]);
						
						MyApplication.getInstance().getDbUtil().addHistory(hc);
					}
				}
				break;
				
			// The success text stays visible for 1.5 s before the history list opens.
			case DISCONNECTBLE:
				// This stops further ticks once the upload has ended.
				ttask.cancel();
				tv_upload.setText("Upload Success");
				postDelayed(new Runnable() {
					@Override
					public void run() {
						WatchActivity.this.startActivity(new Intent(WatchActivity.this,HistoryListActivity.class));
						WatchActivity.this.finish();
					}
				}, 1500);

				break;
			}
		};
	};
	
	/**
	 * Runs every two seconds; it reads and clears the flag in one step and ends the upload if no
	 * record arrived since the last run.
	 */
	public class MyTimeTask extends TimerTask{
		//每两秒检查一次，期间没有收到手表数据则发消息结束上传
		@Override
		public void run() {
			if(!isData.getAndSet(false)){
				handler.sendEmptyMessage(DISCONNECTBLE);
			}
		}
	}

}
