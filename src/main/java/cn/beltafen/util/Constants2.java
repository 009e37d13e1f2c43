/*
 * Constant values for the shop interface: names in APP go after app= and names in Action go after
 * act=. For example, Tools.genUrl("home", "index") builds the home index address.
 */
package cn.beltafen.util;

/**
 * 商城接口的app与act名
 */
public class Constants2 {
	public static class APP {
		public static final String SETTING = "setting";
		public static final String HOME = "home";
		public static final String CATEGORY = "category";
	}

	public static class Action {
		public static final String GET_STORE_SETTING = "get_store_setting";
		public static final String GET_CATEGORY_LIST = "get_category_list";
		public static final String GET_STORE_ADS = "get_store_ads";
		public static final String INDEX = "index";
	}
}
