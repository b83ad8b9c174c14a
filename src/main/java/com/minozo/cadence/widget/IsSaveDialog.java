package com.minozo.cadence.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Dialog with the given theme whose content view is set in the constructor, so callers can look
 * up its buttons with findViewById before show().
 */
public class IsSaveDialog extends Dialog {

	public IsSaveDialog(Context context, int layoutId, int themeId) {
		super(context, themeId);
		// Android throws if a window feature is requested after the content view is set, so this
		// order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
	}
}
