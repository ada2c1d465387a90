/*
 * Reads single values from JSON text and fills plain objects by matching JSON keys to field names.
 * bindData and bindDataList parse the text and pass each object to bind. bind creates an instance
 * through the no-argument constructor and sets the supported fields. Parse and reflection failures
 * become null.
 */
package com.ff.gamesdk.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * 取 json 对象中 key 的值，没有或 json 有误时返回 ""
	 */
	public static String getValue(String json, String key) {
		try {
			JSONObject obj = new JSONObject(json);
			// isNull is true both for a missing key and for an explicit JSON null, so neither one
			// returns the text "null".
			return obj.isNull(key) ? "" : obj.optString(key, "");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 按字段名把 json 对象的值填入 cls 的新实例，json 有误时返回 null
	 */
	public static <T> T bindData(String json, Class<T> cls) {
		try {
			return bind(new JSONObject(json), cls);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * json 数组转为实例列表，不是数组时返回 null
	 */
	public static <T> ArrayList<T> bindDataList(String json, Class<T> cls) {
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<T> list = new ArrayList<T>(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				// Elements that are not objects, such as numbers or nulls, are skipped, so the
				// list can be shorter than the array.
				if (obj != null) {
					list.add(bind(obj, cls));
				}
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	private static <T> T bind(JSONObject obj, Class<T> cls) throws Exception {
		Constructor<T> constructor = cls.getDeclaredConstructor();
		constructor.setAccessible(true);
		T model = constructor.newInstance();
		// getDeclaredFields lists only fields declared in cls itself, so inherited fields are
		// never filled.
		for (Field field : cls.getDeclaredFields()) {
			int mod = field.getModifiers();
			String name = field.getName();
			// Static, final and compiler-made fields are skipped, and so are keys that are absent
			// or null; those fields keep the value the constructor gave them.
			if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic() || obj.isNull(name)) {
				continue;
			}
			Class<?> type = field.getType();
			field.setAccessible(true);
			if (type == String.class) {
				field.set(model, obj.optString(name));
			} else if (type == boolean.class) {
				field.setBoolean(model, obj.optBoolean(name));
			} else if (type == int.class) {
				field.setInt(model, obj.optInt(name));
			} else if (type == long.class) {
				// Fields of any other type stay unset. The opt methods coerce, so "5" fills an int
				// field with 5.
				field.setLong(model, obj.optLong(name));
			}
		}
		return model;
	}
}
