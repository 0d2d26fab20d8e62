/*
 * Shows the scheduling_json argument as HTML under a fixed heading through
 * EventMoreDetailFragment.textPage; a missing argument shows empty text.
 */
package cn.zaldanix.hd.activity.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** 活动行程 */
public class EventDetailScheduleFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return EventMoreDetailFragment.textPage(inflater, container, "行程安排",
				getArguments().getString("scheduling_json"));
	}
}
