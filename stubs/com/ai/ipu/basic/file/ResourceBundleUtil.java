// Stand-in for the outside com.ai.ipu.basic helper library, written from this project's calls.
package com.ai.ipu.basic.file;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ResourceBundle;

public class ResourceBundleUtil {

	private ResourceBundleUtil() {
	}

	/**
	 * Loads name.properties from the class path and assigns each static field of clazz whose
	 * name is a key in it the key's value.
	 *
	 * @throws Exception when the file is missing, e.g. MissingResourceException
	 */
	public static void initialize(String name, Class<?> clazz) throws Exception {
		ResourceBundle bundle = ResourceBundle.getBundle(name);
		for (Field field : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && bundle.containsKey(field.getName())) {
				field.setAccessible(true);
				field.set(null, bundle.getString(field.getName()));
			}
		}
	}
}
