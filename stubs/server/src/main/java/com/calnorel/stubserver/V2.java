/*
 * Registers, in the constructor, one handler per v2 route on the given StubServer; each handler
 * reads the shared Store reached through db, changes its users, documents, folders and cards in
 * place, and returns a value for the server to send back, or throws Fail with a status and an
 * error code. Most handlers first call me(), which finds the caller by the sb-Token header and
 * fails with 401 when no user has that token, and then body(), which turns an empty body into an
 * empty object and any non-object JSON into a 400. The static builders at the end turn Store
 * records into the app's model classes or ordered maps: a premium flag becomes GOLD with COMP,
 * otherwise NONE with NOT_PREMIUM, and cards are numbered from 1 by their place in the document's
 * list.
 */
package com.calnorel.stubserver;

import com.calnorel.stubserver.StubServer.Fail;
import com.calnorel.stubserver.StubServer.Req;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.user.SbLoginToken;
import com.sb.data.client.user.UserDisplayV2;
import com.sb.data.client.user.UserTypeEnum;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.user.billing.PremiumPurchaseDescription;
import com.sb.data.client.user.billing.PremiumState;
import com.sb.data.client.user.billing.UserBillingInfo;
import com.sb.data.client.user.UserKey;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Part of the stand-in backend (see StubServer): the v2 paths (under /v2, sb-Token header), answered in the JSON shapes the app's Gson models and deserializers read. */
class V2 {

	/** Nulls are written: several of the app's deserializers look keys up without checking they are there. */
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final Store db;

