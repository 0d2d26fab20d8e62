/*
 * Placeholder: the smallest class its callers compile against. Issue 7 (event detail) completes it.
 */
package cn.zaldanix.hd.activity.Fragment;

import android.support.v4.app.Fragment;

public class EventDetailAttentionFragment extends Fragment {
}
