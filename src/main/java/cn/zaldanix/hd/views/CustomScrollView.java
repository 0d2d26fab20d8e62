/*
 * A ScrollView whose scrolling can be switched off at run time and that tells one optional
 * listener about every change of scroll position. While setScrollEnabled(false) is in force,
 * onInterceptTouchEvent stops taking touches away from the child views and onTouchEvent declines
 * ACTION_DOWN, so the view does not start its own drag.
 */
package cn.zaldanix.hd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可以自动控制是否支持滚动的ScrollView
 * 可以设置是否支持滚动，默认为支持滚动
 */
public class CustomScrollView extends ScrollView {
  private boolean scrollEnabled = true;
  private OnScrollListener onScrollListener;

  public CustomScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * 设置是否允许滚动
   *
   * @param enabled 是否允许滚动
   */
  public final void setScrollEnabled(boolean enabled) {
    scrollEnabled = enabled;
  }


  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Returning false leaves every touch with the child views; super would otherwise take the
    // gesture over once it sees a vertical drag.
    if (!scrollEnabled)
      return false;
    else
      return super.onInterceptTouchEvent(event);
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (onScrollListener != null) onScrollListener.onScrolled();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean flag = false;
    switch (ev.getAction()) {
    default:
      flag = super.onTouchEvent(ev);
      break;
    case MotionEvent.ACTION_DOWN:
      if (scrollEnabled) {
        flag = super.onTouchEvent(ev);
      } else {
        // When scrolling is disabled this returns false, so the view does not claim the gesture
        // and Android sends it none of the later move or up events.
        flag = scrollEnabled;
      }
    }
    return flag;
  }

  /**
   * 滚动的回调接口
   */
  public interface OnScrollListener {
    /**
     * 滚动位置变化时的回调方法
     */
    public void onScrolled();
  }

  /**
   * 设置滚动接口
   *
   * @param onScrollListener 滚动回调
   */
  public final void setOnScrollListener(OnScrollListener onScrollListener) {
    this.onScrollListener = onScrollListener;
  }
}
