/*
 * Holds the minimal identity of a group: its key, its family's key, a name and an optional size,
 * with the group key as its entity key. GroupDisplay extends it with the full family display, and
 * FamilyContainer lists its groups through this base type.
 */
package com.sb.data.client.network.structure;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceDetailLevel;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.network.structure.GroupDisplayBase")
@WebServiceValue("groupDisplayBase")
public class GroupDisplayBase extends Entity implements WebServiceObject {

	private static final long serialVersionUID = 1L;

	private GroupKey groupKey;
	private FamilyKey familyKey;

	private String name;
	private Integer size;
	
	/**
	 * Leaves both keys null, so getEntityKey returns null until setGroupKey is called.
	 */
	public GroupDisplayBase() {
	}

	public GroupDisplayBase(int groupID) {
		groupKey = new GroupKey(groupID);
	}
	
	@JsonProperty("groupKey")
	@WebServiceValue(value = "groupKey", level = WebServiceDetailLevel.ID)
	public GroupKey getGroupKey() {
		return groupKey;
	}

	public void setGroupKey(GroupKey groupKey) {
		this.groupKey = groupKey;
	}

	@JsonProperty("name")
	@WebServiceValue("name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("familyKey")
	@WebServiceValue("familyKey")
	public FamilyKey getFamilyKey() {
		return familyKey;
	}

	public void setFamilyKey(FamilyKey familyKey) {
		this.familyKey = familyKey;
	}

	/**
	 * Jackson leaves a null size out of the output entirely, whereas FamilyDisplay.getSize reports
	 * an unset size as 0.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("size")
	@WebServiceValue("size")
	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	@Override
	public EntityKey getEntityKey() {
		return groupKey;
		
	}
}
