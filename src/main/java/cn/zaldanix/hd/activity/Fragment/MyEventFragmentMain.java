/*
 * Placeholder: the smallest class its callers compile against. Issue 10 (my events) completes it.
 */
package cn.zaldanix.hd.activity.Fragment;

import cn.zaldanix.hd.BaseSherlockFrgmInMain;

public class MyEventFragmentMain extends BaseSherlockFrgmInMain {
}
