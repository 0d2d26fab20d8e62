/*
 * Orders JSONObject items by their level values, compared as strings.
 */
package cn.zaldanix.hd.utils;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ComparatorList implements Comparator {

	public int compare(Object arg0, Object arg1) {
		int flag = -1;
		JSONObject json1 = (JSONObject) arg0;
		JSONObject json2 = (JSONObject) arg1;
		try {
			// The comparison is on strings, not numbers: level "10" sorts before "9". A missing
			// level returns -1 whichever object lacks it.
			flag = json1.getString("level").compareTo(json2.getString("level"));
			if (flag == 0) {
				return 0;// 级别相同时保持原有顺序
			}
			return flag;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}
}
