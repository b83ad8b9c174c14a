/*
 * Wraps a circular panel with a content label, an athletic label and a button image. Callers
 * restyle it through setters for the background, the button drawable and the two texts. Only the
 * AttributeSet constructor inflates the layout and finds these children; the Context-only
 * constructor leaves them unset, so the setters rely on the XML constructor.
 */
package com.minozo.cadence.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinonix.module.R;
import com.minozo.cadence.module.MyApplication;

public class HrmCircleView extends LinearLayout implements
		View.OnClickListener {

	private LinearLayout layout_bg;
	private TextView tv_content;
	private TextView tv_athletic;
	private ImageView bu_play;
	private Context c;

	public HrmCircleView(Context context, AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_hrm_circle,
				this, true);

		layout_bg = (LinearLayout) findViewById(R.id.layout_hrm_circle);

		tv_content = (TextView) findViewById(R.id.layout_hrm_circle_content);
		tv_athletic = (TextView) findViewById(R.id.layout_hrm_circle_athletic);
		
		bu_play = (ImageView) findViewById(R.id.layout_hrm_circle_bt);
		initLayout();
	}
	
	public HrmCircleView(Context context) {
		super(context);
	}
	
	public void setLayoutBg(int value) {
		layout_bg.setBackgroundResource(value);
	}
	
	public void setButtonSrc(int value) {
		// The button drawable is applied as the background, not as the image source.
		bu_play.setBackgroundResource(value);
	}

	public void setContentText(String value) {
		tv_content.setText(value);
	}
	
	public void setAthleticText(String value) {
		tv_athletic.setText(value);
	}

	/**
	 * 按屏幕宽度设置按钮为正方形尺寸
	 */
	private void initLayout() {
		// The button side is width × 2 / 3.2 × 2.5 / 9, about 0.174 of the screen width, so a
		// 1080-pixel screen gives 187 pixels for both height and width.
		int l = (int) (MyApplication.getInstance().widthPixels * 2 / 3.2f * 2.5f / 9);
		LayoutParams lp3 = (LayoutParams) bu_play
				.getLayoutParams();
		lp3.height = l;
		lp3.width = l;
		bu_play.setLayoutParams(lp3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
