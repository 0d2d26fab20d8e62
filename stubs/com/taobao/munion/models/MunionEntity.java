/*
 * Stand-in for the Munion SDK's ad model (com.taobao.munion.models.MunionEntity): the slot id the
 * view is given, and what the provider copies from the answer: the page URL ("ru") and the
 * categories ("ca"), which are its extra data.
 */
package com.taobao.munion.models;

import java.util.Map;

public class MunionEntity {

	private String slotId;
	private String ru;
	private Map<String, String> categories;

	public String getSlotId() {
		return slotId;
	}

	public void setSlotId(String slotId) {
		this.slotId = slotId;
	}

	public void setRu(String ru) {
		this.ru = ru;
	}

	/** The ad page to load. */
	public String getUrl() {
		return ru;
	}

	public void setCategories(Map<String, String> categories) {
		this.categories = categories;
	}

	public Map<String, String> getExtraData() {
		return categories;
	}
}
