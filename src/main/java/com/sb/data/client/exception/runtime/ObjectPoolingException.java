/*
 * Unchecked exception for object pool failures. It implements Serializable and GWT's
 * IsSerializable so it survives Java serialization and GWT RPC. Its constructors mirror those of
 * RuntimeException.
 */
package com.sb.data.client.exception.runtime;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class ObjectPoolingException extends RuntimeException implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	public ObjectPoolingException() {
		super();
	}


	public ObjectPoolingException(String message) {
		super(message);
	}


	public ObjectPoolingException(Throwable cause) {
		super(cause);
	}


	public ObjectPoolingException(String message, Throwable cause) {
		super(message, cause);
	}

}
