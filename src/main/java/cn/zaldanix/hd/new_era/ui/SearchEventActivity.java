/*
 * Runs the event search screen. A custom action bar holds the input box, a type button, and search
 * and back buttons, while the layout supplies the history list, its clear footer and a radio group
 * that switches between keyword and leader-name search. A search, typed or tapped in history,
 * first saves the term at the front of a comma-joined history in shared preferences, choosing the
 * key by the type button's label. It then clears the shared SearchFilter, puts the term in it,
 * starts EventSearchResultActivity and finishes. The keywords and keywordHistory fields always
 * hold the history currently shown.
 */
package cn.zaldanix.hd.new_era.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.activity.search.EventSearchResultActivity;
import cn.zaldanix.hd.activity.search.SearchFilter;
import cn.zaldanix.hd.utils.LogAbout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.umeng.analytics.MobclickAgent;

public class SearchEventActivity extends SherlockFragmentActivity implements View.OnClickListener {
	
	private View actionBarView;
	
	ListView historyList;
	Button clearHistoryButton;
	RadioButton keywordRadio;
	RadioButton leaderNameRadio;
	
	RadioGroup typeChooser;
	/**
	 * 关键字按钮
	 */
	Button typeButton;
	/**
	 * 后退按钮
	 */
	Button backButton;
	/**
	 * 输入框
	 */
	EditText searchEdit;
	/**
	 * 搜索按钮
	 */
	Button searchButton;

	
	private final int maxInputLength = 24;// 最大输入的字符数
	/**
	 * saveKeyword uses this to cap the history, dropping the oldest entry whenever the split count
	 * goes above 14.
	 */
	private final int maxHistorySize = 14;// 历史记录最大长度
	private final int maxSuggestionCount = 10;// 最大智能提示条目数
	
	private final String logTag = SearchEventActivity.class.getSimpleName();
	
	/**
	 * Preference key for the keyword history. leaderHistoryKey stores the leader-name history in
	 * the same comma-joined form.
	 */
	private final String historyKey = "searchHistory";
	private final String leaderHistoryKey = "searchHistoryLeader";
	private final String hotKeywordsKey = "searcHotKeywords";
	private final String hotDestinationKey = "searchHotDestination";
	private final String hotDestinationImageUrlKey = "searchHotDestinationImageUrl";
	private final String savedDateKey = "searchSavedDate";
	private final String scheduleUrlKey = "searchScheduleUrl";
	private final String scheduleSavedDateKey = "searchScheduleSavedDate";
	private final String viewpagerSavedDateKey = "searchViewpagerSavedDate";
	private final String viewpagerTitlesKey = "searchViewpagerTitles";
	private final String viewpagerImagesKey = "searchViewpagerImages";
	private final String viewpagerTypesKey = "searchViewpagerTypes";
	private final String viewpagerContentsKey = "searchViewpagerContents";
	private final String viewpagerLevelsKey = "searchViewpagerLevels";
	private final String leaderUidsKey = "searchLeaderUids";
	private final String leaderNamesKey = "searchLeaderNames";
	private final String leaderImagesKey = "searchLeaderImages";
	private final String leaderIntrosKey = "searchLeaderIntros";
	private final String leaderSavedDateKey = "searchLeaderSavedDate";
	
	/**
	 * Comma-joined history of the selected type, newest first, with each entry followed by a
	 * comma, e.g. "a,b,c,".
	 */
	private String keywords;
	/**
	 * Split form of keywords, or null when the stored history is empty.
	 */
	private String[] keywordHistory;
	
	SearchFilter searchFilter;
	
	InputMethodManager inputMethodManager;
	/* 历史记录列表的适配器 **/
	private ArrayAdapter<String> historyAdapter;

	/**
	 * Rebuilds keywords with keys moved to the front and any older copy removed. For history
	 * [b,a,c] and key "a", the loop yields "b,c,", and the result is "a,b,c,".
	 */
	private void saveKeyword(final String keys) {
		// Empty input changes nothing, neither in memory nor in preferences.
		if(!TextUtils.isEmpty(keys)) {
			if (keywordHistory != null) {
				keywords = "";
				for (int i = 0; i < keywordHistory.length; i++) {
					if (keys.equals(keywordHistory[i])) {
						// The array keeps its length. The matching entry is only skipped in the
						// rebuilt string, so the term appears once.
						keywordHistory[i] = "";
					} else {
						keywords += keywordHistory[i] + ",";
					}
				}
			}
			// When keywordHistory is null, keywords still holds what was last read (empty for an
			// empty history), so the result is just "term,".
			keywords = keys + "," + keywords;
			
			Log.d("", "keywords=" + keywords);
			
			// Once the history holds more than 14 entries, the last (oldest) one is dropped.
			if (keywords.split(",").length > maxHistorySize) {
				// Searching backwards from length-2 skips the trailing comma and finds the comma
				// before the last entry. For example, "...,x,y," becomes "...,x,". Only one entry
				// is removed per call.
				keywords = keywords.substring(0, keywords.lastIndexOf(",", keywords.length() - 2) + 1);
			}
			
			// 如果是按关键字搜索的
			if("关键字".equals(typeButton.getText())) {
				MySharedPreferences.getEditor(this).putString(historyKey, keywords).commit();
			} else {
				// 按队长姓名搜索
				LogAbout.log();
				
				LogAbout.log();
				// keywords already holds the leader history alone: nothing is split off.
				String leaders[] = {keywords};
				if(leaders.length <= 0) {
					MySharedPreferences.getEditor(this).putString(leaderHistoryKey, "").commit();
				} else {
					keywords = leaders[0];
					MySharedPreferences.getEditor(this).putString(leaderHistoryKey, keywords).commit();
				}
			}
		}
	}
	
