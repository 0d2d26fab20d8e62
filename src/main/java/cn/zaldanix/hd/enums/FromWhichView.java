/*
 * Defines two constants, each pairing a fixed activity-name string with a distinct int code, both
 * exposed read-only through getters.
 */
package cn.zaldanix.hd.enums;

public enum FromWhichView {
	EVENT_SEARCH_RESULT("EventSearchResultActivity", 1988),
	HOT_EVENT ("HotEventActivity", 1989);
	
	private String activityName;
	private int code;
		
	private FromWhichView(String activityName, int code){
		this.activityName = activityName;
		this.code = code;
	}

	public final String getActivityName() {
		return activityName;
	}

	public final int getCode() {
		return code;
	}
	
}
