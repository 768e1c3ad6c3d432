/*
 * Describes a family within a network: its key, its network, a subject, a title, a count of
 * library assets and the names and displays of its groups. getShortName and getFullName build
 * display names by prefixing the title with the subject, and each leaves out the prefix when the
 * subject name already contains the title. Its entity identity comes from the family key.
 */
package com.sb.data.client.network.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.Network;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.List;

@LegacyType("com.sb.data.client.network.structure.FamilyDisplay")
@WebServiceValue("family")
public class FamilyDisplay extends Entity implements WebServiceObject {

	private static final long serialVersionUID = 1L;
	private FamilyKey familyKey;
	/**
	 * Kept separate from the Network object in network; setNetwork is overloaded, so passing a
	 * NetworkKey fills this field and passing a Network fills the other, and neither call updates
	 * the other field.
	 */
	NetworkKey networkKey;
	SubjectDisplay subject;
	String title;
	Network network;
	Integer size=null;//the total number of assets in the library for this family
	List<String> groupNames;
	List<GroupDisplay> groups;

	public FamilyDisplay() {
	}

	public FamilyDisplay(int familyID) {
		familyKey = new FamilyKey(familyID);
	}

	@JsonProperty("familyKey")
	@WebServiceValue("familyKey")
	public FamilyKey getFamilyKey() {
		return familyKey;
	}

	public void setFamilyKey(FamilyKey familyKey) {
		this.familyKey = familyKey;
	}

	@Override
	public EntityKey getEntityKey() {
		return familyKey;
	}

	/**
	 * The key, not the Network object, is what is mapped to "network" here.
	 */
	@JsonProperty("network")
	@WebServiceValue("network")
	public NetworkKey getNetworkKey() {
		return networkKey;
	}

	public void setNetwork(NetworkKey network) {
		this.networkKey = network;
	}

	public Network getNetwork() {
		return network;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	@JsonProperty("title")
	@WebServiceValue("title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@JsonProperty("subject")
	@WebServiceValue("subject")
	public SubjectDisplay getSubject() {
		return subject;
	}

	public void setSubject(SubjectDisplay subject) {
		this.subject = subject;
	}
	
	@JsonProperty("size")
	@WebServiceValue("size")
	public Integer getSize() {
		if(size!=null)
			return size;
		else
			return 0;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	@JsonProperty("groupNames")
	@WebServiceValue("groupNames")
	public List<String> getGroupNames() {
		return groupNames;
	}

	public void setGroupNames(List<String> groupNames) {
		this.groupNames = groupNames;
	}

	@JsonProperty("groups")
	@WebServiceValue("groups")
	public List<GroupDisplay> getGroups() {
		return groups;
	}

	public void setGroups(List<GroupDisplay> groups) {
		this.groups = groups;
	}

	/**
	 * Returns the title unchanged when there is no subject, when the title splits into more than
	 * one piece on spaces, or when the subject name already contains it, ignoring case; otherwise
	 * it prefixes the subject's short name. If the short name is "CHEM" and the title is "101",
	 * the result is "CHEM 101", while "Organic Chemistry" is returned as it is.
	 */
	@WebServiceValue("shortName")
	public String getShortName() {
		if (subject == null) {
			return getTitle();
		} else {
			String title = getTitle();
			// A null title becomes "" only for the checks below; every name contains the empty
			// string, so the method then returns getTitle(), which is still null.
			if (title == null) {
				title = "";
			}
			// Splits on single spaces, and trailing empty pieces are dropped, so "101 " gives a
			// length of 1 while "Intro  to" gives 3.
			String[] split = title.split(" ");
			if (split != null && split.length > 1) {
				return getTitle();
			}
			// getName() must not return null, or this throws NullPointerException; for example,
			// the title "chem" with the subject "Chemistry" matches here and is returned alone.
			if (getSubject().getName().toLowerCase().contains(title.toLowerCase())) {
				return getTitle();
			}
			return getSubject().getShortName() + " " + getTitle();
		}
	}

	/**
	 * Unlike getShortName, this prefixes multi-word titles too, but a null title is handled the same
	 * way. Subject "Chemistry" with title "101" gives "Chemistry 101".
	 */
	@WebServiceValue("fullName")
	public String getFullName() {
		if (subject == null) {
			return getTitle();
		} else {
			String title = getTitle();
			if (title == null) {
				title = "";
			}
			// Uses the same containment test as getShortName, but without the word-count check
			// before it.
			if (getSubject().getName().toLowerCase().contains(title.toLowerCase())) {
				return getTitle();
			}
			return getSubject().getName() + " " + getTitle();
		}
	}
}
