/*
 * Vibrates the device once through a fixed pattern of pauses and pulses in milliseconds, starting
 * with no delay.
 */
package cn.zaldanix.hd.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil
{
    public static void vibrate(Context context){
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        long[] patterns = new long[]{0, 100, 1000, 300, 200, 100, 500, 200, 100};
        vibrator.vibrate(patterns,-1);//-1不重复,0一直震动
    }
}
