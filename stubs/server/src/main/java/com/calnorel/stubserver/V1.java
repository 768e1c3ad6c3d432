package com.calnorel.stubserver;

import com.calnorel.json.SbJsonMapper;
import com.calnorel.stubserver.StubServer.Fail;
import com.calnorel.stubserver.StubServer.Req;
import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.DocumentUserDetails;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.FileChunk;
import com.sb.data.client.document.storage.BookmarkDisplay;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.message.reminders.Reminder;
import com.sb.data.client.message.reminders.ReminderDisplay;
import com.sb.data.client.message.reminders.ReminderKey;
import com.sb.data.client.message.reminders.ReminderState;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.NetworkTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.network.structure.GroupUserProfile;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.sb.data.client.notifications.Badges;
import com.sb.data.client.referrers.ReferralCredit;
import com.sb.data.client.search.RecentItem;
import com.sb.data.client.search.DocumentSearchResult;
import com.sb.data.client.search.SearchResultContainer;
import com.sb.data.client.user.GenderEnum;
import com.sb.data.client.user.SbLoginToken;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.user.UserProfile;
import com.sb.data.client.user.UserTypeEnum;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.user.detail.UserPrivacyLevel;
import com.sb.data.client.user.detail.UserPrivacyType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Part of the stand-in backend (see StubServer): the v1 paths, answered with the app's model objects written by the app's own SbJsonMapper. */
class V1 {

	private final Store db;

