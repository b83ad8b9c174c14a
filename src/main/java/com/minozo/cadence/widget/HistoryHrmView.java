/*
 * Shows one heart-rate session as two ViewFlipper pages, a value table and a chart of the record's
 * chart data, switched by vertical flings. Touches on the flipper go to a GestureDetector. Its
 * onFling moves to the chart on an upward fling and back to the table on a downward one, while
 * currentIndex records the page shown.
 */
package com.minozo.cadence.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.prinonix.module.R;
import com.minozo.cadence.entity.HistoryClass;
import com.minozo.cadence.module.MyApplication;

import java.util.ArrayList;

public class HistoryHrmView extends LinearLayout implements GestureDetector.OnGestureListener,
		View.OnTouchListener {

	private HistoryClass historyClass;

	private GestureDetector gd;
	private HrmContentView hrmContentView;
	private HrmChartView chartView;
	/**
	 * 表格与图表切换
	 */
	private ViewFlipper viewFlipper;

	/**
	 * 0:表格 1:图表
	 */
	private int currentIndex = 0;
	
	private ImageView iv;
	
	private Context mContext;

	public HistoryHrmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public HistoryHrmView(Context context, HistoryClass historyClass) {
		super(context);
		mContext = context;
		this.historyClass = historyClass;
		View.inflate(context, R.layout.layout_history_hrm, this);
		// The table is built before initView, which adds it to the flipper as child 0 ahead of the
		// chart.
		hrmContentView = new HrmContentView(context, historyClass);
		initView();
		gd = new GestureDetector(context, this);
	}

	private void initView() {
		String data = historyClass.getChartData();
		short[] value;
		ArrayList<Short> list = new ArrayList<Short>();
		if (data != null) {
			// Chart data is a space-separated list of short integers, and empty tokens from
			// repeated spaces are skipped, so "72 75  80" gives 72, 75, 80. Null data gives an
			// empty array, and a non-numeric token makes Short.parseShort throw
			// NumberFormatException.
			String[] datas = data.trim().split(" ");
			for (int i = 0; i < datas.length; i++) {
				String s = datas[i];
				if (s != null && s.length() > 0) {
					list.add(Short.parseShort(datas[i]));
				}
			}
		}
		value = new short[list.size()];
		for (int i = 0; i < value.length; i++) {
			value[i] = list.get(i).shortValue();
		}
		chartView = new HrmChartView(mContext,value);

		viewFlipper = (ViewFlipper) findViewById(R.id.layout_history_hrm_vf);
		viewFlipper.addView(hrmContentView);
		viewFlipper.addView(chartView);
		viewFlipper.setOnTouchListener(this);
		// Because onDown returns false, being long-clickable is what lets the flipper claim the
		// down event, so later moves still reach the detector.
		viewFlipper.setLongClickable(true);
		viewFlipper.setDisplayedChild(currentIndex);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean b = false;
		// A fling counts only if it travels more than a tenth of the screen height vertically,
		// such as 192 pixels on a 1920-pixel screen; horizontal distance is ignored.
		if (e1.getY() - e2.getY() > MyApplication.getInstance().heightPixels / 10) {
			// Without this check showNext would wrap back to the table; the fling still counts as
			// handled.
			if (currentIndex == 0) {
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
						mContext, R.anim.animation_bottom_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						mContext, R.anim.animation_top_out));
				viewFlipper.showNext();
				currentIndex++;
			}
			b = true;
		} else if (e2.getY() - e1.getY() > MyApplication.getInstance().heightPixels / 10) {
			if (currentIndex == 1) {
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.animation_top_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						mContext, R.anim.animation_bottom_out));
				viewFlipper.showPrevious();
				currentIndex--;
			}
			b = true;
		}
		return b;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gd.onTouchEvent(event);
	}

}
