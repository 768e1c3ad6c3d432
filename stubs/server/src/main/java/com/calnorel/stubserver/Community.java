package com.calnorel.stubserver;

import com.calnorel.stubserver.StubServer.Fail;
import com.calnorel.stubserver.StubServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sb.data.client.message.MessageContainer;
import com.sb.data.client.message.MessageDisplay;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.sb.data.client.search.FamilySearchResult;
import com.sb.data.client.user.UserDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Part of the stand-in backend (see StubServer): schools, classes, interests, classmates, search, messages, notifications and reminders (v1 and v2). */
class Community {

	private final Store db;
	private final V1 v1;
	private final V2 v2;

	Community(StubServer s, V1 v1, V2 v2) {
		this.db = s.db;
		this.v1 = v1;
		this.v2 = v2;

		// ---- reminders (v1) ----
		s.v1("POST", "reminder/new", r -> {
			Store.User u = v1.me(r);
			Store.Doc d = db.readableDoc(u, StubServer.toInt(r.param("documentId")));
			int minutes = r.intParam("minutes", -1);
			if (minutes < 0) {
				throw new Fail(400, "INVALID_PARAMETERS");
			}
			Store.Reminder rem = new Store.Reminder();
			rem.id = db.id();
			rem.user = u.id;
			rem.doc = d.id;
			rem.minutes = minutes;
			rem.repeating = "1".equals(r.param("repeating"));
			rem.due = rem.created + minutes * 60_000L;
			db.reminders.put(rem.id, rem);
			return V1.reminder(rem);
		});
		s.v1("POST", "reminder/{id}/cancel", r -> {
			db.reminders.remove(reminder(v1.me(r), r.intVar("id")).id);
			return "OK";
		});
		s.v1("POST", "reminder/{id}/complete", r -> {
			Store.Reminder rem = reminder(v1.me(r), r.intVar("id"));
			if (rem.repeating) {
				rem.due = System.currentTimeMillis() + rem.minutes * 60_000L;
			} else {
				rem.state = "COMPLETED";
			}
			return "OK";
		});
		s.v1("GET", "reminder", r -> v1.reminders(v1.me(r), true));

		// ---- messages (v1) and the notification feed (v2) ----
		s.v1("POST", "messages/send", this::send);
		s.v1("POST", "messages/reply", this::send);
		s.v1("DELETE", "messages/threads/{id}", r -> thread(v1.me(r), r.intVar("id"), "deleted"));
		s.v1("PUT", "messages/threads/{id}/read", r -> thread(v1.me(r), r.intVar("id"), "read"));
		s.v1("PUT", "messages/threads/{id}/archive", r -> thread(v1.me(r), r.intVar("id"), "archived"));
		s.v2("GET", "notifications/notification-feed", r -> {
			Store.User u = v2.me(r);
			List<Map<String, Object>> feed = new ArrayList<>();
			for (Store.Message m : db.messages.values()) {
				Store.Thread t = db.threads.get(m.thread);
				if (m.to.contains(u.id) && !t.deleted.contains(u.id) && !t.archived.contains(u.id)) {
					feed.add(notification(u, m.id, "MESSAGE", db.users.get(m.from), m.subject, m.body, m.sent, t.read.contains(u.id), t.id, null));
				}
			}
			Set<Integer> myGroups = new LinkedHashSet<>();
			for (Store.Folder f : db.folders.values()) {
				if (f.owner == u.id && f.group != null && !f.archived) {
					myGroups.add(f.group);
				}
			}
			for (Store.Doc d : db.docs.values()) {
				if (d.group != null && myGroups.contains(d.group) && d.owner != u.id && d.privacy.equals("PUBLIC") && !d.draft) {
					Store.User author = db.users.get(d.owner);
					feed.add(notification(u, d.id, "CONTENT", author, d.name, author.name() + " added " + d.name, d.created, true, null, d.id));
				}
			}
			feed.sort(Comparator.comparing(n -> -(Long) n.get("updated")));
			if (!"true".equals(r.param("read"))) {
				feed.removeIf(n -> (Boolean) n.get("isRead"));
			}
			return page(feed, r.intParam("offset", 0), r.intParam("limit", feed.size()));
		});

		// ---- schools ----
		s.v2("POST", "search/networks", r -> {
			String text = lower(V2.str(V2.body(r), "text"));
			List<Object> list = new ArrayList<>();
			for (Store.Network n : db.networks.values()) {
				if (n.name.toLowerCase(Locale.US).contains(text)) {
					list.add(networkMap(n));
				}
			}
			return page(list, intOf(V2.body(r), "offset", 0), intOf(V2.body(r), "limit", list.size()));
		});
		// No places are known, so every school is listed, nearest meaning most users first.
		s.v2("GET", "search/networks/latitude/{lat}/longitude/{lon}", r -> {
			v2.me(r);
			List<Map<String, Object>> list = new ArrayList<>();
			for (Store.Network n : db.networks.values()) {
				list.add(networkMap(n));
			}
			list.sort(Comparator.comparing(m -> -(Integer) m.get("users")));
			return list;
		});
		s.v2("GET", "networks/{id}", r -> {
			v2.me(r);
			return networkMap(db.network(r.intVar("id")));
		});
		s.v2("POST", "networks", r -> {
			Store.User u = v2.me(r);
			JsonObject b = V2.body(r);
			String name = V2.str(b, "name");
			if (name == null || name.trim().isEmpty()) {
				throw new Fail(400, "INVALID_PARAMETERS");
			}
			String country = b.has("country") && b.get("country").isJsonObject() ? V2.str(b.getAsJsonObject("country"), "abbrev") : null;
			String state = b.has("state") && b.get("state").isJsonObject() ? V2.str(b.getAsJsonObject("state"), "abbrev") : null;
			db.networkRequests.add(new String[]{String.valueOf(u.id), name, country, state, V2.str(b, "networkSubType")});
			Map<String, Object> request = new LinkedHashMap<>();
			request.put("name", name);
			request.put("country", country);
			request.put("state", state);
			request.put("status", "PENDING");
			return new StubServer.Reply(202, request);
		});
		s.v2("POST", "user/networks/{id}", r -> {
			Store.User u = v2.me(r);
			Store.Network n = db.network(r.intVar("id"));
			if (!u.networks.contains(n.id)) {
				u.networks.add(n.id);
			}
			return networkMap(n);
		});
		s.v2("DELETE", "user/networks/{id}", r -> {
			v2.me(r).networks.remove((Integer) r.intVar("id"));
			return networkMap(db.network(r.intVar("id")));
		});
		s.v2("GET", "networks/{id}/subjects", r -> {
			v2.me(r);
			List<Object> list = new ArrayList<>();
			for (Store.Subject sub : db.subjects.values()) {
				if (sub.network == r.intVar("id")) {
					list.add(subjectMap(sub));
				}
			}
			return list;
		});
		s.v1("POST", "userNetwork/{id}", r -> {
			Store.User u = v1.me(r);
			Store.Network n = db.network(r.intVar("id"));
			u.networks.remove((Integer) n.id);
			u.networks.add("1".equals(r.param("default")) ? 0 : u.networks.size(), n.id);
			return "OK";
		});
		s.v1("DELETE", "userNetwork/{id}", r -> {
			v1.me(r).networks.remove((Integer) r.intVar("id"));
			return "OK";
		});
		s.v1("POST", "networkrequests", r -> {
			Store.User u = v1.me(r);
			if (!r.has("schoolName")) {
				throw new Fail(400, "ERROR_CREATING_NETWORK_REQUEST");
			}
			db.networkRequests.add(new String[]{String.valueOf(u.id), r.param("schoolName"), r.param("countryAbbrev"), r.param("stateAbbrev"), r.param("networkSubType")});
			return "OK";
		});
		s.v1("GET", "departments/{networkId}", r -> {
			v1.me(r);
			List<SubjectDisplay> list = new ArrayList<>();
			for (Store.Subject sub : db.subjects.values()) {
				if (sub.network == r.intVar("networkId")) {
					SubjectDisplay sd = new SubjectDisplay(sub.id);
					sd.setName(sub.name);
					sd.setShortName(sub.shortName);
					list.add(sd);
				}
			}
			return list;
		});

		// ---- classes: families (courses) and groups (sections) ----
		s.v2("GET", "families/top", r -> {
			v2.me(r);
			List<Store.Family> families = familiesByMembers(r.intParam("networkID", -1), null);
			List<Object> list = new ArrayList<>();
			for (Store.Family f : families.subList(0, Math.min(families.size(), r.intParam("limit", families.size())))) {
				list.add(familyMap(f, false));
			}
			return list;
		});
		// The legacy onboarding's class list (v1; the app sends no token): a school's classes with their sections, most members first.
		s.v1("GET", "networks/{network}/popular", r -> {
			List<FamilySearchResult> list = new ArrayList<>();
			for (Store.Family f : familiesByMembers(db.network(r.intVar("network")).id, null)) {
				List<GroupDisplay> groups = new ArrayList<>();
				for (Store.Group g : db.groups.values()) {
					if (g.family == f.id) {
						groups.add(v1.group(g));
					}
				}
				FamilyDisplay d = v1.family(f);
				d.setGroups(groups);
				list.add(new FamilySearchResult(d));
			}
			return list;
		});
		s.v2("GET", "discovery/families", r -> {
			Store.User u = v2.me(r);
			Set<Integer> mine = new LinkedHashSet<>();
			for (Store.Group g : db.groups.values()) {
				if (g.members.contains(u.id)) {
					mine.add(g.family);
				}
			}
			Store.Family like = r.has("familyID") ? db.families.get(r.intParam("familyID", -1)) : null;
			List<Object> list = new ArrayList<>();
			for (Store.Family f : familiesByMembers(-1, null)) {
				boolean related = like != null ? f.network == like.network && f.id != like.id
						&& (like.subject == null || like.subject.equals(f.subject)) : u.networks.contains(f.network);
				if (related && !mine.contains(f.id) && list.size() < r.intParam("numItems", 10)) {
					list.add(familyMap(f, true));
				}
			}
			return list;
		});
		s.v2("POST", "search/familiesAdd", r -> {
			v2.me(r);
			JsonObject b = V2.body(r);
			Set<Integer> networks = new LinkedHashSet<>();
			if (b.has("networks") && b.get("networks").isJsonArray()) {
				for (JsonElement e : b.getAsJsonArray("networks")) {
					networks.add(e.getAsInt());
				}
			}
			List<Object> list = new ArrayList<>();
			for (Store.Family f : familiesByMembers(-1, lower(V2.str(b, "text")))) {
				if ((networks.isEmpty() || networks.contains(f.network)) && list.size() < intOf(b, "limit", 20)) {
					list.add(familyMap(f, true));
				}
			}
			return list;
		});
		s.v2("POST", "families", r -> {
			v2.me(r);
			JsonObject b = V2.body(r);
			String title = V2.str(b, "familyName");
			if (title == null || !b.has("network")) {
				throw new Fail(400, "INVALID_PARAMETERS");
			}
			Store.Network n = db.network(b.get("network").getAsInt());
			Integer subject = null;
			if (b.has("subject") && !b.get("subject").isJsonNull()) {
				subject = b.get("subject").isJsonPrimitive() && b.get("subject").getAsJsonPrimitive().isNumber()
						? b.get("subject").getAsInt() : db.subject(n.id, b.get("subject").getAsString()).id;
			}
			// a university class comes as a subject and a number ("Urban Studies", "305"): its name is both
			Store.Family f = db.addFamily(subject == null ? title : db.subjects.get(subject).name + " " + title, n.id, subject);
			return groupMap(db, db.addGroup(f.id, V2.str(b, "groupName")), false);
		});
		s.v2("GET", "families/{id}", r -> {
			v2.me(r);
			return familyMap(db.family(r.intVar("id")), true);
		});
		s.v2("GET", "families/{id}/groups", r -> {
			v2.me(r);
			List<Object> list = new ArrayList<>();
			for (Store.Group g : db.groups.values()) {
				if (g.family == db.family(r.intVar("id")).id) {
					list.add(groupMap(db, g, false));
				}
			}
			return list;
		});
		s.v2("POST", "families/{id}/groups", r -> {
			v2.me(r);
			String name = V2.str(V2.body(r), "groupName");
			for (Store.Group g : db.groups.values()) {
				if (g.family == db.family(r.intVar("id")).id && g.professor != null && g.professor.equalsIgnoreCase(name)) {
					return groupMap(db, g, false);
				}
			}
			return groupMap(db, db.addGroup(db.family(r.intVar("id")).id, name), false);
		});
		s.v2("GET", "groups/{id}", r -> {
			v2.me(r);
			return groupMap(db, db.group(r.intVar("id")), true);
		});
		s.v2("GET", "families/{id}/materials", r -> materials(v2.me(r), r.intVar("id"), null, r));
		s.v2("GET", "families/{id}/textbookMaterials", r -> materials(v2.me(r), r.intVar("id"), null, r));
		s.v2("GET", "folders/{id}/textbookMaterials", r -> {
			Store.User u = v2.me(r);
			Store.Folder f = db.folder(u, r.intVar("id"));
			return materials(u, f.group == null ? -1 : db.group(f.group).family, f.group, r);
		});
		s.v2("GET", "families/{id}/users", r -> {
			Store.User u = v2.me(r);
			Integer mine = null;
			for (Store.Group g : db.groups.values()) {
				if (g.family == db.family(r.intVar("id")).id && g.members.contains(u.id)) {
					mine = g.id;
				}
			}
			return classmates(db.familyMembers(db.family(r.intVar("id")).id), mine);
		});
		s.v2("GET", "folders/{id}/users", r -> {
			Store.User u = v2.me(r);
			Store.Folder f = db.folder(u, r.intVar("id"));
			return classmates(f.group == null ? Collections.singleton(u.id) : db.familyMembers(db.group(f.group).family), f.group);
		});
		s.v2("GET", "discovery/recommendedMaterials", r -> {
			Store.User u = v2.me(r);
			int family = r.has("familyKey") ? r.intParam("familyKey", -1)
					: db.folder(u, r.intParam("folderKey", -1)).group == null ? -1 : db.group(db.folder(u, r.intParam("folderKey", -1)).group).family;
			List<Object> list = new ArrayList<>();
			for (Store.Doc d : classDocs(u, family, null)) {
				if (list.size() < r.intParam("limit", 10)) {
					list.add(v2.document(d));
				}
			}
			return list;
		});

		// ---- the user's class and interest folders (v2) ----
		s.v2("POST", "folders", r -> {
			Store.User u = v2.me(r);
			JsonObject b = V2.body(r);
			Store.Folder f;
			if (b.has("group") && !b.get("group").isJsonNull()) {
				f = db.joinGroup(u, db.group(b.get("group").getAsInt()));
			} else {
				String name = V2.str(b, "name");
				if (name == null || name.trim().isEmpty()) {
					throw new Fail(400, "INVALID_PARAMETERS");
				}
				Integer parent = b.has("parent") && !b.get("parent").isJsonNull() && idOf(b.get("parent")) > 0 ? db.folder(u, idOf(b.get("parent"))).id : null;
				f = db.addFolder(u, name.trim(), parent, null);
			}
			return folderMap(f);
		});
		s.v2("DELETE", "folders/{id}", r -> {
			Store.User u = v2.me(r);
			Store.Folder f = db.folder(u, r.intVar("id"));
			if (f.group != null) {
				db.group(f.group).members.remove(u.id);
			}
			db.deleteFolder(f);
			return "OK";
		});
		s.v2("GET", "folders/{id}", r -> {
			Store.User u = v2.me(r);
			Store.Folder folder = db.folder(u, r.intVar("id"));
			List<Object> children = new ArrayList<>();
			for (Store.Folder f : db.childFolders(u, folder.id, folder.archived)) {
				Map<String, Object> node = new LinkedHashMap<>();
				node.put("nodeType", "CONTAINER");
				Map<String, Object> fm = new LinkedHashMap<>();
				fm.put("id", f.id);
				fm.put("name", f.name);
				fm.put("size", f.docs.size());
				node.put("folder", fm);
				node.put("size", f.docs.size());
				children.add(node);
			}
			for (int docId : folder.docs) {
				Map<String, Object> node = new LinkedHashMap<>();
				node.put("nodeType", "ITEM");
				node.put("document", v2.document(db.doc(docId)));
				node.put("size", db.doc(docId).cards.size());
				children.add(node);
			}
			Map<String, Object> contents = new LinkedHashMap<>();
			contents.put("folder", folderMap(folder));
			contents.put("children", children);
			Map<String, Object> result = new LinkedHashMap<>();
			if (folder.group != null) {
				result.put("group", groupMap(db, db.group(folder.group), true));
			}
			result.put("textbooks", s.textbooks.forGroup(folder.group));
			result.put("", contents);
			return result;
		});

		// ---- interests: the user folders that are not classes ----
		s.v2("GET", "interests/popular", r -> {
			v2.me(r);
			return interests(null);
		});
		s.v2("POST", "search/interests", r -> {
			v2.me(r);
			JsonObject b = V2.body(r);
			List<Object> list = interests(lower(V2.str(b, "text")));
			return page(list, intOf(b, "offset", 0), intOf(b, "limit", list.size()));
		});

		// ---- v1 classes ----
		s.v1("POST", "user/class/add", r -> {
			Store.User u = v1.me(r);
			Store.Group g = r.intParam("groupId", 0) > 0 ? db.group(r.intParam("groupId", 0)) : null;
			if (g == null) {
				Store.Family f = db.family(r.intParam("familyId", -1));
				g = db.addGroup(f.id, null);
			}
			Store.Folder folder = db.joinGroup(u, g);
			if (r.has("title")) {
				folder.name = r.param("title");
			}
			return v1.folderDisplay(folder);
		});
		s.v1("POST", "user/class/newGroup", r -> {
			Store.User u = v1.me(r);
			Store.Folder folder = db.joinGroup(u, db.addGroup(db.family(r.intParam("familyId", -1)).id, r.param("profName")));
			if (r.has("title")) {
				folder.name = r.param("title");
			}
			return v1.folderDisplay(folder);
		});
		s.v1("POST", "user/class/newFamily", r -> {
			Store.User u = v1.me(r);
			Store.Network n = db.network(r.intParam("networkId", -1));
			if (!r.has("title")) {
				throw new Fail(400, "INVALID_PARAMETERS");
			}
			Integer subject = r.intParam("subjectId", 0) > 0 ? r.intParam("subjectId", 0) : null;
			String title = r.param("title") + (r.has("classNum") ? " " + r.param("classNum") : "");
			Store.Family f = db.addFamily(title, n.id, subject);
			return v1.folderDisplay(db.joinGroup(u, db.addGroup(f.id, r.param("profName"))));
		});
		s.v1("GET", "courses/{networkId}/{subjectId}", r -> {
			v1.me(r);
			List<FamilyDisplay> list = new ArrayList<>();
			for (Store.Family f : db.families.values()) {
				if (f.network == r.intVar("networkId") && (r.intVar("subjectId") < 0 || Integer.valueOf(r.intVar("subjectId")).equals(f.subject))) {
					list.add(v1.family(f));
				}
			}
			return list;
		});
		s.v1("GET", "professors/{familyId}", r -> {
			v1.me(r);
			List<GroupDisplay> list = new ArrayList<>();
			for (Store.Group g : db.groups.values()) {
				if (g.family == r.intVar("familyId")) {
					list.add(v1.group(g));
				}
			}
			return list;
		});
		s.v1("GET", "classmates", r -> {
			Store.User u = v1.me(r);
			Set<Integer> ids = new LinkedHashSet<>();
			for (Store.Group g : db.groups.values()) {
				if (g.members.contains(u.id)) {
					ids.addAll(g.members);
				}
			}
			ids.remove(u.id);
			List<UserDisplay> list = new ArrayList<>();
			for (int id : ids) {
				list.add(V1.userDisplay(db.users.get(id)));
			}
			return list;
		});
		s.v1("POST", "user/class/update", r -> {
			Store.User u = v1.me(r);
			Store.Group g = db.group(r.intParam("group_id", -1));
			if (!g.members.contains(u.id)) {
				throw new Fail(403, "INSUFFICIENT_PRIVILEGES");
			}
			int teacher = r.intParam("teacher_id", -1);
			db.statsRequests.removeIf(q -> q.group == g.id && q.student == u.id && q.teacher == teacher);
			u.activity.add("STUDY_STATS_SHARING;" + g.id + ";" + teacher + ";" + r.param("approve"));
			return "OK";
		});
		// the teachers still waiting for the student's answer in the class: name -> teacher id
		s.v1("GET", "user/class/{groupId}/{userId}/status", r -> {
			Store.User u = v1.me(r);
			Map<String, String> pending = new LinkedHashMap<>();
			for (Store.StatsRequest q : db.statsRequests) {
				if (q.group == r.intVar("groupId") && q.student == u.id) {
					pending.put(db.users.get(q.teacher).name(), String.valueOf(q.teacher));
				}
			}
			return pending;
		});

		// ---- search (v2) ----
		s.v2("POST", "user/search/documents", r -> {
			Store.User u = v2.me(r);
			JsonObject b = V2.body(r);
			String text = remember(u, lower(V2.str(b, "text")), "DOCUMENTS");
			List<Object> list = new ArrayList<>();
			for (Store.Doc d : db.docs.values()) {
				if (visible(u, d) && matches(d, text)) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("data", v2.document(d));
					m.put("relevancy", relevancy(u, d));
					m.put("size", d.cards.size());
					m.put("folder", d.group == null ? null : db.group(d.group).professor);
					list.add(m);
				}
			}
			return page(list, intOf(b, "offset", 0), intOf(b, "limit", list.size()));
		});
		s.v2("POST", "user/search/families", r -> {
			Store.User u = v2.me(r);
			JsonObject b = V2.body(r);
			String text = remember(u, lower(V2.str(b, "text")), "COURSES");
			List<Object> list = new ArrayList<>();
			for (Store.Family f : familiesByMembers(-1, text)) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("relevancy", u.networks.contains(f.network) ? "MY_NETWORK" : "OTHER");
				m.put("data", familyMap(f, true));
				list.add(m);
			}
			return page(list, intOf(b, "offset", 0), intOf(b, "limit", list.size()));
		});
		s.v2("POST", "user/search/users", r -> {
			Store.User u = v2.me(r);
			JsonObject b = V2.body(r);
			String text = remember(u, lower(V2.str(b, "text")), "PEOPLE");
			List<Object> list = new ArrayList<>();
			for (Store.User other : db.users.values()) {
				if (other.name().toLowerCase(Locale.US).contains(text)) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("relevancy", sharesClass(u, other) ? "MY_GROUP" : "OTHER");
					m.put("defaultNetworkName", other.networks.isEmpty() ? null : db.networks.get(other.networks.get(0)).name);
					m.put("data", V2.person(other));
					list.add(m);
				}
			}
			return page(list, intOf(b, "offset", 0), intOf(b, "limit", list.size()));
		});
		s.v2("GET", "user/search/recent", r -> {
			Store.User u = v2.me(r);
			List<Object> list = new ArrayList<>();
			for (int i = u.searches.size() - 1; i >= 0; i--) {
				String[] parts = u.searches.get(i).split("\t", 3);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("timeCreated", Long.parseLong(parts[0]));
				m.put("searchType", parts[1]);
				m.put("query", parts[2]);
				list.add(m);
			}
			return list;
		});
		s.v2("POST", "homeworkhelp/search", r -> {
			Store.User u = v2.me(r);
			JsonObject b = V2.body(r);
			String text = remember(u, lower(V2.str(b, "query")), "ANSWERS");
			List<Map<String, Object>> results = new ArrayList<>();
			for (Store.Doc d : db.docs.values()) {
				if (!visible(u, d)) {
					continue;
				}
				for (Store.Card c : d.cards) {
					if (contains(c.text[0], text) || contains(c.text[1], text)) {
						results.add(answer(d, c));
					}
				}
			}
			Map<String, Object> result = new LinkedHashMap<>();
			List<Map<String, Object>> shown = page(results, intOf(b, "offset", 0), intOf(b, "numItems", results.size()));
			result.put("results", shown);
			result.put("numResults", shown.size());
			result.put("totalResults", results.size());
			result.put("searchId", u.searches.size());
			result.put("filters", new ArrayList<>());
			return result;
		});
		s.v2("GET", "homeworkhelp/popular/searches", r -> {
			v2.me(r);
			Map<String, Integer> counts = new LinkedHashMap<>();
			for (Store.User u : db.users.values()) {
				for (String search : u.searches) {
					String[] parts = search.split("\t", 3);
					if (parts[1].equals("ANSWERS") && !parts[2].isEmpty()) {
						counts.merge(parts[2], 1, Integer::sum);
					}
				}
			}
			List<String> queries = new ArrayList<>(counts.keySet());
			queries.sort(Comparator.comparing(q -> -counts.get(q)));
			List<Object> list = new ArrayList<>();
			for (String q : queries.subList(0, Math.min(queries.size(), r.intParam("numItems", 10)))) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("question", q);
				list.add(m);
			}
			return list;
		});
		s.v2("GET", "discovery/terms", r -> {
			Store.User u = v2.me(r);
			String term = lower(r.param("term"));
			Set<String> terms = new LinkedHashSet<>();
			for (Store.Doc d : db.docs.values()) {
				if (visible(u, d) && (!r.has("documentId") || d.id != r.intParam("documentId", -1))) {
					for (Store.Card c : d.cards) {
						if (c.text[0] != null && c.text[0].toLowerCase(Locale.US).startsWith(term) && terms.size() < r.intParam("numItems", 10)) {
							terms.add(c.text[0]);
						}
					}
				}
			}
			return new ArrayList<>(terms);
		});
		s.v2("GET", "discovery/cards", r -> {
			Store.User u = v2.me(r);
			String term = lower(r.param("term"));
			List<Object> results = new ArrayList<>();
			for (Store.Doc d : db.docs.values()) {
				for (Store.Card c : d.cards) {
					if (visible(u, d) && contains(c.text[0], term) && results.size() < r.intParam("numItems", 10)) {
						// each result is {size, data} with the card as CardDataV2 reads it
						Map<String, Object> m = new LinkedHashMap<>();
						m.put("id", c.id);
						m.put("term", c.text[0]);
						m.put("definition", c.text[1]);
						m.put("termMedia", c.url[0]);
						m.put("definitionMedia", c.url[1]);
						m.put("termMediaType", c.subType[0]);
						m.put("definitionMediaType", c.subType[1]);
						m.put("views", (long) d.views);
						Map<String, Object> author = author(d, c);
						List<Store.Folder> folders = db.foldersOf(db.users.get(d.owner), d.id);
						author.put("folderName", folders.isEmpty() ? null : folders.get(0).name);
						author.put("docNetworkName", d.group == null ? null : db.network(db.family(db.group(d.group).family).network).name);
						author.put("originalCard", c.id);
						m.put("authorInfos", Collections.singletonList(author));
						Map<String, Object> result = new LinkedHashMap<>();
						result.put("size", 1);
						result.put("data", m);
						results.add(result);
					}
				}
			}
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("results", results);
			return result;
		});
	}

	// ---- helpers ----

	private Store.Reminder reminder(Store.User u, int id) {
		Store.Reminder rem = db.reminders.get(id);
		if (rem == null || rem.user != u.id) {
			throw new Fail(404, "INVALID_PARAMETERS");
		}
		return rem;
	}

	private static String lower(String s) {
		return s == null ? "" : s.trim().toLowerCase(Locale.US);
	}

	private static boolean contains(String text, String part) {
		return text != null && text.toLowerCase(Locale.US).contains(part);
	}

	private static int intOf(JsonObject o, String key, int orElse) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : orElse;
	}

	private static int idOf(JsonElement e) {
		return e.isJsonObject() ? e.getAsJsonObject().get("id").getAsInt() : e.getAsInt();
	}

	static <T> List<T> page(List<T> list, int offset, int limit) {
		int from = Math.max(0, Math.min(offset, list.size()));
		return new ArrayList<>(list.subList(from, Math.max(from, Math.min(list.size(), from + Math.max(0, limit)))));
	}

	/** Records the search for the user's recent searches and the popular ones; returns the text. */
	private static String remember(Store.User u, String text, String type) {
		if (!text.isEmpty()) {
			u.searches.add(System.currentTimeMillis() + "\t" + type + "\t" + text);
		}
		return text;
	}

	private boolean visible(Store.User u, Store.Doc d) {
		return !d.draft && (d.owner == u.id || d.privacy.equals("PUBLIC"));
	}

	private static boolean matches(Store.Doc d, String text) {
		if (contains(d.name, text)) {
			return true;
		}
		for (Store.Card c : d.cards) {
			if (contains(c.text[0], text) || contains(c.text[1], text)) {
				return true;
			}
		}
		return false;
	}

	private String relevancy(Store.User u, Store.Doc d) {
		if (d.group != null && db.group(d.group).members.contains(u.id)) {
			return "MY_GROUP";
		}
		if (d.group != null && db.familyMembers(db.group(d.group).family).contains(u.id)) {
			return "MY_FAMILY";
		}
		if (d.group != null && u.networks.contains(db.family(db.group(d.group).family).network)) {
			return "MY_NETWORK";
		}
		return "OTHER";
	}

	private boolean sharesClass(Store.User a, Store.User b) {
		for (Store.Group g : db.groups.values()) {
			if (g.members.contains(a.id) && g.members.contains(b.id)) {
				return true;
			}
		}
		return false;
	}

	/** Families of a network (any if -1) whose title holds the text (any if null), most members first. */
	private List<Store.Family> familiesByMembers(int network, String text) {
		List<Store.Family> list = new ArrayList<>();
		for (Store.Family f : db.families.values()) {
			if ((network < 0 || f.network == network) && (text == null || contains(f.title, text))) {
				list.add(f);
			}
		}
		list.sort(Comparator.comparing(f -> -db.familyMembers(f.id).size()));
		return list;
	}

	/** Public decks made for a class (one section if group is set), not the user's own. */
	private List<Store.Doc> classDocs(Store.User u, int family, Integer group) {
		List<Store.Doc> list = new ArrayList<>();
		for (Store.Doc d : db.docs.values()) {
			if (d.group != null && db.groups.containsKey(d.group) && db.groups.get(d.group).family == family
					&& (group == null || group.equals(d.group)) && visible(u, d)) {
				list.add(d);
			}
		}
		return list;
	}

	private Map<String, Object> materials(Store.User u, int family, Integer group, Req r) {
		List<Object> results = new ArrayList<>();
		int inGroups = 0;
		for (Store.Doc d : classDocs(u, family, null)) {
			if (db.inFolders(u, d.id)) {
				continue; // the user's own materials come with the folder
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("data", v2.document(d));
			m.put("relevancy", relevancy(u, d));
			m.put("size", d.cards.size());
			results.add(m);
			if (group != null && group.equals(d.group)) {
				inGroups++;
			}
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("results", page(results, r.intParam("offset", 0), r.intParam("limit", results.size())));
		result.put("totalResults", results.size());
		result.put("totalResultsInGroups", inGroups);
		return result;
	}

	/** Members of the user's section are "classmates", the course's other members "coursemates". */
	private Map<String, Object> classmates(Set<Integer> ids, Integer myGroup) {
		List<Object> results = new ArrayList<>();
		for (int id : ids) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("key", myGroup != null && db.group(myGroup).members.contains(id) ? "classmates" : "coursemates");
			Map<String, Object> user = V2.person(db.users.get(id));
			user.put("userKey", id);
			m.put("value", user);
			results.add(m);
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("results", results);
		return result;
	}

	private List<Object> interests(String text) {
		Map<String, Set<Integer>> users = new LinkedHashMap<>();
		Map<String, Integer> docs = new LinkedHashMap<>();
		Map<String, String> shown = new LinkedHashMap<>();
		for (Store.Folder f : db.folders.values()) {
			if (f.group == null && f.parent == null && !f.archived && (text == null || contains(f.name, text))) {
				String key = f.name.toLowerCase(Locale.US);
				shown.putIfAbsent(key, f.name);
				users.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(f.owner);
				docs.merge(key, f.docs.size(), Integer::sum);
			}
		}
		List<String> names = new ArrayList<>(users.keySet());
		names.sort(Comparator.comparing(n -> -users.get(n).size()));
		List<Object> list = new ArrayList<>();
		for (String name : names) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("folderName", shown.get(name));
			m.put("numUsers", users.get(name).size());
			m.put("numDocuments", docs.get(name));
			list.add(m);
		}
		return list;
	}

	private Map<String, Object> networkMap(Store.Network n) {
		int users = 0;
		for (Store.User u : db.users.values()) {
			if (u.networks.contains(n.id)) {
				users++;
			}
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("networkKey", n.id);
		m.put("name", n.name);
		m.put("type", "SCHOOL");
		m.put("subType", n.subType);
		m.put("state", n.state);
		m.put("country", n.country);
		m.put("users", users);
		return m;
	}

	private static Map<String, Object> subjectMap(Store.Subject s) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", s.id);
		m.put("name", s.name);
		m.put("shortName", s.shortName);
		return m;
	}

	/**
	 * A family (course). With networkAsObject the network is {networkKey, name} (read by
	 * FamilyDisplayNetObjDeserializer, SearchClassesFamilyDeserializer and plain Gson), else its bare id
	 * (FamilyDisplayDeserializer, DocumentDisplayDeserializer).
	 */
	static Map<String, Object> familyMap(Store db, Store.Family f, boolean networkAsObject) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", f.id);
		m.put("familyKey", f.id);
		m.put("title", f.title);
		m.put("size", db.familyMembers(f.id).size());
		Map<String, Object> networkKey = new LinkedHashMap<>();
		networkKey.put("networkKey", f.network);
		m.put("networkKey", networkKey);
		if (networkAsObject) {
			Map<String, Object> network = new LinkedHashMap<>();
			network.put("networkKey", f.network);
			network.put("name", db.networks.get(f.network).name);
			m.put("network", network);
		} else {
			m.put("network", f.network);
		}
		m.put("subject", f.subject == null ? null : subjectMap(db.subjects.get(f.subject)));
		List<String> names = new ArrayList<>();
		List<Object> groups = new ArrayList<>();
		for (Store.Group g : db.groups.values()) {
			if (g.family == f.id) {
				names.add(g.professor);
				Map<String, Object> gm = new LinkedHashMap<>();
				gm.put("id", g.id);
				gm.put("groupKey", g.id);
				gm.put("name", g.professor == null ? "" : g.professor);
				gm.put("size", g.members.size());
				groups.add(gm);
			}
		}
		m.put("groupNames", names);
		m.put("groups", groups);
		return m;
	}

	private Map<String, Object> familyMap(Store.Family f, boolean networkAsObject) {
		return familyMap(db, f, networkAsObject);
	}

	/**
	 * A group (class section). Read by plain Gson with a bare-int GroupKey; fromGroupPath is the
	 * GET /groups/{id} form, where the family key is a bare int too and the family is read by plain Gson.
	 */
	static Map<String, Object> groupMap(Store db, Store.Group g, boolean fromGroupPath) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", g.id);
		m.put("groupKey", g.id);
		if (fromGroupPath) {
			m.put("familyKey", g.family);
		} else {
			Map<String, Object> familyKey = new LinkedHashMap<>();
			familyKey.put("id", g.family);
			m.put("familyKey", familyKey);
		}
		m.put("name", g.professor == null ? "" : g.professor);
		m.put("size", g.members.size());
		m.put("family", familyMap(db, db.families.get(g.family), fromGroupPath));
		return m;
	}

	/** A user's folder as the app reads FolderDisplay with bare-int keys and dates in ms. */
	private static Map<String, Object> folderMap(Store.Folder f) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("folderKey", f.id);
		m.put("id", f.id);
		m.put("user", f.owner);
		m.put("name", f.name);
		m.put("group", f.group);
		m.put("parent", f.parent);
		m.put("status", f.archived ? "ARCHIVED" : "CURRENT");
		m.put("timeCreated", f.created);
		m.put("timeUpdated", f.updated);
		m.put("size", f.docs.size());
		return m;
	}

	/** The card's author and deck, as an answer's author and a recommended card's AuthorInfo read them. */
	private Map<String, Object> author(Store.Doc d, Store.Card c) {
		Store.User owner = db.users.get(d.owner);
		Map<String, Object> author = new LinkedHashMap<>();
		author.put("cardId", c.id);
		author.put("docKey", d.id);
		author.put("docFamilyKey", d.group == null ? null : db.group(d.group).family);
		author.put("documentName", d.name);
		author.put("firstName", owner.firstName);
		author.put("lastName", owner.lastName);
		author.put("picLink", owner.picLink);
		author.put("numberOfCards", d.cards.size());
		author.put("userKey", owner.id);
		return author;
	}

	private Map<String, Object> answer(Store.Doc d, Store.Card c) {
		Map<String, Object> author = author(d, c);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("resultId", String.valueOf(c.id));
		m.put("term", c.text[0]);
		m.put("definition", c.text[1]);
		m.put("numAuthors", 1);
		m.put("starred", false);
		m.put("author", author);
		return m;
	}

	private Map<String, Object> notification(Store.User u, int key, String type, Store.User from, String subject, String html,
			long time, boolean read, Integer thread, Integer doc) {
		Map<String, Object> details = V2.person(from);
		details.put("memberSince", from.created);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("notificationKey", key);
		m.put("type", type);
		m.put("instigator", from.id);
		m.put("instigatorDetails", details);
		m.put("receiver", u.id);
		m.put("isRead", read);
		m.put("created", time);
		m.put("updated", time);
		m.put("subject", subject);
		m.put("notificationHTML", html);
		m.put("threadKey", thread);
		m.put("documentId", doc);
		return m;
	}

	/** Sends or replies: recipients are users, and the members of courses and classes given by id. */
	private Object send(Req r) {
		Store.User u = v1.me(r);
		Set<Integer> to = new LinkedHashSet<>(V1.ids(r.param("recipients")));
		for (int family : V1.ids(r.param("courseRecipients"))) {
			to.addAll(db.familyMembers(db.family(family).id));
		}
		for (int g : V1.ids(r.param("classRecipients"))) {
			to.addAll(db.group(g).members);
		}
		Integer replyTo = r.has("replyToMsgId") ? StubServer.toInt(r.param("replyToMsgId")) : null;
		if (replyTo != null && db.messages.containsKey(replyTo)) {
			Store.Message original = db.messages.get(replyTo);
			to.add(original.from);
			to.addAll(original.to);
		}
		to.remove(u.id);
		for (int id : to) {
			db.user(id);
		}
		if (to.isEmpty() || !r.has("body")) {
			throw new Fail(400, "INVALID_PARAMETERS");
		}
		Store.Message m = db.sendMessage(u, new ArrayList<>(to), r.param("subject"), r.param("body"), replyTo);
		MessageContainer c = new MessageContainer();
		c.setMessage(new MessageDisplay());
		c.setSender(V1.userDisplay(u));
		List<UserDisplay> recipients = new ArrayList<>();
		for (int id : m.to) {
			recipients.add(V1.userDisplay(db.users.get(id)));
		}
		c.setUserRecipients(recipients);
		return c;
	}

	private Object thread(Store.User u, int id, String what) {
		Store.Thread t = db.threads.get(id);
		if (t == null || !t.users.contains(u.id)) {
			throw new Fail(404, "INVALID_PARAMETERS");
		}
		(what.equals("read") ? t.read : what.equals("archived") ? t.archived : t.deleted).add(u.id);
		return "OK";
	}
}
