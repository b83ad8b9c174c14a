/*
 * Process-wide singleton for shared state: the BLE controller and service set by other code,
 * screen size from the display metrics, lazily created helpers for preferences, the database, date
 * formatting and toasts, and small conversion helpers. The instance is assigned in onCreate, and
 * getInstance returns it to the rest of the app.
 */
package com.minozo.cadence.module;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.minozo.cadence.ble.BleController;
import com.minozo.cadence.ble.BleService;
import com.minozo.cadence.entity.HistoryClass;
import com.minozo.cadence.utils.DBUtil;
import com.minozo.cadence.utils.MySpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application{
	private static MyApplication instance;
	public BleController mBleController;
	public BleService mService;
	private Context mContext;
	public DisplayMetrics dm;
	public int widthPixels,heightPixels;
	private SimpleDateFormat sdf;
	private List<HistoryClass> historyList;
	private MySpUtil sputil;
	private DBUtil dbUtil;
	private Toast toast;

	public static final int ACTIVITY_CONN = 1;
	public static final int ACTIVITY_BIKE = 2;
	public static final int ACTIVITY_HRM = 3;
	public static final int ACTIVITY_BIKE_HRM = 4;
	public static final int ACTIVITY_WATCH = 5;
	public int curIndex = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Android runs Application.onCreate before any activity is created, so getInstance is
		// filled in by the time activities call it.
		instance = this;
		mContext = getApplicationContext();
		dm = mContext.getResources().getDisplayMetrics();
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
	}
	/**
	 * 设置服务钥匙
	 * @param bleController
	 */
	public void setBleController(BleController bleController){
		mBleController = bleController;
	}
	public static MyApplication getInstance(){
		return instance;
	}
	/**
	 * sharedPreferences工具类
	 * @return
	 */
	public MySpUtil getSpUtil(){
		if(sputil == null){
			sputil = new MySpUtil(mContext);
		}
		return sputil;
	}
	/**
	 * sqlite 工具类
	 * @return
	 */
	public DBUtil getDbUtil(){
		if(dbUtil == null){
			dbUtil = new DBUtil(mContext);
		}
		return dbUtil;
	}
	/**
	 * 时间格式工具类
	 * @return
	 */
	public SimpleDateFormat getSdf(){
		if(sdf == null){
			// A single shared formatter with a 24-hour clock pattern.
			sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		}
		return sdf;
	}

	public Bitmap getTotalTimePic(int newWidth){
		return null;
	}
	
	public int getMaxHr(){
		if(sputil == null){
			sputil = new MySpUtil(mContext);
		}
		sputil.getGender();
		return 0;
    }
	/**
	 * 获取数据库的历史记录
	 * @return
	 */
	public List<HistoryClass> getHistoryList(){
		if(dbUtil == null){
			dbUtil = new DBUtil(getApplicationContext());
		}
		// Reloads from the database on every call; a null result becomes an empty list, so callers
		// never receive null.
		historyList = dbUtil.findAllHistory();
		if(historyList == null){
			historyList = new ArrayList<HistoryClass>();
		}
		return historyList;
	}

	public void releaseHistoryList(){
		historyList = null;
	}
	/**
	 * toast的封装类
	 * @param text
	 */
	public void showToast(String text){
		// One Toast is reused and its text replaced, so quick repeated calls update the message
		// shown.
		if(toast == null){
			toast = Toast.makeText(this, text,
					Toast.LENGTH_LONG);
		}
		toast.setText(text);
		toast.show();
	}
	/**
	 * 计算车速所触发的结构体
	 * @param bytes
	 * @return
	 */
	public int[] calculateCsc(byte[] bytes){
		// Decodes little-endian fields starting after bytes[0]: c[0] is 32 bits from bytes 1–4,
		// and c[1]–c[3] are unsigned 16-bit values from pairs 5–6, 7–8 and 9–10. For example,
		// bytes[5]=0x34 and bytes[6]=0x12 give c[1]=0x1234=4660. The array needs at least 11
		// bytes; a shorter one throws ArrayIndexOutOfBoundsException.
		int[] c = new int[4];
		c[0] = 0x00 | (bytes[4] << 24 & 0xff000000) | (bytes[3] << 16 & 0x00ff0000)
				|(bytes[2] << 8 & 0x0000ff00) | (bytes[1] & 0x000000ff);
		c[1] = 0x00 |(bytes[6] << 8 & 0x0000ff00) | (bytes[5] & 0x000000ff);
		c[2] = 0x00 |(bytes[8] << 8 & 0x0000ff00) | (bytes[7] & 0x000000ff);
		c[3] = 0x00 |(bytes[10] << 8 & 0x0000ff00) | (bytes[9] & 0x000000ff);
				return c;
		
	}
	/**
	 * 将秒换算为时-分-秒
	 * @param s
	 * @return
	 */
	public String getTime(int s){
		// Hours wrap at 24: 90061 s gives sec 1, min 1501 % 60 = 1, hour 25 % 24 = 1, so
		// "01:01:01".
		int sec = s % 60;
		int min = s / 60 % 60;
		int hour = s / 60 / 60 % 24;
		return leftPadding(hour)+":"+leftPadding(min)+":"+leftPadding(sec);
	}
	/**
	 * 补0
	 * @param s
	 * @return
	 */
	public String leftPadding(int s){
		// Adds a single zero below 10, so 7 becomes "07" while 123 stays "123".
		if(s < 10){
			return "0"+s;
		}
		return String.valueOf(s);

	}
}
