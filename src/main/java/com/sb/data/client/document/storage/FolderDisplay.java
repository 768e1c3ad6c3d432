/*
 * Holds a folder's display data: its key, owning user, name, optional group and parent keys,
 * status, timestamps, an Evernote notebook link and scoring progress values. The copy constructor
 * builds new key objects from their ids and clones the dates, and FolderContentNode uses it to
 * wrap an existing folder. The annotated getters feed JSON and web service output, and
 * getFolderKey and getUser let the class serve as a UserFolderKey. The scoring graph URL can be
 * read bare or with a width-by-height suffix appended.
 */
package com.sb.data.client.document.storage;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.Android;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.structure.FolderStatusEnum;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.share.EvernoteNotebook;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.Date;

@LegacyType("com.sb.data.client.document.storage.FolderDisplay")
@WebServiceValue("folder")
public class FolderDisplay extends Entity implements WebServiceObject, UserFolderKey {

	private static final long serialVersionUID = 1L;
	
	private FolderKey folderKey; // key of the folder in the folder table
	private UserKey user;
	private String name;
	private GroupKey group;
	private FolderKey parent;
	private FolderStatusEnum status;
	private Date timeCreated;
	private Date timeUpdated;
	private boolean groupCheck;
	/**
	 * Package-private, and its getter has no JSON or web service annotation, unlike most of the
	 * fields here.
	 */
	EvernoteNotebook evernote;
	private int scoringProgress;
	private String scoringGraphUrl;
	private Date scoringProgressUpdated;
	/**
	 * Copied by the copy constructor but not exposed to JSON or web service output.
	 */
	private boolean reloadingProgress;
	
	public FolderDisplay() {}
	
	@Android
	public FolderDisplay(FolderDisplay folderDisplay) {
		// The source must have a folder key: it is dereferenced without a null check, so copying a
		// folder with no key throws NullPointerException. Every key is rebuilt from its id alone.
		this.folderKey = new FolderKey(folderDisplay.getFolderKey().getId());
		// The user, group and parent keys are optional; a null key in the source stays null in the
		// copy.
		if (folderDisplay.user != null) {
			this.user = new UserKey(folderDisplay.user.getId());
		}
		this.name = folderDisplay.name;
		if (folderDisplay.group != null) {
			this.group = new GroupKey(folderDisplay.group.getId());
		}
		if (folderDisplay.parent != null) {
			this.parent = new FolderKey(folderDisplay.parent.getId());
		}
		this.status = folderDisplay.status;
		if (folderDisplay.timeCreated != null) {
			// Dates are mutable, so they are cloned, and changing the copy's timestamps leaves the
			// source untouched.
			this.timeCreated = (Date) folderDisplay.timeCreated.clone();
		}
		if (folderDisplay.timeUpdated != null) {
			this.timeUpdated = (Date) folderDisplay.timeUpdated.clone();
		}
		this.groupCheck = folderDisplay.groupCheck;
		// Unlike the keys and dates, the Evernote notebook reference is shared with the source,
		// not copied.
		this.evernote = folderDisplay.getEvernote();
		this.scoringProgress = folderDisplay.scoringProgress;
		this.scoringGraphUrl = folderDisplay.scoringGraphUrl;
		if (folderDisplay.scoringProgressUpdated != null) {
			this.scoringProgressUpdated = (Date) folderDisplay.scoringProgressUpdated.clone();
		}
		this.reloadingProgress = folderDisplay.reloadingProgress;
	}

	@JsonProperty("timeCreated")
	@WebServiceValue("timeCreated")
	public Date getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(Date timeCreated) {
		this.timeCreated = timeCreated;
	}

	@JsonProperty("timeUpdated")
	@WebServiceValue("timeUpdated")
	public Date getTimeUpdated() {
		return timeUpdated;
	}

	public void setTimeUpdated(Date timeUpdated) {
		this.timeUpdated = timeUpdated;
	}

	@JsonProperty("groupCheck")
	@WebServiceValue("groupCheck")
	public boolean isGroupCheck() {
		return groupCheck;
	}

	public void setGroupCheck(boolean groupCheck) {
		this.groupCheck = groupCheck;
	}

	@JsonProperty("status")
	@WebServiceValue("status")
	public FolderStatusEnum getStatus() {
		return status;
	}

	public void setStatus(FolderStatusEnum status) {
		this.status = status;
	}

	@Override
	@JsonProperty("folderKey")
	@WebServiceValue("folderKey")
	public FolderKey getFolderKey() {
		return folderKey;
	}

	public void setFolderKey(FolderKey folderKey) {
		this.folderKey = folderKey;
	}

	@Override
	public EntityKey getEntityKey() {
		// Returns the same object as getFolderKey, so the folder key also serves as the entity
		// key.
		return folderKey;
	}
	
	@Override
	@JsonProperty("user")
	@WebServiceValue("user")
	public UserKey getUser() {
		return user;
	}

	public void setUser(UserKey user) {
		this.user = user;
	}

	@JsonProperty("name")
	@WebServiceValue("name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("groupKey")
	@WebServiceValue("groupKey")
	public GroupKey getGroup() {
		return group;
	}

	public void setGroup(GroupKey group) {
		this.group = group;
	}

	@JsonProperty("parent")
	@WebServiceValue("parent")
	public FolderKey getParent() {
		return parent;
	}

	public void setParent(FolderKey parent) {
		this.parent = parent;
	}

	public EvernoteNotebook getEvernote() {
		return evernote;
	}

	public void setEvernote(EvernoteNotebook evernote) {
		this.evernote = evernote;
	}


	@JsonProperty("scoringProgressUpdated")
	@WebServiceValue("scoringProgressUpdated")
	public Date getScoringProgressUpdated() {
		return scoringProgressUpdated;
	}


	public void setScoringProgressUpdated(Date scoringProgressUpdated){
		this.scoringProgressUpdated = scoringProgressUpdated;
	}


	@JsonProperty("scoringProgress")
	@WebServiceValue("scoringProgress")
	public int getScoringProgress() {
		return scoringProgress;
	}


	public void setScoringProgress(int scoringProgress){
		this.scoringProgress = scoringProgress;
	}


	public String getScoringGraphUrl(int width, int height){
		// Appends the size straight after the stored URL with no separator: a base u with width
		// 300 and height 200 gives u + "300x200". A null URL returns null whatever the size.
		if (scoringGraphUrl != null) {
			return scoringGraphUrl + width + "x" + height;
		}
		return scoringGraphUrl;
	}


	public void setScoringGraphUrl(String scoringGraphUrl){
		this.scoringGraphUrl = scoringGraphUrl;
	}


	@JsonProperty("scoringGraphUrl")
	@WebServiceValue("scoringGraphUrl")
	public String getScoringGraphUrl(){
		return scoringGraphUrl;
	}


	public void setReloadingProgress(boolean reloadingProgress){
		this.reloadingProgress = reloadingProgress;
	}


	public boolean isReloadingProgress(){
		return reloadingProgress;
	}


	@Override
	@Android
	public String toString() {
		return "FolderDisplay{" +
				"name='" + name + '\'' +
				", folderKey=" + folderKey +
				", group=" + group +
				"} ";
	}
}
