package com.calnorel.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Part of the stand-in backend (see StubServer): its data, in memory, from which every answer is computed. */
class Store {

	static class User {
		int id;
		String email, contactEmail, password, firstName, lastName, token, userType = "STUDENT", picLink, aboutMe, gender;
		Long birthDate;
		Integer gradYear, referrer;
		boolean referralCredited;
		boolean premium; // set only by test code: the store answers unpaid
		boolean refundEligible, killSwitch;
		String killSwitchUrl, killSwitchPackage;
		Map<String, String> refund; // the address a money-back request was sent with
		long created = System.currentTimeMillis();
		String session; // unfinished scoring session
		String consent, consentEmail; // an under-13 account: guardian's consent REQUIRED, PENDING or APPROVED
		final Map<String, String> prefs = new LinkedHashMap<>();
		final Map<String, String> experiences = new LinkedHashMap<>();
		final Map<String, String> emailNotifications = new LinkedHashMap<>();
		final Map<String, Boolean> pushNotifications = new LinkedHashMap<>();
		final Map<String, String> privacy = new LinkedHashMap<>();
		final List<Integer> networks = new ArrayList<>();
		final Set<String> devices = new LinkedHashSet<>();
		final List<String> activity = new ArrayList<>();
		final Set<Integer> mastered = new HashSet<>();
		final Map<Integer, List<Boolean>> scores = new HashMap<>(); // card id -> right/wrong, oldest first
		final Set<Integer> authorized = new HashSet<>();
		final LinkedHashMap<Integer, Long> recents = new LinkedHashMap<>();
		final List<String> searches = new ArrayList<>();
		final Map<String, String> sessionPrefs = new LinkedHashMap<>();

		String name() {
			return (firstName + " " + (lastName == null ? "" : lastName)).trim();
		}
	}

	static class Network {
		int id;
		String name, subType, state, country = "US";
		Double lat, lon; // where it is, null if unknown
	}

	static class Subject {
		int id, network;
		String name, shortName;
	}

	static class Family {
		int id, network;
		Integer subject;
		String title;
	}

	static class Group {
		int id, family;
		String professor;
		final Set<Integer> members = new LinkedHashSet<>();
	}

	static class Folder {
		int id, owner;
		String name;
		Integer parent, group;
		boolean archived;
		long created = System.currentTimeMillis(), updated = created;
		final List<Integer> docs = new ArrayList<>();
	}

	static class Doc {
		int id, owner, views;
		String name, type, subType, privacy = "PUBLIC", password;
		boolean anonymous, draft;
		Integer group; // the class it was made for
		long created = System.currentTimeMillis(), updated = created;
		int version = 1;
		final List<Card> cards = new ArrayList<>();
		Integer original, html; // a file document's stored file and its HTML page (media ids)
		String extension;
		int pages;
	}

	/** A teacher's request to see a student's study stats in a class. */
	static class StatsRequest {
		int group, student, teacher;
	}

	static class Card {
		int id;
		Integer original;
		final String[] text = new String[2];
		final String[] url = new String[2];
		final String[] subType = {"TEXT", "TEXT"};
	}

	static class Session {
		String id;
		int user, bucketId;
		String bucket, filter, type;
		final List<Integer> cards = new ArrayList<>();
		final Map<Integer, Boolean> scores = new LinkedHashMap<>();
		long created = System.currentTimeMillis();
		Long ended;
	}

	static class Reminder {
		int id, user, doc, minutes;
		boolean repeating;
		String state = "PENDING";
		long created = System.currentTimeMillis(), due;
	}

	static class Message {
		int id, thread, from;
		Integer replyTo;
		String subject, body;
		List<Integer> to;
		long sent = System.currentTimeMillis();
	}

	static class Thread {
		int id;
		final Set<Integer> users = new LinkedHashSet<>();
		final Set<Integer> read = new HashSet<>(), archived = new HashSet<>(), deleted = new HashSet<>();
	}

	private int nextId = 100;
	final Map<Integer, User> users = new LinkedHashMap<>();
	/** The upgrades on sale: product name, store SKU, months, price in dollars. */
	final List<String[]> billingOptions = new ArrayList<>();
	final Map<Integer, Network> networks = new LinkedHashMap<>();
	final Map<Integer, Subject> subjects = new LinkedHashMap<>();
	final Map<Integer, Family> families = new LinkedHashMap<>();
	final Map<Integer, Group> groups = new LinkedHashMap<>();
	final Map<Integer, Folder> folders = new LinkedHashMap<>();
	final Map<Integer, Doc> docs = new LinkedHashMap<>();
	final Map<Integer, StubServer.Media> media = new HashMap<>();
	final Map<String, Session> sessions = new LinkedHashMap<>();
	final Map<Integer, Reminder> reminders = new LinkedHashMap<>();
	final Map<Integer, Message> messages = new LinkedHashMap<>();
	final Map<Integer, Thread> threads = new LinkedHashMap<>();
	final List<String[]> networkRequests = new ArrayList<>();
	final List<StatsRequest> statsRequests = new ArrayList<>();

