/*
 * Wraps a family display together with its groups and takes its entity identity from the family's
 * key. The group list is typed as ? extends GroupDisplayBase, so it can hold GroupDisplay or other
 * subclasses of that base, and it is tagged at the DETAIL level.
 */
package com.sb.data.client.network.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceDetailLevel;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.List;

@LegacyType("com.sb.data.client.network.structure.FamilyContainer")
@WebServiceValue("familyContainer")
public class FamilyContainer extends Entity implements WebServiceObject{

	private static final long serialVersionUID = 1L;
	private FamilyDisplay familyDisplay;
	private List<? extends GroupDisplayBase> groups;
	
	@Override
	public EntityKey getEntityKey() {
		// Goes through getFamilyKey, so the entity key always matches the wrapped family's key.
		return getFamilyKey();
	}

	@WebServiceValue("familyKey")
	public FamilyKey getFamilyKey() {
		// Throws NullPointerException unless setFamilyDisplay was called earlier with a non-null
		// family.
		return familyDisplay.getFamilyKey();
	}

	@JsonProperty("family")
	@WebServiceValue("family")
	public FamilyDisplay getFamilyDisplay() {
		return familyDisplay;
	}

	public void setFamilyDisplay(FamilyDisplay familyDisplay) {
		this.familyDisplay = familyDisplay;
	}

	@JsonProperty("groups")
	@WebServiceValue(value = "groups", level = WebServiceDetailLevel.DETAIL)
	public List<? extends GroupDisplayBase> getGroups() {
		return groups;
	}

	public void setGroups(List<? extends GroupDisplayBase> groups) {
		this.groups = groups;
	}
}