	V1(StubServer s) {
		db = s.db;

		// ---- accounts and sessions ----
		s.v1("POST", "login", r -> {
			Store.User u = db.userByEmail(r.param("signup_email"));
			if (u == null || !u.password.equals(r.param("password"))) {
				throw new Fail(401, "AUTHENTICATION_REQUIRED");
			}
			if (u.consent != null && !u.consent.equals("APPROVED")) {
				throw new Fail(403, "AGE_VERIFICATION_PENDING");
			}
			return loginToken(u, false);
		});
		s.v1("POST", "user/new", r -> {
			if (!r.has("signupEmail") || !r.has("password") || !r.has("firstName")) {
				throw new Fail(400, "INVALID_PARAMETERS");
			}
			if (!r.param("signupEmail").contains("@")) {
				throw new Fail(400, "BAD_EMAIL_ERROR");
			}
			Store.User u = db.addUser(r.param("signupEmail"), r.param("password"), r.param("firstName"), r.param("lastName"));
			if (r.has("birthDate")) {
				u.birthDate = parseDate(r.param("birthDate"));
				java.util.Calendar thirteen = java.util.Calendar.getInstance();
				thirteen.add(java.util.Calendar.YEAR, -13);
				if (u.birthDate > thirteen.getTimeInMillis()) {
					// under 13: the account waits for a guardian's consent
					u.consent = "REQUIRED";
					throw new Fail(403, "AGE_VERIFICATION_REQUIRED");
				}
			}
			if (r.has("referrer") && r.param("referrer").matches("\\d+") && db.users.containsKey(Integer.parseInt(r.param("referrer")))) {
				u.referrer = Integer.parseInt(r.param("referrer"));
			}
			return loginToken(u, true);
		});
		// Google and Facebook sign-in: no token from those services can be checked here.
		s.v1("POST", "facebookConnect", r -> {
			throw new Fail(401, "FACEBOOK_ERROR");
		});
		s.v1("POST", "googleConnect", r -> {
			throw new Fail(401, "GOOGLE_ERROR");
		});
		// A guardian's consent is asked by mail; the mail's link is not served here, so it stays pending.
		s.v1("POST", "user/{email}/ageVerification", r -> {
			Store.User u = db.userByEmail(r.var("email"));
			if (u == null || u.consent == null || !r.has("consentEmail") || !r.param("consentEmail").contains("@")) {
				throw new Fail(404, "AGE_VERIFICATION_EMAIL_NOT_FOUND");
			}
			u.consent = "PENDING";
			u.consentEmail = r.param("consentEmail");
			return "OK";
		});
		s.v1("GET", "user/{email}/ageVerification", r -> {
			Store.User u = db.userByEmail(r.var("email"));
			if (u == null || u.consent == null) {
				throw new Fail(404, "AGE_VERIFICATION_EMAIL_NOT_FOUND");
			}
			return u.consent;
		});
		s.v1("POST", "passwordReset", r -> {
			if (db.userByEmail(r.param("email")) == null) {
				throw new Fail(404, "BAD_EMAIL_ERROR");
			}
			return "OK";
		});
		s.v1("POST", "startSession", r -> {
			me(r).devices.add(String.valueOf(r.param("deviceDetails")));
			return "OK";
		});
		s.v1("POST", "registerDevice", r -> {
			me(r).devices.add(r.param("deviceId"));
			return "OK";
		});
		s.v1("POST", "logUserActivity", r -> {
			me(r).activity.add(r.param("userActivityEnum") + ";" + r.param("note"));
			return "OK";
		});
		s.v1("GET", "user", r -> userContainer(me(r), true));
		s.v1("GET", "user/{id}", r -> {
			me(r);
			return userContainer(db.user(r.intVar("id")), false);
		});
		s.v1("GET", "badges", r -> {
			Store.User u = me(r);
			Badges b = new Badges();
			b.setUnreadMessages(db.unreadThreads(u));
			b.setOverdueReminders(db.overdueReminders(u));
			return b;
		});
		s.v1("POST", "user/profileSettings", r -> {
			Store.User u = me(r);
			for (Map.Entry<String, String> e : r.params.entrySet()) {
				String v = e.getValue();
				switch (e.getKey()) {
					case "firstName": u.firstName = v; break;
					case "lastName": u.lastName = v; break;
					case "userType": u.userType = UserTypeEnum.valueOf(v).name(); break;
					case "aboutMe": u.aboutMe = v; break;
					case "gender": u.gender = GenderEnum.valueOf(v).name(); break;
					case "gradYear": u.gradYear = StubServer.toInt(v); break;
					case "signupEmail": u.email = v; break;
					case "contactEmail": u.contactEmail = v; break;
					default: break;
				}
			}
			return "OK";
		});
		s.v1("POST", "user/privacySettings", r -> {
			Store.User u = me(r);
			for (Map.Entry<String, String> e : r.params.entrySet()) {
				if (e.getKey().equals(e.getKey().toUpperCase()) && !e.getKey().isEmpty()) {
					u.privacy.put(e.getKey(), e.getValue());
				}
			}
			return "OK";
		});
		// Every privacy type is answered, at CLASSMATES until the user sets one.
		s.v1("GET", "user/privacySettings", r -> {
			Map<String, UserPrivacyLevel> levels = new LinkedHashMap<>();
			for (UserPrivacyType t : UserPrivacyType.values()) {
				String v = me(r).privacy.get(t.name());
				levels.put(t.name(), v == null ? UserPrivacyLevel.CLASSMATES : UserPrivacyLevel.valueOf(v));
			}
			return levels;
		});
		s.v1("POST", "user/changePassword", r -> {
			Store.User u = me(r);
			if (!u.password.equals(r.param("oldPassword")) || !r.has("newPassword")) {
				return false;
			}
			u.password = r.param("newPassword");
			return true;
		});
		s.v1("GET", "user/preferences", r -> {
			Store.User u = me(r);
			return r.has("userPreferenceType") ? u.prefs.get(r.param("userPreferenceType")) : new LinkedHashMap<>(u.prefs);
		});
		s.v1("POST", "user/preferences", r -> {
			me(r).prefs.put(r.param("userPreferenceType"), r.param("value"));
			return "OK";
		});

		// ---- what the main screen loads ----
		s.v1("POST", "billing/history", r -> {
			me(r);
			return new ArrayList<>(); // purchases are never made: billing answers unpaid
		});
		s.v1("GET", "billing/purchaseOptions", r -> {
			if (!r.has("listSignupPrices")) {
				me(r);
			}
			List<Object> list = new ArrayList<>();
			for (String[] o : db.billingOptions) {
				list.add(V2.option(o));
			}
			return list;
		});
		s.v1("GET", "billing/purchaseOptions/{productId}", r -> {
			for (String[] o : db.billingOptions) {
				if (o[0].equals(r.var("productId"))) {
					return V2.option(o);
				}
			}
			return null;
		});
		s.v1("GET", "billingPopup/{feature}", r -> {
			me(r).activity.add("BILLING_POPUP;" + r.var("feature"));
			return "OK";
		});
		s.v1("GET", "share/referrals", r -> {
			Store.User me = me(r);
			List<ReferralCredit> credits = new ArrayList<>();
			for (Store.User u : db.users.values()) {
				if (u.referrer != null && u.referrer == me.id && !u.referralCredited) {
					ReferralCredit c = new ReferralCredit();
					c.setReferrer(new UserKey(me.id));
					c.setReferree(new UserKey(u.id));
					c.setReferreeDetails(userDisplay(u));
					c.setReferralTime(new Date(u.created));
					c.setStatus(ReferralCredit.ReferralStatus.EARNED);
					credits.add(c);
				}
			}
			return credits;
		});
		s.v1("PUT", "share/creditreferrals", r -> {
			Store.User me = me(r);
			for (String id : r.param("referrees").split(",")) {
				Store.User u = db.users.get(StubServer.toInt(id));
				if (u != null && u.referrer != null && u.referrer == me.id) {
					u.referralCredited = true;
				}
			}
			return "OK";
		});
		s.v1("GET", "share/{source}/{type}", r -> r.base() + "share/" + r.var("type") + "/" + me(r).id);
		s.v1("GET", "share/{source}/{type}/{id}", r -> r.base() + "document/" + db.readableDoc(me(r), r.intVar("id")).id + "/" + me(r).id);

		// ---- backpack ----
		s.v1("GET", "user/folders", r -> {
			Store.User u = me(r);
			List<Object> nodes = new ArrayList<>();
			for (Store.Folder f : db.childFolders(u, null, false)) {
				nodes.add(folderNode(u, f, false));
			}
			for (Store.Doc d : db.unfiled(u)) {
				nodes.add(document(d));
			}
			return nodes;
		});
		s.v1("GET", "user/folderTree", r -> {
			Store.User u = me(r);
			List<Object> nodes = new ArrayList<>();
			for (Store.Folder f : db.childFolders(u, null, false)) {
				nodes.add(folderNode(u, f, true));
			}
			return nodes;
		});
		s.v1("GET", "folders/archived", r -> {
			Store.User u = me(r);
			List<Object> nodes = new ArrayList<>();
			for (Store.Folder f : db.folders.values()) {
				if (f.owner == u.id && f.archived) {
					nodes.add(folderNode(u, f, false));
				}
			}
			return nodes;
		});
		s.v1("GET", "user/drafts", r -> {
			Store.User u = me(r);
			List<Object> nodes = new ArrayList<>();
			for (Store.Doc d : db.docs.values()) {
				if (d.owner == u.id && d.draft) {
					nodes.add(document(d));
				}
			}
			return nodes;
		});
		s.v1("GET", "folder/{id}", r -> {
			Store.User u = me(r);
			Store.Folder folder = db.folder(u, r.intVar("id"));
			List<Object> nodes = new ArrayList<>();
			for (Store.Folder f : db.childFolders(u, folder.id, folder.archived)) {
				nodes.add(folderNode(u, f, false));
			}
			for (int docId : folder.docs) {
				nodes.add(document(db.doc(docId)));
			}
			return nodes;
		});
		s.v1("GET", "folders/{id}/recommendedDocuments", r -> {
			// An interest's related decks: others' public decks filed in their interests of the same name.
			Store.User u = me(r);
			Store.Folder folder = db.folder(u, r.intVar("id"));
			List<DocumentSearchResult> list = new ArrayList<>();
			for (Store.Folder f : db.folders.values()) {
				if (f.owner != u.id && f.group == null && f.name.equalsIgnoreCase(folder.name)) {
					for (int docId : f.docs) {
						Store.Doc d = db.doc(docId);
						if (!d.draft && d.privacy.equals("PUBLIC") && list.size() < r.intParam("limit", 50)) {
							list.add(new DocumentSearchResult(document(d)));
						}
					}
				}
			}
			Map<String, Object> byType = new HashMap<>();
			byType.put("MY_INTEREST", new SearchResultContainer<>(list, list.size()));
			return byType;
		});
		s.v1("POST", "folder", r -> {
			Store.User u = me(r);
			String name = r.param("folderName");
			if (name == null || name.trim().isEmpty()) {
				throw new Fail(400, "INVALID_PARAMETERS");
			}
			Integer parent = r.intParam("parentId", 0) > 0 ? db.folder(u, r.intParam("parentId", 0)).id : null;
			for (Store.Folder f : db.childFolders(u, parent, false)) {
				if (f.name.equalsIgnoreCase(name.trim())) {
					throw new Fail(409, "FOLDER_SAME_NAME_ERROR");
				}
			}
			Store.Folder f = db.addFolder(u, name.trim(), parent, null);
			return r.has("returnNode") ? folderNode(u, f, false) : "OK";
		});
		s.v1("GET", "user/folder/{id}/{delete}/remove", r -> {
			Store.User u = me(r);
			Store.Folder f = db.folder(u, r.intVar("id"));
			if (f.group != null) {
				db.groups.get(f.group).members.remove(u.id);
			}
			if (r.intVar("delete") == 1) {
				db.deleteFolder(f);
			} else {
				f.archived = true;
			}
			return "OK";
		});
		s.v1("DELETE", "folder/{id}/archive", r -> {
			Store.User u = me(r);
			Store.Folder f = db.folder(u, r.intVar("id"));
			f.archived = false;
			if (f.group != null) {
				db.groups.get(f.group).members.add(u.id);
			}
			return "OK";
		});
		s.v1("POST", "document/{id}/bookmark", r -> {
			Store.User u = me(r);
			Store.Doc d = db.readableDoc(u, r.intVar("id"));
			List<Store.Folder> targets = new ArrayList<>();
			if (r.has("folders")) {
				for (String id : r.param("folders").split(",")) {
					targets.add(db.folder(u, StubServer.toInt(id)));
				}
			}
			for (Store.Folder f : db.foldersOf(u, d.id)) {
				f.docs.remove((Integer) d.id);
			}
			for (Store.Folder f : targets) {
				f.docs.add(d.id);
			}
			return "OK";
		});
		s.v1("DELETE", "document/{id}", r -> {
			Store.User u = me(r);
			Store.Doc d = db.doc(r.intVar("id"));
			if (d.owner == u.id) {
				db.deleteDoc(d);
			} else {
				for (Store.Folder f : db.foldersOf(u, d.id)) {
					f.docs.remove((Integer) d.id);
				}
				u.recents.remove(d.id);
			}
			return "OK";
		});
		s.v1("GET", "user/recentDocuments", r -> {
			Store.User u = me(r);
			List<Object> items = new ArrayList<>();
			List<Integer> ids = new ArrayList<>(u.recents.keySet());
			Collections.reverse(ids);
			for (int id : ids) {
				Store.Doc d = db.docs.get(id);
				RecentItem item = new RecentItem();
				item.setUser(new UserKey(u.id));
				item.setDoc(document(d));
				item.setDate(new Date(u.recents.get(id)));
				item.setScoringProgress(Scoring.progress(u, d.cards));
				item.setProgressGraphURL(r.base() + "v2/scoring/sparkline/" + d.id + "/" + u.id + "/"); // the app appends WxH
				item.setPremiumUnlocked(true); // no document is sold, so each is open
				items.add(item);
			}
			return items;
		});

		// ---- documents and cards ----
		s.v1("POST", "newDocument", r -> {
			Store.User u = me(r);
			if (!r.has("name") || !r.has("type")) {
				throw new Fail(400, "INVALID_PARAMETERS");
			}
			Store.Doc d = db.addDoc(u, r.param("name"), DocumentBase.DOC_TYPE.valueOf(r.param("type")).name());
			d.draft = true;
			if (r.intParam("folderId", 0) > 0) {
				file(u, d, r.intParam("folderId", 0));
			}
			return new DocumentKey(d.id);
		});
		s.v1("POST", "document/{id}/update", r -> {
			Store.User u = me(r);
			Store.Doc d = db.ownDoc(u, r.intVar("id"));
			if (r.has("name")) {
				d.name = r.param("name");
			}
			if (r.has("anonymous")) {
				d.anonymous = Boolean.parseBoolean(r.param("anonymous"));
			}
			if (r.has("privacy")) {
				d.privacy = DocumentBase.DOC_PRIVACY.valueOf(r.param("privacy")).name();
				d.password = d.privacy.equals("PROTECTED") ? r.param("password") : null;
			}
			if (r.intParam("folderId", 0) > 0) {
				for (Store.Folder f : db.foldersOf(u, d.id)) {
					f.docs.remove((Integer) d.id);
				}
				file(u, d, r.intParam("folderId", 0));
			}
			d.draft = false;
			d.version++;
			d.updated = System.currentTimeMillis();
			return "OK";
		});
		s.v1("DELETE", "document/{id}/draft", r -> {
			Store.User u = me(r);
			db.deleteDoc(db.ownDoc(u, r.intVar("id")));
			return "OK";
		});
		s.v1("PUT", "document/{id}/completeEdit", r -> {
			db.ownDoc(me(r), r.intVar("id")).draft = false;
			return "OK";
		});
		s.v1("GET", "document/{id}/details", r -> details(me(r), r.intVar("id"), true, r.base()));
		s.v1("GET", "document/{id}/detailsSilently", r -> details(me(r), r.intVar("id"), false, r.base()));
		s.v1("POST", "document/{id}/authorize", r -> {
			Store.User u = me(r);
			Store.Doc d = db.doc(r.intVar("id"));
			if (d.password == null || !d.password.equals(r.param("password"))) {
				throw new Fail(403, "DOCUMENT_REQUIRES_PASSWORD_ERROR");
			}
			u.authorized.add(d.id);
			return "OK";
		});
		s.v1("GET", "document/{id}/cardsSilently", r -> cards(me(r), r.intVar("id")));
		s.v1("GET", "document/{id}/cards", r -> cards(me(r), r.intVar("id")));
		s.v1("GET", "card/{id}/master", r -> {
			Store.User u = me(r);
			db.readableDoc(u, db.docOfCard(db.card(r.intVar("id")).id).id);
			u.mastered.add(r.intVar("id"));
			return "OK";
		});
		s.v1("DELETE", "card/{id}/master", r -> {
			me(r).mastered.remove(r.intVar("id"));
			return "OK";
		});
		s.v1("POST", "servlets/contentCreation", r -> {
			Store.User u = me(r);
			Store.Doc d = db.ownDoc(u, StubServer.toInt(r.param("documentId")));
			if ("1".equals(r.param("delete"))) {
				Store.Card c = db.card(StubServer.toInt(r.param("cardId")));
				d.cards.remove(c);
				d.updated = System.currentTimeMillis();
				return new CardKey(c.id);
			}
			Store.Card c = r.has("cardId") ? db.card(StubServer.toInt(r.param("cardId"))) : null;
			if (c == null || !d.cards.contains(c)) {
				c = db.addCard(d, null, null);
			}
			if (r.has("originalCardId")) {
				c.original = StubServer.toInt(r.param("originalCardId"));
			}
			String[] sides = {"", "back"};
			for (int side = 0; side < 2; side++) {
				c.text[side] = r.param(side == 0 ? "front" : "back");
				c.url[side] = null;
				c.subType[side] = "TEXT";
				if (r.files.containsKey("cardimage" + sides[side])) {
					c.url[side] = store(r, "cardimage" + sides[side], "image/jpeg");
					c.subType[side] = "IMAGE";
				} else if (r.files.containsKey("cardaudio" + sides[side])) {
					c.url[side] = store(r, "cardaudio" + sides[side], "audio/mp4");
					c.subType[side] = "AUDIO";
				} else if (r.has("externalImageUrl" + (side == 0 ? "" : "Back"))) {
					c.url[side] = r.param("externalImageUrl" + (side == 0 ? "" : "Back"));
					c.subType[side] = "IMAGE";
				}
			}
			int order = r.intParam("cardOrderNumber", 0);
			if (order > 0) {
				d.cards.remove(c);
				d.cards.add(Math.min(order - 1, d.cards.size()), c);
			}
			d.updated = System.currentTimeMillis();
			return new CardKey(c.id);
		});
		s.v1("GET", "media/{name}", r -> {
			String id = r.var("name").replaceAll("[^0-9].*", "");
			StubServer.Media m = id.isEmpty() ? null : db.media.get(Integer.parseInt(id));
			if (m == null) {
				throw new Fail(404, "INVALID_PARAMETERS");
			}
			return m;
		});
	}

