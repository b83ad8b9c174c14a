/*
 * Lists the stored history records from MyApplication, each with an icon for its kind. Tapping a
 * row writes its position into MyApplication.curIndex and opens HistoryDetailActivity. A long
 * press offers deleting one record or all records, each behind a yes/no dialog, and after a delete
 * the list is fetched again and the adapter refreshed. The back button releases the shared list
 * before closing.
 */
package com.minozo.cadence.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinonix.module.R;
import com.minozo.cadence.entity.HistoryClass;
import com.minozo.cadence.utils.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private ImageView bu_back;
	private ListView lv;
	private MyAdapter adapter;
	private List<HistoryClass> historyList;
	/**
	 * Position of the long-pressed row, saved so the confirm callback, which runs later, knows
	 * which record to delete.
	 */
	private int index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_list);
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Also runs when coming back from the detail screen, which marks records read. The list is
		// fetched again and the rows are redrawn from what it now holds.
		historyList = MyApplication.getInstance().getHistoryList();
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}

	private void init() {
		historyList = MyApplication.getInstance().getHistoryList();
		bu_back = (ImageView) findViewById(R.id.history_list_back);
		bu_back.setOnClickListener(this);
		initList();
	}
	
	private void initList() {
		lv = (ListView) findViewById(R.id.history_list_lv);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		// The activity itself supplies the long-press menu through onCreateContextMenu.
		lv.setOnCreateContextMenuListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_list_back:
			// Frees the list that MyApplication holds before this screen closes.
			MyApplication.getInstance().releaseHistoryList();
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The detail screen reads both this index and the list from MyApplication, so the index
		// must be set before it starts.
		MyApplication.getInstance().curIndex = position;
		Intent intent = new Intent(this, HistoryDetailActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.listview_longclick, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		index = info.position;
		switch (item.getItemId()) {
		case R.id.listview_delete:
			AlertDialog.Builder deleteDialog = new AlertDialog.Builder(HistoryListActivity.this);
			deleteDialog.setTitle(R.string.delete);
			deleteDialog.setMessage(R.string.delete_tips);
			deleteDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletes by the record's database id, then replaces the list reference,
					// because the adapter reads historyList directly.
					MyApplication.getInstance().getDbUtil().deleteHistory(historyList.get(index).get_id());
					historyList = MyApplication.getInstance().getHistoryList();
					adapter.notifyDataSetChanged();
				}
			}).setNegativeButton(R.string.no, null).show();
			break;
		case R.id.listview_deleteall:
			AlertDialog.Builder deleteAllDialog = new AlertDialog.Builder(HistoryListActivity.this);
			deleteAllDialog.setTitle(R.string.delete);
			deleteAllDialog.setMessage(R.string.delete_all_tips);
			deleteAllDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.getInstance().getDbUtil().deleteAllHistory();
					historyList = MyApplication.getInstance().getHistoryList();
					// getCount calls size() on this field, so a null list after deleting
					// everything is replaced by an empty one, which gives a count of 0.
					if(historyList==null){
						historyList = new ArrayList<HistoryClass>();
					}
					adapter.notifyDataSetChanged();

				}
			}).setNegativeButton(R.string.no, null).show();
			break;
		}
		return super.onContextItemSelected(item);
	}

	
	/**
	 * Reads the outer historyList field directly, so reassigning it and then calling
	 * notifyDataSetChanged is what refreshes the rows. Nothing here reads getItem or getItemId.
	 */
	public class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return historyList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.layout_history_list, null);
			}
			// The check avoids reading from an empty list. A row whose flag matches no case keeps
			// whatever icon its recycled view had.
			if(historyList.size()!=0){
				TextView tv_date = (TextView) convertView.findViewById(R.id.layout_history_list_date);
				TextView tv_time = (TextView) convertView.findViewById(R.id.layout_history_list_time);
				ImageView iv = (ImageView) convertView.findViewById(R.id.layout_history_list_iv);
				LinearLayout bg = (LinearLayout) convertView.findViewById(R.id.layout_history_bg);
				HistoryClass hc = historyList.get(position);
				switch (hc.getFlag()) {
				case DBUtil.FLAG_CSC:
					iv.setBackgroundResource(R.drawable.bike);
					break;
				case DBUtil.FLAG_HRM:
					iv.setBackgroundResource(R.drawable.hr);
					break;
				case DBUtil.FLAG_WATCH:
					iv.setBackgroundResource(R.drawable.watch);
					break;
				case DBUtil.FLAG_CSC_HRM:
					iv.setBackgroundResource(R.drawable.bike_hr);
					break;
				}
				// Only unread watch records get the unread background. For example, a record with
				// isRead 0 and FLAG_HRM shows the read background.
				if(hc.getIsRead()==0&&hc.getFlag()==DBUtil.FLAG_WATCH){
					bg.setBackgroundResource(R.drawable.listview_unred_bg);
				}else{
					bg.setBackgroundResource(R.drawable.listview_red_bg);
				}
				tv_date.setText(hc.getDate());
				tv_time.setText(hc.getTime());
			}
			return convertView;
		}
		
	}
}
