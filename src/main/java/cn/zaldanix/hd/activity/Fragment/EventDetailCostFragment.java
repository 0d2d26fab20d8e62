/*
 * Fills the cost list from the cost_json argument. Unless commercialFeeType is 2, it also shows a
 * three-line fee summary parsed from commercialFee_json.
 */
package cn.zaldanix.hd.activity.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldanix.hd.R;
import cn.zaldanix.hd.utils.JsonTools;
import cn.zaldanix.hd.views.EventCostListAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 活动费用：费用明细列表，以及商业活动的费用包含/不含/说明 */
public class EventDetailCostFragment extends Fragment {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.event_detail_cost, container, false);
		Bundle args = getArguments();
		// parseList yields raw Maps, and a null result becomes an empty list, so the adapter is
		// always given a list.
		List<Map<String, String>> costs = (List) JsonTools.parseList(args.getString("cost_json"), Map.class);
		((ListView) view.findViewById(R.id.cost_list)).setAdapter(new EventCostListAdapter(getActivity(),
				costs != null ? costs : new ArrayList<Map<String, String>>()));
		// 类型2时费用就是上面的明细，否则是商业活动费用说明 {fee_include, fee_exclude, fee_note}
		String fee = args.getString("commercialFee_json");
		// A missing commercialFeeType reads as 0 from getInt, so in that case the summary shows
		// whenever commercialFee_json is present.
		if (args.getInt("commercialFeeType") != 2 && fee != null) {
			JSONObject feeObject = JSON.parseObject(fee);
			TextView feeText = (TextView) view.findViewById(R.id.commercial_fee);
			feeText.setText("费用包含：" + feeObject.getString("fee_include") + "\n费用不含："
					+ feeObject.getString("fee_exclude") + "\n费用说明：" + feeObject.getString("fee_note"));
			// Visibility is set only here; otherwise the view keeps whatever the layout gives it.
			feeText.setVisibility(View.VISIBLE);
		}
		return view;
	}
}
