/*
 * Placeholder: the smallest class its callers compile against. Issue 6 (search) completes it.
 */
package cn.zaldanix.hd.activity.search;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;

public class EventSearchResultActivity extends BaseSherlockFragmentActivity {
}
