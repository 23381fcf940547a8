/*
 * Stores values in SharedPreferences as strings under a key transformed by VRUtils.encryptStr, and
 * reads them back parsed to the type of the default value passed in.
 */
package com.jaltazo.yofotovr.util;

import android.content.SharedPreferences;

public class SpUtil {

	private SharedPreferences sp;

	public SpUtil(SharedPreferences sp) {
		this.sp = sp;
	}

	public boolean set(String key, Object val) {
		SharedPreferences.Editor editor = sp.edit();
		String signKey = VRUtils.encryptStr(key);
		String result = val.toString();
		editor.putString(signKey, result);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	/**
	 * defVal picks the parse type and must not be null. For example, get("n", 0) returns Integer 5
	 * when "5" is stored. A type other than Boolean, Float, Long, Integer or String returns null.
	 */
	public Object get(String key, Object defVal) {
		String signKey = VRUtils.encryptStr(key);
		String result = sp.getString(signKey, defVal.toString());
		Object value = null;
		// A stored string equal to the default's string returns defVal itself unparsed, so a
		// stored "0" with default 0 gives back the same default object.
		if (!defVal.toString().equals(result)) {
			String signresult = result.toString();
			if (defVal instanceof Boolean) {
				value = Boolean.parseBoolean(signresult);
			} else if (defVal instanceof Float) {
				value = Float.parseFloat(signresult);
			} else if (defVal instanceof Long) {
				value = Long.parseLong(signresult);
			} else if (defVal instanceof Integer) {
				value = Integer.parseInt(signresult);
			} else if (defVal instanceof String) {
				value = signresult;
			}
			defVal = value;
		}
		return defVal;
	}
}
