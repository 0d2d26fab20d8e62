/*
 * A ListView that measures every adapter row up front to record each row's top offset and the
 * total content height. With those offsets, getScrollOffset can report in pixels how far the list
 * has scrolled. measureItems has to run after an adapter is set and before getScrollOffset is
 * called.
 */
package cn.zaldanix.hd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class QuickReturnListView extends ListView {
	private boolean measured = false;
	private int totalHeight;
	private int itemCount;

	private boolean needsMeasure = false;

	private int[] itemOffsets;

	public QuickReturnListView(Context context) {
		super(context);
	}

	public QuickReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final int getTotalHeight() {
		return totalHeight;
	}

	public final void measureItems() {
		// Measures again only while no height is recorded or after invalidateMeasure. Offsets
		// accumulate: row heights 40 and 60 give offsets 0 and 40 and a total of 100.
		if (totalHeight == 0 || needsMeasure) {
			totalHeight = 0;
			itemCount = this.getAdapter().getCount();
			if (itemOffsets == null || itemOffsets.length != itemCount || needsMeasure) {
				itemOffsets = new int[itemCount];
			}
			for (int i = 0; i < itemCount; i++) {
				View view = this.getAdapter().getView(i, null, this);
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemOffsets[i] = totalHeight;
				totalHeight += view.getMeasuredHeight();
			}
			needsMeasure = false;
		}
		measured = true;
	}

	public final void invalidateMeasure() {
		needsMeasure = true;
	}

	public final boolean isMeasured() {
		return measured;
	}

	public final int getScrollOffset() {
		int position = this.getFirstVisiblePosition();
		int offset = this.getChildAt(0).getTop();
		int scrollOffset = 0;
		if (itemOffsets.length > position) {
			// Adds back how far the first child sits above the top: offset 40 with a child top of
			// -10 gives 50.
			scrollOffset = itemOffsets[position] - offset;
		}
		return scrollOffset;

	}
}
