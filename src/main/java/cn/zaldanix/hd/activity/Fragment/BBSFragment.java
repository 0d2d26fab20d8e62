/*
 * Placeholder: the smallest class its callers compile against. Issue 15 (settings and the BBS page) completes it.
 */
package cn.zaldanix.hd.activity.Fragment;

import cn.zaldanix.hd.BaseSherlockFrgmInMain;

public class BBSFragment extends BaseSherlockFrgmInMain {
}
