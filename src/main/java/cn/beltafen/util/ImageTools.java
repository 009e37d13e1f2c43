/*
 * Deletes the named regular file in a directory; missing paths, directories and failed deletes
 * pass silently.
 */
package cn.beltafen.util;

import java.io.File;

public class ImageTools {

	/**
	 * 删除path目录下名为name的图片
	 */
	public static void deletePhotoAtPathAndName(String path, String name) {
		if (Utils.isEmpty(name)) {
			return;
		}
		File file = new File(path, name);
		if (file.isFile()) {
			file.delete();
		}
	}
}
