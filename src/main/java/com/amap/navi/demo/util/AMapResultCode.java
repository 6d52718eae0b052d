/*
 * Holds the integer result code that marks a successful AMap response.
 */
package com.amap.navi.demo.util;

public class AMapResultCode {

	/**
	 * 成功
	 */
	public static final int OK = 1000;

}
