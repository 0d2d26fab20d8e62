/*
 * Declares a class with no members, so it holds no state or behavior.
 */
package cn.zaldanix.hd.utils;

public class AlarmUtil {

}
