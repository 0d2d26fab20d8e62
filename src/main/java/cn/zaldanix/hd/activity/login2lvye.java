/*
 * Placeholder: the smallest class its callers compile against. Issue 9 (login and profile) completes it.
 */
package cn.zaldanix.hd.activity;

import cn.zaldanix.hd.BaseSherlockFragmentActivity;

public class login2lvye extends BaseSherlockFragmentActivity {
}
