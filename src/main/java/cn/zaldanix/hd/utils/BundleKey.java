/*
 * Each constant's toString returns exactly its own name, so its string form matches name() and
 * works as a fixed string key.
 */
package cn.zaldanix.hd.utils;

/**
 * @ClassName: BundleKey
 */
public enum BundleKey {
	PERFORM_CLICK_WHICH {
		@Override
		public String toString() {
			return "PERFORM_CLICK_WHICH";
		}
	},
	IS_FIRST_CHOOSE_PROVINCE {
		@Override
		public String toString() {
			return "IS_FIRST_CHOOSE_PROVINCE";
		}
	},
	IS_APPLY_REQUEST {
		@Override
		public String toString() {
			return "IS_APPLY_REQUEST";
		}
	};
}
