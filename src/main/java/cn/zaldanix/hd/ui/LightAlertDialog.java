/*
 * Its static factory returns a plain Dialog for the given context, not an instance of this
 * subclass.
 */
package cn.zaldanix.hd.ui;

import android.app.Dialog;
import android.content.Context;

public class LightAlertDialog extends Dialog {
	
		public static Dialog createDialog(Context ctx){

				return new Dialog(ctx);
		}
		
		protected LightAlertDialog()
		{
			super(null);
		}
}
