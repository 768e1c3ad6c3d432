package com.sb.data.client.analytics;

/**
 * Holds one signature with its content text and count, as built in order by
 * ClassStatData.setSignatureCounts.
 */
public class SignatureCount {
	private Long   signature;
	private String content;
	private int    count;

	public SignatureCount(final Long signature, final String content, final  int count) {
		this.signature = signature;
		this.content = content;
		this.count = count;
	}

	public Long getSignature() {
		return this.signature;
	}

	public int getCount() {
		return this.count;
	}

	public String getContent() {
		return this.content;
	}
}