	// ---- helpers shared by the v1 paths ----

	static String json(Object o) throws Exception {
		return SbJsonMapper.objectToJson(o, false);
	}

	/** The signed-in user: the token comes in the query, or for the upload servlet in a header or cookie. */
	Store.User me(Req r) {
		String token = r.param("token");
		if (token == null) {
			token = r.header("sb-token");
		}
		if (token == null && r.header("Cookie") != null) {
			token = r.header("Cookie").replaceAll(".*token=([^;]*).*", "$1");
		}
		Store.User u = db.userByToken(token);
		if (u == null) {
			throw new Fail(401, "AUTHENTICATION_REQUIRED");
		}
		return u;
	}

	static Long parseDate(String s) {
		if (s.matches("-?\\d+")) {
			return Long.parseLong(s);
		}
		try {
			return new java.text.SimpleDateFormat("yyyy-MM-dd").parse(s).getTime();
		} catch (java.text.ParseException e) {
			throw new Fail(400, "INVALID_PARAMETERS");
		}
	}

	static SbLoginToken loginToken(Store.User u, boolean newUser) {
		return new SbLoginToken(u.token, new UserKey(u.id), newUser, false, PremiumLevel.NONE);
	}

	static UserDisplay userDisplay(Store.User u) {
		UserDisplay d = new UserDisplay(u.id);
		d.setFirstName(u.firstName);
		d.setLastName(u.lastName);
		d.setPicLink(u.picLink);
		d.setSignupEmail(u.email);
		d.setUserType(UserTypeEnum.valueOf(u.userType));
		d.setScoringSession(u.session);
		d.setTimeRegistered(new Date(u.created));
		return d;
	}

