/*
 * Wraps a platform dialog around a fixed layout with a title, a replaceable content area and a row
 * of yes, no and clear buttons. The constructor must finish before any setter is called, since
 * every setter uses the views it looks up. Callers fill in the title and the button texts and
 * listeners. Setting the yes or no button reveals the button row, and setting the clear button
 * reveals that button with its divider. A view passed to setContentView lands inside the content
 * area, so the title and buttons stay in place.
 */
package cn.zaldanix.hd.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldanix.hd.R;

@SuppressWarnings("unused")
public class CustomDialog extends Dialog {
	
	private TextView titleView;
	private RelativeLayout contentView;
	
	private LinearLayout buttonContainer;
	private Button clearButton;
	private Button  yesButton;
	private Button  noButton;
	private View clearDivider;
	
	private RelativeLayout rootLayout;
	
	private android.view.WindowManager.LayoutParams layoutParams;
	
	public CustomDialog(Context context) {
		super(context);
		
		// The no-title feature has to be requested before any content is set, so this call comes
		// first; the transparent background lets the layout's own shape show through.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The layout-id overload is not overridden here, so this goes to the base dialog and
		// installs the whole layout; the view overload below only fills the content area.
		setContentView(R.layout.custom_dialog);
		
		// These attributes are kept so that setDialogHeight can change the height later and push
		// it back with setAttributes.
		layoutParams = getWindow().getAttributes();
		layoutParams.width  = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.dp250);
		getWindow().setAttributes(layoutParams);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (RelativeLayout) findViewById(R.id.view_content);
		
		buttonContainer = (LinearLayout) findViewById(R.id.ll_btns);
		clearButton = (Button) findViewById(R.id.btn_clear);
		clearDivider = findViewById(R.id.view_btn_clear_split_line);
		yesButton  = (Button) findViewById(R.id.btn_yes);
		noButton  = (Button) findViewById(R.id.btn_no);
		
		rootLayout = (RelativeLayout) findViewById(R.id.rl_custom_dialog);
	}
	
	public final void hideButtons() {
		if (buttonContainer.getVisibility() == View.VISIBLE) {
			buttonContainer.setVisibility(View.GONE);
		}
	}
	
	public final void setDialogHeight(final int height) {
		layoutParams.height = height;
		getWindow().setAttributes(layoutParams);
	}
	
	public final void setTitleText(final String txt) {
		titleView.setText(txt);
	}
	


	public final void setYesButton(String text, View.OnClickListener listener) {
		yesButton.setText(text);
		yesButton.setOnClickListener(listener);
		
		if (buttonContainer.getVisibility() == View.GONE) {
			buttonContainer.setVisibility(View.VISIBLE);
		}
	}
	
	public final void hideClearButton() {
		if (clearButton.getVisibility() == View.VISIBLE) {
			clearButton.setVisibility(View.GONE);
			clearDivider.setVisibility(View.GONE);
		}		
	}
	
	public final void setNoButton(String text, View.OnClickListener listener) {
		noButton.setText(text);
		noButton.setOnClickListener(listener);
		buttonContainer.setVisibility(View.VISIBLE);
		if (buttonContainer.getVisibility() == View.GONE) {
			buttonContainer.setVisibility(View.VISIBLE);
		}
	}

	public final void setClearButton(String text, View.OnClickListener listener) {
		clearButton.setText(text);
		clearButton.setOnClickListener(listener);
		clearButton.setVisibility(View.VISIBLE);
		clearDivider.setVisibility(View.VISIBLE);
	}
		
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void setContentView(final View v) {
		if (contentView.getChildCount() > 0) {
			contentView.removeAllViews();
		}
		contentView.addView(v);
	}
	
}
