/*
 * Per-user state for one document, such as whether the user liked it, owns it, needs a password or
 * has it unlocked, together with that user's bookmarks and reminder. Identity is the pair of
 * document key and user key: equals and hashCode read only those two, so instances with different
 * flags but the same pair count as equal and collapse into one entry in hash-based collections.
 */
package com.sb.data.client.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.storage.BookmarkDisplay;
import com.sb.data.client.message.reminders.Reminder;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.List;

/*
 * This object holds small pieces of information that are probably
 * user dependent, such as whether or not a user liked a given document.
 */
@LegacyType("com.sb.data.client.document.DocumentUserDetails")
@WebServiceValue("details")
public class DocumentUserDetails implements Serializable, IsSerializable, WebServiceObject {
	private static final long serialVersionUID = 1L;

	// fields
	private boolean liked;
	private boolean mine;
	private boolean needsPassword;
	private boolean premiumUnlocked;
	private DocumentKey doc;
	private UserKey user;
	private int vipStatus;

	// bookmark fields
	private List<BookmarkDisplay> bookmarks;
	private Reminder reminder;
	
	public DocumentUserDetails() { }
	
	@JsonProperty("reminder")
	@WebServiceValue("reminder")
	public Reminder getReminder() {
		return reminder;
	}
	public void setReminder(Reminder reminder_) {
		reminder = reminder_;
	}

	@JsonProperty("bookmarks")
	@WebServiceValue("bookmarks")
	public List<BookmarkDisplay> getBookmarks() {
		return bookmarks;
	}
	public void setBookmarks(List<BookmarkDisplay> bookmarks_) {
		this.bookmarks = bookmarks_;
	}

	@JsonProperty("liked")
	@WebServiceValue("liked")
	public boolean isLiked() {
		return liked;
	}
	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	@JsonProperty("mine")
	@WebServiceValue("mine")
	public boolean isMine() {
		return mine;
	}
	public void setMine(boolean mine) {
		this.mine = mine;
	}

	@JsonProperty("needsPassword")
	@WebServiceValue("needsPassword")
	public boolean needsPassword() {
		return needsPassword;
	}
	public void setNeedsPassword(boolean needsPassword_) {
		needsPassword = needsPassword_;
	}

	@JsonProperty("premiumUnlocked")
	@WebServiceValue("premiumUnlocked")
	public boolean isPremiumUnlocked() {
		return premiumUnlocked;
	}

	public void setPremiumUnlocked(boolean premiumUnlocked) {
		this.premiumUnlocked = premiumUnlocked;
	}

	@JsonProperty("userKey")
	@WebServiceValue("userKey")
	public UserKey getUser() {
		return user;
	}
	public void setUser(UserKey user) {
		this.user = user;
	}

	@JsonProperty("docKey")
	@WebServiceValue("docKey")
	public DocumentKey getDoc() {
		return doc;
	}
	public void setDoc(DocumentKey key) {
		this.doc = key;
	}
	
	@Override
	public int hashCode() {
		// Standard 31-multiplier combination of doc then user with null counted as 0, e.g. both
		// null gives 31 * (31 * 1 + 0) + 0 = 961; changing doc or user after insertion into a hash
		// set strands the entry.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((doc == null) ? 0 : doc.hashCode());
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		// Exact class comparison means a subclass instance never equals a DocumentUserDetails,
		// even with the same keys.
		if (getClass() != o.getClass())
			return false;
		
		DocumentUserDetails other = (DocumentUserDetails) o;
		// Each key matches when both are null or when this side's equals accepts the other,
		// checked doc first and then user.
		if (this.doc == null) {
			if (other.doc != null) {
				return false;
			}
		} else if (!this.doc.equals(other.doc)) {
			return false;
		}
		if (this.user == null) {
			if (other.user != null) {
				return false;
			}
		} else if (!this.user.equals(other.user)) {
			return false;
		}
		
		return true;
	}

	@JsonProperty("vipStatus")
	@WebServiceValue("vipStatus")
	public int getVipStatus() {
		return vipStatus;
	}

	public void setVipStatus(int vipStatus) {
		this.vipStatus = vipStatus;
	}
}
