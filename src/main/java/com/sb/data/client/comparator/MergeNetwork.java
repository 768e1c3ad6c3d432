/*
 * Collects the result of comparing a master network with a duplicate network: the two inputs,
 * whether a duplicate group was found, the GroupMerge results, the families to add, user totals,
 * duplicate users and a final text report. The class only stores what it is given. Callers create
 * and set every collection, fill them through setters and addGroupMergeToList, and can reuse the
 * object after clearAll. It is serializable for both Java and GWT RPC.
 */
package com.sb.data.client.comparator;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class MergeNetwork  implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;
	
	
	// 1. Networks input into duplicate comparator
	private NetworkDisplay masterNetwork;
	private NetworkDisplay duplicateNetwork;
	
	// 2. Is there a duplicate that is found
	private boolean containsDuplicateGroup; // Assume False
	/**
	 * Like containsDuplicateGroup, this is set only through its setter and reset to false by
	 * clearAll.
	 */
	private boolean addSubjectDataForFamilies;
	
	// 2. GroupMerge Data for User Families
	private Set<GroupMerge> groupMergeResults;
	private List<FamilyDisplay> newFamilyAdditions;
	/**
	 * Held apart from groupMergeResults: this list keeps the order the caller gives, while the set
	 * has no order and, since GroupMerge does not override equals or hashCode, treats each
	 * instance as distinct.
	 */
	private List<GroupMerge> sortedGroupMerge;
	
	// 3. Stats
	private Integer masterTotalUsers;
	/**
	 * Boxed Integers, so both totals are null rather than zero until they are set.
	 */
	private Integer duplicateTotalUsers;
	
	/**
	 * Set only as a whole list through setDuplicateUsers; clearAll leaves it in place.
	 */
	private List<UserKey> duplicateUsers;
	
	// 4. Final Report
	private String report;
	
	public List<GroupMerge> getSortedGroupMerge()
	{
		return sortedGroupMerge;
	}

	public void setSortedGroupMerge( List<GroupMerge> sortedGroupMerge )
	{
		this.sortedGroupMerge = sortedGroupMerge;	
	}
	
	public String getReport()
	{
		return report;
	}
	
	public void setReport(String report)
	{
		this.report = report;
	}
	

	public Integer getDuplicateTotalUsers()
	{
		return duplicateTotalUsers;
	}

	public void setDuplicateTotalUsers(Integer duplicateTotalUsers)
	{
		this.duplicateTotalUsers = duplicateTotalUsers;
	}

	public Integer getMasterTotalUsers()
	{
		return masterTotalUsers;
	}

	public void setMasterTotalUsers(Integer masterTotalUsers)
	{
		this.masterTotalUsers = masterTotalUsers;
	}

	public List<FamilyDisplay> getNewFamilyAdditions()
	{
		return newFamilyAdditions;
	}

	public void setNewFamilyAdditions(List<FamilyDisplay> newFamilyAdditions)
	{
		this.newFamilyAdditions = newFamilyAdditions;
	}

	public NetworkDisplay getMasterNetwork()
	{
		return masterNetwork;
	}

	public void setMasterNetwork(NetworkDisplay masterNetwork)
	{
		this.masterNetwork = masterNetwork;
	}

	public NetworkDisplay getDuplicateNetwork()
	{
		return duplicateNetwork;
	}

	public void setDuplicateNetwork(NetworkDisplay duplicateNetwork)
	{
		this.duplicateNetwork = duplicateNetwork;
	}

	public Set<GroupMerge> getGroupMergeResults()
	{
		return groupMergeResults;
	}

	public void setGroupMergeResults(Set<GroupMerge> groupMergeResults)
	{
		this.groupMergeResults = groupMergeResults;
	}

	public boolean isContainsDuplicateGroup()
	{
		return containsDuplicateGroup;
	}

	public void setContainsDuplicateGroup(boolean containsDuplicateGroup)
	{
		this.containsDuplicateGroup = containsDuplicateGroup;
	}

	public boolean isAddSubjectDataForFamilies()
	{
		return addSubjectDataForFamilies;
	}

	public void setAddSubjectDataForFamilies(boolean addSubjectDataForFamilies)
	{
		this.addSubjectDataForFamilies = addSubjectDataForFamilies;
	}

	public List<UserKey> getDuplicateUsers()
	{
		return duplicateUsers;
	}

	public void setDuplicateUsers(List<UserKey> duplicateUsers)
	{
		this.duplicateUsers = duplicateUsers;
	}
	
	/**
	 * The set must first be supplied through setGroupMergeResults; with no set, the merge is
	 * dropped without any error.
	 */
	public void addGroupMergeToList( GroupMerge merge )
	{
		if( groupMergeResults != null )
			groupMergeResults.add(merge);
	}
	
	/**
	 * Resets both flags and both networks and empties the two collections in place, so a caller
	 * still holding them sees them empty; sortedGroupMerge, the totals, duplicateUsers and report
	 * are kept.
	 */
	public void clearAll()
	{
		this.containsDuplicateGroup = false;
		this.addSubjectDataForFamilies = false;
		
		this.masterNetwork = null;
		this.duplicateNetwork = null;
		
		if( this.groupMergeResults != null)
			groupMergeResults.clear();
		
		if( this.newFamilyAdditions != null )
			this.newFamilyAdditions.clear();
	}
}
