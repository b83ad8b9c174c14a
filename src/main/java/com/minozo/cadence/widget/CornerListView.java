package com.minozo.cadence.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView used for the rounded tire list; the rounded look comes from the layout background,
 * so it behaves as a plain ListView.
 */
public class CornerListView extends ListView {

	/**
	 * All three constructors are kept so the view can be inflated from XML as well as built in
	 * code.
	 */
	public CornerListView(Context context) {
		super(context);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CornerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
