package com.jaltazo.yofotovr.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
	/**
	 * @Title: clearString
	 * @Description: 清除html标签
	 * @param src
	 * @return:String
	 */
	public static String clearString(String src) {
		// The pattern removes tags, &nbsp; and all whitespace, so "a <b>b</b> c" becomes "abc" and
		// word spacing is lost.
		String regEx = "<[^<>]*>|&nbsp;|\\s"; // 定义HTML标签的正则表达式
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(src);
		String HtmlStr = matcher.replaceAll("");
		HtmlStr = HtmlStr.replaceAll("&ldquo;", "\ufffd\ufffd");
		HtmlStr = HtmlStr.replaceAll("&rdquo;", "\ufffd\ufffd");
		HtmlStr = HtmlStr.replaceAll("&mdash;", "-");
		HtmlStr = HtmlStr.replaceAll("&bull;", "\ufffd\ufffd");
		return HtmlStr; // 返回不含HTML标签的字符串

	}

	public static String clearStringWithOutImg(String src) {
		// The negative lookahead keeps any tag beginning with optional spaces followed by "img",
		// so image tags remain in the output.
		String regEx = "<(?!\\s*img)[^<>]*>|&nbsp;|\\s"; // 定义HTML标签的正则表达式
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(src);
		String HtmlStr = matcher.replaceAll("");
		HtmlStr = HtmlStr.replaceAll("&ldquo;", "\ufffd\ufffd");
		HtmlStr = HtmlStr.replaceAll("&rdquo;", "\ufffd\ufffd");
		HtmlStr = HtmlStr.replaceAll("&mdash;", "-");
		HtmlStr = HtmlStr.replaceAll("&bull;", "\ufffd\ufffd");
		
		return HtmlStr;
	}
}
