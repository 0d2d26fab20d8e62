/*
 * List view with a pull-down header that triggers a refresh. While the first row is at the top,
 * dispatchTouchEvent turns vertical drags into a header height of half the distance dragged.
 * Outside a refresh, setHeaderHeight flips the arrow and status text when that height crosses
 * scrollerHeight. On release, onTouchEvent either starts a refresh and settles the header at
 * scrollerHeight, or sends it back to zero, and scrollHandler animates both in 30 px steps.
 * Callers must call onRefreshComplete after their refresh, to hide the progress bar and collapse
 * the header.
 */
package cn.zaldanix.hd.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zaldanix.hd.R;

/*
 * 下拉刷新的可滑动的ListView
 */
public class RefreshableListView extends ListView {
	
	private static final String TAG = RefreshableListView.class.getSimpleName();
	
	private View header = null;
	
	private View headerContainer = null;
	private ImageView arrowView = null;		// 向上的箭头，提示“松开刷新”的状态
	private ProgressBar progressBar = null;	// 同arrowView一样的位置，只在刷新的时候才显示该进度条
	private TextView statusText = null;
	
	private float touchDownY = 0;        // Y轴触摸动作的坐标
	private float lastTouchY = 0;        // Y轴上次触摸动作的坐标
	private int lastChildTop = 0;        // 记录第一个子View的上边距距离
	private int headerHeightOnTouch = 0; // ACTION_DOWN时头部的高度
	private boolean actionDownSent = false;
	private boolean readyToRefresh = false;
	private boolean refreshing = false;
	
	/**
	 * This is the header height at which a release starts a refresh, and where the header rests
	 * during it; initHeader sets it to 62 dp in pixels.
	 */
	int scrollerHeight = 0;
	private RefreshableListView.OnRefreshListener refreshListener = null;
	
