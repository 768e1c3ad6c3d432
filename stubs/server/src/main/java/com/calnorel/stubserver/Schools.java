package com.calnorel.stubserver;

import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.NetworkTypeEnum;
import com.sb.data.client.network.NetworkInfo;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.search.GroupSearchResult;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.search.SearchResult;
import com.sb.data.client.search.SearchResultContainer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Part of the stand-in backend (see StubServer): the v1 school and class lookups of the add-class wizard and school pairing. */
class Schools {

	Schools(StubServer s, V1 v1) {
		Store db = s.db;

		// Classes of a school whose course title or instructor name holds the query.
		s.v1("GET", "search/groups/{networkId}/{limit}/{offset}", r -> {
			v1.me(r);
			String query = r.has("query") ? r.param("query").toLowerCase(Locale.US) : "";
			List<GroupSearchResult> list = new ArrayList<>();
			int skip = r.intVar("offset");
			for (Store.Group g : db.groups.values()) {
				Store.Family f = db.families.get(g.family);
				boolean hit = f.title.toLowerCase(Locale.US).contains(query)
						|| (g.professor != null && g.professor.toLowerCase(Locale.US).contains(query));
				if (f.network == r.intVar("networkId") && hit && skip-- <= 0 && list.size() < r.intVar("limit")) {
					list.add(new GroupSearchResult(v1.group(g)));
				}
			}
			return new SearchResultContainer<>(list, list.size());
		});
		s.v1("GET", "search/networks/{limit}/{offset}", r -> {
			v1.me(r);
			String query = r.has("query") ? r.param("query").toLowerCase(Locale.US) : "";
			List<NetworkDisplay> list = new ArrayList<>();
			for (Store.Network n : db.networks.values()) {
				if (n.name.toLowerCase(Locale.US).contains(query) && list.size() < r.intVar("limit")) {
					list.add(V1.network(n));
				}
			}
			SearchResult<NetworkDisplay> result = new SearchResult<>();
			result.addResults(SearchRelevancy.MY_NETWORK, list, list.size());
			return result;
		});
		// The schools within 100 miles of the point, nearest first, with their distance in miles (haversine; a
		// school of unknown place counts as half the earth away).
		s.v1("GET", "latitude/{lat}/longitude/{lon}/networks", r -> {
			v1.me(r);
			double lat = Math.toRadians(Double.parseDouble(r.var("lat"))), lon = Math.toRadians(Double.parseDouble(r.var("lon")));
			Field key = NetworkDisplay.class.getDeclaredField("networkKey");
			key.setAccessible(true);
			List<NetworkDistanceDisplay> list = new ArrayList<>();
			for (Store.Network n : db.networks.values()) {
				double a = n.lat == null ? 1 : Math.pow(Math.sin((Math.toRadians(n.lat) - lat) / 2), 2)
						+ Math.cos(lat) * Math.cos(Math.toRadians(n.lat)) * Math.pow(Math.sin((Math.toRadians(n.lon) - lon) / 2), 2);
				float miles = (float) (2 * 3958.8 * Math.asin(Math.sqrt(a)));
				if (miles <= 100) {
					NetworkDistanceDisplay d = new NetworkDistanceDisplay();
					key.set(d, new NetworkKey(n.id));
					d.setName(n.name);
					d.setType(NetworkTypeEnum.SCHOOL);
					d.setSubType(NetworkSubTypeEnum.valueOf(n.subType));
					d.setDistance(miles);
					list.add(d);
				}
			}
			list.sort(Comparator.comparing(NetworkDistanceDisplay::getDistance));
			return list;
		});
		s.v1("GET", "networks/{network}/groups", r -> {
			v1.me(r);
			Store.Network n = db.network(r.intVar("network"));
			List<FamilyDisplay> families = new ArrayList<>();
			List<GroupDisplay> groups = new ArrayList<>();
			for (Store.Family f : db.families.values()) {
				if (f.network == n.id) {
					families.add(v1.family(f));
				}
			}
			for (Store.Group g : db.groups.values()) {
				if (db.families.get(g.family).network == n.id) {
					groups.add(v1.group(g));
				}
			}
			NetworkInfo info = new NetworkInfo();
			info.setNetwork(V1.network(n));
			info.setFamilies(families);
			info.setGroups(groups);
			return info;
		});
	}
}
