/*
 * Shows the sizes from DataUtil.bikeTireSize in a list and returns the user's choice to the caller
 * through done, which also closes the screen. Tapping any row but the last returns that row's
 * index. The last row opens a dialog where the user types a number from 300 to 5000, and that
 * number is returned instead.
 */
package com.minozo.cadence.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.prinonix.module.R;
import com.minozo.cadence.utils.DataUtil;
import com.minozo.cadence.widget.CornerListView;

public class ChooseTireActivity extends Activity {

	private CornerListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosetire);
		lv = (CornerListView) findViewById(R.id.choosetire_listview);
		// Each row is built from the array by its position. Nothing here reads getItem or
		// getItemId.
		lv.setAdapter(new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return DataUtil.bikeTireSize.length;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.layout_choosetire, null);
				}
				TextView tv = (TextView) convertView
						.findViewById(R.id.layout_choosetire_tv);
				tv.setText(DataUtil.bikeTireSize[position]);
				return convertView;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the last entry lets the user type a custom size
				if (position == DataUtil.bikeTireSize.length - 1) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(ChooseTireActivity.this);
					final EditText et = new EditText(ChooseTireActivity.this);
					et.setHint(R.string.custom_size_hint);
					// The field takes four digits at most, so the largest possible value is 9999
					// and Integer.valueOf cannot overflow.
					InputFilter[] filter = { new InputFilter.LengthFilter(4) };
					et.setFilters(filter);
					// Only the ten digits are accepted, so any non-empty text holds no sign or
					// separator and parses as a non-negative integer.
					et.setKeyListener(new NumberKeyListener() {

						@Override
						public int getInputType() {
							return InputType.TYPE_CLASS_PHONE;
						}

						@Override
						protected char[] getAcceptedChars() {
							return new char [] { '1','2','3','4','5','6','7','8','9','0'  };
						}
					});
					dialog.setView(et);
					dialog.setTitle(R.string.custom_size);
					dialog.setMessage(R.string.plz_enter_tier_size_in_mm);
					dialog.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String text = et.getText().toString().trim();
									if("".equals(text)){
										MyApplication.getInstance().showToast(getResources().getString(R.string.input_not_empty));
									}else{
										int size = Integer.valueOf(text);
										// Both bounds are accepted: 300 and 5000 pass, while 299
										// or 5001 show the toast. In that case the dialog closes,
										// nothing is returned and the list stays open.
										if(size>5000||size<300){
											MyApplication.getInstance().showToast(getResources().getString(R.string.input_not_standard));
										}else{
											done(size);
										}
									}
								}
							}).setNegativeButton(R.string.cancel, null).show();
				} else {
					done(position);
				}
			}
		});
	}

	/**
	 * The caller gets a row index or a typed size under the same "id" key. For example, tapping
	 * the fourth row sends 3, and typing 700 sends 700. The result code is RESULT_CANCELED in both
	 * cases, so the caller must read the extra.
	 */
	private void done(int position) {
		Intent intent = new Intent();
		intent.putExtra("id", position);
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}
}
