package com.minozo.cadence.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.prinonix.module.R;

/**
 * Spinner dialog with a message line, built from R.layout.layout_progress_dialog.
 */
public class MyProgressDialog extends Dialog {

	private TextView tv_msg;

	public MyProgressDialog(Context context, boolean cancelable) {
		super(context, R.style.dialogStyle);
		// Must come before setContentView, or requesting the feature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_progress_dialog);
		tv_msg = (TextView) findViewById(R.id.progress_dialog_text);
		setCancelable(cancelable);
		// When cancelable, Back closes the dialog, but a touch outside it never does.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Sets the message text and shows the dialog.
	 */
	public void show(String msg) {
		// Guards against a layout without the message view; the dialog still shows.
		if (tv_msg != null) {
			tv_msg.setText(msg);
		}
		show();
	}
}
