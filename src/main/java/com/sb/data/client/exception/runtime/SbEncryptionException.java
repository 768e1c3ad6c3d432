/*
 * Unchecked exception for encryption failures. Implementing Serializable and IsSerializable lets
 * it pass through Java serialization and GWT RPC. Its constructors simply forward to
 * RuntimeException.
 */
package com.sb.data.client.exception.runtime;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class SbEncryptionException extends RuntimeException implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	public SbEncryptionException() {
		super();
	}


	public SbEncryptionException(String message) {
		super(message);
	}


	public SbEncryptionException(Throwable cause) {
		super(cause);
	}


	public SbEncryptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
