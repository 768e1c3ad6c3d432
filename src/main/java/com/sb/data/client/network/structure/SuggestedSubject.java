/*
 * A subject display that also records the key of the user who suggested it.
 */
package com.sb.data.client.network.structure;

import com.sb.data.client.user.UserKey;

public class SuggestedSubject  extends SubjectDisplay {
	private static final long serialVersionUID = 1L;
	
	private UserKey suggestor;

	public UserKey getSuggestor() {
		return suggestor;
	}

	public void setSuggestor(UserKey suggestor) {
		this.suggestor = suggestor;
	}
}
