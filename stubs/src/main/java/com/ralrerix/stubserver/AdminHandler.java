// Part of the stand-in for the analytics server (not available): a plain stand-in; no query engine, no warehouse, no caches.
// Answers the tags of user info and privileges, password change, notifications, server administration, performance counters and project admin.
package com.ralrerix.stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;

import com.ralrerix.utils.crypto.CryptoSessionKey;

/**
 * Answers the administration tags that {@link Extra} does not; null for a tag it does not know.
 * Password cipher text (what the client sends when message encryption is off) is not decoded:
 * such a change is accepted as far as it can be checked (session, well-formed cipher text of a
 * known cipher version) and leaves the stored password as it is. Plain passwords (what the client
 * sends inside AES-encrypted messages, which this stand-in has it resend in the clear) are checked
 * and changed.
 */
final class AdminHandler implements Commands.Handler {
	/** E_INVALIDARG: the client's "at least one user was not found" code of the notification commands. */
	static final int E_INVALIDARG = -2147024809;
	/** Privilege ids from this one up are administration privileges, granted to the administrator only. */
	static final int FIRST_ADMIN_PRIVILEGE = 200;
	/** Privilege ids run from 1 to 311: ten 32-bit masks. */
	static final int MASK_INTS = 10;
	static final int LAST_PRIVILEGE = 311;

	private static final Pattern CIPHER_TEXT = Pattern.compile("(00000000|00000001|00000010)(?:[0-9A-Fa-f]{2}){32,}");
	private static final int[] LOCALES = { 1033, 1031, 1036 };
	/** Counter names by locale: server counters, then project counters. */
	private static final Map<Integer, String[]> COUNTER_NAMES = Map.of(
		1033, new String[] { "Open Sessions", "Executing Jobs", "Loaded Projects", "Open Project Sessions", "Project Jobs" },
		1031, new String[] { "Offene Sitzungen", "Laufende Auftr\u00e4ge", "Geladene Projekte", "Offene Projektsitzungen", "Projektauftr\u00e4ge" },
		1036, new String[] { "Sessions ouvertes", "Travaux en cours", "Projets charg\u00e9s", "Sessions de projet ouvertes", "Travaux du projet" });

	private final State state;
	private final Commands commands;
	private volatile boolean perfMonitoring = true;

	AdminHandler(State state, Commands commands) {
		this.state = state;
		this.commands = commands;
	}

