/*
 * Wraps the link string that share links are built from. The constructor is private, so instances
 * come only from the constants and static factories here. The factories build document links from
 * the lowercased document type and the key's id, and a group invite link from a group id. toString
 * returns the stored string.
 */
package com.sb.data.client.referrers;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.network.structure.GroupKey;

import java.io.Serializable;

public class ReferralUrl implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;
	public static final ReferralUrl HELLO = new ReferralUrl("http://www.flashcards.example/hello/hello.html");
	public static final ReferralUrl HOME = new ReferralUrl("http://www.flashcards.example");
	public static final ReferralUrl HELLO_INDEX = new ReferralUrl("http://www.flashcards.example/hello/");
	/**
	 * A document whose type prints as NOTE with id 42 gives the path /notes/note/n/note/42 on the
	 * site root.
	 */
	public static ReferralUrl getDocumentReferralURL(DocumentBase document) {
		return new ReferralUrl("http://www.flashcards.example/notes/note/n/" 
				+ document.getType().toString().toLowerCase() + "/" + document.getDocumentKey().getId());
	}
	
	/**
	 * Builds the same path as getDocumentReferralURL, but relative, without the scheme and host.
	 */
	public static ReferralUrl getDocumentReferralURLWithoutDomain(DocumentDisplay document) {
		return new ReferralUrl("/notes/note/n/" 
				+ document.getType().toString().toLowerCase() + "/" + document.getDocumentKey().getId());
	}
	// TODO: (cleanup) document should just be one object.
	public static ReferralUrl getDocumentReferralURL(String documentType, Integer documentId) {
		// Takes the type and id directly instead of reading them from a document; both arguments
		// must be non-null.
		return new ReferralUrl("http://www.flashcards.example/notes/note/n/" + documentType.toLowerCase() + "/" + documentId.toString());
	}
	
	public static ReferralUrl getInviteClassmateUrl(GroupKey groupKey) {
		// The group id follows a literal G. Because this link already contains a query mark,
		// getShareLink joins its tracking parameters with & instead of ?.
		return new ReferralUrl("http://www.flashcards.example/?site=course/G" + groupKey.getId());
	}
	
	private String url;
	
	private ReferralUrl(String url) {
		this.url = url;
	}
	
	@Override   
	public String toString() {
		return url;
	}
}
