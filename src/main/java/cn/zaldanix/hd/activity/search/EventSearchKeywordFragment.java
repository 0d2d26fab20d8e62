/*
 * Builds the home page: the search box opens SearchEventActivity, the banner pager, and the
 * hot-type grid, which either expands or starts a search. The banner is filled first from cached
 * JSON arrays in the shared preferences and then refreshed from the server. loadBanner writes five
 * parallel arrays plus a save time, and showBanner reads four of them back into the adapter, so
 * the cache is the banner's only source.
 */
package cn.zaldanix.hd.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockFrgmInMain;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.new_era.ui.SearchEventActivity;
import cn.zaldanix.hd.utils.ComparatorList;
import cn.zaldanix.hd.views.EventHotTypeAdapter;
import cn.zaldanix.hd.views.FirstPagerAdapter;
import cn.zaldanix.hd.widget.ExpandableHeightGridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 首页: the banner pager, the search box and the hot event types. The banner shows what was cached
 * under the searchViewpager… keys at once, then what the server sends.
 */
public class EventSearchKeywordFragment extends BaseSherlockFrgmInMain {
	private static final String viewpagerUrl = "http://huodongapi.hiking.example/index.php/other/viewpager";
	/**
	 * Each key holds a JSON array string with one entry per banner page, all in the same level
	 * order, so index i of every array describes the same page.
	 */
	private final String viewpagerSavedDateKey = "searchViewpagerSavedDate";
	private final String viewpagerTitlesKey = "searchViewpagerTitles";
	private final String viewpagerImagesKey = "searchViewpagerImages";
	private final String viewpagerTypesKey = "searchViewpagerTypes";
	private final String viewpagerContentsKey = "searchViewpagerContents";
	private final String viewpagerLevelsKey = "searchViewpagerLevels";

	private FirstPagerAdapter bannerAdapter;
	private EventHotTypeAdapter typeAdapter;
	/**
	 * Starts false for each fragment instance and is never reset here; once true, the last cell no
	 * longer acts as 更多.
	 */
	private boolean typesExpanded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.event_search_keyword, container, false);
		TextView titleView = (TextView) getSherlockActivity().getSupportActionBar().getCustomView()
				.findViewById(android.R.id.title);
		titleView.setText(R.string.app_name);

		view.findViewById(R.id.tv_search_box).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchEventActivity.class));
			}
		});

		bannerAdapter = new FirstPagerAdapter(getActivity());
		((ViewPager) view.findViewById(R.id.vp_banner)).setAdapter(bannerAdapter);
		// The cache is shown before the request so the banner is not blank while waiting; on the
		// first run it is empty.
		showBanner();
		loadBanner();

		ExpandableHeightGridView typeGrid = (ExpandableHeightGridView) view.findViewById(R.id.gv_hot_type);
		typeGrid.expand();
		typeAdapter = new EventHotTypeAdapter(getActivity());
		typeGrid.setAdapter(typeAdapter);
		typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The last cell of the collapsed grid is "更多": it shows every type. Any other cell
				// searches its type's name, as a typed keyword.
				if (!typesExpanded && position == typeAdapter.visibleCount - 1) {
					// resetItems shows all types after the flag flips, so a later tap at the old
					// last position searches that type.
					typesExpanded = true;
					typeAdapter.resetItems();
				} else {
					SearchFilter filter = new SearchFilter();
					filter.setSortWay(typeAdapter.getItemName(position));
					startActivity(new Intent(getActivity(), EventSearchResultActivity.class).putExtra("searchFilter", filter));
				}
			}
		});
		return view;
	}

	/**
	 * Reads one cached array; a value that is not JSON array text makes the constructor throw, and
	 * the empty list returned then shows no pages.
	 */
	private List<String> cachedList(String key) {
		List<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(MySharedPreferences.getStringPref(getActivity(), key));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			// Nothing cached yet.
		}
		return list;
	}

	/**
	 * The four lists must have equal length for the pages to line up, which loadBanner keeps by
	 * writing them together.
	 */
	private void showBanner() {
		bannerAdapter.setTitles(cachedList(viewpagerTitlesKey));
		bannerAdapter.setTypes(cachedList(viewpagerTypesKey));
		bannerAdapter.setContents(cachedList(viewpagerContentsKey));
		bannerAdapter.setImageUrls(cachedList(viewpagerImagesKey));
		bannerAdapter.notifyDataSetChanged();
	}

	/**
	 * Caches the server's pages, ordered by level, then shows them.
	 */
	private void loadBanner() {
		HttpUtils.get(viewpagerUrl, null, new HDJsonHttpResponseHandler(getActivity()) {
			@Override
			public void handleResponse(Response response) {
				super.handleResponse(response);
				// isAdded guards against a response arriving after the fragment has left its
				// activity, when getActivity would return null for the preference writes.
				if (!response.isSuccess() || !isAdded()) {
					return;
				}
				try {
					JSONArray pages = response.getData().getJSONArray("viewpager");
					List<JSONObject> sorted = new ArrayList<JSONObject>();
					for (int i = 0; i < pages.length(); i++) {
						sorted.add(pages.getJSONObject(i));
					}
					// ComparatorList sets the page order, and the stored arrays keep it, so a
					// page's banner position follows this sort.
					Collections.sort(sorted, new ComparatorList());
					JSONArray titles = new JSONArray(), images = new JSONArray(), types = new JSONArray(),
							contents = new JSONArray(), levels = new JSONArray();
					for (JSONObject page : sorted) {
						// getString throws if any page lacks one of the five fields, which aborts
						// the whole update before anything is written and leaves the previous
						// cache in place.
						titles.put(page.getString("title"));
						images.put(page.getString("image_url"));
						types.put(page.getString("type"));
						contents.put(page.getString("content"));
						levels.put(page.getString("level"));
					}
					// Each array is saved as its JSON text, the form cachedList parses back.
					MySharedPreferences.putStringPref(getActivity(), viewpagerTitlesKey, titles.toString());
					MySharedPreferences.putStringPref(getActivity(), viewpagerImagesKey, images.toString());
					MySharedPreferences.putStringPref(getActivity(), viewpagerTypesKey, types.toString());
					MySharedPreferences.putStringPref(getActivity(), viewpagerContentsKey, contents.toString());
					MySharedPreferences.putStringPref(getActivity(), viewpagerLevelsKey, levels.toString());
					MySharedPreferences.putLongPref(getActivity(), viewpagerSavedDateKey, System.currentTimeMillis());
					// Re-reading from the cache rather than from the local arrays keeps the shown
					// banner identical to what the next start shows first.
					showBanner();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
