/*
 * Shows only the heart-rate table for a session: the record constructor wraps one HrmContentView
 * built from the HistoryClass, with no chart or paging.
 */
package com.minozo.cadence.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.minozo.cadence.entity.HistoryClass;

public class HistoryWatchView extends LinearLayout {

	public HistoryWatchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HistoryWatchView(Context context, HistoryClass historyClass) {
		super(context);
		HrmContentView v = new HrmContentView(context, historyClass);
		addView(v);
	}

}
