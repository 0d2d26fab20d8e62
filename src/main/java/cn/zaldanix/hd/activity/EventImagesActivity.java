/*
 * Placeholder: the smallest class its callers compile against. Issue 7 (event detail) completes it.
 */
package cn.zaldanix.hd.activity;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;

public class EventImagesActivity extends BaseSherlockFragmentActivity {
}
