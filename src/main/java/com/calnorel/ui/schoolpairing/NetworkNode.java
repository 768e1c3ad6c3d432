/*
 * Models the rows of the school pairing lists as a serializable object and adapts server network
 * records to the ContentNode interface. The two public constructors copy either a
 * NetworkDistanceDisplay (location search, with distance) or a NetworkDisplay (text search, with
 * user count) into a NODE row. The private constructor builds the fixed header and add-school rows
 * that are exposed as static constants. Of the ContentNode methods, only getKey and getName return
 * stored data; the rest return null or false. Equality and hashing depend on id alone.
 */
package com.calnorel.ui.schoolpairing;

import com.sb.data.client.ContentNode;
import com.sb.data.client.EntityKey;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;
import com.calnorel.R;
import com.calnorel.SbApplication;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class NetworkNode implements ContentNode, Serializable {
	
	private static final long serialVersionUID = -7970096988364778375L;
	/**
	 * Fixed ids for the synthetic rows; each id serves both in equals and as the EntityKey of its
	 * constant.
	 */
	private static final int ADD_SCHOOL_ID = 0;
	private static final int SCHOOLS_HEADER_ID = 1;
	private static final int HEADER_ADDING_SCHOOL_ID = 2;
	private static final int SCHOOLS_SEARCHTIP_HEADER_ID = 3;
	private static final int HEADER_CONNECTS_SCHOOL_ID = 4;

	/**
	 * These constants read their labels through SbApplication.getAppContext() during class
	 * initialization, so the application context must be available before NetworkNode is first
	 * touched.
	 */
	public static final NetworkNode HEADER_ADDING_SCHOOL = new NetworkNode(HEADER_ADDING_SCHOOL_ID,
			SbApplication.getAppContext().getString(R.string.adding_school_message), RowType.HEADER_ADDING_SCHOOL);

	public static final NetworkNode ADD_SCHOOL = new NetworkNode(ADD_SCHOOL_ID, SbApplication.getAppContext()
			.getString(R.string.add_school), RowType.ACTION_ADD_SCHOOL);

	public static final NetworkNode SCHOOLS_HEADER = new NetworkNode(SCHOOLS_HEADER_ID, 
			SbApplication.getAppContext().getString(R.string.schools_nr_you), RowType.HEADER);

	public static final NetworkNode SCHOOLS_SEARCHTIP_HEADER = new NetworkNode(SCHOOLS_SEARCHTIP_HEADER_ID, 
			SbApplication.getAppContext().getString(R.string.please_use_full_school), RowType.SCHOOLS_SEARCHTIP_HEADER);

	public static final NetworkNode HEADER_CONNECTS_SCHOOL = new NetworkNode(HEADER_CONNECTS_SCHOOL_ID, 
			SbApplication.getAppContext().getString(R.string.adding_school_message_big), RowType.HEADER_CONNECTS_SCHOOL);

	private int id;
	private String name;
	private RowType rowType;
	private EntityKey key;
	private String state = null;
	private float distance;
	private String country = null;
	/**
	 * -1 means no user count. It stays -1 for location-search rows and synthetic rows, since only
	 * the NetworkDisplay constructor sets it.
	 */
	private int num_users = -1;
	private SearchType searchType;
	private NetworkSubTypeEnum networkSubType;

	public NetworkNode(NetworkDistanceDisplay networkNode) {
		// A null argument leaves every field at its default: id 0, name, key, rowType and
		// searchType null, distance 0 and num_users -1.
		if (networkNode != null) {
			this.id = networkNode.getEntityKey().getId();
			this.name = networkNode.getName();
			this.key = networkNode.getEntityKey();
			this.rowType = RowType.NODE;
			this.networkSubType = networkNode.getSubType();
			this.state = networkNode.getState();
			this.country = networkNode.getCountry();
			this.distance = networkNode.getDistance();
			this.searchType = SearchType.LOCATION;
		}
	}

	public NetworkNode(NetworkDisplay networkNode) {
		if (networkNode != null) {
			this.id = networkNode.getEntityKey().getId();
			this.name = networkNode.getName();
			this.key = networkNode.getEntityKey();
			this.rowType = RowType.NODE;
			this.networkSubType = networkNode.getSubType();
			this.state = networkNode.getState();
			this.country = networkNode.getCountry();
			this.num_users = networkNode.getUsers();
			// Text-search results carry no distance, so -1 marks it as unknown; location results
			// keep the server's distance instead.
			this.distance = -1;
			this.searchType = SearchType.TEXT;
		}
	}

	private NetworkNode(int id, String name, RowType rowType) {
		this.id = id;
		this.name = name;
		// Synthetic rows get an EntityKey built from their small id, so getKey is non-null for
		// them too.
		this.key = new EntityKey(id);
		this.rowType = rowType;
		this.searchType = SearchType.NONE;
	}

	public String getState() {
		return state;
	}

	public float getDistance() {
		return distance;
	}

	public SearchType getSearchType() {
		return searchType;
	}

	public NetworkSubTypeEnum getNetworkSubType() {
		return networkSubType;
	}

	public RowType getRowType() {
		return rowType;
	}

	@Override
	public List<ContentNode> getChildNodes() {
		return null;
	}

	@Override
	public CONTAINER_TYPE getContainerType() {
		return null;
	}

	@Override
	public Date getCreatedOn() {
		return null;
	}

	@Override
	public EntityKey getKey() {
		return this.key;
	}

	@Override
	public GroupKey getGroupKey() {
		return null;
	}

	@Override
	public DocumentBase.DOC_SUB_TYPE getItemSubType() {
		return null;
	}

	@Override
	public DocumentBase.DOC_TYPE getItemType() {
		return null;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public String getCountry() {
		return this.country;
	}

	public int getNumUsers() {
		return this.num_users;
	}

	@Override
	public NODE_TYPE getNodeType() {
		return null;
	}

	@Override
	public UserKey getOwner() {
		return null;
	}

	@Override
	public Integer getSize() {
		return null;
	}

	@Override
	public SIZE_UNIT_TYPE getSizeUnits() {
		return null;
	}

	@Override
	public boolean isLastMMD() {
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NetworkNode other = (NetworkNode) obj;
		if (id != other.id)
			return false;
		return true;
	}

	/**
	 * Records which constructor built the node: LOCATION for distance results, TEXT for
	 * name-search results, NONE for the synthetic rows.
	 */
	public static enum SearchType {
		LOCATION, TEXT, NONE
	}

	/**
	 * NODE marks real schools; the other values tag the header and add-school rows built by the
	 * private constructor.
	 */
	public static enum RowType {
		NODE, HEADER, ACTION_ADD_SCHOOL, HEADER_ADDING_SCHOOL, SCHOOLS_SEARCHTIP_HEADER, HEADER_CONNECTS_SCHOOL
	}
}
