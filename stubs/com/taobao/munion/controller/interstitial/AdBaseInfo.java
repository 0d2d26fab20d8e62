/*
 * Stand-in for the Munion SDK's interstitial request info
 * (com.taobao.munion.controller.interstitial.AdBaseInfo): the slot id and what the ad plays
 * against (title, duration, category), given to MunionInterstitialView.load.
 */
package com.taobao.munion.controller.interstitial;

public class AdBaseInfo {

	private final String munionId;
	private final String title;
	private final String duration;
	private final String category;

	public AdBaseInfo(String munionId, String title, String duration, String category) {
		this.munionId = munionId;
		this.title = title;
		this.duration = duration;
		this.category = category;
	}

	public String getMunionId() {
		return munionId;
	}

	public String getTitle() {
		return title;
	}

	public String getDuration() {
		return duration;
	}

	public String getCategory() {
		return category;
	}
}
