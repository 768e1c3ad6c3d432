package com.sb.data.client.exception.billing;

public class DuplicateRecordException extends BillingExceptionBase {

	private static final long serialVersionUID = 1L;
	/**
	 * The value stays -1 when no token parses as a long, e.g. for the message "duplicate record".
	 */
	private long customerProfileId = -1;

	/**
	 * A null message throws NullPointerException before the parsing loop starts.
	 */
	public DuplicateRecordException(String errorCode, String message) {
		super(errorCode, message);

		// The first numeric token of the message is taken as the customer profile id
		String[] parts = message.split(" ");
		
		for (String part : parts) {
			try {
				// Parsing stops at the first positive value. Zero or negative results are
				// overwritten, e.g. "id -5 then 42" gives 42.
				if (customerProfileId <= 0)
					customerProfileId = Long.parseLong(part.trim());
			} catch (Exception e) { }
		}
	}

	public long getCustomerProfileId() {
		return customerProfileId;
	}
	
}
