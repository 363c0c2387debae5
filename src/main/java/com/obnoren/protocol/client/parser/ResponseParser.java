/*
 * parse turns the text into a JSONObject and calls fill. fill creates the class through its
 * no-argument constructor and sets each public non-static field whose name is a key with a
 * non-null value; a missing or null key leaves the field at its default. value converts one JSON
 * value by the field's declared type: numbers, booleans and strings are converted, lists recurse
 * over each item using the list's type argument, and any other type recurses through fill. Every
 * conversion error reaches the caller of parse.
 */
package com.obnoren.protocol.client.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills a class's public fields from a JSON object: the field names are the keys; nested objects
 * and lists are filled the same way.
 */
public class ResponseParser<T> {
	private final Class<T> clazz;

	public ResponseParser(Class<T> clazz) {
		this.clazz = clazz;
	}

	public T parse(String json) throws Exception {
		return fill(clazz, new JSONObject(json));
	}

	private static <E> E fill(Class<E> clazz, JSONObject json) throws Exception {
		// The class needs an accessible no-argument constructor; public static nested classes such
		// as the item classes qualify.
		E object = clazz.newInstance();
		// getFields also returns inherited public fields, so they are filled too.
		for (Field field : clazz.getFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && json.has(field.getName()) && !json.isNull(field.getName())) {
				field.set(object, value(field.getGenericType(), json.get(field.getName())));
			}
		}
		return object;
	}

	private static Object value(Type type, Object json) throws Exception {
		// List fields must declare their item type, because the list branch reads the type
		// argument from a ParameterizedType.
		Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
		if (raw == int.class || raw == Integer.class) {
			// Numbers are narrowed and text is parsed; for example, 3.7 gives 3 and "12" gives 12,
			// while "abc" throws NumberFormatException.
			return json instanceof Number ? ((Number) json).intValue() : Integer.parseInt(json.toString());
		} else if (raw == long.class || raw == Long.class) {
			return json instanceof Number ? ((Number) json).longValue() : Long.parseLong(json.toString());
		} else if (raw == float.class || raw == Float.class) {
			return json instanceof Number ? ((Number) json).floatValue() : Float.parseFloat(json.toString());
		} else if (raw == double.class || raw == Double.class) {
			return json instanceof Number ? ((Number) json).doubleValue() : Double.parseDouble(json.toString());
		} else if (raw == boolean.class || raw == Boolean.class) {
			// Text other than "true" in any case gives false; for example, "1" gives false.
			return json instanceof Boolean ? json : Boolean.parseBoolean(json.toString());
		} else if (raw == String.class) {
			// Any JSON value becomes its text; for example, the number 5 becomes "5", and an
			// object becomes its JSON text.
			return json.toString();
		} else if (List.class.isAssignableFrom(raw)) {
			if (!(json instanceof JSONArray)) {
				throw new JSONException("not a list: " + json);
			}
			Type item = ((ParameterizedType) type).getActualTypeArguments()[0];
			JSONArray array = (JSONArray) json;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				// Null items stay in the list as null, so the list length always matches the
				// array.
				list.add(array.isNull(i) ? null : value(item, array.get(i)));
			}
			return list;
		} else if (json instanceof JSONObject) {
			return fill(raw, (JSONObject) json);
		}
		// Reached when a plain value sits where an object is expected, for example a string for an
		// item field.
		throw new JSONException("not an object: " + json);
	}
}
