/*
 * Each constant's toString returns its own name, identical to name().
 */
package cn.zaldanix.hd.utils;

/**
 * @ClassName: IntentAction
 */
public enum IntentAction {
	LOGOUT {
		@Override
		public String toString() {
			return "LOGOUT";
		}
	},
	PERFORM_CLICK {
		@Override
		public String toString() {
			return "PERFORM_CLICK";
		}
	};
}
