/*
 * Null-tolerant boolean and equality helpers in which a null Boolean counts as false and a null
 * instance never matches a class.
 */
package com.calnorel.utils;

public final class SBConditionals {

	private SBConditionals() {
	}

	/**
	 * A null or empty array gives false, so none(null) is true.
	 */
	public static boolean any(Boolean... tests) {
		if (tests == null) {
			return false;
		}
		for (Boolean test : tests) {
			if (test == null) {
				continue;
			}
			if (test) {
				return true;
			}
		}
		return false;
	}

	public static boolean none(Boolean... tests) {
		return !any(tests);
	}

	/**
	 * True for an empty array; false for a null array or for any null or false element, e.g.
	 * all(true, null) is false.
	 */
	public static boolean all(Boolean... tests) {
		if (tests == null) {
			return false;
		}
		for (Boolean t : tests) {
			if (!(t != null && t)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A null first item matches only null entries; otherwise equals decides, so equalsAny("a",
	 * null, "a") is true.
	 */
	public static <T> boolean equalsAny(T item1, T... items) {
		if (item1 == null) {
			for (T item2 : items) {
				if (item2 == null) {
					return true;
				}
			}
		} else {
			for (T item2 : items) {
				if (item1.equals(item2)) {
					return true;
				}
			}
		}
		return false;
	}

	public static <T> boolean equalsNone(T item1, T... items) {
		return !equalsAny(item1, items);
	}

	public static boolean isInstanceOf(Object instance, Class<?> clazz) {
		return instance != null && clazz.isAssignableFrom(instance.getClass());
	}

	/**
	 * Null flips to true, the same as false does.
	 */
	public static boolean not(Boolean boolToFlip) {
		return !(boolToFlip != null && boolToFlip);
	}
}
