package com.renvitro.android.fuelcosts.tools;

/**
 * HTML helpers for the HTML exports.
 */
public class HtmlUtils {

	/**
	 * Escapes the characters that HTML gives a meaning to; null gives an empty string.
	 */
	public static String escape(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
