/*
 * Orders Prov objects by their pinyin strings using case-sensitive String.compareTo; non-Prov
 * arguments throw ClassCastException.
 */
package cn.zaldanix.hd.utils;

import cn.zaldanix.hd.views.Prov;

import java.util.Comparator;

public class HotProvLevelComparator implements Comparator {
	public int compare(Object arg0, Object arg1) {
		
		//按拼音排序
		
		
		int flag= -1;
	    Prov prov1=(Prov) arg0;
	    Prov prov2=(Prov) arg1;
	    // A null pinyin throws NullPointerException.
	    flag = prov1.getPinyin().compareTo(prov2.getPinyin());
	    if (flag==0) {
	    	return 0;//拼音相同时保持原有顺序
		}
	    return flag;
	}
}
