/*
 * Pairs a group key with a boxed count that stays null until it is set, so callers must check it
 * before unboxing.
 */
package com.sb.data.client.network.structure;

public class GroupUserCount {

	private GroupKey groupKey;
	private Integer classMatecount;
	
	public GroupKey getGroupKey() {
		return groupKey;
	}

	public void setGroupKey(GroupKey groupKey) {
		this.groupKey = groupKey;
	}

	public Integer getClassMateCount() {
		return classMatecount;
	}

	public void setClassMateCount(Integer classMatecount) {
		this.classMatecount = classMatecount;
	}
	
}