	@Override
	public Frame.Reply handle(Commands.Ctx c) throws Commands.Fail {
		switch (c.tag) {
		// privileges and password (gui is answered by the core dispatch)
		case "gup": {
			State.Session s = commands.session(c);
			Frame.Reply r = c.ok(0).putInt(MASK_INTS);
			for (int m : privilegeMask(s.user))
				r.putInt(m);
			return r;
		}
		case "guap":
			return allPrivileges(c);
		case "cpwd":
			return changePassword(c);
		// notifications
		case "dossier_comment_notification":
			return pushNotification(c);
		case "email_notification":
			return email(c);
		// server administration (jobs, user connections and busy status are in Extra)
		case "gdbcis": {
			commands.session(c);
			return c.ok("<dbcis maxi=\"" + c.intAttr("maxi", 0) + "\" lfg=\"" + c.intAttr("lfg", 0) + "\" cn=\"0\"/>");
		}
		case "ddbcs": {
			commands.session(c);
			regex(c.cmd.getTextContent().trim());
			return c.ok("<ddbcs n=\"0\"/>");
		}
		case "gci":
		case "gdci":
		case "gcui":
			return cacheInfo(c);
		case "ac":
		case "mdcs":
		case "mcbs":
			return manipulateCaches(c);
		case "pc": {
			commands.session(c);
			String group = c.attr("pgd");
			if (group != null && state.projects.get(group.toUpperCase()) == null && userById(group) == null)
				throw new Commands.Fail(Commands.E_NOT_FOUND, "Cache group " + group + " is neither a project nor a user of this server");
			// No cache is purged here: after the group check the reply always counts 0, whereas a
			// real server removes the caches it is asked to purge.
			return c.ok("<pc fg=\"" + c.intAttr("fg", 0) + "\" n=\"0\"/>");
		}
		case "pgss":
			return purgeStatistics(c);
		case "perform_project_load_balancing":
			commands.session(c);
			// No project is moved between nodes: the reply only reports how many projects this
			// server holds, whereas a real server rebalances the projects across the cluster.
			return c.ok("<pplb projects=\"" + state.projects.size() + "\"/>");
		// performance counters
		case "gpct":
			return counters(c, false);
		case "gpcv":
			return counters(c, true);
		case "localize_perfcounters": {
			int lcl = c.intAttr("lcl", 0);
			String[] names = COUNTER_NAMES.get(lcl);
			if (names == null)
				throw new Commands.Fail(Commands.E_NOT_FOUND, "No counter names for locale " + lcl);
			StringBuilder sb = new StringBuilder("<pcts lcl=\"").append(lcl).append("\">");
			for (int i = 0; i < names.length; i++)
				sb.append("<pct id=\"").append(i + 1).append("\" n=\"").append(Commands.esc(names[i])).append("\"/>");
			return c.ok(sb.append("</pcts>").toString());
		}
		case "lpct": {
			commands.session(c);
			if (!perfMonitoring)
				throw new Commands.Fail(Commands.E_FAIL, "Performance monitoring is disabled on this server");
			Map<String, Integer> values = counterValues(c.cmd.getTextContent().trim());
			return c.ok("<lpct lf=\"" + c.intAttr("lf", 0) + "\" fg=\"" + c.intAttr("fg", 0) + "\" n=\"" + values.size() + "\"/>");
		}
		case "get_performance_monitor_enabled":
			commands.session(c);
			return c.ok(String.valueOf(perfMonitoring));
		case "set_performance_monitor_enabled": {
			commands.session(c);
			String v = c.attr("v");
			if (!"1".equals(v) && !"0".equals(v))
				throw new Commands.Fail(Commands.E_FAIL, "v must be 1 or 0, not " + v);
			perfMonitoring = "1".equals(v);
			return c.ok(0);
		}
		// project admin
		case "cp":
			return createProject(c);
		case "delproj":
			return deleteProject(c);
		case "init_repository":
			return initRepository(c);
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ privileges and password

	/** Bit for privilege id n: byte (n-1)/8, high bit first; four bytes to an int, low byte first. */
	private static int[] privilegeMask(State.User u) {
		int[] m = new int[MASK_INTS];
		// Privileges here depend only on the login name: administrator gets ids 1 to 311 and
		// anyone else 1 to 199, whereas a real server takes them from the privileges and groups
		// set for the user.
		int last = "administrator".equalsIgnoreCase(u.login) ? LAST_PRIVILEGE : FIRST_ADMIN_PRIVILEGE - 1;
		for (int id = 1; id <= last; id++) {
			int b = (id - 1) / 8;
			m[b / 4] |= (0x80 >>> ((id - 1) % 8)) << (8 * (b % 4));
		}
		return m;
	}

	private Frame.Reply allPrivileges(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		List<State.Project> list = new ArrayList<>(s.user.projects);
		String pid = c.attr("pgd");
		if (pid != null) {
			State.Project p = s.user.project(pid);
			if (p == null)
				throw new Commands.Fail(Commands.E_NOT_FOUND, "User '" + s.user.login + "' has no access to project " + pid);
			list = List.of(p);
		}
		StringBuilder sb = new StringBuilder("<guap uid=\"").append(s.user.id).append("\">");
		int[] mask = privilegeMask(s.user);
		for (State.Project p : list) {
			sb.append("<pris pgd=\"").append(p.id).append("\">");
			for (int m : mask)
				sb.append("<pri>").append(m).append("</pri>");
			sb.append("</pris>");
		}
		return c.ok(sb.append("</guap>").toString());
	}

	private Frame.Reply changePassword(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		String pwd = c.attr("pwd"), npwd = c.attr("npwd");
		if (pwd == null || npwd == null)
			throw new Commands.Fail(Commands.E_FAIL, "cpwd needs pwd and npwd");
		boolean cipherOld = CIPHER_TEXT.matcher(pwd).matches(), cipherNew = CIPHER_TEXT.matcher(npwd).matches();
		if (cipherOld || cipherNew) {
			if (!cipherOld || !cipherNew)
				throw new Commands.Fail(Commands.E_FAIL, "Either both passwords are encrypted or neither is");
			CryptoSessionKey key = LoginHandler.conversionKey("getEndianConversionConstant");
			pwd = key.decrypt(pwd);
			npwd = key.decrypt(npwd);
		}
		synchronized (s.user) {
			if (!s.user.password.equals(pwd))
				throw new Commands.Fail(Commands.E_LOGIN, "The old password of '" + s.user.login + "' is not correct");
			if (npwd.equals(pwd))
				throw new Commands.Fail(Commands.E_FAIL, "The new password must differ from the old one");
			s.user.password = npwd;
		}
		return c.ok(0);
	}

	// ------------------------------------------------------------------ notifications

	/** The users named by u id under dsusers; cn must match their number; unknown ids fail with E_INVALIDARG. */
	private List<State.User> recipients(Commands.Ctx c) throws Commands.Fail {
		Element ds = Commands.child(c.cmd, "dsusers");
		if (ds == null)
			throw new Commands.Fail(Commands.E_FAIL, "No recipients (dsusers) given");
		List<State.User> users = new ArrayList<>();
		for (Element u : Commands.descendants(ds)) {
			if (!"u".equals(u.getTagName()))
				continue;
			State.User user = userById(u.getAttribute("id"));
			if (user == null)
				throw new Commands.Fail(E_INVALIDARG, "User " + u.getAttribute("id") + " is not in the metadata");
			users.add(user);
		}
		if (users.isEmpty() || Commands.parseInt(ds.getAttribute("cn"), -1) != users.size())
			throw new Commands.Fail(Commands.E_FAIL, "dsusers cn=\"" + ds.getAttribute("cn") + "\" but " + users.size() + " users given");
		return users;
	}

	private Frame.Reply pushNotification(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		Element doc = Commands.child(c.cmd, "doc");
		State.Obj o = state.object(doc == null ? null : doc.getAttribute("id"));
		if (o == null || (o.type != State.TYPE_DOCUMENT && o.type != State.TYPE_REPORT) || !s.user.projects.contains(o.project))
			throw new Commands.Fail(Commands.E_NOT_FOUND, "Document " + (doc == null ? "" : doc.getAttribute("id")) + " was not found");
		List<State.User> users = recipients(c);
		Element n = Commands.child(c.cmd, "notification");
		String title = n == null ? "" : Commands.text(n, "title"), body = n == null ? "" : Commands.text(n, "body");
		if (title.isEmpty() && body.isEmpty())
			throw new Commands.Fail(Commands.E_FAIL, "The notification has neither title nor body");
		StringBuilder sb = new StringBuilder("<dossier_comment_notification doc=\"").append(o.id).append("\" delivery_type=\"")
			.append(c.intAttr("delivery_type", 0)).append("\" background=\"").append(c.intAttr("background", 0)).append("\" title=\"")
			.append(Commands.esc(title)).append("\" cn=\"").append(users.size()).append("\">");
		for (State.User u : users)
			sb.append("<u id=\"").append(u.id).append("\" n=\"").append(Commands.esc(u.login)).append("\"/>");
		return c.ok(sb.append("</dossier_comment_notification>").toString());
	}

	private Frame.Reply email(Commands.Ctx c) throws Commands.Fail {
		commands.session(c);
		List<State.User> users = recipients(c);
		Element prs = Commands.child(c.cmd, "prs");
		String subject = prs == null ? "" : Commands.text(prs, "subject");
		StringBuilder sb = new StringBuilder("<email_notification tp=\"").append(c.intAttr("tp", 0)).append("\" subject=\"")
			.append(Commands.esc(subject)).append("\" html=\"").append(prs == null ? "" : Commands.text(prs, "is_body_html"))
			.append("\" cn=\"").append(users.size()).append("\">");
		for (State.User u : users)
			sb.append("<u id=\"").append(u.id).append("\" n=\"").append(Commands.esc(u.login)).append("\"/>");
		return c.ok(sb.append("</email_notification>").toString());
	}

	private State.User userById(String id) {
		for (State.User u : state.users.values())
			if (u.id.equalsIgnoreCase(id == null ? "" : id.trim()))
				return u;
		return null;
	}

	// ------------------------------------------------------------------ server administration

	private static void regex(String expression) throws Commands.Fail {
		try {
			Pattern.compile(expression);
		} catch (PatternSyntaxException e) {
			throw new Commands.Fail(Commands.E_FAIL, "Bad name expression: " + e.getMessage());
		}
	}

	/** The stand-in keeps no cube or datamart caches: the list is empty, the request checked. */
	private Frame.Reply cacheInfo(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		if ("1".equals(c.attr("cisvl"))) {
			String mid = c.attr("mid");
			State.Execution e = mid == null || mid.length() < 32 ? null : state.executions.get(mid.substring(0, 32).toUpperCase());
			if (e == null || !e.sessionId.equals(s.id))
				throw new Commands.Fail(Commands.E_NOT_FOUND, "Message " + mid + " was not found in this session");
		}
		return c.ok("<cis tp=\"" + c.tag + "\" bb=\"" + c.intAttr("bb", 0) + "\" bc=\"" + c.intAttr("bc", 0) + "\" lfg=\""
			+ c.intAttr("lfg", 0) + "\" cn=\"0\"/>");
	}

	/** Every cache the manipulation names is unknown here; one that names none changes nothing. */
	private Frame.Reply manipulateCaches(Commands.Ctx c) throws Commands.Fail {
		commands.session(c);
		List<Element> parts = Commands.descendants(c.cmd);
		if (parts.isEmpty())
			throw new Commands.Fail(Commands.E_FAIL, "<" + c.tag + "> carries no manipulation element");
		for (Element e : parts)
			for (String a : new String[] { "id", "cid", "cache_id" })
				if (e.hasAttribute(a))
					throw new Commands.Fail(Commands.E_NOT_FOUND, "Cache " + e.getAttribute(a) + " was not found");
		Frame.Reply r = c.ok("<" + c.tag + " n=\"0\"/>");
		return "1".equals(c.attr("async")) ? r.messageId(State.newId()) : r;
	}

	private Frame.Reply purgeStatistics(Commands.Ctx c) throws Commands.Fail {
		commands.session(c);
		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		f.setLenient(false);
		Date from, to;
		try {
			from = f.parse(c.attr("pgfd") == null ? "" : c.attr("pgfd"));
			to = f.parse(c.attr("pgtd") == null ? "" : c.attr("pgtd"));
		} catch (ParseException e) {
			throw new Commands.Fail(Commands.E_FAIL, "Dates must be MM/dd/yyyy: " + e.getMessage());
		}
		if (from.after(to))
			throw new Commands.Fail(Commands.E_FAIL, "The purge starts after it ends");
		if (c.attr("pn") != null)
			regex(c.attr("pn"));
		// No statistics are removed: the dates and name expression are only validated before a
		// fixed reply, whereas a real server deletes the statistics records in the range.
		return c.ok("<pgss pgto=\"" + c.intAttr("pgto", 0) + "\"/>");
	}

	// ------------------------------------------------------------------ performance counters

	/** Server counters, and the project counters when a project name is given. */
	private Map<String, Integer> counterValues(String projectName) throws Commands.Fail {
		String[] names = COUNTER_NAMES.get(1033);
		Map<String, Integer> v = new LinkedHashMap<>();
		v.put(names[0], state.sessions.size());
		v.put(names[1], state.executions.size());
		v.put(names[2], state.projects.size());
		if (!projectName.isEmpty()) {
			State.Project p = null;
			for (State.Project x : state.projects.values())
				if (x.name.equalsIgnoreCase(projectName))
					p = x;
			if (p == null)
				throw new Commands.Fail(Commands.E_NOT_FOUND, "Project '" + projectName + "' is not on this server");
			int sessions = 0, jobs = 0;
			for (State.Session s : state.sessions.values())
				if (s.project == p)
					sessions++;
			for (State.Execution e : state.executions.values())
				if (e.object.project == p)
					jobs++;
			v.put(names[3], sessions);
			v.put(names[4], jobs);
		}
		return v;
	}

	private Frame.Reply counters(Commands.Ctx c, boolean values) throws Commands.Fail {
		String project = c.cmd.getTextContent().trim();
		StringBuilder sb = new StringBuilder(values ? "<pcvs" : "<pcts").append(project.isEmpty() ? "" : " pn=\"" + Commands.esc(project) + "\"").append('>');
		int i = 0;
		for (Map.Entry<String, Integer> e : counterValues(project).entrySet()) {
			sb.append("<pct id=\"").append(++i).append("\" n=\"").append(e.getKey()).append("\" cat=\"").append(i > 3 ? "Project" : "Server").append('"');
			sb.append(values ? " v=\"" + e.getValue() + "\"/>" : "/>");
		}
		return c.ok(sb.append(values ? "</pcvs>" : "</pcts>").toString());
	}

	// ------------------------------------------------------------------ project admin

	private static void checkLocale(int lcid) throws Commands.Fail {
		for (int l : LOCALES)
			if (l == lcid)
				return;
		throw new Commands.Fail(Commands.E_FAIL, "Locale " + lcid + " is not installed on this server");
	}

	private Frame.Reply createProject(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		String name = c.attr("n") == null ? "" : c.attr("n").trim();
		if (name.isEmpty())
			throw new Commands.Fail(Commands.E_FAIL, "A project needs a name");
		if (c.attr("primary_locale") != null)
			checkLocale(c.intAttr("primary_locale", 0));
		Element locales = Commands.child(c.cmd, "locales");
		if (locales != null) {
			int n = 0;
			for (Element e : Commands.descendants(locales))
				if ("reg_md".equals(e.getTagName())) {
					checkLocale(Commands.parseInt(e.getAttribute("lcl_id"), 0));
					n++;
				}
			if (n != Commands.parseInt(locales.getAttribute("cn"), -1))
				throw new Commands.Fail(Commands.E_FAIL, "locales cn=\"" + locales.getAttribute("cn") + "\" but " + n + " given");
		}
		State.Project p;
		synchronized (state.projects) {
			for (State.Project x : state.projects.values())
				if (x.name.equalsIgnoreCase(name))
					throw new Commands.Fail(Commands.E_FAIL, "A project named '" + name + "' already exists");
			int number = 0;
			for (State.Project x : state.projects.values())
				number = Math.max(number, x.number);
			p = new State.Project(State.guid("project:" + name + ":" + System.nanoTime()), name, number + 1);
			state.projects.put(p.id, p);
		}
		synchronized (state.objects) {
			state.add(new State.Obj(name, State.TYPE_FOLDER, null, p, false));
		}
		s.user.projects.add(p);
		return c.ok("<cp pid=\"" + p.id + "\" n=\"" + Commands.esc(name) + "\" pnb=\"" + p.number + "\"/>");
	}

	private Frame.Reply deleteProject(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		String did = c.attr("did") == null ? "" : c.attr("did").trim().toUpperCase();
		State.Project p = state.projects.get(did);
		if (p == null || !s.user.projects.contains(p))
			throw new Commands.Fail(Commands.E_NOT_FOUND, "Project " + did + " was not found");
		for (State.Session x : state.sessions.values())
			if (x.project == p && x != s)
				throw new Commands.Fail(Commands.E_FAIL, "Project '" + p.name + "' has open sessions");
		synchronized (state.projects) {
			state.projects.remove(p.id);
		}
		synchronized (state.objects) {
			state.objects.values().removeIf(o -> o.project == p);
		}
		for (State.User u : state.users.values())
			u.projects.remove(p);
		return c.ok("<delproj did=\"" + p.id + "\"/>");
	}

	/** No warehouse here: the repository is recorded by DSN and table prefix; the password is not checked. */
	private Frame.Reply initRepository(Commands.Ctx c) throws Commands.Fail {
		String dsn = c.attr("dsn") == null ? "" : c.attr("dsn").trim();
		if (dsn.isEmpty())
			throw new Commands.Fail(Commands.E_FAIL, "No data source name given");
		if (c.attr("ln") == null || c.attr("ln").isEmpty())
			throw new Commands.Fail(Commands.E_LOGIN, "No database login given for " + dsn);
		checkLocale(c.intAttr("lcl", 0));
		String prefix = c.attr("md_table_prefix") == null ? "" : c.attr("md_table_prefix");
		Map<String, String> repositories = state.stores.computeIfAbsent("repositories", k -> new ConcurrentHashMap<>());
		if (repositories.putIfAbsent(dsn + "|" + prefix, c.attr("ln")) != null)
			throw new Commands.Fail(Commands.E_FAIL, "Data source " + dsn + " already holds a repository with prefix '" + prefix + "'");
		return c.ok("<init_repository dsn=\"" + Commands.esc(dsn) + "\" db_type=\"" + c.intAttr("db_type", 0) + "\"/>");
	}
}
