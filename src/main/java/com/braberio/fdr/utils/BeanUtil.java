/*
 * Uses reflection on an object's own declared fields, skipping static and synthetic ones, to
 * return either the field names or a name-to-value map.
 */
package com.braberio.fdr.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过反射读取实体类的字段（静态字段除外），供 DatabaseHelper 建表和存取数据
 */
public class BeanUtil {

	/**
	 * 获取实体类的字段名
	 */
	public static String[] getFiledName(Object o) {
		List<String> names = new ArrayList<String>();
		// getDeclaredFields leaves out inherited fields and promises no order, so the names follow
		// whatever order reflection gives.
		for (Field field : o.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
				continue;
			}
			names.add(field.getName());
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * 实体类转 Map：字段名为键，字段值为值
	 */
	public static Map<String, Object> beanToMap(Object obj) {
		// A LinkedHashMap keeps the reflection order, and both methods apply the same filter, so
		// the keys match getFiledName's names for the same class.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Field field : obj.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
				continue;
			}
			field.setAccessible(true);
			try {
				map.put(field.getName(), field.get(obj));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}
