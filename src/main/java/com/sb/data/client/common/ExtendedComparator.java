/*
 * Wraps a Comparable and adds named relational checks; each one delegates to the wrapped compareTo
 * and tests the sign of the result.
 */
package com.sb.data.client.common;

public class ExtendedComparator<T> implements Comparable<T> {
	
	private final Comparable<T> comparator;
	
	/**
	 * Rejects null at construction, so the later comparisons never need a null check.
	 */
	public ExtendedComparator(Comparable<T> comparator) {
		if(comparator == null)
			throw new IllegalArgumentException("comparator must not be null");
		this.comparator = comparator;
	}

	@Override
	public int compareTo(T o) {
		return this.comparator.compareTo(o);
	}
	
	/**
	 * For example, wrapping Integer 5 and passing 7 gives a negative result, so this returns true.
	 */
	public boolean isLessThan(T o) {
		return this.comparator.compareTo(o) < 0;
	}
	
	public boolean isLesserOrEqualTo(T o) {
		return this.comparator.compareTo(o) <= 0;
	}
	
	public boolean isEqualTo(T o) {
		return this.comparator.compareTo(o) == 0;
	}
	
	public boolean isGreaterOrEqualTo(T o) {
		return this.comparator.compareTo(o) >= 0;
	}
	
	public boolean isGreaterThan(T o) {
		return this.comparator.compareTo(o) > 0;
	}

}
