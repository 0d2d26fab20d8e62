/*
 * Placeholder: the smallest class its callers compile against. Issue 15 (settings) completes it.
 */
package cn.zaldanix.hd.activity;

import cn.zaldanix.hd.BaseSherlockActivity;

public class GuideActivity extends BaseSherlockActivity {
}
