package com.sb.data.client.scoring;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Serialized by both Java and GWT RPC; renaming a constant breaks already serialized values.
 */
public enum SessionType implements Serializable,IsSerializable {
	QUIZ, // quiz mode
	FLASHCARDS, // flash cards mode
	PREVIEW, // preview mode
	REVIEW //review cards mode
}
