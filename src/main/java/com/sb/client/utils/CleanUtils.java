package com.sb.client.utils;

/**
 * Utilities for code cleanup
 */
public final class CleanUtils {

	/**
	 * Only static helpers; the private constructor blocks instantiation.
	 */
	private CleanUtils(){}
	
	@Deprecated
	public static boolean not(boolean _test){
		return !_test;
	}
		
}
