/*
 * Grid view that, once expand has been called, measures against a very large AT_MOST height so all
 * rows are laid out. It then pins its layout height to that result, so a scrolling parent shows
 * the whole grid.
 */
package cn.zaldanix.hd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 能够显示完整内容的GridView，但是还得先运行expand( )方法
 */
public class ExpandableHeightGridView extends GridView {
	
	boolean expanded = false;
	
	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ExpandableHeightGridView(Context context) {
		super(context);
	}
	
	public final void expand() {
		this.expanded = true;
	}
	
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		if (expanded) {
			super.onMeasure(widthMeasureSpec, 
					MeasureSpec.makeMeasureSpec(0x00FFFFFF, MeasureSpec.AT_MOST));
			// This needs layout params already set, as they are once the view is inside a parent.
			getLayoutParams().height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
