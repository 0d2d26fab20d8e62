/*
 * Placeholder: the smallest class its callers compile against. Issue 8 (applying) completes it.
 */
package cn.zaldanix.hd.activity;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;

public class EventApplyActivity extends BaseSherlockFragmentActivity {
}
