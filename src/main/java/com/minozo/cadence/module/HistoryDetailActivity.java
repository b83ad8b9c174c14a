/*
 * Shows one history record at a time and lets the user step to the records next to it. The list
 * and starting index come from MyApplication, where the list screen leaves them. left and right
 * move a local index within the list bounds. changeContent redraws the date line, title and body
 * for the current record and marks it read in the database.
 */
package com.minozo.cadence.module;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinonix.module.R;
import com.minozo.cadence.entity.HistoryClass;
import com.minozo.cadence.utils.DBUtil;
import com.minozo.cadence.widget.HistoryBikeHrmView;
import com.minozo.cadence.widget.HistoryBikeView;
import com.minozo.cadence.widget.HistoryHrmView;
import com.minozo.cadence.widget.HistoryWatchView;

import java.util.List;

public class HistoryDetailActivity extends Activity implements View.OnClickListener{
	
	private ImageView bu_back;
	private LinearLayout bu_left,bu_right,layoutContent;
	private TextView tv_time,tv_title;
	private List<HistoryClass> historyList;
	private HistoryClass curHistory;
	private int curindex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_detail);
		// The index is a copy, so stepping here does not change MyApplication.curIndex. It must be
		// a valid position in the list, or historyList.get fails.
		curindex = MyApplication.getInstance().curIndex;
		historyList = MyApplication.getInstance().getHistoryList();
		curHistory = historyList.get(curindex);
		initView();
		changeContent();
	}

	private void initView() {
		bu_left = (LinearLayout) findViewById(R.id.history_detail_left);
		bu_right = (LinearLayout) findViewById(R.id.history_detail_right);
		bu_back = (ImageView) findViewById(R.id.history_detail_back);
		layoutContent = (LinearLayout) findViewById(R.id.history_detail_content);
		bu_back.setOnClickListener(this);
		bu_left.setOnClickListener(this);
		bu_right.setOnClickListener(this);
		tv_time = (TextView) findViewById(R.id.history_detail_time);
		tv_title = (TextView) findViewById(R.id.history_detail_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_detail_back:
			finish();
			break;
		case R.id.history_detail_left:
			left();
			break;
		case R.id.history_detail_right:
			right();
			break;
		default:
			break;
		}
	}

	private void right() {
		// The index always stays between 0 and size-1. For example, with 5 records at index 4,
		// right only shows a toast.
		if((curindex+1)<historyList.size()){
			curindex++;
			curHistory = historyList.get(curindex);
			changeContent();
		}else{
			MyApplication.getInstance().showToast(getResources().getString(R.string.this_is_last_data));
		}
	}

	private void left() {
		if((curindex-1)>=0){
			curindex--;
			curHistory = historyList.get(curindex);
			changeContent();
		}else{
			MyApplication.getInstance().showToast(getResources().getString(R.string.this_is_first_data));
		}
	}

	/**
	 * Every display writes the read mark again, including repeats when stepping back and forth.
	 * The flag picks the body view, and the old body is removed only inside a matching case. A
	 * record with an unknown flag therefore keeps the previous title and view under its new date.
	 */
	private void changeContent() {
		tv_time.setText(curHistory.getDate()+"  "+curHistory.getTime());
		//标记为已读
		MyApplication.getInstance().getDbUtil().setRead(curHistory.get_id(), 1);
		int flag = curHistory.getFlag();
		switch (flag) {
		case DBUtil.FLAG_CSC:
			tv_title.setText(R.string.bike);
			layoutContent.removeAllViews();
			layoutContent.addView(new HistoryBikeView(this, curHistory));
			break;
		case DBUtil.FLAG_HRM:
			tv_title.setText(R.string.hrm);
			layoutContent.removeAllViews();
			layoutContent.addView(new HistoryHrmView(this, curHistory));
			break;
		case DBUtil.FLAG_WATCH:
			tv_title.setText(R.string.watch);
			layoutContent.removeAllViews();
			layoutContent.addView(new HistoryWatchView(this, curHistory));
			break;
		case DBUtil.FLAG_CSC_HRM:
			tv_title.setText(R.string.bike_hrm);
			layoutContent.removeAllViews();
			layoutContent.addView(new HistoryBikeHrmView(this, curHistory));
			break;
		}
	}
	
}
