package com.calnorel.stubserver;

import com.calnorel.stubserver.StubServer.Fail;
import com.calnorel.stubserver.StubServer.Req;
import com.sb.data.client.EntityKey;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.quiz.Quiz;
import com.sb.data.client.quiz.question.MultipleChoiceQuestion;
import com.sb.data.client.quiz.question.QuizQuestion;
import com.sb.data.client.quiz.question.ShortAnswerQuestion;
import com.sb.data.client.quiz.question.TrueFalseQuestion;
import com.sb.data.client.scoring.ScoringSession;
import com.sb.data.client.scoring.ScoringSessionResult;
import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.scoring.SessionFilter;
import com.sb.data.client.scoring.SessionInfo;
import com.sb.data.client.scoring.SessionName;
import com.sb.data.client.scoring.SessionPreferences;
import com.sb.data.client.scoring.SessionType;
import com.sb.data.client.user.UserKey;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/** Part of the stand-in backend (see StubServer): study sessions, scores, quizzes and review sheets (v1), and the progress graph page (v2). */
class Scoring {

	private final Store db;
	private final V1 v1;
	private final Random random = new Random();

	Scoring(StubServer s, V1 v1) {
		this.db = s.db;
		this.v1 = v1;

		s.v1("GET", "session/{filter}/{type}/{bucket}/{bucketId}/{n}/new", r -> {
			Store.User u = v1.me(r);
			SessionType type = SessionType.valueOf(r.var("type"));
			SessionFilter filter = SessionFilter.valueOf(r.var("filter"));
			SessionBucket bucket = SessionBucket.valueOf(r.var("bucket"));
			List<Store.Card> cards = select(u, pool(u, bucket, r.intVar("bucketId")), filter, r.intVar("n"));
			if (cards.isEmpty()) {
				return null; // the app reads a missing id as "nothing to study" (e.g. no wrongs)
			}
			Store.Session session = new Store.Session();
			session.id = Store.newToken();
			session.user = u.id;
			session.type = type.name();
			session.filter = filter.name();
			session.bucket = bucket.name();
			session.bucketId = r.intVar("bucketId");
			for (Store.Card c : cards) {
				session.cards.add(c.id);
			}
			db.sessions.put(session.id, session);
			u.session = session.id;
			return session.id;
		});
		s.v1("GET", "session/{id}", r -> scoringSession(v1.me(r), session(v1.me(r), r.var("id"))));
		s.v1("DELETE", "session/{id}", r -> {
			Store.User u = v1.me(r);
			Store.Session session = session(u, r.var("id"));
			session.ended = System.currentTimeMillis();
			if (session.id.equals(u.session)) {
				u.session = null;
			}
			return "OK";
		});
		s.v1("POST", "session/{id}/{cardId}/score", r -> {
			Store.User u = v1.me(r);
			Store.Session session = session(u, r.var("id"));
			int cardId = r.intVar("cardId");
			if (!session.cards.contains(cardId) || !r.has("value")) {
				throw new Fail(400, "INVALID_PARAMETERS");
			}
			boolean right = Boolean.parseBoolean(r.param("value"));
			session.scores.put(cardId, right);
			u.scores.computeIfAbsent(cardId, k -> new ArrayList<>()).add(right);
			return "OK";
		});
		s.v1("GET", "session/{id}/result", r -> result(session(v1.me(r), r.var("id"))));
		s.v1("GET", "session/{id}/name", r -> sessionName(v1.me(r), r.var("id")));
		s.v1("GET", "session/{filter}/{bucket}/{bucketId}/{n}/temp", r -> {
			Store.User u = v1.me(r);
			List<CardUserDisplay> cards = new ArrayList<>();
			for (Store.Card c : select(u, pool(u, SessionBucket.valueOf(r.var("bucket")), r.intVar("bucketId")), SessionFilter.valueOf(r.var("filter")), r.intVar("n"))) {
				cards.add(cardUser(u, c));
			}
			return cards;
		});
		s.v1("GET", "session/{bucket}/{bucketId}/cardsAvailable", r -> {
			Store.User u = v1.me(r);
			SessionBucket bucket = r.var("bucket").equals("FOLDER") ? SessionBucket.FOLDER : SessionBucket.DOCUMENT;
			List<Store.Card> pool = pool(u, bucket, r.intVar("bucketId"));
			Map<SessionFilter, Integer> counts = new LinkedHashMap<>();
			for (SessionFilter f : SessionFilter.values()) {
				counts.put(f, select(u, pool, f, 0).size());
			}
			SessionInfo info = new SessionInfo();
			info.setFilterTypes(counts);
			info.setProgress(progress(u, pool));
			return info;
		});
		s.v1("GET", "sessionPreferences", r -> {
			Map<String, String> p = v1.me(r).sessionPrefs;
			SessionPreferences prefs = new SessionPreferences();
			prefs.setSessionType(SessionType.valueOf(p.getOrDefault("sessionType", "FLASHCARDS")));
			prefs.setSessionFilter(SessionFilter.valueOf(p.getOrDefault("sessionFilter", "ALL_IN_ORDER")));
			prefs.setNumCards(Integer.parseInt(p.getOrDefault("numCards", "0")));
			return prefs;
		});
		s.v1("POST", "sessionPreferences", r -> {
			Store.User u = v1.me(r);
			for (String key : new String[]{"sessionType", "sessionFilter", "numCards"}) {
				if (r.has(key)) {
					u.sessionPrefs.put(key, r.param(key));
				}
			}
			return "OK";
		});
		s.v1("POST", "session/{id}/quiz/create", r -> quiz(v1.me(r), session(v1.me(r), r.var("id")), r));
		s.v1("GET", "reviewSession/{filter}/{bucket}/{bucketId}/{n}", r -> {
			Store.User u = v1.me(r);
			pool(u, SessionBucket.valueOf(r.var("bucket")), r.intVar("bucketId"));
			u.activity.add("REVIEW_SESSION;" + r.var("bucket") + ";" + r.var("bucketId"));
			return "OK";
		});
		s.v1("DELETE", "reviewSession/{filter}/{bucket}/{bucketId}/{n}", r -> {
			Store.User u = v1.me(r);
			if (!u.activity.remove("REVIEW_SESSION;" + r.var("bucket") + ";" + r.var("bucketId"))) {
				throw new Fail(404, "SESSION_NOT_FOUND");
			}
			u.activity.add("REVIEW_SESSION_END;" + r.var("bucket") + ";" + r.var("bucketId"));
			return "OK";
		});
		s.v2("GET", "scoring/raphaelGraph", r -> {
			Store.User u = db.userByToken(r.param("sb-Token") != null ? r.param("sb-Token") : r.header("sb-Token"));
			if (u == null) {
				throw new Fail(401, "AUTHENTICATION_REQUIRED");
			}
			Store.Doc d = db.readableDoc(u, StubServer.toInt(r.param("entityKey")));
			StringBuilder rows = new StringBuilder();
			for (Store.Card c : d.cards) {
				List<Boolean> scores = u.scores.getOrDefault(c.id, Collections.emptyList());
				int right = Collections.frequency(scores, true);
				rows.append("<tr><td>").append(escape(c.text[0])).append("</td><td>").append(right).append('/').append(scores.size()).append("</td></tr>");
			}
			return new StubServer.Html("<html><body><h3>" + escape(d.name) + ": " + progress(u, d.cards)
					+ "%</h3><table>" + rows + "</table></body></html>");
		});
		// The recents' progress line: the share of right answers after each score the user gave the deck's cards.
		s.v2("GET", "scoring/sparkline/{docId}/{userId}/{size}", r -> {
			Store.User u = db.users.get(r.intVar("userId"));
			String[] size = r.var("size").split("x");
			int w = Math.max(1, StubServer.toInt(size[0])), h = Math.max(1, StubServer.toInt(size[1]));
			List<Boolean> all = new ArrayList<>();
			for (Store.Card c : db.readableDoc(u, r.intVar("docId")).cards) {
				all.addAll(u.scores.getOrDefault(c.id, Collections.emptyList()));
			}
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0x646464));
			int right = 0, lastX = 0, lastY = h - 1;
			for (int i = 0; i < all.size(); i++) {
				right += all.get(i) ? 1 : 0;
				int x = (i + 1) * (w - 1) / all.size(), y = (h - 1) - right * (h - 1) / (i + 1);
				g.drawLine(lastX, lastY, x, y);
				lastX = x;
				lastY = y;
			}
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			return new StubServer.Media("image/png", png.toByteArray());
		});
	}

	private Store.Session session(Store.User u, String id) {
		Store.Session s = db.sessions.get(id);
		if (s == null || s.user != u.id) {
			throw new Fail(404, "SESSION_NOT_FOUND");
		}
		return s;
	}

	/** The cards a session may draw from: a deck's, or those of every deck in one of the user's folders. */
	private List<Store.Card> pool(Store.User u, SessionBucket bucket, int id) {
		List<Store.Card> pool = new ArrayList<>();
		if (bucket == SessionBucket.FOLDER) {
			for (int docId : db.folder(u, id).docs) {
				pool.addAll(db.doc(docId).cards);
			}
		} else {
			pool.addAll(db.readableDoc(u, id).cards);
		}
		return pool;
	}

	/** Picks and orders cards by the filter from the user's past scores; hidden (mastered) cards only for HIDDENS_ONLY. */
	private List<Store.Card> select(Store.User u, List<Store.Card> pool, SessionFilter filter, int n) {
		List<Store.Card> cards = new ArrayList<>();
		for (Store.Card c : pool) {
			if ((filter == SessionFilter.HIDDENS_ONLY) == u.mastered.contains(c.id)) {
				cards.add(c);
			}
		}
		switch (filter) {
			case ALL_SHUFFLED:
				Collections.shuffle(cards, random);
				break;
			case WRONGS:
				cards.removeIf(c -> {
					List<Boolean> s = u.scores.get(c.id);
					return s == null || s.get(s.size() - 1);
				});
				break;
			case HARDEST_TO_EASIEST:
				cards.sort(Comparator.comparingDouble(c -> -wrongShare(u, c)));
				break;
			case LEAST_STUDIED:
				cards.sort(Comparator.comparingInt(c -> u.scores.getOrDefault(c.id, Collections.emptyList()).size()));
				break;
			default:
				break;
		}
		return n > 0 && n < cards.size() ? new ArrayList<>(cards.subList(0, n)) : cards;
	}

	private static double wrongShare(Store.User u, Store.Card c) {
		List<Boolean> s = u.scores.get(c.id);
		return s == null ? 0.5 : Collections.frequency(s, false) / (double) s.size();
	}

	/** Share of the cards whose last score was right, in percent. */
	static int progress(Store.User u, List<Store.Card> cards) {
		if (cards.isEmpty()) {
			return 0;
		}
		int right = 0;
		for (Store.Card c : cards) {
			List<Boolean> s = u.scores.get(c.id);
			if (s != null && s.get(s.size() - 1)) {
				right++;
			}
		}
		return right * 100 / cards.size();
	}

	private CardUserDisplay cardUser(Store.User u, Store.Card c) {
		CardUserDisplay cd = v1.card(new CardUserDisplay(), db.docOfCard(c.id), c);
		cd.setCrumbTrail(new ArrayList<>(u.scores.getOrDefault(c.id, Collections.emptyList())));
		cd.setMastered(u.mastered.contains(c.id));
		return cd;
	}

	private ScoringSession scoringSession(Store.User u, Store.Session s) {
		ScoringSession ss = new ScoringSession();
		ss.setSessionID(s.id);
		ss.setUser(new UserKey(u.id));
		ss.setType(SessionType.valueOf(s.type));
		ss.setFilter(SessionFilter.valueOf(s.filter));
		ss.setBucket(SessionBucket.valueOf(s.bucket));
		ss.setBucketKey(bucketKey(s));
		List<CardUserDisplay> order = new ArrayList<>();
		List<CardKey> correct = new ArrayList<>(), incorrect = new ArrayList<>();
		for (int id : s.cards) {
			Store.Doc d = db.docOfCard(id);
			if (d != null) {
				order.add(cardUser(u, db.card(id)));
			}
			if (s.scores.containsKey(id)) {
				(s.scores.get(id) ? correct : incorrect).add(new CardKey(id));
			}
		}
		ss.setCardOrder(order);
		ss.setCorrectCards(correct);
		ss.setIncorrectCards(incorrect);
		ss.setBucketSize(s.cards.size() - s.scores.size());
		ss.setSessionStart(new Date(s.created));
		ss.setSessionTime((int) ((System.currentTimeMillis() - s.created) / 1000));
		ss.setStartingIndex(s.scores.size());
		return ss;
	}

	private static EntityKey bucketKey(Store.Session s) {
		return s.bucket.equals("FOLDER") ? new FolderKey(s.bucketId) : new DocumentKey(s.bucketId);
	}

	private ScoringSessionResult result(Store.Session s) {
		int correct = Collections.frequency(s.scores.values(), true);
		int studied = s.scores.size();
		ScoringSessionResult result = new ScoringSessionResult();
		result.setCorrectCards(correct);
		result.setIncorrectCards(studied - correct);
		result.setStudiedCards(studied);
		result.setNotStudied(s.cards.size() - studied);
		result.setPercentScore(studied == 0 ? 0 : correct * 100 / studied);
		result.setComplete(s.ended != null || studied == s.cards.size());
		result.setCircleGraph(String.valueOf(result.getPercentScore()));
		return result;
	}

	SessionName sessionName(Store.User u, String id) {
		Store.Session s = session(u, id);
		SessionName name = new SessionName();
		name.setBucket(SessionBucket.valueOf(s.bucket));
		name.setBucketKey(bucketKey(s));
		name.setType(SessionType.valueOf(s.type));
		name.setName(s.bucket.equals("FOLDER") ? db.folder(u, s.bucketId).name : db.doc(s.bucketId).name);
		return name;
	}

	/** Multiple-choice, true/false and short-answer questions (the card's back to be typed) made from the session's cards; the other cards of the pool give the wrong answers. */
	private Quiz quiz(Store.User u, Store.Session s, Req r) {
		List<String> kinds = new ArrayList<>();
		if ("true".equals(r.param("multipleChoiceQuestions"))) {
			kinds.add("MC");
		}
		if ("true".equals(r.param("trueFalseQuestions"))) {
			kinds.add("TF");
		}
		if ("true".equals(r.param("fillInTheBlankQuestions"))) {
			kinds.add("SA");
		}
		List<Store.Card> pool = pool(u, SessionBucket.valueOf(s.bucket), s.bucketId);
		int count = Math.min(r.intParam("count", s.cards.size()), s.cards.size());
		if (kinds.isEmpty() || pool.size() < 2 || count < 1) {
			throw new Fail(400, "CANNOT_GENERATE_QUIZ");
		}
		List<QuizQuestion> questions = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			Store.Card card = db.card(s.cards.get(i));
			CardDisplay shown = v1.card(new CardDisplay(), db.docOfCard(card.id), card);
			List<Store.Card> others = new ArrayList<>(pool);
			others.remove(card);
			Collections.shuffle(others, random);
			QuizQuestion q;
			if (kinds.get(i % kinds.size()).equals("MC")) {
				MultipleChoiceQuestion mc = new MultipleChoiceQuestion();
				List<CardDisplay> answers = new ArrayList<>();
				for (Store.Card o : others.subList(0, Math.min(3, others.size()))) {
					answers.add(v1.card(new CardDisplay(), db.docOfCard(o.id), o));
				}
				int correctIndex = random.nextInt(answers.size() + 1);
				answers.add(correctIndex, shown);
				mc.setAnswers(answers);
				mc.setCorrectIndex(correctIndex);
				q = mc;
			} else if (kinds.get(i % kinds.size()).equals("SA")) {
				ShortAnswerQuestion sa = new ShortAnswerQuestion();
				sa.setAnswer(card.text[1]);
				q = sa;
			} else {
				TrueFalseQuestion tf = new TrueFalseQuestion();
				boolean truth = random.nextBoolean();
				Store.Card answer = truth ? card : others.get(0);
				tf.setAnswer(v1.card(new CardDisplay(), db.docOfCard(answer.id), answer));
				tf.setTrueOrFalse(truth);
				q = tf;
			}
			q.setCardDisplay(shown);
			q.setQuestionNum(i + 1);
			questions.add(q);
		}
		Quiz quiz = new Quiz();
		quiz.setSessionID(s.id);
		quiz.setQuizQuestions(questions);
		return quiz;
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;");
	}
}
