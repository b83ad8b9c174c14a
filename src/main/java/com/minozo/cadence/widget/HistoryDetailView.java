/*
 * Chooses which history summary to show: the three-argument constructor maps the type code to one
 * of four child views, each built from the same HistoryClass record, and adds it.
 */
package com.minozo.cadence.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.minozo.cadence.entity.HistoryClass;

public class HistoryDetailView extends LinearLayout {
	
	public static final int BIKE = 0;
	public static final int HRM = 1;
	public static final int BIKEHRM = 2;
	public static final int WATCH = 3;
	
	
	public HistoryDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HistoryDetailView(Context context, HistoryClass historyClass, int i) {
		super(context);
		// A code outside 0 to 3 matches no case, so no child is added.
		switch (i) {
		case BIKE:
			addView(new HistoryBikeView(context,historyClass));
			break;
		case HRM:
			addView(new HistoryHrmView(context,historyClass));
			break;
		case BIKEHRM:
			addView(new HistoryBikeHrmView(context,historyClass));
			break;
		case WATCH:
			addView(new HistoryWatchView(context,historyClass));
			break;
		}
	}

}
