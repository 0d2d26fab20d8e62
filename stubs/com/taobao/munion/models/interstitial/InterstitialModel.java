/*
 * Stand-in for the Munion SDK's interstitial model
 * (com.taobao.munion.models.interstitial.InterstitialModel): adds the answer's "rt" extras, whose
 * "width" and "height" size the ad.
 */
package com.taobao.munion.models.interstitial;

import com.taobao.munion.models.MunionEntity;

import java.util.HashMap;
import java.util.Map;

public class InterstitialModel extends MunionEntity {

	private Map<String, String> extras = new HashMap<String, String>();

	public void setExtras(Map<String, String> extras) {
		this.extras = extras;
	}

	public Map<String, String> getSizeMap() {
		return extras;
	}
}
