package cn.zaldanix.hd.activity.Fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.new_era.ui.AlarmUtilCustomization;
import cn.zaldanix.hd.utils.LogAbout;

import java.util.ArrayList;

/**
 * OK button of the reminder dialog. It saves the selected index as the "advance_time" string,
 * sets the reminders again for it and updates the label.
 */
class SetFragment$2 implements DialogInterface.OnClickListener {
  final SetFragment this$0;
  final int[]       val$selection;
  final Activity    val$fatherActivity;
  final String[]    val$list;

  SetFragment$2(final SetFragment this$0, final int[] val$selection,
      final Activity val$fatherActivity, final String[] val$list) {
    this.this$0 = this$0;
    this.val$selection = val$selection;
    this.val$fatherActivity = val$fatherActivity;
    this.val$list = val$list;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    //把选中保存到配置。修改显示
    int pull_message = this.val$selection[0];
    String.valueOf(pull_message);
    LogAbout.log();
    MySharedPreferences.putStringPref(this.val$fatherActivity,
        "advance_time", String.valueOf(pull_message));
    Log.d("SetFragment", "保存的item为:" + pull_message);
    // 取消已设的提醒，再按新的提前天数重新设置（"不提醒"时不再设置）
    AlarmUtilCustomization.syncUpcomingEvents(this.val$fatherActivity, new ArrayList<Event>());
    AlarmUtilCustomization.fetchUpcomingEvents(this.val$fatherActivity);
    // The list shares its order with the options in onCreateView, so the label matches after a
    // reload.
    this.this$0.remindTimeView.setText(this.val$list[this.val$selection[0]]);
  }
}
