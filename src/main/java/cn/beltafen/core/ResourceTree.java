/*
 * Loads key/value tip texts once from the assets file into a static map, behind a lazily created
 * singleton; later getValue calls read from that map.
 */
package cn.beltafen.core;

import android.content.Context;

import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * 提示文字资源：首次使用时从 assets/resource_tree.properties 读入
 */
public class ResourceTree {
	public static Map<String, String> treeMap;
	private static ResourceTree resourceTree;

	private ResourceTree(Context context) {
		treeMap = new TreeMap<String, String>();
		Properties properties = new Properties();
		try {
			// Reading through a UTF-8 reader lets the file hold Chinese text directly; loading
			// from a raw stream would read it as ISO-8859-1.
			InputStreamReader reader = new InputStreamReader(context.getAssets().open("resource_tree.properties"), "UTF-8");
			properties.load(reader);
			reader.close();
		} catch (java.io.IOException e) {
			// A missing or unreadable file makes the first getInstance call fail.
			throw new IllegalStateException("resource_tree.properties", e);
		}
		for (String key : properties.stringPropertyNames()) {
			treeMap.put(key, properties.getProperty(key));
		}
	}

	public static synchronized ResourceTree getInstance(Context context) {
		if (resourceTree == null) {
			resourceTree = new ResourceTree(context);
		}
		return resourceTree;
	}

	public String getValue(String key) {
		// Unknown keys give null.
		return treeMap.get(key);
	}
}
