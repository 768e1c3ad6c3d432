/*
 * Bundles the inputs for a premium enrollment: a billing address, a credit card, the owning user's
 * key and an optional purchase description. The constructor starts address and card as fresh empty
 * objects, so their getters return non-null values until a setter replaces them.
 */
package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.user.detail.UserAddress;

import java.io.Serializable;

public class EnrollmentData implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	UserAddress address;

	CreditCard card;
	
	private UserKey userKey;
	
	PremiumPurchaseDescription purchaseDescription;

	public EnrollmentData() {
		this.address = new UserAddress();
		this.card = new CreditCard();
		// The purchase description starts null, and userKey is also null until setUserKey runs.
		this.purchaseDescription = null;
	}

	public UserAddress getAddress() {
		return address;
	}

	public void setAddress(UserAddress address) {
		this.address = address;
	}

	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
		
	}
	
	public UserKey getUserKey() {
		return userKey;
	}

	public CreditCard getCard() {
		return card;
	}

	public void setCard(CreditCard card) {
		this.card = card;
	}

	public PremiumPurchaseDescription getPurchaseDescription() {
		return purchaseDescription;
	}

	public void setPurchaseDescription(
			PremiumPurchaseDescription purchaseDescription) {
		this.purchaseDescription = purchaseDescription;
	}

	
	
}
