/*
 * Collects study statistics for one group: card and unique-term totals, per-user studied counts,
 * and per-signature counts with their content text. setSignatureCounts is the only method that
 * fills signatureCountArray, and it builds the array from the two maps it is given.
 */
package com.sb.data.client.analytics;

import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassStatData {
	private int                 totalCards;
	private int                 uniqueTerms;
	/**
	 * Keyed by signature. setSignatureCounts replaces this map and signatureContents with the
	 * caller's own map objects, so later changes to those maps show through here.
	 */
	private Map<Long, Integer>  signatureCounts = new HashMap<Long, Integer>();
	private Map<UserKey, Integer> userStudiedSignatures = new HashMap <UserKey, Integer>();
	private Map<Long, String>   signatureContents = new HashMap<Long, String>();
	/**
	 * Holds the signatures ordered by count; it is rebuilt only when setSignatureCounts is called.
	 */
	private List<SignatureCount> signatureCountArray = new ArrayList<SignatureCount>();
	private GroupKey            groupKey;

	public ClassStatData (GroupKey groupKey) {
		super();
		this.groupKey = groupKey;
	}

	public Map<Long, String> getSignatureContents() {
		return signatureContents;
	}
	public GroupKey getGroupKey() {
		return groupKey;
	}
	public int getTotalCards() {
		return totalCards;
	}
	public void setTotalCards(int totalCards) {
		this.totalCards = totalCards;
	}
	public int getUniqueTerms() {
		return uniqueTerms;
	}
	public void setUniqueTerms(int uniqueTerms) {
		this.uniqueTerms = uniqueTerms;
	}
	public Map<UserKey, Integer> getUserStudiedSignatures() {
		return userStudiedSignatures;
	}
	public void setUserStudiedSignatures(Map<UserKey, Integer> userStudiedSignatures) {
		this.userStudiedSignatures = userStudiedSignatures;
	}
	public List<SignatureCount> getSignatureCountArray() {
		return signatureCountArray;
	}
	
	/**
	 * Collects the keys of signatureCounts, sorts them by count from highest to lowest, and wraps
	 * each in a SignatureCount. For counts {10:3, 20:7, 30:5} the order is 20, 30, 10.
	 */
	public void setSignatureCounts(final Map<Long, String> signatureContents, final Map<Long, Integer> signatureCounts) {
		this.signatureContents = signatureContents;
		this.signatureCounts = signatureCounts;

		this.signatureCountArray = new ArrayList<SignatureCount>();

		List<Long> allSignatures = new ArrayList<Long>();
		for (Long signature : signatureCounts.keySet()) {
			allSignatures.add(signature);
		}

		// highest count first
		Collections.sort(allSignatures, new Comparator<Long>() {
			@Override
			public int compare(Long arg0, Long arg1) {
				// Unboxing a null count here throws NullPointerException, so every key must map to
				// a count.
				final int signature0Count = signatureCounts.get(arg0);
				final int signature1Count = signatureCounts.get(arg1);
				return new Integer(signature1Count).compareTo(new Integer(signature0Count));
			}
		});

		for (Long signature : allSignatures) {
			// A signature that is missing from signatureContents gets null content.
			this.signatureCountArray.add(new SignatureCount(signature, this.signatureContents.get(signature), this.signatureCounts.get(signature).intValue()));
		}
	}

	public Map<Long, Integer> getSignatureCounts() {
		return signatureCounts;
	}
}
