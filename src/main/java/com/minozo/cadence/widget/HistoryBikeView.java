/*
 * Shows a four-value summary of one cycling session: total time, distance, average cadence and
 * average speed. The record constructor inflates the bike layout, sizes the time block to the
 * screen and copies the record's values in once. The AttributeSet constructor inflates nothing.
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

public class HistoryBikeView extends LinearLayout {

	private TextView tvTime, tvDistance, tvAc, tvAs;
	private LinearLayout ttime;

	private HistoryClass historyClass;

	public HistoryBikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HistoryBikeView(Context context, HistoryClass historyClass) {
		super(context);
		this.historyClass = historyClass;
		View.inflate(context, R.layout.layout_history_bike, this);
		initView();
	}

	private void initView() {
		tvTime = (TextView) findViewById(R.id.layout_history_bike_totaltime);
		tvDistance = (TextView) findViewById(R.id.layout_history_bike_d);
		tvAc = (TextView) findViewById(R.id.layout_history_bike_ac);
		tvAs = (TextView) findViewById(R.id.layout_history_bike_as);

		ttime = (LinearLayout) findViewById(R.id.layout_history_bike_ttime);
		// The time block is the screen width over 2.1 with a 1.84 width-to-height ratio, so 1080
		// pixels gives 514 by 279.
		int l = (int) (MyApplication.getInstance().widthPixels * 1 / 2.1f);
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

	}
}
