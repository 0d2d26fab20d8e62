/*
 * Builds a fragment whose whole view is one RangeSeekBar over 0–100, with ticks and labels every
 * 20 and an initial range of 0–60. When a value changes, the listener logs the raw values, snaps
 * each thumb to its nearer tick, and logs the values the bar holds afterwards.
 */
package cn.zaldanix.hd.activity.search;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zaldanix.hd.BaseSherlockFragment;
import cn.zaldanix.hd.widget.RangeSeekBar;

public class TestRangeSeekBar extends BaseSherlockFragment {
	private final String tag = "TestRangeSeekBar";
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Used both for the tick marks and by the snapping loop, which checks each pair of
		// neighbours, so the values must stay in ascending order.
		final int[] values = new int[] {0, 20, 40, 60, 80, 100};
    	// Create the range seek bar
    	final RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar<Integer>(0, 100, this.getActivity());               
    	// The bar draws a tick and its label at each step value.
    	rangeSeekBar.setTickValues(values);
    	rangeSeekBar.setTickLabels(new String[] {"0", "20", "40", "60", "80", "100"});
         
        // Set the seek bar value        
        rangeSeekBar.setSelectedMinValue(0);        
        rangeSeekBar.setSelectedMaxValue(60);           
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>()  {
            @Override            
            public void onValuesChanged(Integer minValue, Integer maxValue)  {                 
                Log.i(tag, "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
                
                   // Snap each thumb to the nearest step value
                   for (int i=0; i<values.length; i++) {
                	   // The i < length-1 test comes before values[i + 1] is read, so the last
                	   // element never indexes past the end. Example: minValue 47 lies between 40
                	   // and 60, whose midpoint is 50; 47 is not above 50, so it snaps to 40,
                	   // while 53 would snap to 60. A value of exactly 50 snaps down because the
                	   // test is strict. A value already on a tick matches no interval and is left
                	   // as is.
                	   if (minValue > values[i] && i < values.length - 1 && minValue < values[i + 1]) {
                		   if (minValue > ((values[i + 1] + values[i])/2)) {
                			   rangeSeekBar.setSelectedMinValue(values[i + 1]);
                		   }else {
                			   rangeSeekBar.setSelectedMinValue(values[i]);
                		   }
                	   }
                	   // Same snapping as for the minimum, applied to the max thumb on its own.
                	   if (maxValue > values[i] && i < values.length - 1 && maxValue < values[i + 1]) {
                		   if (maxValue > ((values[i + 1] + values[i])/2)) {
                			   rangeSeekBar.setSelectedMaxValue(values[i + 1]);
                		   }else {
                			   rangeSeekBar.setSelectedMaxValue(values[i]);
                		   }
                	   }
                	   
                   }
                 
                Log.i(tag, "User selected new range values: MIN=" + rangeSeekBar.getSelectedMinValue () 
                                     + ", MAX=" + rangeSeekBar.getSelectedMaxValue ());            
            }            
        });   
        return rangeSeekBar;
	}
}
