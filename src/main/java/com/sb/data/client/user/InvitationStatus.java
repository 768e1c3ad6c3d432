package com.sb.data.client.user;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.network.structure.GroupKey;

import java.io.Serializable;

/**
 *
 * User joined a network by invitation. Invitation can get approved, denied or omitted. User can only join network
 * when invitation is successfully approved.
 *
 */
public class InvitationStatus implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * There is no default status: a new InvitationStatus holds null until setStatus is called, so
	 * callers see null as a fifth case.
	 */
	public enum Status
	{
		APPROVED, //Successfully joined by invitation
		OMITTED, // not filled joined by invitation
		DENIED, // denied a request for submitting invitation
		PENDING // waiting for approval
	}

	private UserKey requestor;
	/**
	 * The requestor is kept as a UserKey but the grantor as a full UserDisplay, so comparing the
	 * two needs the grantor's key.
	 */
	private UserDisplay grantor;
	private GroupKey group;
	/**
	 * Nothing here restricts changes between states; any status can be set over any other.
	 */
	private Status status;

	/**
	 * Gets the UserKey of User requesting to join a Network/Group.
	 *
	 * @return
	 */
	public UserKey getRequestor() {
		return requestor;
	}

	/**
	 * Sets the UserKey of User requesting to join a Network/Group.
	 *
	 * @param requestor
	 */
	public void setRequestor(UserKey requestor) {
		this.requestor = requestor;
	}

	/**
	 * Gets the UserDisplay of Owner of Group or Admin of Network sending approval.
	 *
	 *
	 * @return
	 */
	public UserDisplay getGrantor() {
		return grantor;
	}

	/**
	 * Sets the UserDisplay of Owner of Group or Admin of Network sending approval.
	 *
	 * @param grantor
	 */
	public void setGrantor(UserDisplay grantor) {
		this.grantor = grantor;
	}

	/**
	 * Gets the Group if requesting to join a public group and null if requested to join a network.
	 *
	 * @return
	 */
	public GroupKey getGroup() {
		return group;
	}

	/**
	 * Sets the Group if requesting to join a public group and null if requested to join a network.
	 *
	 * @param group
	 */
	public void setGroup(GroupKey group) {
		this.group = group;
	}

	/**
	 * Gets the Status of invitation.
	 *
	 *
	 * @return
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * Sets the Status of invitation.
	 *
	 * @param status
	 */
	public void setStatus(Status status) {
		this.status = status;
	}
}
