/*
 * Adapts a folder display to the content node tree. The node key, owner, group and creation date
 * all come from the inherited folder fields, and the class adds a replaceable list of child nodes
 * and an item count. It always reports itself as a container measured in items: a group container
 * when a group key is set, otherwise a plain folder. Item type and sub type are null because the
 * node is not a document.
 */
package com.sb.data.client.document.storage;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.Android;
import com.sb.data.client.ContentNode;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@LegacyType("com.sb.data.client.document.storage.FolderContentNode")
public class FolderContentNode extends FolderDisplay implements ContentNode {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts empty and is replaced as a whole by setChildNodes; size is stored separately and is
	 * not derived from this list's length.
	 */
	private List<ContentNode> childNodes = new ArrayList<ContentNode>();
	private int size = 0;
	
	@Android
	public FolderContentNode() {}

	@Android
	public FolderContentNode(FolderDisplay folderDisplay) {
		// Copies the folder fields through the copy constructor; childNodes starts empty and size
		// starts at zero.
		super(folderDisplay);
	}
	
	@Override
	@WebServiceValue("nodeType")
	public NODE_TYPE getNodeType() {
		return NODE_TYPE.CONTAINER;
	}

	@Override
	@WebServiceValue("key")
	public EntityKey getKey() {
		return super.getFolderKey();
	}
	
	@Override
	public GroupKey getGroupKey() {
		return super.getGroup();
	}

	@Override
	public Date getCreatedOn() {
		return super.getTimeCreated();
	}
	
	@Override
	public DocumentBase.DOC_TYPE getItemType() {
		return null;
	}

	@Override
	public DocumentBase.DOC_SUB_TYPE getItemSubType() {
		return null;
	}

	@Override
	@WebServiceValue("containerType")
	public CONTAINER_TYPE getContainerType() {
		// Any non-null group key, whatever its id, makes this a GROUP container.
		if (super.getGroup() != null) {
			return CONTAINER_TYPE.GROUP;
		}
		else {
			return CONTAINER_TYPE.FOLDER;
		}
	}

	@Override
	@WebServiceValue("owner")
	public UserKey getOwner() {
		return super.getUser();
	}

	@Override
	@JsonProperty("size")
	@WebServiceValue("size")
	public Integer getSize() {
		// Autoboxes the int field, so this never returns null even though the return type is
		// Integer.
		return size;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	@Override
	@WebServiceValue("sizeUnits")
	public SIZE_UNIT_TYPE getSizeUnits() {
		return SIZE_UNIT_TYPE.ITEMS;
	}
	
	@Override
	@JsonProperty("childNodes")
	@WebServiceValue("childNodes")
	public List<ContentNode> getChildNodes() {
		return childNodes;
	}
	
	public void setChildNodes(List<ContentNode> childNodes) {
		this.childNodes = childNodes;
	}

	@Override
	public boolean isLastMMD() {
		return false;
	}

	@Override
	@Android
	public String toString() {
		return "FolderContentNode{" +
				"getKey()=" + getKey() +
				",getGroupKey()=" + getGroupKey() +
				",size=" + size +
				" " + super.toString() + "}";
	}
}
