/*
 * Gson key/value pair of a string key and a UserDisplayV2; both fields carry @Expose, so they are
 * still serialized when Gson is set to exclude fields without that annotation.
 */
package com.sb.data.client.network.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sb.data.client.user.UserDisplayV2;

public class ClassMateResultV2 {
	@Expose
	@SerializedName("key")
	private String key;
	@Expose
	@SerializedName("value")
	private UserDisplayV2 value;
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public UserDisplayV2 getValue() {
		return value;
	}
	public void setValue(UserDisplayV2 value) {
		this.value = value;
	}
}
