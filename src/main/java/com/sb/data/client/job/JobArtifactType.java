/*
 * Lists the kinds of entity a job can target, and maps each kind plus an integer id to the
 * matching key class. A job message that names a type and an id can therefore be turned back into
 * a JobArtifact.
 */
package com.sb.data.client.job;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.asset.TextBookKey;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.message.reminders.ReminderKey;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;

public enum JobArtifactType implements Serializable, IsSerializable{

	DOCUMENT, USER, FAMILY, BOOK, CARD, REMINDER, GROUP, NETWORK, FOLDER;
	
	/**
	 * Builds a new key of the class matching this constant; for example, USER with 42 gives a
	 * UserKey for 42. The null return is reached only by a constant that has no case.
	 */
	public JobArtifact getArtifact(int id){
		
		switch(this){
			case DOCUMENT:
				return new DocumentKey(id);
			case USER:
				return new UserKey(id);
			case FAMILY:
				return new FamilyKey(id);
			case BOOK:
				return new TextBookKey(id);
			case CARD:
				return new CardKey(id);
			case REMINDER:
				return new ReminderKey(id);
			case GROUP:
				return new GroupKey(id);
			case NETWORK:
				return new NetworkKey(id);
			case FOLDER:
				return new FolderKey(id);
		}		
		return null;
	}
	
}
