/*
 * Formats an integer with at least two digits, adding a leading zero.
 */
package com.talnetec.book.tool.caler;

import java.text.DecimalFormat;

class NumberHelper {
	/**
	 * 小于两位补0
	 * */
	public static String LeftPad_Tow_Zero(int number) {
		DecimalFormat df = new DecimalFormat("00");
		return df.format(number);
	}

}