	UserContainer userContainer(Store.User u, boolean self) {
		UserDisplay display = userDisplay(u);
		display.setContactEmail(self ? u.contactEmail : null); // the one the user stored; the sign-in one is signupEmail
		if (!self) {
			display.setSignupEmail(null);
			display.setScoringSession(null);
		}
		UserProfile profile = new UserProfile(display);
		profile.setVerified(true);
		profile.setUserType(UserTypeEnum.valueOf(u.userType));
		profile.setAboutMe(u.aboutMe);
		profile.setGender(u.gender == null ? null : GenderEnum.valueOf(u.gender));
		profile.setGradYear(u.gradYear == null ? 0 : u.gradYear);
		profile.setBirthDate(self && u.birthDate != null ? new Date(u.birthDate) : null);
		profile.setPremium(u.premium);
		profile.setPremiumLevel(u.premium ? PremiumLevel.GOLD : PremiumLevel.NONE);
		UserContainer c = new UserContainer();
		c.setUser(profile);
		List<NetworkDisplay> networks = new ArrayList<>();
		for (int id : u.networks) {
			networks.add(network(db.networks.get(id)));
		}
		c.setNetworks(networks);
		List<GroupUserProfile> groups = new ArrayList<>();
		for (Store.Folder f : db.folders.values()) {
			if (f.owner == u.id && f.group != null && !f.archived) {
				GroupUserProfile g = new GroupUserProfile();
				g.setGroup(group(db.groups.get(f.group)));
				g.setUniqueTitle(f.name);
				g.setUserKey(new UserKey(u.id));
				g.setFolderID(f.id);
				groups.add(g);
			}
		}
		c.setGroups(groups);
		c.setMajors(new ArrayList<>());
		return c;
	}

