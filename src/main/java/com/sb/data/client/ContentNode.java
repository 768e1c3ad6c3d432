/*
 * Describes one node in a content tree: a node reports its kind, owner, group and creation date,
 * and gets its children from getChildNodes. Its size is read as a pair, the number from getSize in
 * the unit from getSizeUnits. The enums implement both Serializable and IsSerializable, so they
 * can go through Java serialization and GWT RPC.
 */
package com.sb.data.client;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public interface ContentNode {
	enum SIZE_UNIT_TYPE implements Serializable, IsSerializable {
		CARDS, PAGES, KBYTES, ITEMS
	};

	enum NODE_TYPE implements Serializable, IsSerializable {
		CONTAINER, ITEM
	};

	enum CONTAINER_TYPE implements Serializable, IsSerializable {
		GROUP, FOLDER
	};

	EntityKey getKey();

	NODE_TYPE getNodeType();

	CONTAINER_TYPE getContainerType();

	DocumentBase.DOC_TYPE getItemType();

	DocumentBase.DOC_SUB_TYPE getItemSubType();

	String getName();

	UserKey getOwner();

	GroupKey getGroupKey();

	List<ContentNode> getChildNodes();

	boolean isLastMMD();

	Date getCreatedOn();

	SIZE_UNIT_TYPE getSizeUnits();

	Integer getSize();
}
