package cn.zaldanix.hd.activity.Fragment;

import android.content.DialogInterface;

/**
 * Records each tapped option in the shared array; nothing is saved until OK is pressed.
 */
class SetFragment$3 implements DialogInterface.OnClickListener {
  final SetFragment this$0;
  final int[]       val$selection;

  SetFragment$3(final SetFragment this$0, final int[] val$selection) {
    this.this$0 = this$0;
    this.val$selection = val$selection;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    this.val$selection[0] = which;
  }
}
