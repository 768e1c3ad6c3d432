/*
 * Adds the owning family display to a group base and keeps the base's family key in step whenever
 * a non-null family is set.
 */
package com.sb.data.client.network.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.network.structure.GroupDisplay")
@WebServiceValue("groupDisplay")
public class GroupDisplay extends GroupDisplayBase implements WebServiceObject {

	private static final long serialVersionUID = 1L;

	FamilyDisplay family;

	public GroupDisplay() {
	}

	public GroupDisplay(int groupID) {
		super(groupID);
	}

	@JsonProperty("family")
	@WebServiceValue("family")
	public FamilyDisplay getFamily() {
		return family;
	}

	public void setFamily(FamilyDisplay family) {
		this.family = family;
		// Setting null clears the family but leaves the previous family key in the base.
		if(family != null) {
			setFamilyKey(family.getFamilyKey());
		}
	}

	public boolean isSameFamily(GroupDisplay anotherGroupDisplay) {
		// Compares the two family displays with equals; it throws NullPointerException if this
		// group has no family, and under the equals contract it returns false if only the other
		// group has none.
		return family.equals(anotherGroupDisplay.family);
	}
}
