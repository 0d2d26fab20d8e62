/*
 * Holds one search's criteria as a serializable bean: text fields for title, tag, sort key,
 * source, time range, sort way and type, search type, city, keyword, dates, category and district,
 * plus paging numbers. Each accessor only reads or writes its field, with no checks, so null or
 * any text is stored as given. Paging starts at page 1 with 15 items per page. The nested enums
 * name the expected values for some fields, but those fields are plain Strings and are never
 * checked against them.
 */
package cn.zaldanix.hd.activity.search;

import java.io.Serializable;

public class SearchFilter implements Serializable {
	
	/*******	search_title ******/
	private String searchTitle;				//搜索标题
	
	public final String getSearchTitle() {
		return searchTitle;
	}

	public final void setSearchTitle(String searchTitle) {
		this.searchTitle = searchTitle;
	}

	/****** category tag *******/
	private String tag;
	
	/******  sort key	 //比如        评级  好评 价格 时间 **********/
	private String sortKey;				
	
	/******* from which activity ***********/
	private String source;
	
	private String timeRange;				//搜索的时间范围	
	
	private String sortWay;					//排序方式  升序  降序
	
	private String sortType;				

	private String searchType;
	
	private String cityId;					
	private String keyword;
	private String startDate;
	private String endDate;
	private String categoryId;
	private String districtId;
	
	/**
	 * Starts at 1; setPage stores any int unchanged, including zero or negative values.
	 */
	private int page = 1;
	/**
	 * No setter exists, so every instance keeps a page size of 15.
	 */
	private int pageSize = 15;
	
	public final void setPage(int page) {
		this.page = page;
	}

	public final String getSortKey() {
		return sortKey;
	}

	public final void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public final String getSource() {
		return source;
	}

	public final void setSource(String source) {
		this.source = source;
	}

	public final String getTimeRange() {
		return timeRange;
	}

	public final void setTimeRange(String timeRange) {
		this.timeRange = timeRange;
	}

	public final String getSortType() {
		return sortType;
	}

	public final void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public final String getSearchType() {
		return searchType;
	}

	public final void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public final String getCityId() {
		return cityId;
	}

	public final void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public final String getKeyword() {
		return keyword;
	}

	public final void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public final String getStartDate() {
		return startDate;
	}

	public final void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public final String getEndDate() {
		return endDate;
	}

	public final void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public final String getCategoryId() {
		return categoryId;
	}

	public final void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public final String getDistrictId() {
		return districtId;
	}

	public final void setDistrictId(String districtId) {
		this.districtId = districtId;
	}

	public final int getPage() {
		return page;
	}

	public final int getPageSize() {
		return pageSize;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final void setSortWay(String sortWay) {
		this.sortWay = sortWay;
	}

	public final String getTag() {
		return tag;
	}

	public final String getSortWay() {
		return sortWay;
	}

/**
 * Value names for timeRange; the field stays a String, so nothing forces it to match these names.
 */
enum TIME_RANGE_VALUE {
	   benzhoumo,  xiazhoumo
	}
	
	/**
	 * Value names for sortWay, ascending or descending.
	 */
	enum SORT_WAY_VALUE {
		asc, desc
	}
	
	/**
	 * Value names for sortType; no shown code converts between them and the String field.
	 */
	enum SORT_TYPE_VALUE {
		goodrate, start_at, price		//好评 时间 价格
	}
	
	enum SEARCH_TYPE_VALUE {
		commercial, aa
	}
}
