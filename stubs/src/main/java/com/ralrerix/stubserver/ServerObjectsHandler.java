// Part of the stand-in for the analytics server (not available), a plain stand-in: the inbox, schedule, subscription, config and cluster-admin tags.
package com.ralrerix.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Keeps inbox messages (one per report or document execution of a user's sessions, plus copies),
 * schedules, subscriptions, contacts and addresses, project settings and DB roles, and answers the
 * commands of the inbox, schedule, subscription, config and cluster-admin calls from them. The
 * stand-in holds no licence: a key or compliance check always refuses, and compliance answers count
 * users and sessions against zero licences, never compliant. Returns null for a tag it does not know.
 */
final class ServerObjectsHandler implements Commands.Handler {
	/** A key check refused (the stand-in accepts no key). */
	static final int E_KEY = -2147213793;

	private static final Pattern ID = Pattern.compile("[0-9A-Fa-f]{32}");

	/** A message of a user's inbox. */
	static final class Msg {
		final String mid, userId;
		final State.Obj object;
		final long created = System.currentTimeMillis();
		String name;
		boolean read, saved, hidden;
		Msg(String mid, String userId, State.Obj object, String name) {
			this.mid = mid; this.userId = userId; this.object = object; this.name = name;
		}
	}

	/** A schedule (scheduled maintenance) of a project; its content is the schedules XML it was saved with. */
	static final class Schedule {
		final String id;
		final State.Project project;
		String name, description, content;
		int flags, hour = -1, minute = -1;
		boolean enabled = true;
		Schedule(String id, State.Project project) { this.id = id; this.project = project; }
	}

	static final class Subscription {
		final String id, ownerId;
		String name, objectId, triggerId, contactId, deliveryType, projectId;
		final Set<String> recipients = new LinkedHashSet<>();
		Subscription(String id, String ownerId) { this.id = id; this.ownerId = ownerId; }
	}

	static final class Contact {
		final String id;
		String name, userId = "";
		int type;
		boolean enabled = true;
		final List<String> addresses = new ArrayList<>();
		Contact(String id) { this.id = id; }
	}

	private final State state;
	private final Commands commands;
	private final Map<String, Msg> inbox = new LinkedHashMap<>();
	private final Map<String, Schedule> schedules = new LinkedHashMap<>();
	private final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
	private final Map<String, Contact> contacts = new LinkedHashMap<>();
	/** Address id to its contact id and XML. */
	private final Map<String, String[]> addresses = new LinkedHashMap<>();
	/** Object id to the schedule ids / user ids associated with it. */
	private final Map<String, Set<String>> objectSchedules = new LinkedHashMap<>();
	private final Map<String, Set<String>> objectUsers = new LinkedHashMap<>();
	private String projectsSchedules = "";
	/** Project id to its locale update, DB role ids. */
	private final Map<String, String> projectLocales = new LinkedHashMap<>();
	private final Map<String, Set<String>> dbRoles = new LinkedHashMap<>();
	private final Map<String, String> serverDefs = new LinkedHashMap<>();

	ServerObjectsHandler(State state, Commands commands) {
		this.state = state;
		this.commands = commands;
	}

	@Override
	public Frame.Reply handle(Commands.Ctx c) throws Commands.Fail {
		synchronized (this) {
			return dispatch(c);
		}
	}

	private Frame.Reply dispatch(Commands.Ctx c) throws Commands.Fail {
		switch (c.tag) {
		// ------------------------------------------------------------ inbox
		case "gim": {
			State.Session s = commands.session(c);
			String filter = c.cmd.getTextContent().trim();
			Element fe = first(c.cmd);
			if (fe != null)
				filter = fe.hasAttribute("n") ? fe.getAttribute("n") : fe.getAttribute("ptn");
			List<Msg> l = new ArrayList<>();
			for (Msg m : messages(s.user))
				if (!m.hidden && (filter.isEmpty() || m.name.toLowerCase().contains(filter.toLowerCase())))
					l.add(m);
			StringBuilder sb = new StringBuilder("<msgs fg=\"").append(c.intAttr("fg", 0)).append("\" cnt=\"").append(l.size()).append('"');
			if (c.attr("fo") != null)
				sb.append(" fo=\"").append(Commands.esc(c.attr("fo"))).append('"');
			sb.append('>');
			for (Msg m : page(l, c.intAttr("bb", 1), c.intAttr("bc", -1)))
				sb.append(msgXml(m));
			return c.ok(sb.append("</msgs>").toString());
		}
		case "dupmsg": {
			State.Session s = commands.session(c);
			Msg m = msg(s, c.attr("mid"));
			List<State.User> to = new ArrayList<>();
			String dst = c.attr("dst");
			if (dst == null || dst.isBlank())
				to.add(s.user);
			else
				for (String id : dst.split("\\s*,\\s*"))
					to.add(userById(id));
			StringBuilder sb = new StringBuilder("<dupmsg mid=\"");
			for (int i = 0; i < to.size(); i++) {
				Msg copy = new Msg(State.newId(), to.get(i).id, m.object, m.name);
				copy.saved = true;
				inbox.put(copy.mid, copy);
				sb.append(i > 0 ? "," : "").append(copy.mid);
			}
			return c.ok(sb.append("\"/>").toString());
		}
		case "ims": {
			State.Session s = commands.session(c);
			return c.ok(0).putInt(msg(s, c.attr("mid")).saved ? 1 : 0);
		}
		case "rfi": {
			State.Session s = commands.session(c);
			Msg m = msg(s, c.attr("mid"));
			m.hidden = true;
			m.saved = false;
			return c.ok("<rfi mid=\"" + m.mid + "\" fg=\"" + c.intAttr("fg", 0) + "\"/>");
		}
		case "rim": {
			State.Session s = commands.session(c);
			Msg m = msg(s, c.attr("mid"));
			inbox.remove(m.mid);
			state.executions.remove(m.mid);
			return c.ok("<rim mid=\"" + m.mid + "\" fg=\"" + c.intAttr("fg", 0) + "\"/>");
		}
		case "sti": {
			State.Session s = commands.session(c);
			Msg m = msg(s, c.attr("mid"));
			m.hidden = false;
			m.saved = true;
			return c.ok(0);
		}
		case "sms": {
			State.Session s = commands.session(c);
			msg(s, c.attr("mid")).read = true;
			return c.ok(0);
		}
		case "umdn": {
			State.Session s = commands.session(c);
			String n = c.attr("n");
			if (n == null || n.isBlank())
				throw new Commands.Fail(Commands.E_FAIL, "A message needs a display name");
			msg(s, c.attr("mid")).name = n;
			return c.ok(0);
		}
		// ------------------------------------------------------------ schedules
		case "ssm": {
			State.Session s = commands.session(c);
			State.Project pr = project(s, c.attr("pgd"));
			String n = c.attr("n");
			if (n == null || n.isBlank())
				throw new Commands.Fail(Commands.E_FAIL, "A schedule needs a name");
			Schedule sch = null;
			for (Schedule x : schedules.values())
				if (x.project == pr && x.name.equalsIgnoreCase(n))
					sch = x;
			boolean update = c.intAttr("upd", 0) != 0;
			if (update && sch == null)
				throw new Commands.Fail(Commands.E_NOT_FOUND, "Schedule '" + n + "' was not found");
			if (!update && sch != null)
				throw new Commands.Fail(Commands.E_FAIL, "A schedule named '" + n + "' already exists");
			if (sch == null) {
				sch = new Schedule(State.newId(), pr);
				schedules.put(sch.id, sch);
			}
			sch.name = n;
			sch.description = c.attr("des") == null ? "" : c.attr("des");
			sch.flags = c.intAttr("fg", 0);
			sch.content = inner(c.cmd);
			for (Element e : Commands.descendants(c.cmd)) {
				if (e.hasAttribute("hr"))
					sch.hour = Commands.parseInt(e.getAttribute("hr"), -1);
				if (e.hasAttribute("min"))
					sch.minute = Commands.parseInt(e.getAttribute("min"), -1);
			}
			// Saving only stores the schedule, with the hour and minute taken from its XML, so it
			// can be listed and matched by time; this stub never runs it when that time comes,
			// unlike a server that runs scheduled work once a schedule falls due. Here executions
			// come only from schnow and trigger_event.
			return c.ok(0);
		}
		case "gschs": {
			State.Session s = commands.session(c);
			String pid = c.attr("pgd");
			State.Project pr = pid == null || pid.isEmpty() ? null : project(s, pid);
			List<Schedule> l = new ArrayList<>();
			for (Schedule x : schedules.values())
				if (pr == null ? s.user.projects.contains(x.project) : x.project == pr)
					l.add(x);
			StringBuilder sb = new StringBuilder("<schs fg=\"").append(c.intAttr("fg", 0)).append("\" stid=\"").append(c.intAttr("stid", 0))
				.append("\" cnt=\"").append(l.size()).append("\">");
			for (Schedule x : page(l, c.intAttr("vs", 1), -1))
				sb.append(scheduleXml(x, false));
			return c.ok(sb.append("</schs>").toString());
		}
		case "gschd": {
			State.Session s = commands.session(c);
			return c.ok(scheduleXml(schedule(s, c.attr("schid")), true));
		}
		case "dsm": {
			State.Session s = commands.session(c);
			Schedule x = schedule(s, c.attr("smid"));
			schedules.remove(x.id);
			for (Set<String> ids : objectSchedules.values())
				ids.remove(x.id);
			return c.ok(0);
		}
		case "gsm": {
			State.Session s = commands.session(c);
			Schedule x = schedule(s, c.attr("schid"));
			State.Project pr = project(s, c.attr("pn"));
			return c.ok("<sm n=\"" + Commands.esc(c.attr("n")) + "\" des=\"" + Commands.esc(c.attr("des")) + "\" schid=\"" + x.id + "\" schn=\""
				+ Commands.esc(x.name) + "\" pgd=\"" + pr.id + "\" pn=\"" + Commands.esc(pr.name) + "\" lt=\"" + c.intAttr("lt", 0) + "\" tmo=\""
				+ c.intAttr("tmo", 0) + "\"/>");
		}
		case "sch":
		case "usch": {
			State.Session s = commands.session(c);
			schedule(s, c.attr("oid")).enabled = "sch".equals(c.tag);
			return c.ok(0);
		}
		case "gtrgs": {
			State.Session s = commands.session(c);
			boolean eo = c.intAttr("eo", 0) != 0;
			String pid = c.attr("pgd");
			State.Project pr = pid == null || pid.isEmpty() ? null : project(s, pid);
			Set<String> only = null;
			Element objs = Commands.child(c.cmd, "objs");
			if (objs != null) {
				only = new LinkedHashSet<>();
				for (Element o : Commands.descendants(objs))
					only.addAll(objectSchedules.getOrDefault(o.getAttribute("oid").toUpperCase(), Set.of()));
			}
			List<Schedule> l = new ArrayList<>();
			for (Schedule x : schedules.values())
				if (s.user.projects.contains(x.project) && (!eo || x.enabled) && (pr == null || x.project == pr) && (only == null || only.contains(x.id)))
					l.add(x);
			return c.ok(triggersXml(c, l));
		}
		case "gtbtp": {
			State.Session s = commands.session(c);
			String[][] pairs = { { "fyr", "tyr" }, { "fmon", "tmon" }, { "fday", "tday" }, { "fhr", "thr" }, { "fmin", "tmin" } };
			for (String[] p : pairs)
				if (c.intAttr(p[0], 0) > c.intAttr(p[1], 0))
					throw new Commands.Fail(Commands.E_FAIL, "Time pattern: " + p[0] + " is after " + p[1]);
			boolean eo = c.intAttr("eo", 0) != 0;
			List<Schedule> l = new ArrayList<>();
			for (Schedule x : schedules.values())
				if (s.user.projects.contains(x.project) && (!eo || x.enabled) && x.hour >= c.intAttr("fhr", 0) && x.hour <= c.intAttr("thr", 0)
					&& x.minute >= c.intAttr("fmin", 0) && x.minute <= c.intAttr("tmin", 0))
					l.add(x);
			return c.ok(triggersXml(c, l));
		}
		case "schnow": {
			State.Session s = commands.session(c);
			Schedule x = schedule(s, c.attr("schid"));
			State.Obj o = object(s, c.attr("rid"));
			if (o.type != State.TYPE_REPORT && o.type != State.TYPE_DOCUMENT)
				throw new Commands.Fail(Commands.E_FAIL, "'" + o.name + "' is not a report or document");
			String mid = run(s, o);
			return c.ok("<schnow schid=\"" + x.id + "\" rid=\"" + o.id + "\" mid=\"" + mid + "\"/>");
		}
		// ------------------------------------------------------------ subscriptions
		case "svsub": {
			State.Session s = commands.session(c);
			Element e = first(c.cmd);
			if (e == null)
				throw new Commands.Fail(Commands.E_FAIL, "The subscription XML is empty");
			String id = e.getAttribute("subscription_id");
			Subscription sub;
			if (!id.isEmpty()) {
				sub = subscription(s, id);
			} else {
				sub = new Subscription(State.newId(), s.user.id);
			}
			State.Obj o = object(s, e.hasAttribute("oid") ? e.getAttribute("oid") : sub.objectId);
			Schedule trigger = schedule(s, e.hasAttribute("trigger_id") ? e.getAttribute("trigger_id") : sub.triggerId);
			String contact = e.hasAttribute("contact_id") ? e.getAttribute("contact_id").toUpperCase() : sub.contactId;
			if (contact != null && !contact.isEmpty())
				contact(contact);
			sub.objectId = o.id;
			sub.projectId = o.project.id;
			sub.triggerId = trigger.id;
			sub.contactId = contact == null ? "" : contact;
			sub.name = e.hasAttribute("n") ? e.getAttribute("n") : sub.name == null ? o.name : sub.name;
			sub.deliveryType = e.hasAttribute("delivery_type") ? e.getAttribute("delivery_type") : sub.deliveryType == null ? "inbox" : sub.deliveryType;
			subscriptions.put(sub.id, sub);
			return c.ok("<svsub subscription_id=\"" + sub.id + "\"/>");
		}
		case "gsubs":
		case "gsubc": {
			State.Session s = commands.session(c);
			String pid = c.attr("pgd");
			State.Project pr = pid == null || pid.isEmpty() ? null : project(s, pid);
			List<Subscription> l = new ArrayList<>();
			for (Subscription x : subscriptions.values())
				if (visible(s, x) && (pr == null || pr.id.equals(x.projectId)) && match(c.attr("owner_id"), x.ownerId)
					&& match(c.attr("contact_id"), x.contactId) && match(c.attr("oid"), x.objectId) && match(c.attr("trigger_id"), x.triggerId)
					&& match(c.attr("delivery_type"), x.deliveryType))
					l.add(x);
			if ("gsubc".equals(c.tag))
				return c.ok("<subc cnt=\"" + l.size() + "\" fg=\"" + c.intAttr("fg", 0) + "\"/>");
			boolean details = c.intAttr("incd", 0) != 0;
			StringBuilder sb = new StringBuilder("<subs cnt=\"").append(l.size()).append("\">");
			for (Subscription x : page(l, c.intAttr("bb", 1), c.intAttr("bc", -1)))
				sb.append(subscriptionXml(x, details));
			return c.ok(sb.append("</subs>").toString());
		}
		case "gsub": {
			State.Session s = commands.session(c);
			return c.ok(subscriptionXml(subscription(s, c.attr("subscription_id")), true));
		}
		case "rsub": {
			State.Session s = commands.session(c);
			subscriptions.remove(subscription(s, c.attr("subscription_id")).id);
			return c.ok(0);
		}
		case "add_recipients": {
			State.Session s = commands.session(c);
			Element e = first(c.cmd);
			Subscription sub = subscription(s, e == null ? null : e.getAttribute("subscription_id"));
			int before = sub.recipients.size();
			for (Element r : Commands.descendants(e))
				if (r.hasAttribute("contact_id"))
					sub.recipients.add(contact(r.getAttribute("contact_id")).id);
			return c.ok("<add_recipients subscription_id=\"" + sub.id + "\" cnt=\"" + (sub.recipients.size() - before) + "\"/>");
		}
		case "trigger_event": {
			State.Session s = commands.session(c);
			String oid = c.attr("oid") == null ? "" : c.attr("oid").toUpperCase();
			int n = 0;
			for (Subscription x : subscriptions.values())
				if (visible(s, x) && x.triggerId.equals(oid)) {
					run(s, state.object(x.objectId));
					n++;
				}
			if (n == 0)
				throw new Commands.Fail(Commands.E_NOT_FOUND, "No subscription waits for the event " + oid);
			return c.ok(0);
		}
		case "svct": {
			commands.session(c);
			String id = c.attr("contact_id");
			Contact ct = id == null || id.isEmpty() ? new Contact(State.newId()) : contact(id);
			Element e = first(c.cmd);
			if (e == null || (e.getAttribute("n").isEmpty() && ct.name == null))
				throw new Commands.Fail(Commands.E_FAIL, "A contact needs a name");
			if (!e.getAttribute("n").isEmpty())
				ct.name = e.getAttribute("n");
			ct.type = Commands.parseInt(e.getAttribute("contact_type"), ct.type);
			contacts.put(ct.id, ct);
			return c.ok(0);
		}
		case "gct": {
			commands.session(c);
			return c.ok(contactXml(contact(c.attr("contact_id")), c.intAttr("incd", 0) != 0));
		}
		case "rct":
		case "rcts": {
			commands.session(c);
			String ids = c.attr("rct".equals(c.tag) ? "contact_id" : "contact_ids");
			List<Contact> l = new ArrayList<>();
			for (String id : (ids == null ? "" : ids).split("\\s*,\\s*"))
				l.add(contact(id));
			for (Contact ct : l) {
				contacts.remove(ct.id);
				if ("rct".equals(c.tag) || c.intAttr("rma", 0) != 0)
					for (String a : ct.addresses)
						addresses.remove(a);
			}
			return c.ok(0);
		}
		case "dct":
		case "ect": {
			commands.session(c);
			contact(c.attr("contact_id")).enabled = "ect".equals(c.tag);
			return c.ok(0);
		}
		case "gacts":
		case "gctss": {
			commands.session(c);
			String ptn = c.attr("ptn") == null ? "" : c.attr("ptn").replace("*", "").toLowerCase();
			int type = c.intAttr("contact_type", 0), status = c.intAttr("status", 0);
			List<Contact> l = new ArrayList<>();
			for (Contact ct : contacts.values())
				if (ct.name.toLowerCase().contains(ptn) && (type == 0 || ct.type == type) && (status != 1 || ct.enabled) && (status != 2 || !ct.enabled))
					l.add(ct);
			l.sort(Comparator.comparing((Contact ct) -> ct.name.toLowerCase()));
			if (c.intAttr("ord", 0) != 0)
				java.util.Collections.reverse(l);
			StringBuilder sb = new StringBuilder("<cts cnt=\"").append(l.size()).append("\">");
			for (Contact ct : page(l, c.intAttr("bb", 1), c.intAttr("bc", -1)))
				sb.append(contactXml(ct, c.intAttr("incd", 0) != 0));
			return c.ok(sb.append("</cts>").toString());
		}
		case "svadr": {
			commands.session(c);
			Contact ct = contact(c.attr("contact_id"));
			Element e = first(c.cmd);
			String id = e != null && !e.getAttribute("address_id").isEmpty() ? e.getAttribute("address_id").toUpperCase() : State.newId();
			if (e != null && !e.getAttribute("address_id").isEmpty() && !addresses.containsKey(id))
				throw new Commands.Fail(Commands.E_NOT_FOUND, "Address " + id + " was not found");
			addresses.put(id, new String[] { ct.id, inner(c.cmd) });
			if (!ct.addresses.contains(id))
				ct.addresses.add(id);
			return c.ok("<svadr address_id=\"" + id + "\" contact_id=\"" + ct.id + "\"/>");
		}
		case "gadr": {
			commands.session(c);
			String[] a = addresses.get(upper(c.attr("address_id")));
			if (a == null)
				throw new Commands.Fail(Commands.E_NOT_FOUND, "Address " + c.attr("address_id") + " was not found");
			return c.ok("<adr address_id=\"" + upper(c.attr("address_id")) + "\" contact_id=\"" + a[0] + "\">" + a[1] + "</adr>");
		}
		case "lcu": {
			commands.session(c);
			State.User u = userById(c.attr("user_id"));
			List<Contact> l = new ArrayList<>();
			for (String id : (c.attr("contact_ids") == null ? "" : c.attr("contact_ids")).split("\\s*,\\s*"))
				l.add(contact(id));
			for (Contact ct : l)
				ct.userId = u.id;
			return c.ok(0);
		}
		case "gdevs": {
			commands.session(c);
			StringBuilder sb = new StringBuilder("<devs>");
			Set<String> types = new LinkedHashSet<>(List.of("inbox"));
			for (Subscription x : subscriptions.values())
				types.add(x.deliveryType);
			for (String t : types)
				sb.append("<dev id=\"").append(State.guid("device:" + t)).append("\" delivery_type=\"").append(Commands.esc(t)).append("\"/>");
			return c.ok(sb.append("</devs>").toString());
		}
		case "check_ncs_cs":
			commands.session(c);
			return c.ok(0).putInt(1);
		case "get_ds_settings": {
			State.Session s = commands.session(c);
			State.Project pr = project(s, c.attr("pgd"));
			int n = 0;
			for (Subscription x : subscriptions.values())
				if (pr.id.equals(x.projectId))
					n++;
			return c.ok("<ds_settings pgd=\"" + pr.id + "\" subs=\"" + n + "\"/>");
		}
		case "spas":
			commands.session(c);
			projectsSchedules = inner(c.cmd);
			return c.ok(0);
		case "gpas":
			commands.session(c);
			return c.ok("<pas>" + projectsSchedules + "</pas>");
		case "soas":
		case "soau": {
			State.Session s = commands.session(c);
			State.Obj o = object(s, c.attr("oid"));
			Set<String> set = ("soas".equals(c.tag) ? objectSchedules : objectUsers).computeIfAbsent(o.id, k -> new LinkedHashSet<>());
			for (String id : ids(Commands.text(c.cmd, "adds"))) {
				if ("soas".equals(c.tag))
					schedule(s, id);
				else
					userById(id);
				set.add(id);
			}
			set.removeAll(ids(Commands.text(c.cmd, "rms")));
			return c.ok(0);
		}
		case "goas":
		case "goau": {
			State.Session s = commands.session(c);
			State.Obj o = object(s, c.attr("oid"));
			StringBuilder sb = new StringBuilder("<" + c.tag + " oid=\"" + o.id + "\">");
			for (String id : ("goas".equals(c.tag) ? objectSchedules : objectUsers).getOrDefault(o.id, Set.of()))
				sb.append("<id>").append(id).append("</id>");
			return c.ok(sb.append("</" + c.tag + ">").toString());
		}
		case "csacl": {
			State.Session s = commands.session(c);
			State.Obj o = object(s, c.attr("oid"));
			State.User u = userById(c.attr("user_id"));
			return c.ok("<csacl oid=\"" + o.id + "\" user_id=\"" + u.id + "\" acl=\"" + (u.projects.contains(o.project) ? 1 : 0) + "\"/>");
		}
		// ------------------------------------------------------------ configuration
		case "csd": {
			commands.session(c);
			Element e = first(c.cmd);
			String n = e == null ? "" : e.getAttribute("n");
			if (n.isEmpty())
				throw new Commands.Fail(Commands.E_FAIL, "A server definition needs a name");
			if (serverDefs.containsValue(n))
				throw new Commands.Fail(Commands.E_FAIL, "A server definition named '" + n + "' already exists");
			String id = State.guid("svrdef:" + n);
			serverDefs.put(id, n);
			return c.ok("<csd id=\"" + id + "\" n=\"" + Commands.esc(n) + "\"/>");
		}
		case "msd": {
			State.Session s = commands.session(c);
			if (c.attr("pgd") != null && !c.attr("pgd").isEmpty())
				project(s, c.attr("pgd"));
			List<Element> l = new ArrayList<>();
			for (Element e : Commands.descendants(c.cmd))
				if (e.getTagName().equals("s"))
					l.add(e);
			if (l.isEmpty())
				throw new Commands.Fail(Commands.E_FAIL, "The server definition change holds no setting");
			StringBuilder sb = new StringBuilder("<svrd>");
			synchronized (state.settings) {
				for (Element e : l) {
					int ix = Commands.parseInt(e.getAttribute("ix"), -1);
					if (ix < 0)
						throw new Commands.Fail(Commands.E_FAIL, "Setting index '" + e.getAttribute("ix") + "' is not a number");
					if (ix == 70 && Commands.parseInt(e.getAttribute("v"), -1) < 60)
						throw new Commands.Fail(Commands.E_FAIL, "The session idle timeout must be at least 60 seconds");
				}
				for (Element e : l) {
					state.settings.put(Integer.parseInt(e.getAttribute("ix").trim()), e.getAttribute("v"));
					sb.append("<s ix=\"").append(e.getAttribute("ix").trim()).append("\" v=\"").append(Commands.esc(e.getAttribute("v"))).append("\"/>");
				}
			}
			return c.ok(sb.append("</svrd>").toString());
		}
		case "grps": {
			commands.session(c);
			StringBuilder sb = new StringBuilder("<prjs>");
			for (State.Project p : state.projects.values())
				sb.append("<prj id=\"").append(p.id).append("\" n=\"").append(Commands.esc(p.name)).append("\" st=\"").append(p.status).append("\"/>");
			return c.ok(sb.append("</prjs>").toString());
		}
		case "sud": {
			commands.session(c);
			int n = 0;
			for (Element e : Commands.descendants(c.cmd)) {
				if (!e.hasAttribute("ln"))
					continue;
				State.User u = state.user(e.getAttribute("ln"));
				if (u == null)
					throw new Commands.Fail(Commands.E_NOT_FOUND, "User '" + e.getAttribute("ln") + "' was not found");
				List<State.Project> keep = new ArrayList<>();
				for (String p : e.getAttribute("prjs").split("\\s*,\\s*"))
					for (State.Project pr : state.projects.values())
						if (pr.name.equalsIgnoreCase(p) || pr.id.equalsIgnoreCase(p))
							keep.add(pr);
				if (e.hasAttribute("prjs")) {
					u.projects.clear();
					u.projects.addAll(keep);
				}
				n++;
			}
			return c.ok("<sud cnt=\"" + n + "\"/>");
		}
		case "gfup": {
			State.Session s = commands.session(c);
			State.Project pr = project(s, c.attr("pgd"));
			Element e = first(c.cmd);
			State.User u = e != null && e.hasAttribute("user_id") ? userById(e.getAttribute("user_id")) : s.user;
			return c.ok("<fup user_id=\"" + u.id + "\" pgd=\"" + pr.id + "\" access=\"" + (u.projects.contains(pr) ? 1 : 0) + "\"/>");
		}
		case "rpls":
		case "rdls":
			commands.session(c);
			return c.ok(0);
		case "pcc":
			commands.session(c);
			throw new Commands.Fail(Commands.E_FAIL, "Not in compliance: the stand-in server grants no licence");
		case "clc":
			commands.session(c);
			// status (result code): 0 = in compliance; the stand-in grants no licence, so never.
			return c.ok(1).putString(complianceXml(c));
		case "gcl":
		case "gcpulc":
		case "gnulc":
			commands.session(c);
			return c.ok(complianceXml(c));
		case "gublt":
			commands.session(c);
			// Users holding licence type p1: none, the stand-in grants no licence.
			return c.ok("<users lt=\"" + c.intAttr("p1", 0) + "\" cnt=\"0\"/>");
		case "gusps": {
			commands.session(c);
			StringBuilder sb = new StringBuilder("<users cnt=\"").append(state.users.size()).append("\">");
			for (State.User u : state.users.values())
				sb.append("<user id=\"").append(u.id).append("\" ln=\"").append(Commands.esc(u.login)).append("\" prjs=\"").append(u.projects.size()).append("\"/>");
			return c.ok(sb.append("</users>").toString());
		}
		case "gulcs":
			commands.session(c);
			// total (result code): users holding a licence, none here.
			return c.ok("<ulcs cnt=\"0\" p1=\"" + c.intAttr("p1", 0) + "\"/>");
		case "sps": {
			State.Project pr = state.projects.get(upper(c.attr("pgd")));
			if (pr == null)
				throw new Commands.Fail(Commands.E_NOT_FOUND, "Project " + c.attr("pgd") + " is not on this server");
			Element e = first(c.cmd);
			if (e == null || !e.getAttribute("st").trim().matches("-?\\d+"))
				throw new Commands.Fail(Commands.E_FAIL, "The project status request holds no status");
			pr.status = Integer.parseInt(e.getAttribute("st").trim());
			return c.ok(0);
		}
		case "set_prj_lcls": {
			State.Session s = commands.session(c);
			State.Project pr = project(s, c.attr("pgd"));
			String xml = inner(c.cmd);
			if (Commands.descendants(c.cmd).stream().noneMatch(e -> e.getTagName().equals("lcl")))
				throw new Commands.Fail(Commands.E_FAIL, "The locale update names no locale");
			projectLocales.put(pr.id, xml);
			return c.ok(0);
		}
		case "gprjlcl": {
			String xml = projectLocales.get(upper(c.attr("pgd")));
			return xml == null ? null : c.ok(xml);
		}
		case "add_dbr":
		case "remove_dbr": {
			State.Session s = commands.session(c);
			State.Project pr = project(s, c.attr("pgd"));
			Set<String> roles = dbRoles.computeIfAbsent(pr.id, k -> new LinkedHashSet<>());
			for (Element e : Commands.descendants(c.cmd)) {
				if (!e.getTagName().equals("dbr"))
					continue;
				String id = upper(e.getAttribute("dbrid"));
				if ("remove_dbr".equals(c.tag) && !roles.contains(id))
					throw new Commands.Fail(Commands.E_NOT_FOUND, "DB role " + id + " is not in the project");
			}
			for (Element e : Commands.descendants(c.cmd))
				if (e.getTagName().equals("dbr")) {
					if ("add_dbr".equals(c.tag))
						roles.add(upper(e.getAttribute("dbrid")));
					else
						roles.remove(upper(e.getAttribute("dbrid")));
				}
			return c.ok(0);
		}
		case "updmd":
		case "exec_mdupdate_cmd": {
			commands.session(c);
			String dbi = c.attr("dbi");
			if (dbi == null || dbi.isEmpty())
				throw new Commands.Fail(Commands.E_FAIL, "No database instance given");
			return c.ok("<mdupd dbi=\"" + Commands.esc(dbi) + "\" tp=\"" + c.intAttr("tp", 0) + "\" vrf=\"" + c.intAttr("vrf", 0) + "\" ver=\""
				+ State.VERSION + "\" upd=\"0\"/>");
		}
		case "rekey": {
			commands.session(c);
			if (!state.sessions.containsKey(upper(c.attr("dst_sid"))))
				throw new Commands.Fail(Commands.E_SESSION, "The session " + c.attr("dst_sid") + " is not valid or has been closed");
			return c.ok(0);
		}
		case "ckey":
			throw new Commands.Fail(E_KEY, "The licence key was not accepted");
		case "gafs":
		case "gfsl":
			commands.session(c);
			// The stand-in keeps no fences.
			return c.ok("<fences" + (c.attr("n") != null ? " n=\"" + Commands.esc(c.attr("n")) + "\"" : "") + " ip=\"" + Commands.esc(c.attr("ip")) + "\"/>");
		// ------------------------------------------------------------ cluster admin
		case "gcm": {
			StringBuilder sb = new StringBuilder("<clusters><cluster n=\"").append(Commands.esc(state.clusterName)).append("\">");
			sb.append("<node n=\"").append(Commands.esc(c.localHost)).append("\"/>");
			for (String n : state.clusterMembers)
				sb.append("<node n=\"").append(Commands.esc(n)).append("\"/>");
			for (StandInServer p : state.peers)
				sb.append("<node n=\"").append(Commands.esc(p.getHost())).append("\"/>");
			return c.ok(sb.append("</cluster></clusters>").toString());
		}
		case "jcluster": {
			String n = c.attr("n");
			if (n == null || n.isBlank())
				throw new Commands.Fail(Commands.E_FAIL, "No node named to join");
			if (n.equalsIgnoreCase(c.localHost) || state.clusterMembers.stream().anyMatch(n::equalsIgnoreCase))
				throw new Commands.Fail(Commands.E_FAIL, "'" + n + "' is already in the cluster");
			state.clusterMembers.add(n);
			return c.ok(0);
		}
		case "lcluster": {
			String n = c.attr("n");
			if (n == null || !state.clusterMembers.removeIf(n::equalsIgnoreCase))
				throw new Commands.Fail(Commands.E_NOT_FOUND, "'" + n + "' is not a member of the cluster");
			return c.ok(0);
		}
		case "mansvrprj":
		case "manclusterprj": {
			if (!state.clusterName.equalsIgnoreCase(c.attr("cln")))
				throw new Commands.Fail(Commands.E_NOT_FOUND, "This node is not in the cluster '" + c.attr("cln") + "'");
			int act = c.intAttr("prjact", 0);
			if (act <= 0)
				throw new Commands.Fail(Commands.E_FAIL, "Unknown project action " + c.attr("prjact"));
			// This node, and for the cluster its live peers; members known by name only cannot be reached.
			List<State> reached = new ArrayList<>(List.of(state));
			List<String> failed = new ArrayList<>();
			if ("manclusterprj".equals(c.tag)) {
				failed.addAll(state.clusterMembers);
				for (StandInServer peer : state.peers)
					if (ClusterHandler.alive(peer))
						reached.add(peer.state);
					else
						failed.add(peer.getHost());
			}
			// Action 1 loads the nodes' projects (status 0), any other takes them offline (-1).
			for (State st : reached)
				for (State.Project p : st.projects.values())
					p.status = act == 1 ? 0 : -1;
			if (failed.isEmpty())
				return c.ok(0);
			StringBuilder sb = new StringBuilder("<failedsvrs>");
			for (String n : failed)
				sb.append("<failedsvr n=\"").append(Commands.esc(n)).append("\"/>");
			return c.ok(sb.append("</failedsvrs>").toString());
		}
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ lookups

	/** The user's inbox, taking in the executions of its sessions that are not in it yet. */
	private List<Msg> messages(State.User u) {
		for (State.Execution e : state.executions.values()) {
			State.Session owner = state.sessions.get(e.sessionId);
			if (owner != null && owner.user == u && !inbox.containsKey(e.messageId))
				inbox.put(e.messageId, new Msg(e.messageId, u.id, e.object, e.object.name));
		}
		List<Msg> l = new ArrayList<>();
		for (Msg m : inbox.values())
			if (m.userId.equals(u.id))
				l.add(m);
		return l;
	}

	private Msg msg(State.Session s, String mid) throws Commands.Fail {
		messages(s.user);
		Msg m = inbox.get(upper(mid));
		if (m == null || !m.userId.equals(s.user.id))
			throw new Commands.Fail(Commands.E_NOT_FOUND, "Message " + mid + " is not in the inbox");
		return m;
	}

	/** Runs a report or document for the session as the core does; the new message goes to the inbox. */
	private String run(State.Session s, State.Obj o) {
		State.Execution e = new State.Execution(State.newId(), state.nextJobId(), s.id, o, 0, null);
		state.executions.put(e.messageId, e);
		return e.messageId;
	}

	static State.Project project(State.Session s, String idOrName) throws Commands.Fail {
		State.Project pr = idOrName != null && !idOrName.isEmpty() ? s.user.project(idOrName)
			: s.project != null ? s.project : s.user.projects.isEmpty() ? null : s.user.projects.get(0);
		if (pr == null)
			throw new Commands.Fail(Commands.E_NOT_FOUND, "Project '" + idOrName + "' was not found");
		return pr;
	}

	private State.Obj object(State.Session s, String id) throws Commands.Fail {
		return commands.object(s, id);
	}

	private Schedule schedule(State.Session s, String id) throws Commands.Fail {
		Schedule x = schedules.get(upper(id));
		if (x == null || !s.user.projects.contains(x.project))
			throw new Commands.Fail(Commands.E_NOT_FOUND, "Schedule " + id + " was not found");
		return x;
	}

	private Subscription subscription(State.Session s, String id) throws Commands.Fail {
		Subscription x = subscriptions.get(upper(id));
		if (x == null || !visible(s, x))
			throw new Commands.Fail(Commands.E_NOT_FOUND, "Subscription " + id + " was not found");
		return x;
	}

	private static boolean visible(State.Session s, Subscription x) {
		return x.ownerId.equals(s.user.id) || x.recipients.contains(s.user.id);
	}

	private Contact contact(String id) throws Commands.Fail {
		Contact ct = contacts.get(upper(id));
		if (ct == null)
			throw new Commands.Fail(Commands.E_NOT_FOUND, "Contact " + id + " was not found");
		return ct;
	}

	private State.User userById(String id) throws Commands.Fail {
		for (State.User u : state.users.values())
			if (u.id.equalsIgnoreCase(id == null ? "" : id.trim()))
				return u;
		throw new Commands.Fail(Commands.E_NOT_FOUND, "User " + id + " was not found");
	}

	// ------------------------------------------------------------------ XML

	private static String msgXml(Msg m) {
		return "<msg mid=\"" + m.mid + "\" n=\"" + Commands.esc(m.name) + "\" oid=\"" + m.object.id + "\" tp=\"" + m.object.type + "\" pid=\""
			+ m.object.project.id + "\" rd=\"" + (m.read ? 1 : 0) + "\" sv=\"" + (m.saved ? 1 : 0) + "\" ct=\"" + m.created + "\"/>";
	}

	private static String scheduleXml(Schedule x, boolean details) {
		String head = "<sch id=\"" + x.id + "\" n=\"" + Commands.esc(x.name) + "\" des=\"" + Commands.esc(x.description) + "\" pgd=\"" + x.project.id
			+ "\" fg=\"" + x.flags + "\" en=\"" + (x.enabled ? 1 : 0) + "\" hr=\"" + x.hour + "\" min=\"" + x.minute + "\"";
		return details ? head + ">" + x.content + "</sch>" : head + "/>";
	}

	private static String triggersXml(Commands.Ctx c, List<Schedule> l) {
		StringBuilder sb = new StringBuilder("<trgs fg=\"").append(c.intAttr("fg", 0)).append("\" cnt=\"").append(l.size()).append("\">");
		for (Schedule x : l)
			sb.append("<trg id=\"").append(x.id).append("\" n=\"").append(Commands.esc(x.name)).append("\" pgd=\"").append(x.project.id)
				.append("\" en=\"").append(x.enabled ? 1 : 0).append("\"/>");
		return sb.append("</trgs>").toString();
	}

	private static String subscriptionXml(Subscription x, boolean details) {
		StringBuilder sb = new StringBuilder("<sub subscription_id=\"").append(x.id).append("\" n=\"").append(Commands.esc(x.name)).append("\" owner_id=\"")
			.append(x.ownerId).append("\" oid=\"").append(x.objectId).append("\" trigger_id=\"").append(x.triggerId).append("\" contact_id=\"")
			.append(x.contactId).append("\" delivery_type=\"").append(Commands.esc(x.deliveryType)).append("\" pgd=\"").append(x.projectId).append('"');
		if (!details)
			return sb.append("/>").toString();
		sb.append("><rcps>");
		for (String r : x.recipients)
			sb.append("<rcp contact_id=\"").append(r).append("\"/>");
		return sb.append("</rcps></sub>").toString();
	}

	private String contactXml(Contact ct, boolean details) {
		StringBuilder sb = new StringBuilder("<ct contact_id=\"").append(ct.id).append("\" n=\"").append(Commands.esc(ct.name)).append("\" contact_type=\"")
			.append(ct.type).append("\" status=\"").append(ct.enabled ? 1 : 2).append("\" user_id=\"").append(ct.userId).append('"');
		if (!details)
			return sb.append("/>").toString();
		sb.append('>');
		for (String a : ct.addresses)
			sb.append("<adr address_id=\"").append(a).append("\">").append(addresses.containsKey(a) ? addresses.get(a)[1] : "").append("</adr>");
		return sb.append("</ct>").toString();
	}

	/** Compliance from what the stand-in knows: named users, users with a session, CPUs; zero licences granted. */
	private String complianceXml(Commands.Ctx c) {
		Set<String> active = new LinkedHashSet<>();
		for (State.Session s : state.sessions.values())
			active.add(s.user.id);
		return "<" + c.tag + " p1=\"" + c.intAttr("p1", 0) + "\" named=\"" + state.users.size() + "\" active=\"" + active.size() + "\" cpus=\""
			+ Runtime.getRuntime().availableProcessors() + "\" licensed=\"0\" compliant=\"0\"/>";
	}

	static <T> List<T> page(List<T> l, int bb, int bc) {
		int from = Math.min(l.size(), Math.max(1, bb) - 1);
		int to = bc < 0 ? l.size() : Math.min(l.size(), from + bc);
		return l.subList(from, to);
	}

	private static boolean match(String want, String have) {
		return want == null || want.isEmpty() || want.equalsIgnoreCase(have);
	}

	private static List<String> ids(String s) {
		List<String> l = new ArrayList<>();
		Matcher m = ID.matcher(s);
		while (m.find())
			l.add(m.group().toUpperCase());
		return l;
	}

	private static String upper(String s) {
		return s == null ? "" : s.trim().toUpperCase();
	}

	private static Element first(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	/** The content of the element as XML. */
	static String inner(Element e) {
		StringBuilder sb = new StringBuilder();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			sb.append(Commands.serialize(n));
		return sb.toString();
	}
}
