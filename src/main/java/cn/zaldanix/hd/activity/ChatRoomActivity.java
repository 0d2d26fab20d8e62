/*
 * Placeholder: the smallest class its callers compile against. Issue 12 (chat rooms) completes it.
 */
package cn.zaldanix.hd.activity;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;

public class ChatRoomActivity extends BaseSherlockFragmentActivity {
}