	static NetworkDisplay network(Store.Network n) {
		NetworkDisplay d = new NetworkDisplay(n.id);
		d.setName(n.name);
		d.setType(NetworkTypeEnum.SCHOOL);
		d.setSubType(NetworkSubTypeEnum.valueOf(n.subType));
		return d;
	}

	GroupDisplay group(Store.Group g) {
		GroupDisplay d = new GroupDisplay(g.id);
		d.setName(g.professor);
		d.setFamilyKey(new FamilyKey(g.family));
		d.setSize(g.members.size());
		d.setFamily(family(db.families.get(g.family)));
		return d;
	}

	FamilyDisplay family(Store.Family f) {
		FamilyDisplay d = new FamilyDisplay(f.id);
		d.setTitle(f.title);
		d.setNetwork(new NetworkKey(f.network));
		d.setSize(db.familyMembers(f.id).size());
		if (f.subject != null) {
			Store.Subject s = db.subjects.get(f.subject);
			SubjectDisplay sd = new SubjectDisplay(s.id);
			sd.setName(s.name);
			sd.setShortName(s.shortName);
			d.setSubject(sd);
		}
		List<String> names = new ArrayList<>();
		for (Store.Group g : db.groups.values()) {
			if (g.family == f.id) {
				names.add(g.professor);
			}
		}
		d.setGroupNames(names);
		return d;
	}