	V2(StubServer s) {
		db = s.db;

		// ---- accounts ----
		s.v2("POST", "user/login", r -> {
			JsonObject b = body(r);
			Store.User u = db.userByEmail(str(b, "email"));
			if (u == null || !u.password.equals(str(b, "password"))) {
				throw new Fail(400, "wrong email or password");
			}
			return u.token;
		});
		s.v2("POST", "user/signup", r -> {
			JsonObject b = body(r);
			String email = str(b, "email"), password = str(b, "password"), firstName = str(b, "firstName");
			if (email == null || !email.contains("@") || password == null || password.length() < 6 || firstName == null) {
				throw new Fail(400, "INVALID_PARAMETERS");
			}
			Store.User u = db.addUser(email, password, firstName, str(b, "lastName"));
			if (b.has("birthDate") && !b.get("birthDate").isJsonNull()) {
				u.birthDate = b.get("birthDate").getAsLong();
			}
			return u.token;
		});
		s.v2("GET", "user", r -> user(me(r)));
		s.v2("GET", "user/resetPassword", r -> {
			Store.User u = db.userByEmail(r.param("email"));
			if (u == null) {
				throw new Fail(404, "BAD_EMAIL_ERROR");
			}
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("email", u.email);
			return result;
		});
		// Google and Facebook sign-in: no token from those services can be checked here.
		s.v2("POST", "user/connect/google", r -> {
			throw new Fail(401, "GOOGLE_ERROR");
		});
		s.v2("POST", "user/connect/facebook", r -> {
			throw new Fail(401, "FACEBOOK_ERROR");
		});
		s.v2("POST", "user/attribution", r -> {
			Store.User u = me(r);
			for (Map.Entry<String, JsonElement> e : body(r).entrySet()) {
				u.activity.add("ATTRIBUTION;" + e.getKey() + "=" + e.getValue().getAsString());
			}
			return new SbLoginToken(u.token, new UserKey(u.id), false, false, PremiumLevel.NONE);
		});
		s.v2("PUT", "users/{id}", r -> {
			Store.User u = me(r);
			if (u.id != r.intVar("id")) {
				throw new Fail(403, "INSUFFICIENT_PRIVILEGES");
			}
			JsonObject b = body(r);
			if (b.has("userType")) {
				u.userType = UserTypeEnum.valueOf(str(b, "userType")).name();
			}
			if (b.has("firstName")) {
				u.firstName = str(b, "firstName");
			}
			if (b.has("lastName")) {
				u.lastName = str(b, "lastName");
			}
			return user(u);
		});
		s.v2("GET", "user/preferences", r -> me(r).prefs);
		s.v2("PUT", "user/preferences", r -> putAll(me(r).prefs, body(r)));
		s.v2("GET", "user/experiences", r -> me(r).experiences);
		s.v2("PUT", "user/experiences", r -> putAll(me(r).experiences, body(r)));
		s.v2("GET", "user/notification/settings", r -> me(r).emailNotifications);
		s.v2("PUT", "user/notification/settings", r -> putAll(me(r).emailNotifications, body(r)));
		s.v2("GET", "user/notification/settings/mobile", r -> me(r).pushNotifications);
		s.v2("PUT", "user/notification/settings/mobile", r -> {
			Store.User u = me(r);
			for (Map.Entry<String, JsonElement> e : body(r).entrySet()) {
				u.pushNotifications.put(e.getKey(), e.getValue().getAsBoolean());
			}
			return u.pushNotifications;
		});

		// ---- billing: nobody has paid, and no purchase is accepted ----
		s.v2("GET", "billing/info", r -> billingInfo(me(r)));
		s.v2("POST", "billing/mobile/subscriptionStatus", r -> billingInfo(me(r)));
		s.v2("POST", "billing/mobile/upgrade", r -> {
			// The store's signature can't be checked here: the attempt is logged and refused.
			me(r).activity.add("UPGRADE;" + str(body(r), "productId"));
			throw new Fail(402, "IOS_INVALID_RECEIPT");
		});
		s.v2("POST", "billing/refund", r -> {
			Store.User u = me(r);
			if (!u.refundEligible || !body(r).has("address")) {
				throw new Fail(400, "INVALID_MEMBERSHIP_STATE");
			}
			u.refund = putAll(new LinkedHashMap<>(), body(r).getAsJsonObject("address"));
			u.refundEligible = false;
			return u.refund;
		});
		s.v2("GET", "billing/options", r -> {
			me(r);
			List<PremiumPurchaseDescription> list = new ArrayList<>();
			for (String[] o : db.billingOptions) {
				list.add(option(o));
			}
			return list;
		});

		// ---- documents ----
		s.v2("GET", "documents", r -> {
			Store.User u = me(r);
			List<Object> list = new ArrayList<>();
			for (Store.Doc d : db.docs.values()) {
				if (d.owner == u.id || db.inFolders(u, d.id)) {
					list.add(document(d));
				}
			}
			return list;
		});
		s.v2("POST", "documents/newDeck", r -> {
			Store.User u = me(r);
			JsonObject b = body(r);
			Store.Doc d = db.addDoc(u, str(b, "name") == null ? "Untitled" : str(b, "name"), "DECK");
			int folder = b.has("folder") ? b.get("folder").getAsInt() : -1;
			if (folder > 0) {
				db.folder(u, folder).docs.add(d.id);
			}
			return d.id;
		});
		s.v2("PUT", "documents/{id}", r -> {
			Store.User u = me(r);
			Store.Doc d = db.ownDoc(u, r.intVar("id"));
			JsonObject b = body(r);
			if (b.has("name")) {
				d.name = str(b, "name");
			}
			if (b.has("anonymous")) {
				d.anonymous = b.get("anonymous").getAsBoolean();
			}
			if (b.has("privacy")) {
				d.privacy = DocumentBase.DOC_PRIVACY.valueOf(str(b, "privacy").toUpperCase(java.util.Locale.US)).name();
			}
			if (b.has("isDraft")) {
				d.draft = b.get("isDraft").getAsBoolean();
			}
			if (b.has("folder") && b.get("folder").getAsInt() > 0) {
				Store.Folder f = db.folder(u, b.get("folder").getAsInt());
				for (Store.Folder old : db.foldersOf(u, d.id)) {
					old.docs.remove((Integer) d.id);
				}
				f.docs.add(d.id);
			}
			d.updated = System.currentTimeMillis();
			return document(d);
		});
		s.v2("DELETE", "documents/{id}", r -> {
			db.deleteDoc(db.ownDoc(me(r), r.intVar("id")));
			return "OK";
		});
		s.v2("GET", "documents/{id}/cards", r -> {
			Store.Doc d = db.readableDoc(me(r), r.intVar("id"));
			List<Object> cards = new ArrayList<>();
			for (Store.Card c : d.cards) {
				cards.add(card(c, d.cards.indexOf(c) + 1));
			}
			return cards;
		});
		s.v2("POST", "documents/{id}/cards/save", r -> {
			Store.Doc d = db.ownDoc(me(r), r.intVar("id"));
			Map<String, Integer> newCards = new LinkedHashMap<>();
			JsonArray list = JsonParser.parseString(r.body).getAsJsonArray();
			for (int i = 0; i < list.size(); i++) {
				JsonObject card = list.get(i).getAsJsonObject().getAsJsonObject("card");
				int id = card.has("id") && !card.get("id").isJsonNull() ? card.get("id").getAsInt() : 0;
				Store.Card c = id > 0 && d.cards.contains(db.card(id)) ? db.card(id) : db.addCard(d, null, null);
				c.text[0] = text(card, "front");
				c.text[1] = text(card, "back");
				if (card.has("originalCardId") && card.get("originalCardId").isJsonPrimitive() && card.get("originalCardId").getAsString().matches("\\d+")) {
					c.original = card.get("originalCardId").getAsInt();
				}
				newCards.put(String.valueOf(i), c.id);
			}
			d.updated = System.currentTimeMillis();
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("newCards", newCards);
			result.put("numberOfCards", d.cards.size());
			return result;
		});
		s.v2("DELETE", "documents/{id}/cards/save", r -> {
			Store.Doc d = db.ownDoc(me(r), r.intVar("id"));
			List<Integer> removed = new ArrayList<>();
			for (JsonElement e : JsonParser.parseString(r.body).getAsJsonArray()) {
				int id = e.getAsJsonObject().getAsJsonObject("card").get("cardKey").getAsInt();
				if (d.cards.remove(db.card(id))) {
					removed.add(id);
				}
			}
			d.updated = System.currentTimeMillis();
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("removedCards", removed);
			result.put("numberOfCards", d.cards.size());
			return result;
		});
		s.v2("POST", "documents/{id}/copy", r -> {
			Store.User u = me(r);
			Store.Doc copy = db.copyDoc(u, db.readableDoc(u, r.intVar("id")));
			JsonObject b = body(r);
			if (b.has("folder") && b.get("folder").getAsInt() > 0) {
				db.folder(u, b.get("folder").getAsInt()).docs.add(copy.id);
			}
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("id", copy.id);
			return result;
		});
		s.v2("POST", "share", r -> {
			Store.User u = me(r);
			JsonObject b = body(r);
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("url", r.base() + "share/" + String.valueOf(str(b, "type")).toLowerCase() + "/" + str(b, "key") + "?from=" + u.id);
			return result;
		});
	}