	/**
	 * 逐步把头部高度滚动到目标位置
	 */
	final Handler scrollHandler = new Handler() {
		// Each message whose arg1 is at or above the target sets the header to arg1 and posts the
		// next one 30 px lower. The first value below the target ends the run at the target. For
		// target 124 starting at 200, the heights go 200, 170, 140, 124.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int target = 0;	// 目标位置
			switch (msg.what) {
			case 0: // 下拉到目的地的时候
				target = scrollerHeight;
				break;
			case 1: // 松开回弹到目的地的时候
				target = 0;
				break;
			}
			
			if (msg.arg1 >= target) {
				setHeaderHeight(msg.arg1);

				int step = (msg.arg1 - target) / 10;
				if (step >= 0) {
					sendMessage(scrollHandler.obtainMessage(msg.what, msg.arg1 - 30, 0));
				} else {
					sendMessage(scrollHandler.obtainMessage(msg.what, msg.arg1 - step, 0));
				}
			} else {
				setHeaderHeight(target);
			}
		}
	};

	public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader();
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader();
	}

	public RefreshableListView(Context context) {
		super(context);
		initHeader();
	}
	
	private void setHeaderHeight(final int height) {
		// At 1 px or less the container is hidden, so no sliver of it shows.
		if (height <= 1) {
			headerContainer.setVisibility(View.GONE);
		} else {
			headerContainer.setVisibility(View.VISIBLE);
		}
		
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) header.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, 
					LayoutParams.WRAP_CONTENT);
		}
		layoutParams.height = height;
		header.setLayoutParams(layoutParams);
		
		LinearLayout.LayoutParams headerContainerParams = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
		if (headerContainerParams == null) {
			headerContainerParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 
					LayoutParams.WRAP_CONTENT);
		}
		// The container is shifted up by whatever is not yet revealed: with scrollerHeight 124 and
		// height 62, the top margin is -62, so its lower half shows.
		headerContainerParams.topMargin = -scrollerHeight + height;
		headerContainer.setLayoutParams(headerContainerParams);

		// The refreshing check keeps the label fixed while a refresh runs. Each crossing flips the
		// arrow bitmap once, and a height exactly at scrollerHeight changes nothing.
		if (!refreshing && height > scrollerHeight && !readyToRefresh) {
			arrowView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
			statusText.setText("松开刷新");
			flipArrow();
			readyToRefresh = true;
		} else if (!refreshing && height < scrollerHeight && readyToRefresh) {
			arrowView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
			statusText.setText("下拉刷新");
			flipArrow();
			readyToRefresh = false;
		}
	}
    
	private void initHeader() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		header = inflater.inflate(R.layout.refreshable_list_header, null);
		headerContainer = header.findViewById(R.id.refreshable_list_header);
		arrowView = (ImageView) header.findViewById(R.id.refreshable_list_arrow);
		progressBar = (ProgressBar) header.findViewById(R.id.refreshable_list_progress);
		statusText = (TextView) header.findViewById(R.id.refreshable_list_text);
		addHeaderView(header);
		// At density 2 this is 124 px. It must be set before setHeaderHeight(0), which uses it to
		// push the container fully above the header.
		scrollerHeight = (int) (62.0f * getContext().getResources().getDisplayMetrics().density);
		setHeaderHeight(0);
	}
	
	private void flipArrow() {
		Drawable drawable = arrowView.getDrawable();
	    // Draws the current arrow rotated 180 degrees about its centre into a new bitmap, so each
	    // call reverses the arrow's direction.
	    Bitmap bitmap = Bitmap.createBitmap(
	            drawable.getIntrinsicWidth(), 
	            drawable.getIntrinsicHeight(), 
	            Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    canvas.save();
	    canvas.rotate(180, canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f);
	    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	    drawable.draw(canvas);
	    canvas.restore();
	    arrowView.setImageBitmap(bitmap);
	}
	
	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Position 0 is the header row, so its clicks are consumed; other positions are passed on
		// one lower.
		if (position == 0) {
			return true;
		} else {
			return super.performItemClick(view, position - 1, id);
		}
	}
	
	public final void onRefreshComplete() {
		progressBar.setVisibility(View.INVISIBLE);
		arrowView.setVisibility(View.VISIBLE);
		// The header animates from scrollerHeight down to zero. refreshing is cleared right after
		// sending, before the handler runs, so the first step below scrollerHeight resets the
		// arrow and label to the pull state.
		scrollHandler.sendMessage(scrollHandler.obtainMessage(1, scrollerHeight, 0));
		refreshing = false;
		invalidateViews();
	}

	public final void setOnRefreshListener(RefreshableListView.OnRefreshListener listener) {
		refreshListener = listener;
	}
	
	public interface OnRefreshListener {
		void onRefresh();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = false;
		do {
			if (event.getAction() == MotionEvent.ACTION_MOVE &&
					getFirstVisiblePosition() == 0) {
				float mv = event.getY() - lastTouchY;
				// The header height follows half the finger travel since ACTION_DOWN, added to the
				// height at that moment and floored at zero: dragging 100 px down from a closed
				// header gives 50.
				int y = (int)(event.getY() - touchDownY) / 2 + headerHeightOnTouch;
				y = y < 0 ? 0 : y;
				
				if (Math.abs(touchDownY - event.getY()) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					if (mv > 0) {// >>>滑动方式为向下
						// Pulling down with the list at its top grows the header and turns the
						// event into a cancel, so the list itself does not scroll.
						if (getChildAt(0).getTop() == 0) {
							lastChildTop = lastChildTop;
							setHeaderHeight(y);
							event.setAction(MotionEvent.ACTION_CANCEL);
							actionDownSent = false;
						}
					} else if (mv < 0) {// >>>滑动方式为向上
						if (getChildAt(0).getTop() == 0)  {
							setHeaderHeight(y);
							// Once pushing up has collapsed the header and the next row reaches
							// the top, one synthetic down is sent so the list starts its own
							// scroll from here.
							if (getChildAt(1) != null && getChildAt(1).getTop() <= 1) {
								if (!actionDownSent) {
									event.setAction(MotionEvent.ACTION_DOWN);
									actionDownSent = true;
								}
							}
						}
					}
				}
				lastTouchY = event.getY();
			}
			
			// Exceptions from the base dispatch are swallowed, and the event is then reported as
			// not handled.
			try {
				result = super.dispatchTouchEvent(event);
			} catch (Exception e) {
				// 忽略父类分发触摸事件时抛出的异常
			}
		} while (false);
		return result;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// A new touch cancels any header animation in progress, so the finger takes over from
			// the current height, which is recorded here along with the touch Y.
			scrollHandler.removeMessages(0);
			scrollHandler.removeMessages(1);
			lastTouchY = ev.getY();
			touchDownY = lastTouchY;
			
			if (header.getLayoutParams() != null) {
				headerHeightOnTouch = header.getLayoutParams().height;
			}
			break;
		}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			lastChildTop = getChildAt(0).getTop();
			break;
		case MotionEvent.ACTION_UP:

			if (!refreshing) {
				if (readyToRefresh) {
					arrowView.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					statusText.setText("加载中……");
					
					refreshing = true;
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
					int distance = (int) (ev.getY() - touchDownY) / 2 + headerHeightOnTouch;
					// The header settles from the release height down to scrollerHeight, where it
					// stays while loading.
					scrollHandler.sendMessage(scrollHandler.obtainMessage(0, distance, 0));
				} else {
					// A release short of the threshold collapses the header only when the first
					// row is at the top.
					if (getChildAt(0).getTop() == 0) {
						int distance = (int) (ev.getY() - touchDownY)/2 + headerHeightOnTouch;
						scrollHandler.sendMessage(scrollHandler.obtainMessage(1, distance, 0));
					}
				}
			} else {
				// A release during a refresh returns the header to scrollerHeight.
				int distance = (int) (ev.getY() - touchDownY)/2 + headerHeightOnTouch;
				scrollHandler.sendMessage(scrollHandler.obtainMessage(0, distance, 0));
			}
			actionDownSent = false;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
