package com.sb.data.client.scoring;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Base of the scoring objects that the server keeps in MongoDB.
 */
public abstract class SbMongoDBObject implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;
}
