package com.sb.data.client.document.storage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;

/**
 * A folder as the v2 API sends it inside a folder's children ({"id": n, "name": "..."}). The size
 * (number of items) comes from the enclosing node and is set after parsing. Identity comes from the
 * folder key.
 */
public class FolderDisplayV2 extends Entity {

	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	@Expose
	private Integer id;
	@SerializedName("name")
	@Expose
	private String name;
	@SerializedName("size")
	@Expose
	private Integer size;

	/**
	* 
	* @return
	*     The name
	*/
	public String getName() {
	return name;
	}

	/**
	* 
	* @return
	*     The size, or null when unknown
	*/
	public Integer getSize() {
	return size;
	}

	/**
	* 
	* @param size
	*     The size
	*/
	public void setSize(Integer size) {
	this.size = size;
	}

	/**
	 * Built from the id; null when there is no id.
	 */
	public FolderKey getFolderKey() {
		return id == null ? null : new FolderKey(id);
	}

	@Override
	public EntityKey getEntityKey() {
		return getFolderKey();
	}
}
