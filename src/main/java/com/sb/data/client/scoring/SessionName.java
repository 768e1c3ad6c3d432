/*
 * Names a session for a bucket: the bucket kind, its key, a name string and the session type, each
 * serialized through an annotated getter, with the type under sessionType.
 */
package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.scoring.SessionName")
@WebServiceValue("sessionName")
public class SessionName implements WebServiceObject {
    /**
     * Package-private, so other classes in this package can read and write these fields without
     * the setters.
     */
    SessionBucket bucket;
    EntityKey bucketKey;
    String name;
    SessionType type;
    
    /**
     * The only constructor; every field stays null until its setter runs.
     */
    public SessionName() {};
    
    public void setBucket(SessionBucket bucket){
    	this.bucket = bucket;
    }
    
    @JsonProperty("bucket")
    @WebServiceValue("bucket")
    public SessionBucket getBucket(){
    	return bucket;
    }
    
    public void setBucketKey(EntityKey bucketKey){
    	this.bucketKey = bucketKey;
    }
    
    @JsonProperty("bucketKey")
    @WebServiceValue("bucketKey")
    public EntityKey getBucketKey(){
    	return bucketKey;
    }
    
    public void setName(String name){
    	this.name = name;
    }
    
    @JsonProperty("name")
    @WebServiceValue("name")
    public String getName(){
    	return name;
    }
    
    public void setType(SessionType type){
    	this.type = type;
    }
    
    /**
     * Uses the same name, sessionType, that ScoringSession gives its type.
     */
    @JsonProperty("sessionType")
    @WebServiceValue("sessionType")
    public SessionType getType(){
    	return type;
    }

}
