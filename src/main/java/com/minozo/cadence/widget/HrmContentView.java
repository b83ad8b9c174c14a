/*
 * Shows the heart-rate summary of a session: total time, calories, average and maximum rate, and
 * per-zone averages. The record constructor fills it once from a HistoryClass. HistoryHrmView uses
 * it as the table page of its flipper, and HistoryWatchView uses it as its whole content. The
 * AttributeSet constructor inflates nothing.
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

public class HrmContentView extends LinearLayout {

	private TextView tvTime,// 总时间
			tvCalories,// 总燃脂卡路里
			tvAverage,// 平均心率
			tvMax,// 最大心率
			tvAerobic,// 有氧运动平均心率
			tvAthletic,// 竞技运动平均心率
			tvWeightloss,// 减肥运动平均心率
			tvWarmup;// 恢复平均心率
	private LinearLayout ttime;

	private HistoryClass historyClass;

	public HrmContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HrmContentView(Context context, HistoryClass historyClass) {
		super(context);
		this.historyClass = historyClass;
		// Inflation must come before initView, whose lookups find the children of this layout.
		View.inflate(context, R.layout.layout_history_hrmcontent, this);
		initView();
	}

	private void initView() {
		tvTime = (TextView) findViewById(R.id.layout_history_hrmcontent_totaltime);
		tvCalories = (TextView) findViewById(R.id.layout_history_hrmcontent_calories);
		tvAverage = (TextView) findViewById(R.id.layout_history_hrmcontent_average);
		tvMax = (TextView) findViewById(R.id.layout_history_hrmcontent_max);
		tvAerobic = (TextView) findViewById(R.id.layout_history_hrmcontent_aerobic);
		tvAthletic = (TextView) findViewById(R.id.layout_history_hrmcontent_athletic);
		tvWeightloss = (TextView) findViewById(R.id.layout_history_hrmcontent_weightloss);
		tvWarmup = (TextView) findViewById(R.id.layout_history_hrmcontent_warmup);

		ttime = (LinearLayout) findViewById(R.id.layout_history_hrmcontent_ttime);
		// The sizing matches the bike card: the width is the screen width over 2.1 and the height
		// is that width over 1.84, so 1080 pixels gives 514 by 279.
		int l = (int) (MyApplication.getInstance().widthPixels * 1 / 2.1f);
		int h = (int) (l / 1.84f);
		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) ttime
				.getLayoutParams();
		lp3.width = l;
		lp3.height = h;
		ttime.setLayoutParams(lp3);

		tvTime.setText(historyClass.getTotalTime());
		// Appending an empty string converts each value to its string form before setText.
		tvCalories.setText(historyClass.getCalories() + "");
		tvAverage.setText(historyClass.getAverage() + "");
		tvMax.setText(historyClass.getMax() + "");
		tvAerobic.setText(historyClass.getAerobic() + "");
		tvAthletic.setText(historyClass.getAthletic() + "");
		tvWeightloss.setText(historyClass.getWeightloss() + "");
		tvWarmup.setText(historyClass.getWarmup_cooldown() + "");

	}
}
