// Stand-in for the outside com.ai.ipu.basic helper library, written from this project's calls.
package com.ai.ipu.basic.string;

public class StringUtil {

	private StringUtil() {
	}

	/**
	 * @return true when the string is null or empty
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}
}
