/*
 * Document base that also holds the creator and originating group objects and keeps their numeric
 * keys in step through the setters.
 */
package com.sb.data.client.document;

import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.user.UserDisplay;

public class DocumentDisplayBase extends DocumentBase {
	private static final long serialVersionUID = 1L;

	private UserDisplay creator;
  	private GroupDisplay originalGroup;
  	
  	public DocumentDisplayBase() { }
  	
  	public DocumentDisplayBase(int documentKey) {
  		super(documentKey);
  	}
  	
  	public UserDisplay getCreator() {
        return creator;
    }
    public void setCreator(UserDisplay creator_) {
        creator = creator_;
        // A null creator leaves the previously set creator key untouched, whereas a null group in
        // setOriginalGroup clears its key.
        if (creator != null) {
        	setCreatorKey(creator.getUserKey());
        }
    }
    
    public GroupDisplay getOriginalGroup() {
		return originalGroup;
	}
	public void setOriginalGroup(GroupDisplay originalGroup_) {
		originalGroup = originalGroup_;
		setOriginalGroupKey(originalGroup != null ? originalGroup.getGroupKey() : null);
	}

  	public void updateFrom(DocumentDisplayBase document) {
  		// Base fields are copied first so the setters below can then overwrite the keys from the
  		// copied objects.
  		super.updateFrom(document);
  		setCreator(document.getCreator());
  		setOriginalGroup(document.getOriginalGroup());
  	}
}
