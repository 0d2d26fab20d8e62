package cn.zaldanix.hd.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A light, indeterminate "loading" dialog; the caller shows and dismisses it.
 */
public class LightProgressDialog {

	public static Dialog create(Context context) {
		ProgressDialog dialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
		dialog.setIndeterminate(true);
		dialog.setMessage("加载中…");
		return dialog;
	}
}
