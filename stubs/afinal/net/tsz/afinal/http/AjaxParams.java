package net.tsz.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Afinal AjaxParams: request parameters, one value per name.
 */
public class AjaxParams {

	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();

	public AjaxParams() {
	}

	/** A later put of the same key replaces its value; a null value removes it. */
	public void put(String key, String value) {
		if (value == null) {
			urlParams.remove(key);
		} else {
			urlParams.put(key, value);
		}
	}

	/** The parameters URL-encoded (UTF-8) as a query string or form body, e.g. a=1&b=2. */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