	// ---- helpers ----

	Store.User me(Req r) {
		Store.User u = db.userByToken(r.header("sb-Token"));
		if (u == null) {
			throw new Fail(401, "AUTHENTICATION_REQUIRED");
		}
		return u;
	}

	static JsonObject body(Req r) {
		if (r.body == null || r.body.trim().isEmpty()) {
			return new JsonObject();
		}
		JsonElement e = JsonParser.parseString(r.body);
		if (!e.isJsonObject()) {
			throw new Fail(400, "INVALID_PARAMETERS");
		}
		return e.getAsJsonObject();
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static Map<String, String> putAll(Map<String, String> target, JsonObject values) {
		for (Map.Entry<String, JsonElement> e : values.entrySet()) {
			target.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
		}
		return target;
	}

	private static String text(JsonObject card, String side) {
		return card.has(side) && card.get(side).isJsonObject() ? str(card.getAsJsonObject(side), "text") : null;
	}

	static UserDisplayV2 user(Store.User u) {
		UserDisplayV2 d = new UserDisplayV2();
		d.setId(u.id);
		d.setFirstName(u.firstName);
		d.setLastName(u.lastName);
		d.setSignupEmail(u.email);
		d.setContactEmail(u.contactEmail == null ? u.email : u.contactEmail);
		d.setPicLink(u.picLink);
		d.setUserType(u.userType);
		d.setScoringSession(u.session);
		d.setPremium(u.premium);
		d.setPremiumLevel(u.premium ? PremiumLevel.GOLD : PremiumLevel.NONE);
		d.setVip(false);
		d.setProForAll(false);
		d.setRefundEligible(u.refundEligible);
		d.setKillSwitch(u.killSwitch);
		d.setKillSwitchCloseable(false);
		d.setKillSwitchPageURL(u.killSwitchUrl);
		d.setKillSwitchAndroidPackage(u.killSwitchPackage);
		return d;
	}

	/** An upgrade on sale (see Store.billingOptions) as the pricing screens read it. */
	static PremiumPurchaseDescription option(String[] o) {
		PremiumPurchaseDescription d = new PremiumPurchaseDescription();
		d.setProductName(o[0]);
		d.setProductId(o[0]);
		d.setplayStoreSKU(o[1]);
		d.setTimePeriod(Integer.parseInt(o[2]));
		d.setPrice(new BigDecimal(o[3]));
		d.setRecurring(true);
		d.setPremiumLevel(PremiumLevel.SILVER);
		return d;
	}

	static UserBillingInfo billingInfo(Store.User u) {
		UserBillingInfo info = new UserBillingInfo();
		info.setUserKey(new UserKey(u.id));
		info.setPremium(u.premium);
		info.setPremiumState(u.premium ? PremiumState.COMP : PremiumState.NOT_PREMIUM);
		info.setPremiumLevel(u.premium ? PremiumLevel.GOLD : PremiumLevel.NONE);
		return info;
	}

	/** A user as the v2 document and class JSON carries it. */
	static Map<String, Object> person(Store.User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", u.id);
		m.put("firstName", u.firstName);
		m.put("lastName", u.lastName == null ? "" : u.lastName);
		m.put("picLink", u.picLink);
		m.put("userType", u.userType);
		return m;
	}

	/** A document in the shape DocumentDisplayDeserializer reads (dates in ms, ids bare). */
	Map<String, Object> document(Store.Doc d) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", d.id);
		m.put("name", d.name);
		m.put("type", d.type);
		m.put("subType", d.subType);
		m.put("privacy", d.privacy);
		m.put("createdOn", d.created);
		m.put("updatedOn", d.updated);
		m.put("numberOfCards", d.cards.size());
		m.put("isDraft", d.draft);
		m.put("isProcessed", true);
		m.put("version", d.version);
		m.put("views", d.views);
		m.put("creator", person(db.users.get(d.owner)));
		m.put("originalGroup", d.group == null ? null : Community.groupMap(db, db.groups.get(d.group), false));
		return m;
	}

	static Map<String, Object> card(Store.Card c, int order) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", c.id);
		m.put("cardOrderNumber", order);
		m.put("originalCardId", c.original);
		for (int side = 0; side < 2; side++) {
			Map<String, Object> s = new LinkedHashMap<>();
			s.put("cardType", c.subType[side]);
			s.put("text", c.text[side]);
			s.put("url", c.url[side]);
			s.put("sideOrderNumber", side + 1);
			m.put(side == 0 ? "front" : "back", s);
		}
		return m;
	}
}