	FolderContentNode folderNode(Store.User u, Store.Folder f, boolean withSubfolders) {
		FolderContentNode n = new FolderContentNode();
		n.setFolderKey(new FolderKey(f.id));
		n.setUser(new UserKey(f.owner));
		n.setName(f.name);
		n.setGroup(f.group == null ? null : new GroupKey(f.group));
		n.setParent(f.parent == null ? null : new FolderKey(f.parent));
		n.setStatus(f.archived ? com.sb.data.client.network.structure.FolderStatusEnum.ARCHIVED : com.sb.data.client.network.structure.FolderStatusEnum.CURRENT);
		n.setTimeCreated(new Date(f.created));
		n.setTimeUpdated(new Date(f.updated));
		List<Store.Folder> children = db.childFolders(u, f.id, f.archived);
		n.setSize(f.docs.size() + children.size());
		List<ContentNode> childNodes = new ArrayList<>();
		if (withSubfolders) {
			for (Store.Folder c : children) {
				childNodes.add(folderNode(u, c, true));
			}
		}
		n.setChildNodes(childNodes);
		return n;
	}

	FolderDisplay folderDisplay(Store.Folder f) {
		FolderDisplay d = new FolderDisplay();
		d.setFolderKey(new FolderKey(f.id));
		d.setUser(new UserKey(f.owner));
		d.setName(f.name);
		d.setGroup(f.group == null ? null : new GroupKey(f.group));
		d.setParent(f.parent == null ? null : new FolderKey(f.parent));
		d.setTimeCreated(new Date(f.created));
		return d;
	}

