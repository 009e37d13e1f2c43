/*
 * Two static checks: a general emptiness test for strings, collections, maps and arrays, and a
 * length check for user names.
 */
package cn.beltafen.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class Utils {

	/**
	 * null、空串、空集合、空Map、空数组都视为空
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		return false;
	}

	/**
	 * 用户名长度校验：3到16个字符
	 */
	public static boolean numLengthVdt(String userName) {
		// Length is measured after trim, so "  ab  " counts as 2 and fails, while 16 letters
		// padded with spaces passes.
		return userName != null && userName.trim().length() >= 3 && userName.trim().length() <= 16;
	}
}
