/*
 * textPage builds the shared detail page, a title over HTML text, which the other detail fragments
 * also use. This fragment first shows that page with a loading text. It then fetches the full
 * event by the tid argument and replaces the text with the event's description, or with the
 * server's error message when the request fails.
 */
package cn.zaldanix.hd.activity.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zaldanix.hd.R;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.LvyeHdDetail;
import cn.zaldanix.hd.utils.JsonUtils;

import com.loopj.android.http.RequestParams;

/** 活动详情页：按活动id加载活动的完整介绍 */
public class EventMoreDetailFragment extends Fragment {

	/** 详情子页面共用：标题加一段（可含html的）文字 */
	static View textPage(LayoutInflater inflater, ViewGroup container, String title, String text) {
		View view = inflater.inflate(R.layout.event_detail_text, container, false);
		((TextView) view.findViewById(R.id.detail_page_title)).setText(title);
		((TextView) view.findViewById(R.id.detail_page_text)).setText(text == null ? "" : Html.fromHtml(text));
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = textPage(inflater, container, "活动介绍", "加载中…");
		RequestParams params = new RequestParams();
		// Here tid is read as a String argument, unlike the long extra that the activities read.
		params.put("tid", getArguments().getString("tid"));
		HttpUtils.get("http://eventapi.example/index.php/eventv2/infov2", params,
				new HDJsonHttpResponseHandler(getActivity()) {
					@Override
					public void handleResponse(Response rsp) {
						super.handleResponse(rsp);
						// A failed parse also falls back to the error message, which can be null
						// on a successful reply and then shows empty.
						LvyeHdDetail detail = rsp.isSuccess() ? JsonUtils.parseEventDetail(rsp.getData().toString()) : null;
						String description = detail == null ? rsp.getErrorMsg() : detail.getDescription();
						((TextView) view.findViewById(R.id.detail_page_text))
								.setText(description == null ? "" : Html.fromHtml(description));
					}
				});
		return view;
	}
}