	int id() {
		return nextId++;
	}

	// ---- users ----

	User addUser(String email, String password, String firstName, String lastName) {
		if (userByEmail(email) != null) {
			throw new StubServer.Fail(409, "USER_ALREADY_EXISTS_ERROR");
		}
		User u = new User();
		u.id = id();
		u.email = email;
		u.password = password;
		u.firstName = firstName;
		u.lastName = lastName;
		u.token = newToken();
		for (String type : new String[]{"MESSAGE", "CLASSMATE", "CONTENT", "STUDY_GROUP"}) {
			u.emailNotifications.put(type, "DAILY");
			u.pushNotifications.put(type, true);
		}
		users.put(u.id, u);
		return u;
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	User userByEmail(String email) {
		for (User u : users.values()) {
			if (u.email != null && u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	User userByToken(String token) {
		if (token != null) {
			for (User u : users.values()) {
				if (token.equals(u.token)) {
					return u;
				}
			}
		}
		return null;
	}

	User user(int id) {
		User u = users.get(id);
		if (u == null) {
			throw new StubServer.Fail(404, "INVALID_PARAMETERS");
		}
		return u;
	}

	// ---- schools and classes ----

	Network addNetwork(String name, String subType) {
		Network n = new Network();
		n.id = id();
		n.name = name;
		n.subType = subType;
		networks.put(n.id, n);
		return n;
	}

	Network network(int id) {
		Network n = networks.get(id);
		if (n == null) {
			throw new StubServer.Fail(404, "INVALID_PARAMETERS");
		}
		return n;
	}

	Family family(int id) {
		Family f = families.get(id);
		if (f == null) {
			throw new StubServer.Fail(404, "INVALID_PARAMETERS");
		}
		return f;
	}

	Group group(int id) {
		Group g = groups.get(id);
		if (g == null) {
			throw new StubServer.Fail(404, "INVALID_PARAMETERS");
		}
		return g;
	}

	Network networkByName(String name) {
		for (Network n : networks.values()) {
			if (n.name.equalsIgnoreCase(name)) {
				return n;
			}
		}
		return null;
	}

	Subject subject(int network, String name) {
		for (Subject s : subjects.values()) {
			if (s.network == network && s.name.equalsIgnoreCase(name)) {
				return s;
			}
		}
		Subject s = new Subject();
		s.id = id();
		s.network = network;
		s.name = name;
		s.shortName = name.length() > 4 ? name.substring(0, 4).toUpperCase() : name.toUpperCase();
		subjects.put(s.id, s);
		return s;
	}

	Family addFamily(String title, int network, Integer subject) {
		Family f = new Family();
		f.id = id();
		f.title = title;
		f.network = network;
		f.subject = subject;
		families.put(f.id, f);
		return f;
	}

	Group addGroup(int family, String professor) {
		Group g = new Group();
		g.id = id();
		g.family = family;
		g.professor = professor;
		groups.put(g.id, g);
		return g;
	}

	/** Puts the user in the class and returns the user's folder for it (made once). */
	Folder joinGroup(User user, Group group) {
		group.members.add(user.id);
		int network = families.get(group.family).network;
		if (!user.networks.contains(network)) {
			user.networks.add(network);
		}
		for (Folder f : folders.values()) {
			if (f.owner == user.id && group.id == (f.group == null ? -1 : f.group)) {
				f.archived = false;
				return f;
			}
		}
		return addFolder(user, families.get(group.family).title, null, group.id);
	}

	Set<Integer> familyMembers(int family) {
		Set<Integer> members = new LinkedHashSet<>();
		for (Group g : groups.values()) {
			if (g.family == family) {
				members.addAll(g.members);
			}
		}
		return members;
	}

	// ---- folders ----

	Folder addFolder(User owner, String name, Integer parent, Integer group) {
		Folder f = new Folder();
		f.id = id();
		f.owner = owner.id;
		f.name = name;
		f.parent = parent;
		f.group = group;
		folders.put(f.id, f);
		return f;
	}

	Folder folder(User user, int id) {
		Folder f = folders.get(id);
		if (f == null || f.owner != user.id) {
			throw new StubServer.Fail(404, "INVALID_PARAMETERS");
		}
		return f;
	}

	List<Folder> childFolders(User user, Integer parent, boolean archived) {
		List<Folder> result = new ArrayList<>();
		for (Folder f : folders.values()) {
			if (f.owner == user.id && f.archived == archived && (parent == null ? f.parent == null : parent.equals(f.parent))) {
				result.add(f);
			}
		}
		return result;
	}

	/** Removes the folder and its sub-folders; the documents in them stay. */
	void deleteFolder(Folder folder) {
		for (Folder child : new ArrayList<>(folders.values())) {
			if (child.parent != null && child.parent == folder.id) {
				deleteFolder(child);
			}
		}
		folders.remove(folder.id);
	}

	// ---- documents and cards ----

	Doc addDoc(User owner, String name, String type) {
		Doc d = new Doc();
		d.id = id();
		d.owner = owner.id;
		d.name = name;
		d.type = type;
		docs.put(d.id, d);
		return d;
	}

	Doc doc(int id) {
		Doc d = docs.get(id);
		if (d == null) {
			throw new StubServer.Fail(404, "INVALID_PARAMETERS");
		}
		return d;
	}

	/** The document if the user may see it: own, public, or a protected one the user gave the password for. */
	Doc readableDoc(User user, int id) {
		Doc d = doc(id);
		if (d.owner == user.id || d.privacy.equals("PUBLIC") || inFolders(user, d.id)) {
			return d;
		}
		if (d.privacy.equals("PROTECTED")) {
			if (user.authorized.contains(d.id)) {
				return d;
			}
			throw new StubServer.Fail(403, "DOCUMENT_REQUIRES_PASSWORD_ERROR");
		}
		throw new StubServer.Fail(403, "DOCUMENT_PRIVACY_ERROR");
	}

	Doc ownDoc(User user, int id) {
		Doc d = doc(id);
		if (d.owner != user.id) {
			throw new StubServer.Fail(403, "INSUFFICIENT_PRIVILEGES");
		}
		return d;
	}

	boolean inFolders(User user, int docId) {
		return !foldersOf(user, docId).isEmpty();
	}

	List<Folder> foldersOf(User user, int docId) {
		List<Folder> result = new ArrayList<>();
		for (Folder f : folders.values()) {
			if (f.owner == user.id && f.docs.contains(docId)) {
				result.add(f);
			}
		}
		return result;
	}

	/** The user's documents not filed in any of the user's folders. */
	List<Doc> unfiled(User user) {
		List<Doc> result = new ArrayList<>();
		for (Doc d : docs.values()) {
			if (d.owner == user.id && !inFolders(user, d.id)) {
				result.add(d);
			}
		}
		return result;
	}

	void deleteDoc(Doc doc) {
		docs.remove(doc.id);
		for (Folder f : folders.values()) {
			f.docs.remove((Integer) doc.id);
		}
		for (User u : users.values()) {
			u.recents.remove(doc.id);
		}
	}

	Card addCard(Doc doc, String front, String back) {
		Card c = new Card();
		c.id = id();
		c.text[0] = front;
		c.text[1] = back;
		doc.cards.add(c);
		doc.updated = System.currentTimeMillis();
		return c;
	}

	Card card(int id) {
		for (Doc d : docs.values()) {
			for (Card c : d.cards) {
				if (c.id == id) {
					return c;
				}
			}
		}
		throw new StubServer.Fail(404, "INVALID_PARAMETERS");
	}

	Doc docOfCard(int cardId) {
		for (Doc d : docs.values()) {
			for (Card c : d.cards) {
				if (c.id == cardId) {
					return d;
				}
			}
		}
		return null;
	}

	/** Copies a deck with its cards for the user. */
	Doc copyDoc(User user, Doc source) {
		Doc copy = addDoc(user, source.name, source.type);
		copy.subType = source.subType;
		copy.group = source.group;
		for (Card c : source.cards) {
			Card n = addCard(copy, c.text[0], c.text[1]);
			n.original = c.id;
			for (int side = 0; side < 2; side++) {
				n.url[side] = c.url[side];
				n.subType[side] = c.subType[side];
			}
		}
		return copy;
	}

	// ---- messages ----

	Message sendMessage(User from, List<Integer> to, String subject, String body, Integer replyTo) {
		Message m = new Message();
		m.id = id();
		m.from = from.id;
		m.to = to;
		m.subject = subject;
		m.body = body;
		m.replyTo = replyTo;
		Thread t = replyTo != null && messages.containsKey(replyTo) ? threads.get(messages.get(replyTo).thread) : null;
		if (t == null) {
			t = new Thread();
			t.id = id();
			threads.put(t.id, t);
		}
		t.users.add(from.id);
		t.users.addAll(to);
		t.read.clear();
		t.read.add(from.id);
		t.deleted.clear();
		t.archived.removeAll(to);
		m.thread = t.id;
		messages.put(m.id, m);
		return m;
	}

	int unreadThreads(User user) {
		int n = 0;
		for (Thread t : threads.values()) {
			if (t.users.contains(user.id) && !t.read.contains(user.id) && !t.deleted.contains(user.id)) {
				n++;
			}
		}
		return n;
	}

	int overdueReminders(User user) {
		int n = 0;
		for (Reminder r : reminders.values()) {
			if (r.user == user.id && r.state.equals("PENDING") && r.due <= System.currentTimeMillis()) {
				n++;
			}
		}
		return n;
	}
}
