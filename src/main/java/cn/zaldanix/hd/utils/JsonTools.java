package cn.zaldanix.hd.utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * json 工具类
 *
 */
public class JsonTools {
	
	/**
	 * 转化成json字符串
	 * 
	 * @param object
	 * @return
	 */
	public static String toJson(Object object) {
		String jsonString = JSON.toJSONString(object);
		return jsonString;
	}

	/**
	 * 解析String 为List<T>
	 * 
	 * @param jsonContext
	 * @param beanClass
	 * @return
	 */
	public static <T> List<T> parseList(String jsonContext, Class<T> beanClass) {
		List<T> res = new ArrayList<T>();
		try {
			// On a parse error, the empty list created above is returned instead of an exception.
			res = JSON.parseArray(jsonContext, beanClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
