/*
 * Hosts a heart-rate chart. The data constructor inflates a chart layout and adds the
 * GraphicalView that HistoryChartUtil builds from the short samples into its inner container. The
 * other constructors add no chart.
 */
package com.minozo.cadence.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.prinonix.module.R;
import com.minozo.cadence.utils.HistoryChartUtil;

import org.achartengine.GraphicalView;

public class HrmChartView extends LinearLayout {
	
	private Context context;

	public HrmChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public HrmChartView(Context context) {
		super(context);
	}

	public HrmChartView(Context context, short[] data) {
		super(context);
		this.context = context;
		initView(data);
	}

	private void initView(short[] data) {
		// initView uses the context field, which the data constructor sets just before calling it.
		View.inflate(context, R.layout.layout_history_hrmchart, this);
		HistoryChartUtil chartUtil = new HistoryChartUtil();
		GraphicalView view1 = chartUtil.getChart(context, data);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_history_hrmchart_layout);
		layout.addView(view1);
	}

}
