/*
 * Pairs a family key with a classmate count. The count is a boxed Integer that is null until set,
 * so callers must check it before unboxing.
 */
package com.sb.data.client.network.structure;

public class FamilyClassMateCount {
	private FamilyKey familyKey;
	private Integer classMatecount;
	public FamilyKey getFamilyKey() {
		return familyKey;
	}
	public void setFamilyKey(FamilyKey familyKey) {
		this.familyKey = familyKey;
	}
	public Integer getClassMateCount() {
		return classMatecount;
	}
	public void setClassMateCount(Integer classMatecount) {
		this.classMatecount = classMatecount;
	}
}
