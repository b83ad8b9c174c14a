/*
 * Shows and edits the user's profile settings (unit system, birthday, height, weight, gender and
 * bike tire), reading each from the MySpUtil store at start and writing each change straight back.
 * initData loads the stored values into fields and button labels. Clicks either flip a value in
 * place (gender, units), open a bottom-anchored wheel dialog built by showDialogs, or start
 * ChooseTireActivity, whose answer arrives in onActivityResult. Height is written to the store in
 * cm and weight in kg, while the feet/inch and pound fields are kept alongside so the other unit
 * can be shown without another read. flag_measure 0 selects the cm/kg display and 1 the
 * feet/inch/pound display.
 */
package com.minozo.cadence.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinonix.module.R;
import com.minozo.cadence.utils.DataUtil;
import com.minozo.cadence.utils.MySpUtil;
import com.minozo.cadence.utils.UiTools;
import com.minozo.cadence.widget.ArrayWheelAdapter;
import com.minozo.cadence.widget.NumericWheelAdapter;
import com.minozo.cadence.widget.OnWheelChangedListener;
import com.minozo.cadence.widget.WheelView;

import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends Activity implements View.OnClickListener {
	private ImageView bu_back;
	private Button bu_measure, bu_birthday, bu_height, bu_weight, bu_gender,
			bu_bikeSize;
	private TextView tv_heightUnit, tv_weightUnit;

	/**
	 * Both flags are 0 or 1 in this class's own writes and are used directly as indexes into the
	 * DataUtil label arrays.
	 */
	private int flag_gender, flag_measure;
	/**
	 * Each weight and height is kept in both unit systems so the display can switch without
	 * reading the store again.
	 */
	private int weight_kg, weight_pound;
	private int height_cm, height_feet, height_inch;
	private String birthday;
	private Dialog dialog;
	/**
	 * currentMonth is zero-based (0 is January) to match the month wheel index, while currentYear
	 * and currentDay are calendar values.
	 */
	private int currentYear, currentMonth, currentDay;
	private int bike_tire_size;

	private MySpUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initWidget must run before initData, because initData writes labels into the views that
		// initWidget looks up.
		setContentView(R.layout.activity_settings);
		initWidget();
		initData();
	}

	private void initWidget() {
		bu_measure = (Button) findViewById(R.id.Settings_measure);//测量单位Imperial and Metric
		bu_birthday = (Button) findViewById(R.id.settings_birthday);//出生日期
		bu_height = (Button) findViewById(R.id.settings_height_but);//身高
		bu_weight = (Button) findViewById(R.id.settings_weight_but);//体重
		bu_gender = (Button) findViewById(R.id.settings_gender);//性别
		bu_bikeSize = (Button) findViewById(R.id.settings_bike_tire);//轮子大小

		bu_measure.setOnClickListener(this);
		bu_birthday.setOnClickListener(this);
		bu_height.setOnClickListener(this);
		bu_weight.setOnClickListener(this);
		bu_gender.setOnClickListener(this);
		bu_bikeSize.setOnClickListener(this);

		bu_back = (ImageView) findViewById(R.id.settings_back);//返回箭头
		bu_back.setOnClickListener(this);

		tv_heightUnit = (TextView) findViewById(R.id.settings_height_text);//身高单位Cm and Inches
		tv_weightUnit = (TextView) findViewById(R.id.settings_weight_text);//体重单位kg and lb
	}

	private void initData() {
		// Every read and write in this screen goes through the store object taken from the
		// application singleton.
		spUtil = MyApplication.getInstance().getSpUtil();

		// measure初始化
		flag_measure = spUtil.getMeasure();
		// flag_measure indexes three arrays, so the stored value must be a valid index into each
		// of them.
		bu_measure.setText(DataUtil.measure[flag_measure]);
		tv_heightUnit.setText(DataUtil.heightUnit[flag_measure]);
		tv_weightUnit.setText(DataUtil.weightUnit[flag_measure]);

		// birthday初始化
		birthday = spUtil.getBirthday();
		// The birthday string is expected as year-month-day with a 1-based month, as setDay writes
		// it. For example, "1990-3-7" gives currentYear 1990, currentMonth 2 and currentDay 7. A
		// string without three numeric parts throws here.
		String[] b = birthday.split("-");
		currentYear = Integer.parseInt(b[0]);
		currentMonth = Integer.parseInt(b[1]) - 1;
		currentDay = Integer.parseInt(b[2]);
		bu_birthday.setText(birthday);

		// gender初始化
		flag_gender = spUtil.getGender();
		bu_gender.setText(DataUtil.gender[flag_gender]);

		// bike_tire_size初始化
		bike_tire_size = spUtil.getTireSize();
		// Custom tire values (300 mm and up) are shown as the raw number; smaller values are
		// indexes into DataUtil.bikeTireSize, so they must stay within that array.
		if (bike_tire_size >= 300) {
			bu_bikeSize.setText(bike_tire_size + "");
		} else {
			// 返回轮胎的设置
			bu_bikeSize.setText(DataUtil.bikeTireSize[bike_tire_size]);
		}

		// height_weight初始化
		height_cm = spUtil.getHeight();//身高
		if (flag_measure == 0) {
			setheight(height_cm);
		} else {
			// Stored cm is turned into rounded total inches and then split. For example, 175 cm /
			// 2.54 = 68.9, which rounds to 69, giving 5 feet 9 inches.
			int m = Math.round(height_cm / 2.54f);//四舍五入
			height_feet = m / 12;
			height_inch = m % 12;
			bu_height.setText(height_feet + "'" + height_inch + "''");
		}

		weight_kg = spUtil.getWeight();
		// Passing 0 marks the value as kg, so when imperial is active setweight derives pounds and
		// shows them instead.
		setweight(weight_kg, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_back:
			finish();//返回
			break;
		case R.id.Settings_measure://Imperial and Metric
			pressMeasure();
			break;
		case R.id.settings_height_but:
			showDialogs(1);//身高
			break;
		case R.id.settings_weight_but:
			showDialogs(2);//体重
			break;
		case R.id.settings_birthday:
			showDialogs(0);//出生年月日
			break;
		case R.id.settings_gender:
			// Any value other than 0 flips to 0, so the flag always ends up as 0 or 1.
			if (flag_gender == 0) {
				flag_gender = 1;
			} else {
				flag_gender = 0;
			}
			spUtil.setGender(flag_gender);
			bu_gender.setText(DataUtil.gender[flag_gender]);
			break;
		case R.id.settings_bike_tire:
			Intent intent = new Intent(SettingsActivity.this,
					ChooseTireActivity.class);
			// Request code 0 is the one onActivityResult accepts.
			startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回自行车轮胎的设置
		if (requestCode == 0 && resultCode == 0 && data != null) {
			// A missing "id" extra falls back to 0, the first tire table entry. The number is
			// written to the store in either form, raw millimetres or table index.
			int id = data.getIntExtra("id", 0);
			if (id >= 300) {
				bu_bikeSize.setText(id + "");
			} else {
				bu_bikeSize.setText(DataUtil.bikeTireSize[id]);
			}
			spUtil.setTireSize(id);
		}
	}

	// 选择出生年月日、身高或体重
	private void showDialogs(int which) {
		// which is 0 for birthday, 1 for height and 2 for weight. Each case builds a new Dialog
		// into the shared field, so the done buttons dismiss the dialog that is currently open.
		switch (which) {
		case 0:// 选择出生日期
			dialog = new Dialog(this, R.style.dialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view3 = getLayoutInflater().inflate(R.layout.layout_setting_window3,null);
			// These are 1-based month numbers with 31 and 30 days. Any month in neither list is
			// February and gets 29 or 28 days by the Gregorian leap rule.
			String[] big = { "1", "3", "5", "7", "8", "10", "12" };
			String[] little = { "4", "6", "9", "11" };
			final List<String> list_big = Arrays.asList(big);
			final List<String> list_little = Arrays.asList(little);

			final WheelView wv_year = (WheelView) view3.findViewById(R.id.window301);//选择年
			// The year wheel covers 1900 to 2013, and the item index is year - 1900. For example,
			// 1990 is item 90.
			wv_year.setAdapter(new NumericWheelAdapter(1900, 2013));
			wv_year.setCyclic(false);
			wv_year.setCurrentItem(currentYear - 1900);

			final WheelView wv_month = (WheelView) view3.findViewById(R.id.window302);//选择月
			wv_month.setAdapter(new ArrayWheelAdapter<String>(DataUtil.MONTHS,
					UiTools.getScreenWidth(getApplicationContext()) / 4));
			wv_month.setCyclic(false);
			wv_month.setCurrentItem(currentMonth);

			final WheelView wv_day = (WheelView) view3.findViewById(R.id.window303);//选择天

			wv_day.setCyclic(false);
			// The first day range comes from the stored month and year. For example, month index 1
			// (February) in 2000 gives 2000 % 400 == 0, so 29 days.
			if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 31));
			} else if (list_little.contains(String.valueOf(wv_month
					.getCurrentItem() + 1))) {
				wv_day.setAdapter(new NumericWheelAdapter(1, 30));
			} else {
				if ((currentYear % 4 == 0 && currentYear % 100 != 0)
						|| currentYear % 400 == 0)
					wv_day.setAdapter(new NumericWheelAdapter(1, 29));
				else
					wv_day.setAdapter(new NumericWheelAdapter(1, 28));
			}
			// The day wheel index is zero-based, so day 7 is item 6.
			wv_day.setCurrentItem(currentDay-1);
			// A year change only alters the result for February. For example, 1900 is divisible by
			// 100 but not by 400, so it gets 28 days.
			OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					int i = newValue + 1900;
					if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					} else {
						if ((i % 4 == 0 && i % 100 != 0) || i % 400 == 0)
							wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						else
							wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
			};

			// A month change rebuilds the day range from the new 1-based month and the year
			// currently on the year wheel.
			OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					int i = newValue + 1;
					if (list_big.contains(String.valueOf(i))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 31));
					} else if (list_little.contains(String.valueOf(i))) {
						wv_day.setAdapter(new NumericWheelAdapter(1, 30));
					} else {
						if (((wv_year.getCurrentItem() + 1900) % 4 == 0 && (wv_year.getCurrentItem() + 1900) % 100 != 0)
								|| (wv_year.getCurrentItem() + 1900) % 400 == 0)
							wv_day.setAdapter(new NumericWheelAdapter(1, 29));
						else
							wv_day.setAdapter(new NumericWheelAdapter(1, 28));
					}
				}
			};

			wv_year.addChangingListener(wheelListener_year);
			wv_month.addChangingListener(wheelListener_month);

			// Each wheel's text size is set through its TEXT_SIZE field from a dimension resource.
			wv_month.TEXT_SIZE = (int) getResources().getDimension(R.dimen.threewheel);
			wv_year.TEXT_SIZE = (int) getResources().getDimension(R.dimen.threewheel);
			wv_day.TEXT_SIZE = (int) getResources().getDimension(R.dimen.threewheel);

			wv_year.setVisibleItems(7);
			wv_month.setVisibleItems(7);
			wv_day.setVisibleItems(7);

			Button btn_sure = (Button) view3.findViewById(R.id.window3done);
			btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The month goes in zero-based; setDay adds 1 when it formats and stores the
					// date.
					setDay(wv_year.getCurrentItem()+1900,wv_month.getCurrentItem(),wv_day.getCurrentItem()+1);
					dialog.dismiss();
				}
			});

			dialog.setContentView(view3);
			dialog.show();
			// Each case calls initDialog after show, which anchors the window at the bottom and
			// stretches it to the display width.
			initDialog(dialog);
			break;
		case 1:// 选择身高
			dialog = new Dialog(this, R.style.dialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// In metric mode a single wheel spans 30 to 240 cm, and the index is cm - 30, so 175
			// cm is item 145.
			if (flag_measure == 0) {
				View view1 = getLayoutInflater().inflate(
						R.layout.layout_setting_window1, null);
				final WheelView wv_height_cm = (WheelView) view1
						.findViewById(R.id.window1wheel);//选择身高，厘米
				wv_height_cm.setAdapter(new NumericWheelAdapter(30, 240));
				wv_height_cm.setCurrentItem(height_cm - 30);
				wv_height_cm.setCyclic(false);
				wv_height_cm.setVisibleItems(7);
				wv_height_cm.TEXT_SIZE = (int) getResources().getDimension(
						R.dimen.onewheel);
				Button bt_ok = (Button) view1.findViewById(R.id.window1done);
				bt_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setheight(wv_height_cm.getCurrentItem() + 30);
						dialog.dismiss();
					}
				});
				dialog.setContentView(view1);
			} else {
				View view2 = getLayoutInflater().inflate(
						R.layout.layout_setting_window2, null);
				final WheelView wv_height_feet = (WheelView) view2
						.findViewById(R.id.window201);//选择身高，英尺
				final WheelView wv_height_inch = (WheelView) view2
						.findViewById(R.id.window202);//选择身高，英寸
				// The feet wheel spans 1 to 7 with index feet - 1, and the inch wheel spans 0 to
				// 11 with index equal to the inches.
				wv_height_feet.setAdapter(new NumericWheelAdapter(1, 7));
				wv_height_inch.setAdapter(new NumericWheelAdapter(0, 11));
				wv_height_feet.setCurrentItem(height_feet - 1);
				wv_height_inch.setCurrentItem(height_inch);
				wv_height_feet.setCyclic(false);
				wv_height_inch.setCyclic(false);
				wv_height_feet.setVisibleItems(7);
				wv_height_inch.setVisibleItems(7);
				wv_height_feet.TEXT_SIZE = (int) getResources().getDimension(
						R.dimen.twowheel);
				wv_height_inch.TEXT_SIZE = (int) getResources().getDimension(
						R.dimen.twowheel);
				Button bt_ok = (Button) view2.findViewById(R.id.window2done);
				bt_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The two-argument overload converts feet and inches back to cm before
						// storing.
						setheight(wv_height_feet.getCurrentItem() + 1, wv_height_inch.getCurrentItem());
						dialog.dismiss();
					}
				});
				dialog.setContentView(view2);
			}
			dialog.show();
			initDialog(dialog);
			break;
		case 2:// 选择体重
			dialog = new Dialog(this, R.style.dialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View view = getLayoutInflater().inflate(R.layout.layout_setting_window1, null);
			final WheelView wv_weight = (WheelView) view.findViewById(R.id.window1wheel);
			// Weight spans 18 to 136 kg or 40 to 300 lb, and each index is the value minus the
			// lower bound.
			if (flag_measure == 0) {
				wv_weight.setAdapter(new NumericWheelAdapter(18, 136));
				wv_weight.setCurrentItem(weight_kg - 18);
			} else {
				wv_weight.setAdapter(new NumericWheelAdapter(40, 300));
				wv_weight.setCurrentItem(weight_pound - 40);
			}
			wv_weight.setCyclic(false);
			wv_weight.setVisibleItems(7);
			wv_weight.TEXT_SIZE = (int) getResources().getDimension(R.dimen.onewheel);
			Button bt_ok = (Button) view.findViewById(R.id.window1done);
			bt_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The second argument names the unit of the picked value and matches the
					// current flag, so setweight takes its same-unit branch.
					if (flag_measure == 0) {
						setweight(wv_weight.getCurrentItem() + 18, 0);
					} else{
						setweight(wv_weight.getCurrentItem() + 40, 1);
					}
					dialog.dismiss();
				}
			});
			dialog.setContentView(view);
			dialog.show();
			initDialog(dialog);
			break;
		}

	}

	// 改变身高
	protected void setheight(int feet, int inch) {
		// Total inches times 2.54 is rounded and capped at 240 so it stays within the cm wheel.
		// For example, 7'11'' is 95 inches, which gives 241.3, rounded to 241 and capped to 240.
		// The label still shows the feet and inches as picked.
		height_feet = feet;
		height_inch = inch;
		height_cm = Math.round((feet * 12 + inch) * 2.54f);
		if (height_cm > 240) {
			height_cm = 240;
		}
		bu_height.setText(feet + "'" + inch + "''");
		spUtil.setHeight(height_cm);
	}

	// 改变身高
	protected void setheight(int height) {
		// For example, 180 cm / 2.54 = 70.87, which rounds to 71, giving 5 feet 11 inches. The
		// label shows cm.
		height_cm = height;
		int m = Math.round(height / 2.54f);
		height_feet = m / 12;
		height_inch = m % 12;
		bu_height.setText(height + "");
		spUtil.setHeight(height_cm);
	}

	// 改变体重
	private void setweight(int weight, int oldMeasure) {
		// weight is in the unit named by oldMeasure. When that matches the current unit, the value
		// is kept and the other unit is derived (kg × 2.2 or lb × 0.454, rounded). When they
		// differ, the value stays in its own unit and the other is derived. For example, 70 kg
		// while imperial gives 154 lb, and 154 lb while metric gives 69.9, rounded to 70 kg.
		if (flag_measure == oldMeasure) {
			bu_weight.setText(weight + "");
			if (flag_measure == 0) {
				weight_kg = weight;
				weight_pound = Math.round(weight * 2.2f);
			} else {
				weight_pound = weight;
				weight_kg = Math.round(weight * 0.454f);
			}
		} else if (flag_measure!=oldMeasure&&flag_measure==0) {
			weight_kg = Math.round(weight * 0.454f);
			weight_pound = weight;
		} else {
			weight_kg = weight;
			weight_pound = Math.round(weight * 2.2f);
		}

		// The label is always rewritten here in the current unit, and only kg goes to the store.
		if (flag_measure == 0) {
			bu_weight.setText(weight_kg + "");
		}else{
			bu_weight.setText(weight_pound + "");
		}
		spUtil.setWeight(weight_kg);
	}

	// 改变出生日期
	protected void setDay(int year, int month, int day) {
		// month is zero-based here, so both the label and the stored string use month + 1.
		currentYear=year;currentMonth=month;currentDay=day;
		bu_birthday.setText(year + "-" + (month + 1) + "-" + day);
		spUtil.setBirthday(year + "-" + (month + 1) + "-" + day);
	}

	/**
	 * The flag is flipped before converting, so setweight sees the new unit and the old unit as
	 * different and converts; the stored kg is rewritten from the current value, while the
	 * stored cm is kept and only shown in feet and inches.
	 */
	private void pressMeasure() {
		if (flag_measure == 0) {
			flag_measure = 1;
			setweight(weight_kg, 0);
			bu_height.setText(height_feet + "'" + height_inch + "''");
		} else {
			flag_measure = 0;
			setweight(weight_pound, 1);
			// Rewriting the same cm refreshes the feet/inch fields and puts the label back in cm.
			setheight(height_cm);
		}
		// The flag is stored only after the values are converted, and then the unit labels are
		// switched to match.
		spUtil.setMeasure(flag_measure);
		bu_measure.setText(DataUtil.measure[flag_measure]);
		tv_heightUnit.setText(DataUtil.heightUnit[flag_measure]);
		tv_weightUnit.setText(DataUtil.weightUnit[flag_measure]);
	}

	private String getHeight() {
		String heightStr = null;
		int height = spUtil.getHeight();
		if (flag_measure == 0) {
			heightStr = height + "";
		} else {
			int h = Math.round(3.3333333f * height);
			h = h / 100;
		}
		return heightStr;
	}

	/**
	 * The window is set to bottom gravity with the animation style, and its width is set to the
	 * default display width so the dialog spans the screen.
	 */
	private void initDialog(Dialog dialog) {
		dialog.getWindow().setGravity(Gravity.BOTTOM);// 弹窗位置
		dialog.getWindow().setWindowAnimations(R.style.windowanim);// 动画效果
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		Display d = getWindowManager().getDefaultDisplay();
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);
	}
}
