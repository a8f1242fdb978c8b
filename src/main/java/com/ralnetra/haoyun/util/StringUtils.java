/*
 * Helpers that test strings for blank content and turn text into numbers, giving 0 and logging a
 * warning when the text is blank or does not parse.
 */
package com.ralnetra.haoyun.util;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StringUtils {
	
	private static final String TAG = StringUtils.class.getSimpleName();
	
	public static boolean isNullOrEmpty(String text) {
		// Whitespace-only text counts as empty, so "  " gives true.
		return text == null || text.trim().length() == 0;
	}
	public static boolean isNullOrEmpty(Object object) {
		// Any object that is not a String is empty only when it is null.
		return object == null || (object instanceof String && isNullOrEmpty((String) object));
	}

	public static int toInt(String val){
		if(!StringUtils.isNullOrEmpty(val)){
			try{
				// Spaces are trimmed first, so " 42 " gives 42, while "4.2" fails to parse and
				// gives 0.
				return Integer.parseInt(val.trim());
			} catch (NumberFormatException e) {
				Log.w(TAG, "", e);
			}
		}
		
		return 0;
	}
	
	public static double toDouble(String val) {
		if (!StringUtils.isNullOrEmpty(val)) {
			try {
				return Double.parseDouble(val.trim());
			} catch (NumberFormatException e) {
				Log.w(TAG, "", e);
			}
		}

		return 0;
	}
	
	/**
	 * Rounds through the pattern, e.g. "1.234" with "0.0" gives 1.2, with a decimal point whatever
	 * the device's locale. If the pattern's output is not plain decimal text, the second parse
	 * fails and 0 is returned.
	 */
	public static double toDouble(String val, String format) {
		if (!StringUtils.isNullOrEmpty(val)) {
			try {
				DecimalFormat decimalFormat = new DecimalFormat(format, new DecimalFormatSymbols(Locale.US));
				String result = decimalFormat.format(Double.parseDouble(val.trim()));
				return Double.parseDouble(result);
			} catch (NumberFormatException e) {
				Log.w(TAG, "", e);
			}
		}

		return 0;
	}
	
	public static String toString(double value, String format){
		DecimalFormat df = new DecimalFormat(format);
		return df.format(value);
	}
}
