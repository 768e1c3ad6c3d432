/*
 * Holds the result of comparing a group or family against another during a merge: a duplicate
 * flag, the master and duplicate family and group, a new group to add, the text book lists on each
 * side plus a merged final list, and the folder pairs to merge. Two constructors cover the two
 * shapes: one puts a new group under a master family, the other pairs a duplicate group with its
 * master group; both start with an empty final text book list. Callers fill the rest through
 * setters, add to the final and folder lists, and may call description to print a summary to
 * standard output.
 */
package com.sb.data.client.comparator;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.asset.TextBook;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupMerge implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Only the argument constructors and setDuplicate set this; the no-argument constructor leaves
	 * it false.
	 */
	private boolean duplicate; // Assume False
	private FamilyDisplay masterFamily;
	private FamilyDisplay duplicateFamily; 
	private GroupDisplay newAddition;
	private GroupDisplay duplicateGroup;
	private GroupDisplay masterGroup;
	/**
	 * The master, duplicate and final lists are independent; description prints each one only when
	 * it is non-null and non-empty.
	 */
	private List<TextBook> masterTextBookList;
	private List<TextBook> duplicateTextBookList;
	private List<TextBook> finalTextBookList;
	/**
	 * No constructor creates this list, so setFolderMerge must supply one before
	 * addFolderMergeToList is used.
	 */
	private List<FolderMerge> folderMergeList;

	private boolean userInBothGroups;
	
	/**
	 * Description: Display Data for what took place during this method.
	 */
	public void description()
	{
		if(masterFamily != null )
		{
			// Prefers the family's full name and falls back to its title when the full name is
			// null.
			if(masterFamily.getFullName() != null)
				System.out.println("MasterFamily: " + masterFamily.getFullName() +"\n");
			else
				System.out.println("MasterFamily: " + masterFamily.getTitle()+ "\n");
		}
			
		if( folderMergeList != null )
		{
			for( FolderMerge merge : folderMergeList )
			{
				// Each FolderMerge in the list must have both folders set, since the names are
				// read with no null check.
				System.out.println("Existing duplicate folder: " + merge.getExistingDuplicateFolder().getName());
				System.out.println("Existing master folder: " + merge.getExistingMasterFolder().getName());
			}
				
		}
		
		if( newAddition != null )
			System.out.println("New Addition: " + newAddition.getName()+"\n");
		
		if( masterGroup != null )
			System.out.println("Master Group: " + masterGroup.getName()+"\n");
		
		if( duplicateGroup != null )
			System.out.println("Duplicate Group: " + duplicateGroup.getName()+"\n");
		
		if( masterTextBookList != null && masterTextBookList.size() > 0 )
		{
			System.out.println("Master List of Text Books: \n");
			for( TextBook book : masterTextBookList )
				System.out.println(book.getTitle() + "\n");
			
			
		}
		if( duplicateTextBookList != null && duplicateTextBookList.size() > 0 )
		{
			System.out.println("Duplicate List of Text Books: \n");
			for( TextBook book : duplicateTextBookList )
				System.out.println(book.getTitle() + "\n");
			
		}
		
		if( finalTextBookList != null && finalTextBookList.size() > 0 )
		{
			System.out.println("FinalTextBookList List of Text Books: \n");
			for( TextBook book : finalTextBookList )
				System.out.println(book.getTitle() + "\n");
			
		}
			
	}
	
	public FamilyDisplay getDuplicateFamily()
	{
		return duplicateFamily;
	}

	public void setDuplicateFamily(FamilyDisplay duplicateFamily)
	{
		this.duplicateFamily = duplicateFamily;
	}

	/**
	 * Leaves every field null or false, including finalTextBookList, so addTextBookToFinalList
	 * needs setFinalTextBookList first.
	 */
	public GroupMerge()
	{
		
	}
	
	/**
	 * Sets newAddition under masterFamily; duplicateGroup, masterGroup and duplicateFamily stay
	 * null.
	 */
	public GroupMerge(boolean duplicate, FamilyDisplay masterFamily, GroupDisplay newAddition )
	{
		this.duplicate = duplicate;
		this.masterFamily = masterFamily;
		this.newAddition = newAddition;
		
		this.finalTextBookList = new ArrayList<>();
		
	}
	
	/**
	 * Pairs duplicateGroup with masterGroup; both family fields and newAddition stay null.
	 */
	public GroupMerge(boolean duplicate, GroupDisplay duplicateGroup, GroupDisplay masterGroup)
	{
		this.duplicate = duplicate;	
		this.duplicateGroup = duplicateGroup;
		this.masterGroup = masterGroup;
		
		this.finalTextBookList = new ArrayList<>();
		
	}
	
	/**
	 * Appends with no null or repeat check, so one book can appear twice; the list must already
	 * exist.
	 */
	public void addTextBookToFinalList( TextBook textBook )
	{
		this.finalTextBookList.add(textBook);
	}

	public List<TextBook> getMasterTextBookList()
	{
		return masterTextBookList;
	}

	public void setMasterTextBookList(List<TextBook> masterTextBookList)
	{
		this.masterTextBookList = masterTextBookList;
	}

	public List<TextBook> getDuplicateTextBookList()
	{
		return duplicateTextBookList;
	}

	public void setDuplicateTextBookList(List<TextBook> duplicateTextBookList)
	{
		this.duplicateTextBookList = duplicateTextBookList;
	}

	public List<TextBook> getFinalTextBookList()
	{
		return finalTextBookList;
	}

	public void setFinalTextBookList(List<TextBook> finalTextBookList)
	{
		this.finalTextBookList = finalTextBookList;
	}

	public boolean isDuplicate()
	{
		return duplicate;
	}

	public void setDuplicate(boolean duplicate)
	{
		this.duplicate = duplicate;
	}

	public FamilyDisplay getMasterFamily()
	{
		return masterFamily;
	}

	public void setMasterFamily(FamilyDisplay masterFamily)
	{
		this.masterFamily = masterFamily;
	}

	public GroupDisplay getNewAddition()
	{
		return newAddition;
	}

	public void setNewAddition(GroupDisplay newAddition)
	{
		this.newAddition = newAddition;
	}

	public GroupDisplay getDuplicateGroup()
	{
		return duplicateGroup;
	}

	public void setDuplicateGroup(GroupDisplay duplicateGroup)
	{
		this.duplicateGroup = duplicateGroup;
	}

	public GroupDisplay getMasterGroup()
	{
		return masterGroup;
	}

	public void setMasterGroup(GroupDisplay masterGroup)
	{
		this.masterGroup = masterGroup;
	}

	public boolean isUserInBothGroups()
	{
		return userInBothGroups;
	}

	public void setUserInBothGroups(boolean userInBothGroups)
	{
		this.userInBothGroups = userInBothGroups;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it show up here as well.
	 */
	public List<FolderMerge> getFolderMerge()
	{
		return folderMergeList;
	}

	public void setFolderMerge(List<FolderMerge> folderMergeList)
	{
		this.folderMergeList = folderMergeList;
	}
	
	/**
	 * A null folderMerge is skipped, but folderMergeList must have been set through setFolderMerge
	 * first.
	 */
	public void addFolderMergeToList(FolderMerge folderMerge)
	{
		if( folderMerge != null)
			folderMergeList.add(folderMerge);
	}


}
