/*
 * Placeholder: the smallest class its callers compile against. Issue 5 (hot events) completes it.
 */
package cn.zaldanix.hd.activity;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;

public class HotEventBaseActivity extends BaseSherlockFragmentActivity {
}
