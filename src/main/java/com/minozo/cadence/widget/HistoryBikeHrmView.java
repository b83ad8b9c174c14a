/*
 * Builds a read-only summary card for one session that combines cycling and heart rate. The
 * constructor that takes a HistoryClass inflates the layout into this view and then fills it once.
 * It sizes the time block from the screen width and copies the record's time, distance, cadence,
 * speed, calorie and heart-rate values into text views. The AttributeSet constructor inflates
 * nothing and keeps no record, so the card is only filled through the HistoryClass constructor.
 */
package com.minozo.cadence.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinonix.module.R;
import com.minozo.cadence.entity.HistoryClass;
import com.minozo.cadence.module.MyApplication;

public class HistoryBikeHrmView extends LinearLayout {

	private TextView tvTime,// 总时间
			tvDistance,// 总距离
			tvAc,// 平均转数
			tvAs,// 平均速度
			tvCalories,// 总燃脂卡路里
			tvAverage,// 平均心率
			tvMax,// 最大心率
			tvAerobic,// 有氧运动平均心率
			tvAthletic,// 竞技运动平均心率
			tvWeightloss,// 减肥运动平均心率
			tvWarmup;// 恢复平均心率
	private LinearLayout ttime;

	private HistoryClass historyClass;

	public HistoryBikeHrmView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HistoryBikeHrmView(Context context, HistoryClass historyClass) {
		super(context);
		this.historyClass = historyClass;
		// Inflation must come before initView, since every findViewById there looks up children
		// added by this layout.
		View.inflate(context, R.layout.layout_history_bikehrm, this);
		initView();
	}

	private void initView() {
		tvTime = (TextView) findViewById(R.id.layout_history_bikehrm_totaltime);
		tvDistance = (TextView) findViewById(R.id.layout_history_bikehrm_d);
		tvAc = (TextView) findViewById(R.id.layout_history_bikehrm_ac);
		tvAs = (TextView) findViewById(R.id.layout_history_bikehrm_as);
		tvCalories = (TextView) findViewById(R.id.layout_history_bikehrm_calories);
		tvAverage = (TextView) findViewById(R.id.layout_history_bikehrm_average);
		tvMax = (TextView) findViewById(R.id.layout_history_bikehrm_max);
		tvAerobic = (TextView) findViewById(R.id.layout_history_bikehrm_aerobic);
		tvAthletic = (TextView) findViewById(R.id.layout_history_bikehrm_athletic);
		tvWeightloss = (TextView) findViewById(R.id.layout_history_bikehrm_weightloss);
		tvWarmup = (TextView) findViewById(R.id.layout_history_bikehrm_warmup);

		ttime = (LinearLayout) findViewById(R.id.layout_history_bikehrm_ttime);
		// The width is the screen width divided by 2.3, and the height keeps a 1.84
		// width-to-height ratio, so a 1080-pixel screen gives a 469 by 254 block.
		int l = (int) (MyApplication.getInstance().widthPixels * 1 / 2.3f);
		int h = (int) (l / 1.84f);
		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) ttime
				.getLayoutParams();
		lp3.width = l;
		lp3.height = h;
		ttime.setLayoutParams(lp3);

		tvTime.setText(historyClass.getTotalTime());
		tvDistance.setText(historyClass.getDistance());
		tvAc.setText(historyClass.getAverage_cadence());
		tvAs.setText(historyClass.getAverage_speed());
		// Appending an empty string turns each value into its text form before setText.
		tvCalories.setText(historyClass.getCalories() + "");
		tvAverage.setText(historyClass.getAverage() + "");
		tvMax.setText(historyClass.getMax() + "");
		tvAerobic.setText(historyClass.getAerobic() + "");
		tvAthletic.setText(historyClass.getAthletic() + "");
		tvWeightloss.setText(historyClass.getWeightloss() + "");
		tvWarmup.setText(historyClass.getWarmup_cooldown() + "");

	}
}
