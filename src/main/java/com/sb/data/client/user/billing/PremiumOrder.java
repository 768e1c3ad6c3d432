/*
 * Holds the details of one premium order: a price as BigDecimal, a document key, a credit card and
 * a billing address. It has no logic beyond getters and setters, and every field stays null until
 * set. The serialVersionUID ties its Java-serialized form to this class.
 */
package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.user.detail.UserAddress;

import java.io.Serializable;
import java.math.BigDecimal;

public class PremiumOrder implements Serializable, IsSerializable{
		/** Serialization tag. */
		private static final long serialVersionUID = 1L;

		BigDecimal price;

		DocumentKey documentKey;
		
		CreditCard card;

		UserAddress address;

		public UserAddress getAddress() {
			return address;
		}

		public void setAddress(UserAddress address) {
			this.address = address;
		}

		public CreditCard getCard() {
			return card;
		}

		public void setCard(CreditCard card) {
			this.card = card;
		}

		public DocumentKey getDocumentKey() {
			return documentKey;
		}

		public void setDocumentKey(DocumentKey documentKey) {
			this.documentKey = documentKey;
		}

		public BigDecimal getPrice() {
			return price;
		}

		public void setPrice(BigDecimal price) {
			this.price = price;
		}
		
		
	
}
