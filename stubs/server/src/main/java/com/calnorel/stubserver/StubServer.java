package com.calnorel.stubserver;

import android.content.ContextWrapper;
import android.content.res.Resources;

import com.calnorel.SbApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend, which can't be had: the "v1" API (paths ending in .json, token in
 * the query, Jackson JSON read by SbJsonMapper) and the "v2" API (under /v2, sb-Token header, Gson
 * JSON). Everything is kept in memory in {@link Store} and every answer is computed from what was
 * stored. {@link V1} and {@link V2} hold the paths.
 *
 * Run: {@code java ... com.calnorel.stubserver.StubServer [port]} (default 8080, loopback only); in
 * tests: {@code StubServer s = StubServer.start(0); s.baseUrl(); ... s.stop();}
 */
public class StubServer {

	/** Raised by a handler: for v1 the JSON string of an ErrorMessage name (HTTP 200), for v2 an HTTP status. */
	static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String error) {
			super(error);
			this.status = status;
		}
	}

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	private static class Route {
		final String method;
		final String[] parts;
		final Handler handler;

		Route(String method, String pattern, Handler handler) {
			this.method = method;
			this.parts = pattern.split("/");
			this.handler = handler;
		}
	}

	final Store db = new Store();
	Textbooks textbooks;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final List<Route> v1Routes = new ArrayList<>();
	private final List<Route> v2Routes = new ArrayList<>();

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		V1 v1 = new V1(this);
		V2 v2 = new V2(this);
		new Scoring(this, v1);
		textbooks = new Textbooks(this, v2);
		new Community(this, v1, v2);
		new Schools(this, v1);
		new Messaging(this, v1);
	}

	public static StubServer start(int port) throws IOException {
		StubServer server = new StubServer(port);
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		provideAppContext();
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(server.baseUrl());
	}

	/**
	 * Run on its own there is no app, but the model's DocumentDisplay reads two strings from the
	 * app context when it loads; this gives it a context whose strings are empty.
	 */
	private static void provideAppContext() throws Exception {
		if (SbApplication.getAppContext() != null) {
			return;
		}
		final Resources resources = new Resources((ClassLoader) null) {
			@Override
			public String getString(int id) {
				return "";
			}
		};
		Field field = SbApplication.class.getDeclaredField("appContext");
		field.setAccessible(true);
		field.set(null, new ContextWrapper(null) {
			@Override
			public Resources getResources() {
				return resources;
			}
		});
	}

	/** The value for the app's OPENAPI_SERVER setting, ending in "/". */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	// ---- seeding, for tests ----

	/** Creates an account and returns its session token. */
	public synchronized String addUser(String email, String password, String firstName, String lastName) {
		return db.addUser(email, password, firstName, lastName).token;
	}

	public synchronized int userId(String token) {
		return db.userByToken(token).id;
	}

	/** Adds a folder to the user's backpack (parentId null for a top-level folder); returns its id. */
	public synchronized int addFolder(String token, String name, Integer parentId) {
		return db.addFolder(db.userByToken(token), name, parentId, null).id;
	}

	/** Puts the user in a class (school, course, section; each made on first use); returns the user's class folder id. */
	public synchronized int addClass(String token, String school, String course, String professor) {
		Store.User user = db.userByToken(token);
		Store.Network network = db.networkByName(school);
		if (network == null) {
			network = db.addNetwork(school, "UNIVERSITY");
		}
		Store.Family family = null;
		for (Store.Family f : db.families.values()) {
			if (f.network == network.id && f.title.equalsIgnoreCase(course)) {
				family = f;
			}
		}
		if (family == null) {
			family = db.addFamily(course, network.id, null);
		}
		Store.Group group = null;
		for (Store.Group g : db.groups.values()) {
			if (g.family == family.id && professor.equalsIgnoreCase(g.professor)) {
				group = g;
			}
		}
		if (group == null) {
			group = db.addGroup(family.id, professor);
		}
		return db.joinGroup(user, group).id;
	}

	/**
	 * Adds a public deck owned by the user, filed in the folder if folderId is not null. Cards are
	 * given as front, back, front, back, ...; returns the deck id.
	 */
	public synchronized int addDeck(String token, String name, Integer folderId, String... frontsAndBacks) {
		Store.User user = db.userByToken(token);
		Store.Doc doc = db.addDoc(user, name, "DECK");
		if (folderId != null) {
			db.folders.get(folderId).docs.add(doc.id);
			doc.group = db.folders.get(folderId).group;
		}
		for (int i = 0; i + 1 < frontsAndBacks.length; i += 2) {
			db.addCard(doc, frontsAndBacks[i], frontsAndBacks[i + 1]);
		}
		return doc.id;
	}

	/** Marks the document as opened by the user just now, as the deck page does (it leads Recents). */
	public synchronized void addRecent(String token, int docId) {
		Store.User user = db.userByToken(token);
		user.recents.remove(docId);
		user.recents.put(docId, System.currentTimeMillis());
	}

	/** Records a search the user made (type ANSWERS, DOCUMENTS, COURSES or PEOPLE), as the search paths do. */
	public synchronized void addSearch(String token, String type, String text) {
		db.userByToken(token).searches.add(System.currentTimeMillis() + "\t" + type + "\t" + text);
	}

	/** Adds a deck of the user's still being made (a draft, in no folder, cards as in addDeck); returns its id. */
	public synchronized int addDraft(String token, String name, String... frontsAndBacks) {
		int id = addDeck(token, name, null, frontsAndBacks);
		db.docs.get(id).draft = true;
		return id;
	}

	/** Moves the folder to the user's archive, as removing a class or interest without deleting it does. */
	public synchronized void archiveFolder(int folderId) {
		db.folders.get(folderId).archived = true;
	}

	/** The names of what the folder holds (its decks, then its subfolders), or null when it is gone. */
	public synchronized List<String> folderContents(int folderId) {
		Store.Folder folder = db.folders.get(folderId);
		if (folder == null) {
			return null;
		}
		List<String> names = new ArrayList<>();
		for (int id : folder.docs) {
			names.add(db.docs.get(id).name);
		}
		for (Store.Folder f : db.folders.values()) {
			if (f.parent != null && f.parent == folderId) {
				names.add(f.name);
			}
		}
		return names;
	}

	/** The ids of the user's own decks and files, oldest first. */
	public synchronized List<Integer> docIds(String token) {
		List<Integer> ids = new ArrayList<>();
		for (Store.Doc d : db.docs.values()) {
			if (d.owner == db.userByToken(token).id) {
				ids.add(d.id);
			}
		}
		return ids;
	}

	/** A stored document as "name draft privacy", or null when it is gone. */
	public synchronized String docSummary(int docId) {
		Store.Doc d = db.docs.get(docId);
		return d == null ? null : d.name + (d.draft ? " draft " : " saved ") + d.privacy;
	}

	/** A deck's cards, each as "front|back", with a side's media URL after its text ("front@url|back"). */
	public synchronized List<String> cards(int docId) {
		List<String> cards = new ArrayList<>();
		for (Store.Card c : db.docs.get(docId).cards) {
			cards.add(c.text[0] + (c.url[0] == null ? "" : "@" + c.url[0]) + "|" + c.text[1] + (c.url[1] == null ? "" : "@" + c.url[1]));
		}
		return cards;
	}

	/** What the user's activity log holds (activity posts, billing pop-ups, review sheets opened and ended). */
	public synchronized List<String> userActivity(String token) {
		return new ArrayList<>(db.userByToken(token).activity);
	}

	/** Adds a school with no classes (subType as NetworkSubTypeEnum names it) at a latitude and longitude; returns its id. */
	public synchronized int addSchool(String name, String subType, double lat, double lon) {
		Store.Network n = db.addNetwork(name, subType);
		n.lat = lat;
		n.lon = lon;
		return n.id;
	}

	/** The user type the account holds (STUDENT, TEACHER, NONSTUDENT). */
	public synchronized String userType(String token) {
		return db.userByToken(token).userType;
	}

	/** The names of the schools the user is in. */
	public synchronized List<String> schoolNames(String token) {
		List<String> names = new ArrayList<>();
		for (int id : db.userByToken(token).networks) {
			names.add(db.networks.get(id).name);
		}
		return names;
	}

	/** The names of the user's folders; a class folder as "name/professor". */
	public synchronized List<String> folderNames(String token) {
		List<String> names = new ArrayList<>();
		for (Store.Folder f : db.folders.values()) {
			if (f.owner == db.userByToken(token).id) {
				names.add(f.group == null ? f.name : f.name + "/" + db.groups.get(f.group).professor);
			}
		}
		return names;
	}

	/** The names of the schools users asked to have added. */
	public synchronized List<String> schoolRequestNames() {
		List<String> names = new ArrayList<>();
		for (String[] request : db.networkRequests) {
			names.add(request[1]);
		}
		return names;
	}

	/** The fronts of a deck's cards, in order. */
	public synchronized List<String> cardFronts(int deckId) {
		List<String> fronts = new ArrayList<>();
		for (Store.Card c : db.doc(deckId).cards) {
			fronts.add(c.text[0]);
		}
		return fronts;
	}

	/** The user's folder for the class of this course name, or -1. */
	public synchronized int classFolder(String token, String course) {
		for (Store.Folder f : db.folders.values()) {
			if (f.owner == userId(token) && f.group != null && db.families.get(db.groups.get(f.group).family).title.equals(course)) {
				return f.id;
			}
		}
		return -1;
	}

	public synchronized boolean isArchived(int folderId) {
		return db.folders.get(folderId).archived;
	}

	/** Puts an upgrade on sale: product name (e.g. "tier1.annual"), store SKU, months, price in dollars. */
	public synchronized void addBillingOption(String productName, String sku, int months, String price) {
		db.billingOptions.add(new String[] {productName, sku, Integer.toString(months), price});
	}

	/** Records that the referee joined with the referrer's invite (as sign-up with a referrer does). */
	public synchronized void addReferral(String referrerToken, String refereeToken) {
		db.userByToken(refereeToken).referrer = db.userByToken(referrerToken).id;
	}

	/** Whether the referrer has been credited for the referee's joining. */
	public synchronized boolean referralCredited(String refereeToken) {
		return db.userByToken(refereeToken).referralCredited;
	}

	/** Makes the user eligible for the money-back offer. */
	public synchronized void setRefundEligible(String token) {
		db.userByToken(token).refundEligible = true;
	}

	/** The address the user's money-back request was sent with, null if none was. */
	public synchronized Map<String, String> refundRequest(String token) {
		return db.userByToken(token).refund;
	}

	/** Tells the user's app to stop, showing the given page, whose button opens the store page of the given app package. */
	public synchronized void setKillSwitch(String token, String pageUrl, String androidPackage) {
		Store.User u = db.userByToken(token);
		u.killSwitch = true;
		u.killSwitchUrl = pageUrl;
		u.killSwitchPackage = androidPackage;
	}

	/** A preference the user's app stored on the server (v2 user/preferences). */
	public synchronized String preference(String token, String key) {
		return db.userByToken(token).prefs.get(key);
	}

	/** Sends a message from one user to another; returns the thread id. */
	public synchronized int addMessage(String fromToken, String toToken, String subject, String body) {
		Store.User to = db.userByToken(toToken);
		return db.sendMessage(db.userByToken(fromToken), Arrays.asList(to.id), subject, body, null).thread;
	}

	/** Adds a school (a university); returns its id. */
	public synchronized int addSchool(String name) {
		return db.addNetwork(name, "UNIVERSITY").id;
	}

	/** Adds a course of a school under a subject, with a class for each instructor (none joined); returns the course id. */
	public synchronized int addCourse(int schoolId, String subject, String course, String... professors) {
		Store.Family family = db.addFamily(course, schoolId, db.subject(schoolId, subject).id);
		for (String professor : professors) {
			db.addGroup(family.id, professor);
		}
		return family.id;
	}

	/** The classes the user's folders stand for, as "course / instructor". */
	public synchronized List<String> classesOf(String token) {
		Store.User user = db.userByToken(token);
		List<String> names = new ArrayList<>();
		for (Store.Folder f : db.folders.values()) {
			if (f.owner == user.id && f.group != null) {
				Store.Group g = db.groups.get(f.group);
				names.add(db.families.get(g.family).title + " / " + g.professor);
			}
		}
		return names;
	}

	/** The schools the user is in, by name, default first. */
	public synchronized List<String> schoolsOf(String token) {
		List<String> names = new ArrayList<>();
		for (int id : db.userByToken(token).networks) {
			names.add(db.networks.get(id).name);
		}
		return names;
	}

	/** The school requests sent: user id, school name, country, state, type each. */
	public synchronized List<String[]> schoolRequests() {
		return new ArrayList<>(db.networkRequests);
	}

	/**
	 * Adds a textbook (status "NEW" lists it in the solutions picker), on the textbook strip of the
	 * class whose folder is classFolderId if not null, with the given decks as its materials; returns its id.
	 */
	public synchronized int addTextbook(String title, String author, String status, Integer classFolderId, int... deckIds) {
		Textbooks.Book b = textbooks.addBook(title, author, status, classFolderId == null ? null : db.folders.get(classFolderId).group);
		for (int id : deckIds) {
			b.docs.add(id);
		}
		return b.id;
	}

	/** Adds a chapter to a textbook, or a section to a chapter; returns its id. */
	public synchronized int addChapter(int bookOrChapterId, String name) {
		return textbooks.addChapter(bookOrChapterId, name).id;
	}

	/** Adds a question to a chapter or section, with its answer's steps (HTML); returns its id. */
	public synchronized int addQuestion(int chapterOrSectionId, String text, String... steps) {
		return textbooks.addQuestion(chapterOrSectionId, text, steps).id;
	}

	/** Makes the user paid (test code only: billing itself answers unpaid). */
	public synchronized void setPremium(String token) {
		db.userByToken(token).premium = true;
	}

	/** Protects the document with a password. */
	public synchronized void protect(int docId, String password) {
		Store.Doc d = db.doc(docId);
		d.privacy = "PROTECTED";
		d.password = password;
	}

	/** Adds a file document owned by the user: its original file and the HTML page of its pages; returns its id. */
	public synchronized int addFile(String token, String name, String subType, String extension, byte[] original, String html, int pages) {
		Store.Doc d = db.addDoc(db.userByToken(token), name, "FILE");
		d.subType = subType;
		d.extension = extension;
		d.pages = pages;
		d.original = db.id();
		db.media.put(d.original, new Media(extension.equals("png") ? "image/png" : "application/octet-stream", original));
		d.html = db.id();
		db.media.put(d.html, new Media("text/html; charset=UTF-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
		return d.id;
	}

	/** A teacher asks to see the student's study stats in the class (group id); the request stays pending until answered. */
	public synchronized void requestStudyStats(String teacherToken, String studentToken, int groupId) {
		Store.StatsRequest q = new Store.StatsRequest();
		q.group = groupId;
		q.student = db.userByToken(studentToken).id;
		q.teacher = db.userByToken(teacherToken).id;
		db.statsRequests.add(q);
	}

	/** The class (group) id behind the user's class folder. */
	public synchronized int groupOf(int folderId) {
		return db.folders.get(folderId).group;
	}

	/** What tests check: a document's name, or null when it is gone. */
	public synchronized String docName(int docId) {
		Store.Doc d = db.docs.get(docId);
		return d == null ? null : d.name;
	}

	public synchronized String docPrivacy(int docId) {
		return db.doc(docId).privacy;
	}

	public synchronized int cardCount(int docId) {
		return db.doc(docId).cards.size();
	}

	/** The ids of the documents filed in the folder. */
	public synchronized List<Integer> folderDocs(int folderId) {
		return new ArrayList<>(db.folders.get(folderId).docs);
	}

	/** The ids of the documents the user owns, oldest first. */
	public synchronized List<Integer> docsOf(String token) {
		List<Integer> ids = new ArrayList<>();
		for (Store.Doc d : db.docs.values()) {
			if (d.owner == db.userByToken(token).id) {
				ids.add(d.id);
			}
		}
		return ids;
	}

	/** The user's reminders as "documentId:STATE", oldest first. */
	public synchronized List<String> reminders(String token) {
		List<String> list = new ArrayList<>();
		for (Store.Reminder r : db.reminders.values()) {
			if (r.user == db.userByToken(token).id) {
				list.add(r.doc + ":" + r.state);
			}
		}
		return list;
	}

	/** The user's activity log (as logUserActivity and the study-stats answers store it). */
	public synchronized List<String> activity(String token) {
		return new ArrayList<>(db.userByToken(token).activity);
	}

	/** The devices that the user registered for push, oldest first. */
	public synchronized List<String> devices(String token) {
		return new ArrayList<>(db.userByToken(token).devices);
	}

	// ---- routing ----

	void v1(String method, String pattern, Handler handler) {
		v1Routes.add(new Route(method, pattern, handler));
	}

	void v2(String method, String pattern, Handler handler) {
		v2Routes.add(new Route(method, pattern, handler));
	}

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		String out;
		String type = "application/json; charset=UTF-8";
		byte[] bytes = null;
		try {
			Req r = new Req(this, ex);
			boolean v2 = r.path.startsWith("v2/") || r.path.equals("v2");
			if (v2) {
				r.path = r.path.substring(2).replaceAll("^/+", "");
			}
			synchronized (this) {
				try {
					Object result = dispatch(v2 ? v2Routes : v1Routes, r, v2);
					if (result instanceof Reply) {
						status = ((Reply) result).status;
						result = ((Reply) result).body;
					}
					if (result instanceof Media) {
						type = ((Media) result).type;
						bytes = ((Media) result).bytes;
						out = null;
					} else if (result instanceof Html) {
						type = "text/html; charset=UTF-8";
						out = ((Html) result).text;
					} else {
						out = v2 ? V2.GSON.toJson(result) : V1.json(result);
					}
				} catch (Fail f) {
					status = v2 ? f.status : 200;
					out = v2 ? V2.GSON.toJson(f.getMessage()) : "\"" + f.getMessage() + "\"";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = "\"INTERNAL_SERVER_ERROR\"";
		}
		if (bytes == null) {
			bytes = out.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private Object dispatch(List<Route> routes, Req r, boolean v2) throws Exception {
		String[] parts = r.path.isEmpty() ? new String[0] : r.path.split("/");
		boolean pathFound = false;
		Route best = null;
		for (Route route : routes) {
			Map<String, String> vars = match(route.parts, parts);
			if (vars == null) {
				continue;
			}
			pathFound = true;
			// "user/folders" is meant over "user/{id}": the fewest variables win
			if (route.method.equals(r.method) && (best == null || vars.size() < r.vars.size())) {
				best = route;
				r.vars = vars;
			}
		}
		if (best != null) {
			return best.handler.handle(r);
		}
		if (v2) {
			throw new Fail(pathFound ? 405 : 404, r.method + " " + r.path);
		}
		throw new Fail(200, pathFound ? "INVALID_HTTP_METHOD" : "NOT_IMPLEMENTED");
	}

	private static Map<String, String> match(String[] pattern, String[] parts) {
		if (pattern.length != parts.length) {
			return null;
		}
		Map<String, String> vars = new HashMap<>();
		for (int i = 0; i < parts.length; i++) {
			if (pattern[i].startsWith("{")) {
				vars.put(pattern[i].substring(1, pattern[i].length() - 1), parts[i]);
			} else if (!pattern[i].equals(parts[i])) {
				return null;
			}
		}
		return vars;
	}

	/** A stored file served as is. */
	static class Media {
		final String type;
		final byte[] bytes;

		Media(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	/** A v2 answer with a status other than 200. */
	static class Reply {
		final int status;
		final Object body;

		Reply(int status, Object body) {
			this.status = status;
			this.body = body;
		}
	}

	/** A page for the app's WebViews. */
	static class Html {
		final String text;

		Html(String text) {
			this.text = text;
		}
	}

	/** One request: method, path (no leading slashes, no ".json", no "v2/"), parameters, body, parts. */
	static class Req {
		final StubServer server;
		final HttpExchange ex;
		final String method;
		String path;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		String body = "";
		Map<String, String> vars;

		Req(StubServer server, HttpExchange ex) throws IOException {
			this.server = server;
			this.ex = ex;
			method = ex.getRequestMethod().toUpperCase();
			java.net.URI uri = ex.getRequestURI();
			String p = uri.getRawPath();
			if (uri.getScheme() == null && uri.getRawAuthority() != null) {
				p = uri.getRawAuthority() + p; // "//document/1/bookmark.json" reads as authority "document"
			}
			p = p.replaceAll("^/+", "").replaceAll("/+", "/");
			if (p.endsWith(".json")) {
				p = p.substring(0, p.length() - 5);
			}
			List<String> segments = new ArrayList<>();
			for (String seg : p.split("/")) {
				segments.add(decode(seg, false));
			}
			path = String.join("/", segments);
			parseForm(ex.getRequestURI().getRawQuery(), false);
			byte[] raw = readAll(ex.getRequestBody());
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				parseMultipart(raw, contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(raw, StandardCharsets.UTF_8), true);
			} else {
				body = new String(raw, StandardCharsets.UTF_8);
			}
		}

		String var(String name) {
			return vars.get(name);
		}

		int intVar(String name) {
			return toInt(vars.get(name));
		}

		String param(String name) {
			return params.get(name);
		}

		boolean has(String name) {
			String v = params.get(name);
			return v != null && !v.isEmpty();
		}

		int intParam(String name, int orElse) {
			return has(name) ? toInt(params.get(name)) : orElse;
		}

		String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}

		/** The server base as the client reached it, ending in "/". */
		String base() {
			String host = header("Host");
			return "http://" + (host != null ? host : "127.0.0.1:" + server.http.getAddress().getPort()) + "/";
		}

		/** In a query "+" stays a plus sign (the app's URI templates leave it as is); in a form body it is a space. */
		private void parseForm(String query, boolean form) {
			if (query == null || query.isEmpty()) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(decode(pair.substring(0, eq), form), decode(pair.substring(eq + 1), form));
				} else if (!pair.isEmpty()) {
					params.put(decode(pair, form), "");
				}
			}
		}

		private void parseMultipart(byte[] raw, String boundary) {
			String all = new String(raw, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int headEnd = part.indexOf("\r\n\r\n");
				if (headEnd < 0) {
					continue;
				}
				String head = part.substring(0, headEnd);
				String content = part.substring(headEnd + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
				byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
				if (head.contains("filename=")) {
					files.put(name, data);
					fileNames.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
				} else {
					String charset = head.matches("(?s).*charset=[\\w-]+.*") ? head.replaceAll("(?s).*charset=([\\w-]+).*", "$1") : "UTF-8";
					params.put(name, new String(data, java.nio.charset.Charset.forName(charset)));
				}
			}
		}
	}

	static int toInt(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			throw new Fail(400, "INVALID_PARAMETERS");
		}
	}

	private static String decode(String s, boolean form) {
		try {
			return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