	DocumentDisplay document(Store.Doc d) {
		DocumentDisplay dd = new DocumentDisplay(d.id);
		dd.setName(d.name);
		dd.setType(DocumentBase.DOC_TYPE.valueOf(d.type));
		dd.setSubType(d.subType == null ? null : DocumentBase.DOC_SUB_TYPE.valueOf(d.subType));
		dd.setPrivacy(DocumentBase.DOC_PRIVACY.valueOf(d.privacy));
		dd.setAnonymous(d.anonymous);
		dd.setDraft(d.draft);
		dd.setCreatedOn(new Date(d.created));
		dd.setUpdatedOn(new Date(d.updated));
		dd.setNumberOfCards(d.cards.size());
		dd.setVersion(d.version);
		dd.setViews(d.views);
		dd.setProcessed(true);
		dd.setCreator(userDisplay(db.users.get(d.owner)));
		if (d.group != null && db.groups.containsKey(d.group)) {
			dd.setOriginalGroup(group(db.groups.get(d.group)));
		}
		return dd;
	}

	/** Fills a card (or a CardUserDisplay) with the stored card's key, order and two sides. */
	<T extends CardDisplay> T card(T cd, Store.Doc d, Store.Card c) {
		cd.setCardKey(new CardKey(c.id));
		cd.setCardOrderNumber(d.cards.indexOf(c) + 1);
		cd.setCreator(new UserKey(d.owner));
		cd.setOriginalCard(c.original == null ? null : new CardKey(c.original));
		List<ChunkBase> chunks = new ArrayList<>();
		for (int side = 0; side < 2; side++) {
			CardChunk chunk = new CardChunk(ChunkBase.CHUNK_SUB_TYPE.valueOf(c.subType[side]));
			chunk.setText(c.text[side] == null ? "" : c.text[side]);
			chunk.setUrl(c.url[side]);
			chunk.setSideOrderNumber(side + 1);
			chunks.add(chunk);
		}
		cd.setChunks(chunks);
		return cd;
	}

	List<CardDisplay> cards(Store.User u, int docId) {
		Store.Doc d = db.readableDoc(u, docId);
		List<CardDisplay> cards = new ArrayList<>();
		for (Store.Card c : d.cards) {
			cards.add(card(new CardDisplay(), d, c));
		}
		return cards;
	}

