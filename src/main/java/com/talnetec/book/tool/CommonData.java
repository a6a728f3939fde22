/*
 * Holds process-wide mutable statics for screen size, version and language; the screen sizes read
 * 0 until they are assigned.
 */
package com.talnetec.book.tool;

public class CommonData {
	/**
	 * 当前屏幕的宽
	 */
	public static int WindowWidth = 0;
	/**
	 * 当前屏幕的高
	 */
	public static int WindowHeight = 0;
	/**
	 * 版本标识
	 */
	public static String version = "";
	/**
	 * 中英文标识
	 */
	public static String language;
	/**
	 * 中英文切换标识
	 */
	public static boolean changeLanguage;
}