	/**
	 * Replaces the list's adapter with a new one over strings and installs a click listener that
	 * searches for the tapped term. A null or empty array shows an empty list.
	 */
	private void showHistory(String[] strings) {
		if (strings == null || "".equals(keywordHistory) || strings.length <= 0 ) {
			strings = new String[0];
		}
		// The adapter and the listener both capture this array, so a clicked position indexes the
		// same array the rows were drawn from.
		final String[] suggestions = strings;
		historyAdapter = new ArrayAdapter<String>(SearchEventActivity.this, android.R.layout.simple_list_item_1, suggestions) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView text = (TextView) view.findViewById(android.R.id.text1);
				// Recolors rows on every getView, including recycled convertViews.
				text.setTextColor(Color.BLACK);
				return view;
			};
		};
		historyList.setAdapter(historyAdapter);
		
		// 设置选中后的监听
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(SearchEventActivity.this, "s_showEventList", "history");
			
				hideKeyboard();
				// resetFilter runs before the term is set, so the filter carries only the term and
				// its page. timeRange is not cleared, so the chosen search type survives.
				resetFilter();
				searchFilter.setSortWay(suggestions[position]);
				searchEdit.setText(suggestions[position]);
				
				// saveKeyword picks the history key from the current type label, so the term goes
				// into the history that was being shown.
				saveKeyword(suggestions[position]);
				launchResultActivity();
				// Finishing after starting the results screen means Back from the results does not
				// return here.
				finish();
			}
		});
		
		historyAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The filter travels as an intent extra, so SearchFilter must be Serializable or Parcelable
	 * for this putExtra call to compile.
	 */
	final void launchResultActivity() {
		Intent intent = new Intent(SearchEventActivity.this, EventSearchResultActivity.class);
		intent.putExtra("searchFilter", searchFilter);
		startActivity(intent);
	}
	
	final void hideKeyboard() {
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
	}
	/**
	 * Reads the keyword history into keywords and keywordHistory and shows it. The leader-name
	 * branch of onClick does the same with leaderHistoryKey.
	 */
	final void loadHistory() {
		keywords = MySharedPreferences.getPrefs(this).getString(historyKey, "");
		if (!TextUtils.isEmpty(keywords)) {
			// String.split drops trailing empty strings, so "a,b," yields two entries.
			keywordHistory = keywords.split(",");
			showHistory(keywordHistory);
		} else {
			keywordHistory = null;
			showHistory(new String[0]);
		}
	}
	
	/**
	 * Clears every search field and sets page to 1. timeRange is left as it is.
	 */
	final void resetFilter() {
		searchFilter.setSortWay("");
		searchFilter.setKeyword("");
		searchFilter.setEndDate("");
		searchFilter.setStartDate("");
		searchFilter.setDistrictId("");
		searchFilter.setCategoryId("");
		searchFilter.setPage(1);
		searchFilter.setCityId("");
		searchFilter.setSortType("");
		searchFilter.setSearchType("");
		searchFilter.setTag("");
		searchFilter.setSource("");
		searchFilter.setSortKey("");
		searchFilter.setSearchTitle("");
	}

	final void submitSearch() {
		String keys = searchEdit.getText().toString();
		// Trims the input and collapses runs of spaces, e.g. "  a   b " becomes "a b". Input that
		// is empty or only spaces ends up empty and is rejected below.
		keys = TextUtils.isEmpty(keys) ? null : keys.trim().replaceAll(" +", " ");
		if (TextUtils.isEmpty(keys)) {
			Toast.makeText(this, "请输入搜索条件。", Toast.LENGTH_LONG).show();
			return;
		}
		MobclickAgent.onEvent(SearchEventActivity.this, "s_showEventList", "submitKeywords");
		
		hideKeyboard();
		// The cleaned term is saved before the filter is cleared and refilled.
		saveKeyword(keys);
		resetFilter();
		searchFilter.setSortWay(keys);
		launchResultActivity();
		finish();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回按钮
		case R.id.btnBackInSearchPage:
			finish();
			break;
			
		// 搜索按钮
		case R.id.btnSearch:
			submitSearch();
			break;
		
		// 点击关键字按钮
		case R.id.btnKeyword:
			// Toggles the type chooser, sliding it in when it is hidden and out when it is shown.
			if(typeChooser.getVisibility() == View.GONE) {
				typeChooser.setAnimation(AnimationUtils.loadAnimation(SearchEventActivity.this, R.anim.appmsg_push_top_in));
				typeChooser.setVisibility(View.VISIBLE); 
			} else {
				typeChooser.setAnimation(AnimationUtils.loadAnimation(SearchEventActivity.this, R.anim.appmsg_push_top_out));
				typeChooser.setVisibility(View.GONE);
			}
			break;
			
		// 点击关键字
		case R.id.rbtnKeyword:
			typeButton.setText(keywordRadio.getText());
			typeChooser.setAnimation(AnimationUtils.loadAnimation(SearchEventActivity.this, R.anim.appmsg_push_top_out));
			typeChooser.setVisibility(View.GONE);
			// The keyword type sets timeRange to "0" and the leader-name type sets it to "1".
			// resetFilter keeps this value for the search.
			searchFilter.setTimeRange("0");
		
			loadHistory();
			break;
			
		// 点击队长姓名
		case R.id.rbtnLeaderName:
			typeButton.setText(leaderNameRadio.getText());
			typeChooser.setAnimation(AnimationUtils.loadAnimation(SearchEventActivity.this, R.anim.appmsg_push_top_out));
			typeChooser.setVisibility(View.GONE);
			searchFilter.setTimeRange("1");
			/**
			 * 点击后显示队长的历史记录
			 */
			keywords = MySharedPreferences.getPrefs(this).getString(leaderHistoryKey, "");
			// Same as loadHistory, but for the leader-name history, so the list, keywords and
			// later saves now follow that history.
			if (!TextUtils.isEmpty(keywords)) {
				keywordHistory = keywords.split(",");
				showHistory(keywordHistory);
			} else {
				keywordHistory = null;
				showHistory(new String[0]);
			}
			break;
			
		// 清空历史记录
		case R.id.btn_history_clear:
			// Clears only the history of the type on the label, then empties the in-memory copy
			// and the list.
			if("关键字".equals(typeButton.getText())) {
				MySharedPreferences.getEditor(this).putString(historyKey, "").commit();
			} else {
				// 按队长姓名搜索
				MySharedPreferences.getEditor(this).putString(leaderHistoryKey, "").commit();
			}
			keywordHistory = null;
			keywords = "";
			showHistory(new String[0]);
			break;
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lvye_search_event_layout);
		ButterKnife.inject(this);
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		searchFilter = new SearchFilter();
		
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		// The view is inflated without a parent, and its child views and the back-button listener
		// are set only when inflation returns a view.
		actionBarView = LayoutInflater.from(this).inflate(R.layout.lvye_search_event_action_bar_view, null);
		if(actionBarView != null) {
			searchEdit = (EditText) actionBarView.findViewById(R.id.etKeyToSearch);
			typeButton = (Button) actionBarView.findViewById(R.id.btnKeyword);
			searchButton = (Button) actionBarView.findViewById(R.id.btnSearch);
			backButton = (Button) actionBarView.findViewById(R.id.btnBackInSearchPage);
			backButton.setOnClickListener(this);
		}
		// Places the custom view at the right, vertically centered, with the title and home items
		// hidden.
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);  
		actionBar.setCustomView(actionBarView, layoutParams); 
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		
		View foot = getLayoutInflater().inflate(R.layout.event_search_keyword_parts_history_lv_footer, null);
		
		if (foot != null) {
			clearHistoryButton = (Button) foot.findViewById(R.id.btn_history_clear);
			// historyList is assigned only by SearchEventActivity$$ViewInjector.inject, so it must
			// already be set here. The footer goes in before any adapter, since older Android
			// releases throw when a footer is added after setAdapter. It is not selectable, so a tap
			// beside its button reaches no history row.
			historyList.addFooterView(foot, null, false);
			clearHistoryButton.setOnClickListener(this);
		}
		
		if (searchEdit != null)
		{
			// A tap removes the box's drawables, resets its padding, makes it focusable, takes
			// focus and forces the soft keyboard open.
			searchEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchEdit.setPadding(getResources().getDimensionPixelSize(R.dimen.dp15), 0, 0, 0);
					searchEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					searchEdit.setFocusableInTouchMode(true);
					searchEdit.setFocusable(true);
					searchEdit.requestFocus();
					inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
				}
			});
			searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Every time the box gains focus, the type switches back to keyword and the
					// keyword history is reloaded, even if leader-name was chosen before.
					if(hasFocus) {
						/**
						 * 搜索框获得焦点时，显示关键字搜索类型
						 */
						typeButton.setText("关键字");
						searchFilter.setTimeRange("0");
						
						loadHistory();
					}
				}
			});
			searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The keyboard's search action submits just like the search button. Other
					// actions are left to the default handling.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						submitSearch();
						return true;
					}
					return false;
				}
			});
		}
		
		if(typeButton != null) {
			typeButton.setOnClickListener(this);
		}
		
		if(searchButton != null) {
			// The radio buttons get their listeners only when the search button was found in the
			// action bar view.
			searchButton.setOnClickListener(this);
			
			if(leaderNameRadio != null) {
				leaderNameRadio.setOnClickListener(this);
			}
			
			if(keywordRadio != null) {
				keywordRadio.setOnClickListener(this);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen, and every item is reported as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
}