	DocumentDetailContainer details(Store.User u, int docId, boolean countView, String base) {
		Store.Doc d = db.doc(docId);
		boolean needsPassword = false;
		try {
			db.readableDoc(u, docId);
		} catch (Fail f) {
			if (!f.getMessage().equals("DOCUMENT_REQUIRES_PASSWORD_ERROR")) {
				throw f;
			}
			needsPassword = true;
		}
		if (countView && !needsPassword) {
			if (d.owner != u.id) {
				d.views++;
			}
			u.recents.remove(d.id);
			u.recents.put(d.id, System.currentTimeMillis());
		}
		DocumentDetailContainer c = new DocumentDetailContainer();
		c.setDocumentDisplay(document(d));
		DocumentUserDetails details = new DocumentUserDetails();
		details.setDoc(new DocumentKey(d.id));
		details.setUser(new UserKey(u.id));
		details.setMine(d.owner == u.id);
		details.setPremiumUnlocked(u.premium);
		details.setNeedsPassword(needsPassword);
		List<BookmarkDisplay> bookmarks = new ArrayList<>();
		List<FolderDisplay> folders = new ArrayList<>();
		for (Store.Folder f : db.foldersOf(u, d.id)) {
			folders.add(folderDisplay(f));
		}
		if (!folders.isEmpty()) {
			BookmarkDisplay b = new BookmarkDisplay();
			b.setFolders(folders);
			bookmarks.add(b);
		}
		details.setBookmarks(bookmarks);
		for (Store.Reminder rem : db.reminders.values()) {
			if (rem.user == u.id && rem.doc == d.id && !rem.state.equals("COMPLETED")) {
				details.setReminder(reminder(rem));
			}
		}
		c.setUserDetails(details);
		c.setComments(new ArrayList<>());
		if (d.original != null) {
			FileChunk file = new FileChunk();
			file.setOriginalURL(base + "media/" + d.original + "." + d.extension);
			file.setExtension(d.extension);
			file.setOriginalName(d.name + "." + d.extension);
			file.setSizeKB(db.media.get(d.original).bytes.length / 1024);
			c.setFileChunk(file);
			DocumentDisplay dd = c.getDocumentDisplay();
			dd.setHtmlURL(base + "media/" + d.html + ".html");
			dd.setPdfURL(base + "media/" + d.original + ".pdf");
			dd.setPageCount(d.pages);
		}
		return c;
	}

	/** The user's reminders of documents that still exist, the completed ones too or not. */
	List<ReminderDisplay> reminders(Store.User u, boolean withCompleted) {
		List<ReminderDisplay> list = new ArrayList<>();
		for (Store.Reminder rem : db.reminders.values()) {
			if (rem.user == u.id && db.docs.containsKey(rem.doc) && (withCompleted || !rem.state.equals("COMPLETED"))) {
				ReminderDisplay rd = new ReminderDisplay();
				rd.setReminder(reminder(rem));
				rd.setDocumentBase(document(db.doc(rem.doc)));
				rd.setState(rd.getReminder().getReminderState());
				list.add(rd);
			}
		}
		return list;
	}

	static Reminder reminder(Store.Reminder rem) {
		Reminder r = new Reminder();
		r.setReminderKey(new ReminderKey(rem.id));
		r.setUser(new UserKey(rem.user));
		r.setDocument(new DocumentKey(rem.doc));
		r.setTimeCreated(new Date(rem.created));
		r.setTimeScheduled(new Date(rem.due));
		r.setRepeatingMinutes(rem.repeating ? rem.minutes : 0);
		r.setType(com.sb.data.client.message.reminders.ReminderType.MOBILE);
		r.setReminderState(rem.state.equals("PENDING") && rem.due <= System.currentTimeMillis()
				? ReminderState.OVERDUE : ReminderState.valueOf(rem.state));
		return r;
	}

	/** Files a document in the user's folder with that id, or in the user's folder for the class with that id. */
	private void file(Store.User u, Store.Doc d, int folderOrGroup) {
		Store.Folder folder = db.folders.get(folderOrGroup);
		if (folder == null || folder.owner != u.id) {
			folder = null;
			for (Store.Folder f : db.folders.values()) {
				if (f.owner == u.id && f.group != null && f.group == folderOrGroup) {
					folder = f;
				}
			}
		}
		if (folder == null) {
			throw new Fail(404, "INVALID_PARAMETERS");
		}
		folder.docs.add(d.id);
		if (folder.group != null) {
			d.group = folder.group;
		}
	}

	private String store(Req r, String part, String type) {
		int id = db.id();
		db.media.put(id, new StubServer.Media(type, r.files.get(part)));
		String name = r.fileNames.get(part);
		String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : (type.startsWith("image") ? ".jpg" : ".m4a");
		return r.base() + "media/" + id + ext;
	}

	static List<Integer> ids(String commaList) {
		List<Integer> ids = new ArrayList<>();
		if (commaList != null && !commaList.isEmpty()) {
			for (String s : Arrays.asList(commaList.split(","))) {
				ids.add(StubServer.toInt(s));
			}
		}
		return ids;
	}
}
