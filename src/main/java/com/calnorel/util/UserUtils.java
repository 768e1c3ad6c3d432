/*
 * Process-wide cache of the signed-in user's networks, group ids and purchased document ids, held
 * in static fields that cleanupOnLogout empties together. The network and group getters fill in
 * empty defaults lazily, so callers get a list rather than null, and purchases go into a set
 * created on the first add.
 */
package com.calnorel.util;

import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.user.UserKey;
import com.calnorel.ui.schoolpairing.NetworkNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserUtils {
	
	private static List<NetworkNode> sUserNetworks;
	
	private static List<Integer> sUserGroupIds;

	private static Set<Integer> sPurchasedDocumentIds;
	
	
	public static void cleanupOnLogout() {
		clearUserNetworks();
		clearUserGroupIds();
		clearPurchasedDocuments();
	}
	
	public static boolean isSuperUser(UserKey key) {
		return key.getId() == 33333;
	}
	
	/**
	 * Created lazily as a mutable list so addUserNetwork can insert into it after a clear.
	 */
	public static List<NetworkNode> getUserNetworks() {
		if(sUserNetworks == null)
			sUserNetworks = new ArrayList<NetworkNode>();
		return sUserNetworks;
	}
	
	public static void setUserNetworkDisplays(List<NetworkDisplay> networkDisplays) {
		// A null list clears the cache; otherwise each display is wrapped in a NetworkNode in the
		// same order.
		List<NetworkNode> nodes = null;
		if(networkDisplays != null) {
			nodes = new ArrayList<NetworkNode>(networkDisplays.size());
			for(NetworkDisplay nd : networkDisplays) {
				nodes.add(new NetworkNode(nd));
			}
		}			
		setUserNetworks(nodes);
	}
	
	public static void setUserNetworks(List<NetworkNode> userNetworkNodes) {
		sUserNetworks = userNetworkNodes;
	}
	
	public static void clearUserNetworks() {
		setUserNetworks(null);
	}
	
	public static void addUserNetwork(NetworkNode network) {
		// Index 0 puts the newest network first.
		getUserNetworks().add(0, network);
	}
	
	public static boolean userHasNetworks() {
		return getUserNetworks().size() > 0;
	}
	
	public static List<Integer> getUserGroupIds() {
		// The shared empty list is immutable, so adding to the returned list fails until
		// setUserGroupIds stores a real one.
		if(sUserGroupIds == null)
			sUserGroupIds = Collections.emptyList();
		return sUserGroupIds;
	}
	
	public static void setUserGroupIds(ArrayList<Integer> userGroupIds) {
		sUserGroupIds = userGroupIds;
	}
	
	public static void clearUserGroupIds() {
		sUserGroupIds = null;
	}

	public static boolean isDocumentPurchased(int docId) {
		// Before the first purchase the set is null, which reads as not purchased.
		return sPurchasedDocumentIds != null && sPurchasedDocumentIds.contains(docId);
	}

	public static void setDocumentPurchased(int docId) {
		if (sPurchasedDocumentIds == null) {
			sPurchasedDocumentIds = new HashSet<Integer>();
		}
		sPurchasedDocumentIds.add(docId);
	}

	public static void clearPurchasedDocuments() {
		sPurchasedDocumentIds = null;
	}
	
}
