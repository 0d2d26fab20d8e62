/*
 * Draws a horizontal range selector with two draggable thumbs over a track, with labelled ticks
 * above it, and reports the chosen range to a listener. Both thumbs are held as fractions from 0
 * to 1, with the min never past the max. Drawing, hit tests and value conversions map between
 * these fractions, screen pixels and the caller's number type. Touch handling picks the thumb
 * under the finger on down, moves it while dragging or on release, and notifies the listener when
 * the finger lifts. Tick values and labels have to be set before the first draw, and the labels
 * array needs an entry for each tick value.
 */
package cn.zaldanix.hd.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import cn.zaldanix.hd.R;

import java.math.BigDecimal;

/**
 * 双滑块的范围选择条
 */
public class RangeSeekBar<T extends Number> extends ImageView {
    /**
     * Color of the selected range and of the ticks inside it.
     */
	public static final int highlightColor = Color.parseColor("#f52b72");
  
  
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(),
          R.drawable.seek_thumb_normal);

  /**
   * Every size below is taken from the thumb bitmap, so changing the drawable rescales the bar,
   * the ticks and the padding together.
   */
  private final float thumbWidth = thumbBitmap.getWidth();
  private final float thumbHalfWidth = 0.5f * thumbWidth;
  private final float thumbHalfHeight = 0.5f * thumbBitmap.getHeight();
  private final float barPadding = thumbHalfHeight*0.2f;
  private final float labelOffset = thumbHalfHeight*0.3f;
  /**
   * Half a thumb width at each end, so a thumb drawn at fraction 0 or 1 stays fully inside the
   * view; normalizedToScreen and pixelToNormalized both leave this margin out of the usable width.
   */
  private final float edgePadding = thumbHalfWidth;
  
  private  float textSize ;

  /**
   * The bounds keep the caller's type, while the Prim copies are the doubles that all the
   * arithmetic uses.
   */
  private final T absoluteMinValue, absoluteMaxValue;
  private Activity activity;
  
  /**
   * Taken from the min bound only, so every value handed back is built in that bound's type.
   */
  private final NumberType numberType;
  private final double absoluteMinValuePrim, absoluteMaxValuePrim;
  // 即数值占总长度的百分比
  private double normalizedMinValue = 0d;
  /**
   * Fractions of the usable width; setMinPosition and setMaxPosition keep them within 0 to 1, with
   * the min at or below the max.
   */
  private double normalizedMaxValue = 1d;

  /**
   * The thumb the current gesture moves, chosen on ACTION_DOWN and cleared on ACTION_UP; null
   * means touch moves no thumb.
   */
  private Thumb pressedThumb = null;
  private boolean notifyWhileDragging = false;
  private OnRangeSeekBarChangeListener<T> listener;

  private float touchDownX;
  
  private int tickValues[];
  private String [] tickLabels ;
  
  private int touchSlop;
  private boolean dragging;
  /**
   * This is the ID, not the index, of the pointer whose x drives the thumb. It is resolved to an
   * index for each event because indices shift as fingers come and go.
   */
  private int activePointerId = 255;

  /**
   * Creates a new RangeSeekBar.
   * 
   * @param absoluteMinValue
   *          The minimum value of the selectable range.
   * @param absoluteMaxValue
   *          The maximum value of the selectable range.
   * @param activity
   * @throws IllegalArgumentException
   *           Will be thrown if min/max value type is not one of
   *           Long, Double, Integer, Float, Short, Byte or BigDecimal.
   */
  public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Activity activity)
      throws IllegalArgumentException {
    super(activity);
    this.activity = activity;
    
    this.textSize = activity.getResources().getDimension(R.dimen.sp14);
    
    this.absoluteMinValue = absoluteMinValue;
    this.absoluteMaxValue = absoluteMaxValue;
    absoluteMinValuePrim = absoluteMinValue.doubleValue();
    absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
    // Throws IllegalArgumentException for a min value outside the seven supported types, so
    // construction fails before any drawing.
    numberType = NumberType.fromNumber(absoluteMinValue);

    // make RangeSeekBar focusable.
    setFocusable(true);
    setFocusableInTouchMode(true);
    touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
  }
  
  /**
   * 支持的数值类型，用来将double类型的normalizedValue转换为相应类型的值
   *
   */
  private static enum NumberType {
    LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

    /**
     * Checks the boxed class in turn; any other Number subclass, such as AtomicInteger, is
     * rejected.
     */
    public static <E extends Number> NumberType fromNumber(E value)
        throws IllegalArgumentException {
      if (value instanceof Long) {
        return LONG;
      }
      if (value instanceof Double) {
        return DOUBLE;
      }
      if (value instanceof Integer) {
        return INTEGER;
      }
      if (value instanceof Float) {
        return FLOAT;
      }
      if (value instanceof Short) {
        return SHORT;
      }
      if (value instanceof Byte) {
        return BYTE;
      }
      if (value instanceof BigDecimal) {
        return BIG_DECIMAL;
      }
      throw new IllegalArgumentException("Number class '" + value.getClass().getName()
          + "' is not supported");
    }
    
    /**
     * Casts truncate toward zero for the integer types, so 42.9 becomes 42 for INTEGER;
     * BIG_DECIMAL is built from the exact binary value of the double.
     */
    public final Number toNumber(double value) {
      switch (this) {
        case LONG:       return Long.valueOf((long)value);
        case DOUBLE:     return Double.valueOf(value);
        case INTEGER:    return Integer.valueOf((int)value);
        case FLOAT:      return Float.valueOf((float)value);
        case SHORT:      return Short.valueOf((short)value);
        case BYTE:       return Byte.valueOf((byte)value);
        case BIG_DECIMAL:return new BigDecimal(value);
      }
      throw new InstantiationError("can't convert " + this + " to a Number object");
    }
  }

  @SuppressWarnings("unchecked")
  private T normalizedToValue(double normalized) {
    // This is a linear map from fraction to value: for bounds 0 and 100, a fraction of 0.425 gives
    // 42.5, which an Integer bar returns as 42.
    return (T) numberType.toNumber(absoluteMinValuePrim + normalized
        * (absoluteMaxValuePrim - absoluteMinValuePrim));
  }
  
  private float normalizedToScreen(double normalizedCoord) {
    // For a 300 px view with 20 px edge padding, fraction 0.5 lands at 20 + 0.5 * 260 = 150 px.
    return (float) (edgePadding + normalizedCoord * (getWidth() - 2 * edgePadding));
  }

  private double pixelToNormalized(float screenCoord) {
    final int width = getWidth();
    // A view no wider than the two paddings has no usable track, so every touch maps to 0.
    // Otherwise the result is clamped, so touches beyond either end pin to 0 or 1.
    if (width <= 2 * edgePadding) {
      return 0d;
    } else {
      final double result = (screenCoord - edgePadding) / (width - 2 * edgePadding);
      return Math.min(1d, Math.max(0d, result));
    }
  }

  /**
   * Converts a value into its normalized position between the absolute
   * minimum and maximum.
   * 
   * @param value
   *          The value to convert.
   * @return The normalized value
   */
  private double valueToNormalized(T value) {
    if (0 == absoluteMaxValuePrim - absoluteMinValuePrim) {
      // prevent division by zero, simply return 0.
      return 0d;
    }
    // The result is not clamped: with bounds 0 and 100, a value of 150 gives 1.5, which
    // setMinPosition or setMaxPosition then caps at 1.
    return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
  }
  
  /**
   * Clamps against the max thumb first, then into 0 to 1: with the max at 0.6, a request for 0.8
   * leaves the min at 0.6. The redraw is requested here, so callers need not request one.
   */
  private void setMinPosition(double normalized) {
	// normalizedMinValue在左侧和右侧的位置之间取最小值作为新的左则位置
	normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(normalized, normalizedMaxValue)));
    invalidate();
  }
  
  private void setMaxPosition(double normalized) {
    // Mirrors setMinPosition: the max cannot drop below the min, so with the min at 0.3 a request
    // for 0.1 leaves the max at 0.3.
    normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(normalized, normalizedMinValue)));
    invalidate();
  }

  /**
   * Get the selected min value.
   * 
   * @return The min value selected
   */
  public T getSelectedMinValue() {
    // The value is rebuilt from the fraction each time, so an Integer bar can return a truncated
    // value rather than the exact one passed to setSelectedMinValue.
    return normalizedToValue(normalizedMinValue);
  }

  /**
   * Sets the min value selected by user.
   * 
   * @param value
   *          The value to set as min value.
   */
  public void setSelectedMinValue(T value) {
    // Equal bounds leave no range to place the value in, so the min is pinned to the left end, and
    // setSelectedMaxValue pins the max to the right end.
    if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
      // prevent division by zero, simply set min to 0.
      setMinPosition(0d);
    }
    else {
      setMinPosition(valueToNormalized(value));
    }
  }
  
  public interface OnRangeSeekBarChangeListener<T> {
	    public void onValuesChanged( T minValue, T maxValue);
	  }
  
  public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
    this.listener = listener;
  }
  
  /**
   * Ticks are placed with the same conversion as selected values, so a value outside the absolute
   * bounds is drawn beyond the end of the track.
   */
  public void setTickValues(int[] tickValues) {
	  this.tickValues = tickValues;
  }

  /**
   * Set the label values that will be shown by the seek bar
   * @param tickLabels the string array of labels
   */
  public void setTickLabels(String[] tickLabels){
	  // Labels are paired with tickValues by index; the draw loop reads one label for each tick
	  // value.
	  this.tickLabels = tickLabels;
  }
  
  /**
   * Get the selected max value.
   * 
   * @return The max value selected
   */
  public T getSelectedMaxValue() {
    return normalizedToValue(normalizedMaxValue);
  }

  /**
   * Sets the max value selected by user.
   * 
   * @param value
   *          The value to set as max value.
   */
  public void setSelectedMaxValue(T value) {
    if (0 == (absoluteMaxValuePrim - absoluteMinValuePrim)) {
      // prevent division by zero, simply set max to 1.
      setMaxPosition(1d);
    }
    else {
      setMaxPosition(valueToNormalized(value));
    }
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    //画出白色背景
    RectF background = 
    		new RectF(0,getHeight()-thumbBitmap.getHeight(), getWidth(), getHeight()-0.3f*thumbBitmap.getHeight());
    paint.setStyle(Paint.Style.FILL);
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
    // The corner radius divides the bitmap height by 3 in integer arithmetic, so it is rounded
    // down to a whole pixel.
    canvas.drawRoundRect(background, thumbBitmap.getHeight()/3, thumbBitmap.getHeight()/3, paint);
    
    // The track is inset by the full edgePadding on the left but only 0.8 of it on the right, then
    // shifted down by the text size so it sits below the labels.
    RectF bar = new RectF(edgePadding, getHeight()-(thumbBitmap.getHeight())-barPadding, getWidth() - edgePadding*0.8f, getHeight()-thumbBitmap.getHeight()+barPadding*0.1f);
    bar.offset(0, textSize);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.parseColor("#caeded"));
    paint.setAntiAlias(true);
    canvas.drawRoundRect(bar, barPadding / 2.0f, barPadding / 2.0f, paint);
   
    //画出主体中间(在两个滑动圆圈之间的)部分
    bar.left = normalizedToScreen(normalizedMinValue);
    // Reusing the same rect, with its ends moved to the two thumbs, draws the highlighted span
    // exactly over the track between them.
    bar.right = normalizedToScreen(normalizedMaxValue);
    paint.setColor(highlightColor);
    canvas.drawRect(bar, paint);
    
    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(activity.getResources().getDimension(R.dimen.sp14));
    // 画出刻度标签及刻度块
    for(int index=0; index<tickValues.length; index++){
    	// The Integer cast only satisfies the generic signature; valueToNormalized reads just
    	// doubleValue, so this works whatever T is.
    	float x = normalizedToScreen(valueToNormalized((T) Integer.valueOf(tickValues[index])));
    	// Labels sit on a baseline one text size from the top, and each is centred on its tick by
    	// subtracting half of its measured width.
    	float y = this.textSize;
      paint.setColor(Color.parseColor("#696f84"));
      canvas.drawText(""+tickLabels[index], x - paint.measureText(tickLabels[index])*0.5f, y , paint);
      
      // Each tick block starts at the tick's x, is two barPadding wide, and reaches slightly above
      // and below the track.
      RectF rect = new RectF(x,getHeight()-(thumbBitmap.getHeight())-1.5f*barPadding+textSize,x+2.0f*barPadding,getHeight()-thumbBitmap.getHeight()+0.7f*barPadding+this.textSize);
	    // A tick is highlighted when its normalized position lies between the two thumbs.
	    double tick = valueToNormalized((T) Integer.valueOf(tickValues[index]));
	    if (tick >= normalizedMinValue && tick <= normalizedMaxValue) {
	    	paint.setColor(highlightColor);
	    	canvas.drawRoundRect(rect,barPadding ,barPadding  , paint);
    } else {
    	paint.setColor(Color.parseColor("#caeded"));
	    canvas.drawRoundRect(rect, barPadding, barPadding, paint);
    }
    }
    // Draw min thumb
    final float minThumbX = normalizedToScreen(normalizedMinValue);
    // Thumbs are drawn last so they cover the track, the highlight and the ticks; when both sit at
    // the same fraction, the max thumb is drawn over the min.
    drawThumb(minThumbX, canvas);

    // Draw max thumb
    final float maxThumbX = normalizedToScreen(normalizedMaxValue);
    drawThumb(maxThumbX, canvas);
  }

  private void drawThumb(float screenCoord, Canvas canvas) {
    // The bitmap is centred on screenCoord horizontally and on the view's mid-height vertically,
    // then pushed down by the text size to clear the labels.
    canvas.drawBitmap(thumbBitmap,
      screenCoord - thumbHalfWidth,
      0.5f*getHeight() - thumbHalfHeight+textSize,
      paint);
  }
  /*
   * @see android.widget.ImageView#onMeasure(int, int)
   */
  @Override
  protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Without a width constraint the bar falls back to 200 px; otherwise it takes the offered size
    // as it is.
    int width = 200;
    if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
      width = MeasureSpec.getSize(widthMeasureSpec);
    }
    // The height is twice the thumb bitmap, reduced to the offered size under both AT_MOST and
    // EXACTLY, so a larger exact height is not taken.
    int height = thumbBitmap.getHeight()*2;
    if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
      height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
    }
    setMeasuredDimension(width, height);
  }

  /*
   * @see android.view.View#onRestoreInstanceState(android.os.Parcelable)
   */
  @Override
  protected void onRestoreInstanceState(Parcelable parcel) {
    // The parcel is taken to be the Bundle built by onSaveInstanceState, with the base state under
    // SUPER and the two fractions under MIN and MAX.
    final Bundle bundle = (Bundle) parcel;
    super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
    normalizedMinValue = bundle.getDouble("MIN");
    normalizedMaxValue = bundle.getDouble("MAX");
  }

  /*
   * @see android.view.View#onSaveInstanceState()
   */
  @Override
  protected Parcelable onSaveInstanceState() {
    final Bundle bundle = new Bundle();
    bundle.putParcelable("SUPER", super.onSaveInstanceState());
    bundle.putDouble("MIN", normalizedMinValue);
    bundle.putDouble("MAX", normalizedMaxValue);
    return bundle;
  }
  
  /**
   * Tracks touch events for the RangeSeekBar and dragging the thumbs a
   * appropriately.
   */
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }
      switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	          // On the first finger, the last pointer is taken as active, and its x becomes the
	          // reference for the touch slop check in ACTION_MOVE.
	          activePointerId = event.getPointerId(event.getPointerCount() - 1);
	          touchDownX = event.getX(event.findPointerIndex(activePointerId));
	
	          float touchX = touchDownX;
	          // A thumb counts as hit when the touch lies within half a thumb width of its centre;
	          // both can be hit when the thumbs are close together.
	          boolean minThumbHit = Math.abs(touchX - normalizedToScreen(normalizedMinValue)) <= thumbHalfWidth;
	          boolean maxThumbHit = Math.abs(touchX - normalizedToScreen(normalizedMaxValue)) <= thumbHalfWidth;
	          pressedThumb = null;
	          if (minThumbHit && maxThumbHit) {
	            // When both are hit, a touch in the right half picks MIN and one in the left half
	            // picks MAX. Two thumbs stacked at the right end can then be pulled apart, because
	            // the max is already at 1 and only the min can move away.
	            pressedThumb = touchX/ (float)(getWidth()) > 0.5f ? Thumb.MIN : Thumb.MAX;
	          } else if (minThumbHit) {
	            pressedThumb = Thumb.MIN;
	          } else if (maxThumbHit) {
	            pressedThumb = Thumb.MAX;
	          }
	          if (null == pressedThumb) {
	            // Touches away from both thumbs go to the base view and move nothing.
	            return super.onTouchEvent(event);
	          }
	          setPressed(true);
	          invalidate();
	          dragging = true;
	          trackTouchEvent(event);
	          // From here on the parent, such as a scrolling container, cannot take over the
	          // gesture while a thumb is held.
	          disallowParentIntercept();
	          break;
        case MotionEvent.ACTION_POINTER_DOWN:
	          final int index = event.getPointerCount() - 1;
	          // A newly added finger becomes the active pointer and resets the slop reference, so
	          // the thumb follows the latest finger.
	          touchDownX = event.getX(index);
	          activePointerId = event.getPointerId(index);
	          invalidate();
          break;
        case MotionEvent.ACTION_MOVE:
	         if (null != pressedThumb) {
		          if (dragging) {
		            trackTouchEvent(event);
		          } else {
		            // Scroll to follow the motion event
		            final int pointerIndex = event.findPointerIndex(activePointerId);
		            final float x = event.getX(pointerIndex);
		
		            // A move only starts a drag once the finger has travelled more than the touch
		            // slop from its down point.
		            if (Math.abs(x - touchDownX) > touchSlop) {
		              setPressed(true);
		              invalidate();
		              dragging = true;
		              trackTouchEvent(event);
		              disallowParentIntercept();
		            }
		          }
		          if (notifyWhileDragging && listener != null) {
		              listener.onValuesChanged(getSelectedMinValue(), getSelectedMaxValue());
		          }
	        }
        break;
        
        case MotionEvent.ACTION_UP:
	        // Both branches move the pressed thumb to where the finger lifted, but only a real
	        // drag clears the pressed state.
	        if (dragging) {
	          trackTouchEvent(event);
	          dragging = false;
	          setPressed(false);
	        } else {
	          // Touch up when we never crossed the touch slop threshold should
	          // be interpreted as a tap-seek to that location.
	          dragging = true;
	          trackTouchEvent(event);
	          dragging = false;
	        }
	        // The listener hears the final range on every lift, even when no thumb was pressed, in
	        // which case it gets the unchanged values.
	        pressedThumb = null;
	        invalidate();
	        if (listener != null) {
	            listener.onValuesChanged(getSelectedMinValue(), getSelectedMaxValue());
	        }
        break;
        
        case MotionEvent.ACTION_CANCEL:
	        if (dragging) {
	          dragging = false;
	          setPressed(false);
	        }
	        invalidate();
          break;
        case MotionEvent.ACTION_POINTER_UP:
        	// Pointer index bits of the action.
        	final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = event.getPointerId(pointerIndex);
            // Control passes on only when the lifted finger is the active one: to index 1 if index
            // 0 lifted, otherwise to index 0. The slop reference moves with it.
            if (pointerId == activePointerId) {
            int newPointerIndex = 0;
            if (pointerIndex == 0) {
            newPointerIndex = 1;
            }
            	touchDownX = event.getX(newPointerIndex);
            	activePointerId = event.getPointerId(newPointerIndex);
            	}
            	invalidate();
          break;
      }
      return true;
  }

  private final void trackTouchEvent(MotionEvent event) {
	  // The active pointer ID is resolved again for each event; with no thumb pressed, neither
	  // branch runs and nothing moves.
	  final int pointerIndex = event.findPointerIndex(activePointerId);
	  final float x = event.getX(pointerIndex);
	    if (Thumb.MIN.equals(pressedThumb)) {
		      setMinPosition(pixelToNormalized(x));
	    } else if (Thumb.MAX.equals(pressedThumb)) {
		      setMaxPosition(pixelToNormalized(x));
	    }
  }

  private final void disallowParentIntercept() {
    if (getParent() != null) {
      getParent().requestDisallowInterceptTouchEvent(true);
    }
  }
  
  
  /**
   * Thumb constants (min and max).
   */
  private static enum Thumb {
    MIN, MAX;
  }
}
