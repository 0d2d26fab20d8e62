/*
 * Placeholder: the smallest class its callers compile against. Issue 11 (messages) completes it.
 */
package cn.zaldanix.hd.activity;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;

public class MessageDetailActivity extends BaseSherlockFragmentActivity {
}
