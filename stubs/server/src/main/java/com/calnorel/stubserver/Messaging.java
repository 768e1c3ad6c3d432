package com.calnorel.stubserver;

import com.sb.data.client.message.MessageContainer;
import com.sb.data.client.message.MessageDisplay;
import com.sb.data.client.message.MessageKey;
import com.sb.data.client.message.MessageThreadContainer;
import com.sb.data.client.message.MessageThreadDisplay;
import com.sb.data.client.message.MessageThreadKey;
import com.sb.data.client.notifications.NotificationsBundle;
import com.sb.data.client.user.UserDisplay;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Part of the stand-in backend (see StubServer): the v1 message threads (inbox, sent, archive), the notifications bundle and the profile's billing status. */
class Messaging {

	private final Store db;

	Messaging(StubServer s, V1 v1) {
		this.db = s.db;
		s.v1("GET", "messages/threads", r -> threads(v1.me(r), "inbox"));
		s.v1("GET", "messages/sent/threads", r -> threads(v1.me(r), "sent"));
		s.v1("GET", "messages/archived/threads", r -> threads(v1.me(r), "archived"));
		s.v1("GET", "messages/threads/{id}", r -> {
			Store.User u = v1.me(r);
			Store.Thread t = db.threads.get(r.intVar("id"));
			if (t == null || !t.users.contains(u.id) || t.deleted.contains(u.id)) {
				throw new StubServer.Fail(404, "INVALID_PARAMETERS");
			}
			return container(u, t);
		});
		// The profile's billing row: nobody has paid.
		s.v1("GET", "billing/status", r -> V2.billingInfo(v1.me(r)));
		s.v1("GET", "notifications", r -> {
			NotificationsBundle b = new NotificationsBundle();
			b.setNotifications(new ArrayList<>());
			b.setReminders(v1.reminders(v1.me(r), false));
			return b;
		});
	}

	/** Inbox: threads with a message to the user; sent: threads with one from the user; neither archived nor deleted. */
	private List<MessageThreadContainer> threads(Store.User u, String box) {
		List<MessageThreadContainer> list = new ArrayList<>();
		for (Store.Thread t : db.threads.values()) {
			if (!t.users.contains(u.id) || t.deleted.contains(u.id) || t.archived.contains(u.id) != box.equals("archived")) {
				continue;
			}
			boolean to = false, from = false;
			for (Store.Message m : db.messages.values()) {
				if (m.thread == t.id) {
					to |= m.to.contains(u.id);
					from |= m.from == u.id;
				}
			}
			if (box.equals("archived") || (box.equals("inbox") ? to : from)) {
				list.add(0, container(u, t));
			}
		}
		return list;
	}

	private MessageThreadContainer container(Store.User u, Store.Thread t) {
		List<MessageContainer> messages = new ArrayList<>();
		int unread = 0;
		for (Store.Message m : db.messages.values()) {
			if (m.thread != t.id) {
				continue;
			}
			MessageDisplay d = new MessageDisplay();
			set(d, "messageKey", new MessageKey(m.id));
			set(d, "subject", m.subject);
			set(d, "body", m.body);
			set(d, "dateSent", new Date(m.sent));
			MessageContainer c = new MessageContainer();
			c.setMessage(d);
			c.setSender(V1.userDisplay(db.users.get(m.from)));
			List<UserDisplay> recipients = new ArrayList<>();
			for (int id : m.to) {
				recipients.add(V1.userDisplay(db.users.get(id)));
			}
			c.setUserRecipients(recipients);
			messages.add(c);
			if (m.to.contains(u.id) && !t.read.contains(u.id)) {
				unread++;
			}
		}
		MessageThreadDisplay td = new MessageThreadDisplay();
		set(td, "threadKey", new MessageThreadKey(t.id));
		set(td, "unreadCount", unread);
		set(td, "archived", t.archived.contains(u.id));
		set(td, "deleted", t.deleted.contains(u.id));
		MessageThreadContainer c = new MessageThreadContainer();
		c.setMessages(messages);
		c.setThread(td);
		return c;
	}

	/** The model's message classes have no setters: their fields are filled as the mapper fills them. */
	private static void set(Object o, String name, Object value) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
