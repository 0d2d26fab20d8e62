/*
 * Shows the precautions_json argument as HTML under a fixed heading through
 * EventMoreDetailFragment.textPage; a missing argument shows empty text.
 */
package cn.zaldanix.hd.activity.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** 注意事项 */
public class EventDetailAttentionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return EventMoreDetailFragment.textPage(inflater, container, "注意事项",
				getArguments().getString("precautions_json"));
	}
}
