package com.calnorel.stubserver;

import com.calnorel.stubserver.StubServer.Fail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Part of the stand-in backend (see StubServer): textbooks with their chapters, sections, questions and answer steps (v2). */
class Textbooks {

	static class Book {
		int id;
		String title, author, isbn, edition, status;
		Integer group;
		final List<Integer> docs = new ArrayList<>();
		final List<Chapter> chapters = new ArrayList<>();
	}

	/** A chapter, or a section of one (sections have no sections). */
	static class Chapter {
		int id, book;
		Integer chapter;
		String name, number;
		final List<Chapter> sections = new ArrayList<>();
		final List<Question> questions = new ArrayList<>();
	}

	static class Question {
		int id, chapter;
		Integer section;
		String number, type = "EXERCISE", text;
		final List<String> steps = new ArrayList<>();
	}

	private final Store db;
	final Map<Integer, Book> books = new LinkedHashMap<>();
	final Map<Integer, Chapter> chapters = new LinkedHashMap<>();
	final Map<Integer, Question> questions = new LinkedHashMap<>();

	Textbooks(StubServer s, V2 v2) {
		this.db = s.db;

		s.v2("GET", "textbooks/getTbsBooks", r -> {
			v2.me(r);
			List<Object> list = new ArrayList<>();
			for (Book b : books.values()) {
				list.add(bookMap(b));
			}
			return list;
		});
		s.v2("GET", "textbooks/{id}/details", r -> {
			v2.me(r);
			Book b = book(r.intVar("id"));
			List<Object> list = new ArrayList<>();
			Map<String, String> types = new LinkedHashMap<>();
			for (Chapter c : b.chapters) {
				list.add(chapterMap(c, types));
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("textBook", null);
			m.put("chapters", list);
			m.put("dictionaryMap", types);
			return m;
		});
		s.v2("GET", "answer/{id}", r -> {
			v2.me(r);
			Question q = questions.get(r.intVar("id"));
			if (q == null) {
				throw new Fail(404, "INVALID_PARAMETERS");
			}
			List<Object> steps = new ArrayList<>();
			for (int i = 0; i < q.steps.size(); i++) {
				Map<String, Object> step = new LinkedHashMap<>();
				step.put("name", "Step " + (i + 1));
				step.put("content", q.steps.get(i));
				steps.add(step);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", q.id);
			m.put("chapterId", q.chapter);
			m.put("sectionId", q.section);
			m.put("bookId", chapters.get(q.chapter).book);
			m.put("steps", steps);
			return m;
		});
		s.v2("GET", "documents/{id}/textbook/materials", r -> {
			v2.me(r);
			Book b = book(r.intVar("id"));
			int offset = r.intParam("pageOffset", 0);
			List<Object> list = new ArrayList<>();
			for (int i = offset; i < b.docs.size() && list.size() < r.intParam("limit", b.docs.size()); i++) {
				list.add(v2.document(db.doc(b.docs.get(i))));
			}
			return list;
		});
	}

	/** The books of the class a folder of the user stands for, as the class page's textbook strip reads them. */
	List<Object> forGroup(Integer group) {
		List<Object> list = new ArrayList<>();
		for (Book b : books.values()) {
			if (group != null && group.equals(b.group)) {
				list.add(bookMap(b));
			}
		}
		return list;
	}

	private Book book(int id) {
		Book b = books.get(id);
		if (b == null) {
			throw new Fail(404, "INVALID_PARAMETERS");
		}
		return b;
	}

	private static Map<String, Object> bookMap(Book b) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", b.id);
		m.put("title", b.title);
		m.put("author", b.author);
		m.put("isbn", b.isbn);
		m.put("edition", b.edition);
		m.put("publisher", "");
		m.put("pictureLink", "");
		m.put("status", b.status);
		return m;
	}

	private static Map<String, Object> chapterMap(Chapter c, Map<String, String> types) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", c.id);
		m.put(c.chapter == null ? "bookId" : "chapterId", c.chapter == null ? c.book : c.chapter);
		m.put("name", c.name);
		m.put("number", c.number);
		List<Object> questions = new ArrayList<>();
		for (Question q : c.questions) {
			Map<String, Object> qm = new LinkedHashMap<>();
			qm.put("id", q.id);
			qm.put("chapterId", q.chapter);
			qm.put("sectionId", q.section);
			qm.put("number", q.number);
			qm.put("parentEditionQuestionId", 0);
			qm.put("type", q.type);
			qm.put("text", q.text);
			questions.add(qm);
			types.put(q.type, q.type.charAt(0) + q.type.substring(1).toLowerCase());
		}
		m.put("questions", questions);
		if (c.chapter == null) {
			List<Object> sections = new ArrayList<>();
			for (Chapter sec : c.sections) {
				sections.add(chapterMap(sec, types));
			}
			m.put("sections", sections);
		}
		return m;
	}

	// ---- seeding ----

	Book addBook(String title, String author, String status, Integer group) {
		Book b = new Book();
		b.id = db.id();
		b.title = title;
		b.author = author;
		b.isbn = "978" + b.id;
		b.edition = "2";
		b.status = status;
		b.group = group;
		books.put(b.id, b);
		return b;
	}

	/** A chapter of the book (parent a book id) or a section of a chapter (parent a chapter id). */
	Chapter addChapter(int parent, String name) {
		Chapter c = new Chapter();
		c.id = db.id();
		c.name = name;
		Chapter of = chapters.get(parent);
		if (of != null) {
			c.chapter = of.id;
			c.book = of.book;
			of.sections.add(c);
			c.number = of.number + "." + of.sections.size();
		} else {
			Book b = book(parent);
			c.book = b.id;
			b.chapters.add(c);
			c.number = String.valueOf(b.chapters.size());
		}
		chapters.put(c.id, c);
		return c;
	}

	Question addQuestion(int chapterOrSection, String text, String... steps) {
		Chapter c = chapters.get(chapterOrSection);
		Question q = new Question();
		q.id = db.id();
		q.chapter = c.chapter == null ? c.id : c.chapter;
		q.section = c.chapter == null ? null : c.id;
		q.text = text;
		c.questions.add(q);
		q.number = String.valueOf(c.questions.size());
		q.steps.addAll(java.util.Arrays.asList(steps));
		questions.put(q.id, q);
		return q;
	}
}
