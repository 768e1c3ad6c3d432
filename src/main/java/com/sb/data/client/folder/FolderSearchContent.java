/*
 * Mutable holder for one folder's search data, filled through plain setters with no validation. No
 * constructor sets anything, so references start null and both counts start at zero. The only
 * derived value is the normalized name used as an identifier.
 */
package com.sb.data.client.folder;

import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.structure.FolderStatusEnum;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserDisplay;

import java.util.Date;

public class FolderSearchContent
{
    private FolderKey folderKey;
    private UserDisplay user;
    private String folderName;
    /**
     * This is the current count. No code here checks that it is zero or more.
     */
    private int numPublicDocuments;
    private Date timeUpdated;
    private GroupKey groupKey;
    private FolderStatusEnum status;
    /**
     * This is stored separately from numPublicDocuments. Nothing in this class computes one from
     * the other, so callers must keep them consistent.
     */
    private int numPublicDocumentsChange;
    
    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
    /**
     * Normalizes the name for use as an identifier. For example, "  My Notes " becomes "my notes",
     * and inner spaces stay. It throws NullPointerException if the name was never set.
     * toLowerCase() follows the default locale, so the result can vary by locale.
     */
    public String getFolderNameForId() {
        return folderName.trim().toLowerCase();
    }
    public UserDisplay getUser()
    {
        return user;
    }

    public void setUser(UserDisplay user)
    {
        this.user = user;
    }

    public FolderKey getFolderKey()
    {
        return folderKey;
    }

    public void setFolderKey(FolderKey folderKey)
    {
        this.folderKey = folderKey;
    }

    public int getNumPublicDocuments()
    {
        return numPublicDocuments;
    }
    
    public void setNumPublicDocuments(int numDocuments)
    {
        this.numPublicDocuments = numDocuments;
    }

    public Date getTimeUpdated() {
        return timeUpdated;
    }

    public void setTimeUpdated(Date time) {
        this.timeUpdated = time;
    }

    public GroupKey getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(GroupKey groupKey) {
        this.groupKey = groupKey;
    }

    public FolderStatusEnum getStatus() {
        return status;
    }

    public void setStatus(FolderStatusEnum status) {
        this.status = status;
    }

    public int getNumPublicDocumentsChange() {
        return numPublicDocumentsChange;
    }

    public void setNumPublicDocumentsChange(int numPublicDocumentsChange) {
        this.numPublicDocumentsChange = numPublicDocumentsChange;
    }

}
