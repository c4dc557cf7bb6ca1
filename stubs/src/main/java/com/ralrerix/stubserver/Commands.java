// Stand-in for the analytics server (not available): a plain stand-in so the library's own code runs; no query engine.
// Answers command 120 (version), 101 (cluster membership) and 92 (XML command named by its inner tag).
package com.ralrerix.stubserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns one request frame into one reply frame. An XML command's reply is one string whose shape
 * is the one the client's parser for that tag reads; a failure is a negative result code with the
 * message as the body, which the client raises as MSTRWebAPIException.
 */
final class Commands {
	/** Generic failure (E_FAIL). */
	static final int E_FAIL = -2147467259;
	/** Unknown command id or tag (E_NOTIMPL). */
	static final int E_NOTIMPL = -2147467263;
	/** Login refused: unknown user, wrong password, no access to the project. */
	static final int E_LOGIN = -2147216963;
	/** Unknown or closed session. */
	static final int E_SESSION = -2147209051;
	/** Unknown object, message or search id. */
	static final int E_NOT_FOUND = -2147216373;
	/** The client's own "encryption settings differ" result: it resends with the reply's user data. */
	static final int E_NEGOTIATE = -2147209160;

	static final int STATUS_RESULT = 1;
	static final int STATUS_PROMPT = 2;

	private final State state;
	private final StandInServer server;

	Commands(State state, StandInServer server) {
		this.state = state;
		this.server = server;
	}

	/** A failure answered as a negative result code. */
	static final class Fail extends Exception {
		final int code;
		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Answers a group of tags; null for a tag it does not know. */
	interface Handler {
		Frame.Reply handle(Ctx c) throws Fail;
	}

	/** The parts of one XML command a handler needs. */
	static final class Ctx {
		final Frame frame;
		final Element cmd;
		final String tag, xml, localHost;
		final int userData;
		Ctx(Frame frame, Element cmd, String xml, String localHost) {
			this.frame = frame;
			this.cmd = cmd;
			this.tag = cmd.getTagName();
			this.xml = xml;
			this.localHost = localHost;
			this.userData = frame.encodingCode() << 24;
		}
		String attr(String name) {
			return cmd.hasAttribute(name) ? cmd.getAttribute(name) : null;
		}
		int intAttr(String name, int dflt) {
			try {
				return cmd.hasAttribute(name) ? Integer.parseInt(cmd.getAttribute(name).trim()) : dflt;
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
		Frame.Reply ok(int result) {
			return new Frame.Reply(frame, result, userData);
		}
		Frame.Reply ok(String body) {
			return ok(0).putString(body);
		}
	}

	Frame.Reply handle(Frame req, String localHost) {
		switch (req.command()) {
		case 120:
			return new Frame.Reply(req, 0, 0).putString(State.VERSION);
		case 101:
			return membership(req, localHost);
		case 92:
			return xmlCommand(req, localHost);
		default:
			return new Frame.Reply(req, E_NOTIMPL, 0).putString("Command id " + req.command() + " is not known to the stand-in server");
		}
	}

	/** Command 101: this node and the other members of its cluster with their projects, laid out as MSIClusterClient.UnPackMembership reads it. */
	private Frame.Reply membership(Frame req, String localHost) {
		Frame.Reply r = new Frame.Reply(req, 0, 0);
		List<String> members = new ArrayList<>(List.of(localHost));
		members.addAll(state.clusterMembers);
		r.putInt(members.size() + state.peers.size());
		for (String member : members)
			ClusterHandler.putMember(r, state.clusterName, member, server.getPort(), true, state);
		for (StandInServer p : state.peers)
			ClusterHandler.putMember(r, state.clusterName, p.getHost(), p.getPort(), ClusterHandler.alive(p), p.state);
		return r;
	}

	private Frame.Reply xmlCommand(Frame req, String localHost) {
		int userData = req.encodingCode() << 24;
		if (req.encryptionProtocol() != 0) {
			// Link encryption is not spoken here: answer with the client's own negotiation result and
			// level 0 / protocol 0, so that it resends the same command as plain XML.
			return new Frame.Reply(req, E_NEGOTIATE, userData | 0x100);
		}
		String xml;
		try {
			xml = req.nextString(Frame.charset(req.encodingCode()));
		} catch (RuntimeException e) {
			return new Frame.Reply(req, E_FAIL, userData).putString("Malformed command body: " + e.getMessage());
		}
		Element cmd = parseCommand(xml);
		if (cmd == null)
			return new Frame.Reply(req, E_FAIL, userData).putString("The command is not well-formed XML");
		Ctx c = new Ctx(req, cmd, xml, localHost);
		try {
			Frame.Reply r = server.extra(c);
			return r != null ? r : dispatch(c);
		} catch (Fail f) {
			return new Frame.Reply(req, f.code, userData).putString(f.getMessage());
		} catch (RuntimeException e) {
			return new Frame.Reply(req, E_FAIL, userData).putString("Stand-in server error in <" + c.tag + ">: " + e);
		}
	}

	private Frame.Reply dispatch(Ctx c) throws Fail {
		switch (c.tag) {
		// sessionless discovery and housekeeping
		case "get_rest_url":
			return c.ok("<rsl><rest_url>" + esc(server.getRestUrl()) + "</rest_url></rsl>");
		case "web_license_info":
			return c.ok("<web_license_info st=\"0\"/>");
		case "get_svrdef_settings":
			if (!Frame.NO_ID.equals(c.frame.sessionId()))
				session(c);
			return c.ok(serverSettings());
		case "get_server_version":
			return c.ok("<gsv><version vr=\"" + State.VERSION + "\"/></gsv>");
		case "get_platform_info":
			return c.ok("<gpi><host_platform_info platform_enum=\"" + (System.getProperty("os.name").startsWith("Windows") ? 0 : 1)
				+ "\" os=\"" + esc(System.getProperty("os.name")) + "\"/></gpi>");
		case "gps":
			return c.ok(projectsXml(new ArrayList<>(state.projects.values())));
		case "gups": // in a session, or with a log-in
			return c.ok(projectsXml((c.attr("sid") != null ? session(c).user : login(c.attr("ln"), c.attr("pwd"))).projects));
		case "glcl":
			return c.ok(localesXml());
		case "gprjlcl": {
			String pid = c.attr("pgd");
			if (pid == null || !state.projects.containsKey(pid.toUpperCase()))
				throw new Fail(E_NOT_FOUND, "Project " + pid + " is not on this server");
			return c.ok(localesXml());
		}
		case "gsprs":
			return c.ok("<sprs><prp n=\"version\" v=\"" + State.VERSION + "\"/><prp n=\"cluster\" v=\"" + state.clusterName
				+ "\"/><prp n=\"port\" v=\"" + server.getPort() + "\"/><prp n=\"sessions\" v=\"" + state.sessions.size() + "\"/></sprs>");
		case "get_last_action_time":
			return lastActionTime(c);
		// sessions
		case "crs":
		case "cua":
			return createSession(c);
		case "cs": {
			State.Session s = session(c);
			state.sessions.remove(s.id);
			state.executions.values().removeIf(e -> e.sessionId.equals(s.id));
			state.searches.values().removeIf(e -> e.sessionId.equals(s.id));
			return c.ok(0);
		}
		case "ms": {
			State.Session s = session(c);
			s.flags = c.intAttr("snf", s.flags);
			return c.ok("<ms sid=\"" + s.id + "\" snf=\"" + s.flags + "\"/>");
		}
		case "atws":
			session(c);
			return LoginHandler.addTrustedWebServer(state, c);
		case "dtws":
			session(c);
			return LoginHandler.removeTrustedWebServer(state, c);
		case "gui": {
			State.Session s = session(c);
			return c.ok(0).putString(s.user.login).putString(s.user.fullName);
		}
		// reports and documents
		case "rr":
			return execute(c, State.TYPE_REPORT, text(c.cmd, "rid"), text(c.cmd, "pan"));
		case "grt":
		case "grtex":
		case "gjs":
			return results(c);
		case "ap": {
			State.Execution e = execution(c);
			String pan = text(c.cmd, "pan");
			if (!pan.isBlank())
				e.promptAnswers = pan;
			return c.ok(e.needsAnswers() ? STATUS_PROMPT : STATUS_RESULT).putString("<ap mid=\"" + e.messageId + "\" st=\""
				+ (e.needsAnswers() ? STATUS_PROMPT : STATUS_RESULT) + "\"/>");
		}
		case "gpa": {
			State.Execution e = execution(c);
			// rsc pct: how many of the object's prompts (a prompted object has one) are answered
			return c.ok("<pa mid=\"" + e.messageId + "\"><rsc pct=\"" + (e.object.prompted && e.promptAnswers != null ? 1 : 0) + "\"/>"
				+ (e.promptAnswers == null ? "" : e.promptAnswers) + "</pa>");
		}
		// objects, folders, search
		case "go":
			return findObject(c, c.attr("oid"));
		case "gfid":
			return folderId(c);
		case "srch":
			return search(c);
		case "gsr":
			return searchResults(c);
		default:
			throw new Fail(E_NOTIMPL, "The stand-in server does not know the command <" + c.tag + ">");
		}
	}

	// ------------------------------------------------------------------ sessions

	/**
	 * The session named by the sid attribute, else by the header; error when unknown or closed.
	 * A pgd_login names the project the command acts in: the session then acts in it.
	 */
	State.Session session(Ctx c) throws Fail {
		String sid = c.attr("sid");
		if (sid == null || sid.length() < 32)
			sid = c.frame.sessionId();
		else
			sid = sid.substring(0, 32).toUpperCase();
		State.Session s = state.sessions.get(sid);
		if (s == null)
			throw new Fail(E_SESSION, "The session " + sid + " is not valid or has been closed");
		String pgd = c.attr("pgd_login");
		if (pgd != null && !pgd.isEmpty()) {
			// the user's projects are those this node carries
			State.Project pr = s.user.project(pgd);
			if (pr == null)
				throw new Fail(E_LOGIN, "User '" + s.user.login + "' has no access to project '" + pgd + "'");
			s.project = pr;
		}
		s.lastAction = System.currentTimeMillis();
		return s;
	}

	/** An object of the session user's projects; error when unknown. */
	State.Obj object(State.Session s, String id) throws Fail {
		State.Obj o = state.object(id);
		if (o == null || !s.user.projects.contains(o.project))
			throw new Fail(E_NOT_FOUND, "Object " + id + " was not found");
		return o;
	}

	/** The elements of an attribute of the session user's projects; error when unknown. */
	List<String> elements(State.Session s, String atid) throws Fail {
		List<String> l = atid == null ? null : state.elements.get(atid.trim().toUpperCase());
		if (l == null || !s.user.projects.contains(state.object(atid).project))
			throw new Fail(E_NOT_FOUND, "Attribute " + atid + " was not found");
		return l;
	}

	/** A folder of the session user's projects; error when unknown. */
	State.Obj folder(State.Session s, String id) throws Fail {
		State.Obj f = state.object(id);
		if (f == null || f.type != State.TYPE_FOLDER || !s.user.projects.contains(f.project))
			throw new Fail(E_NOT_FOUND, "Folder " + id + " was not found");
		return f;
	}

	private State.User login(String login, String password) throws Fail {
		State.User u = state.user(login);
		if (u == null || !u.password.equals(password == null ? "" : password))
			throw new Fail(E_LOGIN, "Login failure: wrong user name or password for '" + login + "'");
		return u;
	}

	private Frame.Reply createSession(Ctx c) throws Fail {
		int mode = c.intAttr("amd", 1);
		State.User u;
		switch (mode) {
		case 1:  // standard
		case 16: // LDAP: checked against the same user list
			u = login(c.attr("ln"), c.attr("pwd"));
			break;
		case 8:  // anonymous
			u = state.user("guest");
			if (u == null)
				throw new Fail(E_LOGIN, "Anonymous login is not allowed: there is no guest user");
			break;
		case 512: { // an existing session
			State.Session old = state.sessions.get(c.attr("sid") == null ? "" : c.attr("sid").toUpperCase());
			if (old == null)
				throw new Fail(E_LOGIN, "Login failure: the session " + c.attr("sid") + " is not valid");
			u = old.user;
			break;
		}
		case 256:
		case 1024:
		case 4096: { // a token this server handed out
			Element ot = child(c.cmd, "otoken");
			String login = ot == null ? null : state.tokens.get(ot.getAttribute("otoken"));
			if (login == null)
				throw new Fail(E_LOGIN, "Login failure: the token is not valid");
			u = state.user(login);
			break;
		}
		case 2:   // Windows NT account, linked to a user
			u = LoginHandler.windowsUser(state, c);
			break;
		case 64:  // trusted: a web server's trust token vouches for uid
			u = LoginHandler.trustedUser(state, c);
			break;
		case 128: // Kerberos service ticket
			u = LoginHandler.kerberosUser(state, c, server.getPort());
			break;
		default:
			throw new Fail(E_LOGIN, "Authentication mode " + mode + " is not supported by the stand-in server");
		}
		State.Project pr = null;
		String pid = c.attr("pgd");
		String pn = c.attr("pn");
		String want = pid != null && !pid.isEmpty() ? pid : pn;
		if (want != null && !want.isEmpty()) {
			pr = u.project(want);
			if (pr == null)
				throw new Fail(E_LOGIN, "User '" + u.login + "' has no access to project '" + want + "'");
		}
		State.Session s = state.newSession(u, pr);
		s.flags = c.intAttr("snf", 0);
		if ("cua".equals(c.tag))
			return c.ok(0).sessionId(s.id).putString(s.id);
		int minutes = Math.max(1, Integer.parseInt(state.settings.get(70)) / 60);
		return c.ok(0).sessionId(s.id).putString("<crs sid=\"" + s.id + "\"><otoken otoken=\"" + state.newToken(u) + "\" ti=\"" + minutes + "\"/></crs>");
	}

	private Frame.Reply lastActionTime(Ctx c) throws Fail {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder sb = new StringBuilder("<lat>");
		String list = c.attr("sid_list");
		for (String sid : (list == null ? "" : list.trim()).split("\\s+")) {
			if (sid.isEmpty())
				continue;
			State.Session s = state.sessions.get(sid.toUpperCase());
			if (s == null)
				throw new Fail(E_SESSION, "The session " + sid + " is not valid or has been closed");
			sb.append("<last_action sid=\"").append(sid).append("\" ti=\"").append(f.format(new Date(s.lastAction))).append("\"/>");
		}
		return c.ok(sb.append("</lat>").toString());
	}

	private String serverSettings() {
		StringBuilder sb = new StringBuilder("<svrd>");
		state.settings.forEach((k, v) -> sb.append("<s ix=\"").append(k).append("\" v=\"").append(esc(v)).append("\"/>"));
		return sb.append("</svrd>").toString();
	}

	private static String projectsXml(List<State.Project> list) {
		StringBuilder sb = new StringBuilder("<prjs>");
		for (State.Project p : list)
			sb.append("<prj id=\"").append(p.id).append("\" n=\"").append(esc(p.name)).append("\" st=\"").append(p.status).append("\" pid=\"").append(p.number).append("\"/>");
		return sb.append("</prjs>").toString();
	}

	private static String localesXml() {
		// The locale list is fixed at three entries and is the same for every project, rather than
		// the locales actually installed on a real server.
		return "<lcls><lcl id=\"1033\" n=\"English (United States)\"/><lcl id=\"1031\" n=\"German (Germany)\"/><lcl id=\"1036\" n=\"French (France)\"/></lcls>";
	}

	// ------------------------------------------------------------------ executions

	private Frame.Reply execute(Ctx c, int type, String objectId, String answers) throws Fail {
		State.Session s = session(c);
		State.Obj o = state.object(objectId);
		if (o == null || o.type != type || !s.user.projects.contains(o.project))
			throw new Fail(E_NOT_FOUND, (type == State.TYPE_REPORT ? "Report " : "Document ") + objectId + " was not found");
		State.Execution e = new State.Execution(State.newId(), state.nextJobId(), s.id, o, c.intAttr("resf", 0),
			answers == null || answers.isBlank() ? null : answers);
		state.executions.put(e.messageId, e);
		return c.ok(e.needsAnswers() ? STATUS_PROMPT : STATUS_RESULT).messageId(e.messageId).jobId(e.jobId).putInt(0);
	}

	private State.Execution execution(Ctx c) throws Fail {
		State.Session s = session(c);
		String mid = c.attr("mid");
		State.Execution e = mid == null || mid.length() < 32 ? null : state.executions.get(mid.substring(0, 32).toUpperCase());
		if (e == null || !e.sessionId.equals(s.id))
			throw new Fail(E_NOT_FOUND, "Message " + mid + " was not found in this session");
		return e;
	}

	/** Results: the rows follow from the report id and the prompt answer; bb/bc page them. */
	private Frame.Reply results(Ctx c) throws Fail {
		State.Execution e = execution(c);
		if (e.needsAnswers())
			return c.ok(STATUS_PROMPT).putString("<prs mid=\"" + e.messageId + "\"><pr id=\"" + State.guid(e.object.id + "/prompt")
				+ "\" tp=\"number\" ttl=\"Number of regions\" min=\"1\" max=\"" + State.REGIONS.length + "\"/></prs>");
		int total = State.REGIONS.length;
		if (e.object.prompted) {
			Matcher m = Pattern.compile("\\d+").matcher(e.promptAnswers);
			if (m.find())
				total = Math.max(0, Math.min(State.REGIONS.length, Integer.parseInt(m.group())));
		}
		int bb = 1, bc = total;
		for (Element el : descendants(c.cmd)) {
			if (el.hasAttribute("bb"))
				bb = parseInt(el.getAttribute("bb"), bb);
			if (el.hasAttribute("bc"))
				bc = parseInt(el.getAttribute("bc"), bc);
		}
		bb = Math.max(1, bb);
		// The revenue numbers are made up from the hash of the object id, so a report gives the
		// same rows on every run; a real server computes them by executing the report against its
		// data.
		int seed = e.object.id.hashCode();
		List<long[]> rows = new ArrayList<>();
		for (int i = 0; i < State.REGIONS.length; i++)
			rows.add(new long[] { i, 1000 + Math.floorMod(seed * 31 + i * 7919, 9000) });
		if (e.object.prompted)
			rows.sort((a, b) -> Long.compare(b[1], a[1]));
		rows = rows.subList(0, total);
		if ("gjs".equals(c.tag)) {
			StringBuilder js = new StringBuilder("{\"id\":\"" + e.object.id + "\",\"name\":\"" + jsonEsc(e.object.name) + "\",\"instanceId\":\""
				+ e.messageId + "\",\"totalRows\":" + total + ",\"rows\":[");
			for (int i = bb - 1; i < Math.min(total, bb - 1 + bc); i++)
				js.append(i >= bb ? "," : "").append("[\"").append(State.REGIONS[(int) rows.get(i)[0]]).append("\",").append(rows.get(i)[1]).append("]");
			return c.ok(STATUS_RESULT).putString(js.append("]}").toString());
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<rit mid=\"").append(e.messageId).append("\" id=\"").append(e.object.id).append("\" n=\"").append(esc(e.object.name))
			.append("\" tp=\"").append(e.object.type).append("\" st=\"").append(STATUS_RESULT).append("\" resf=\"").append(c.intAttr("resf", e.resultFlags)).append("\" fg=\"").append(c.intAttr("fg", 0))
			.append("\" rc=\"").append(total).append("\" bb=\"").append(bb).append("\" bc=\"").append(bc).append("\">");
		if (e.promptAnswers != null)
			sb.append("<pan>").append(e.promptAnswers).append("</pan>");
		sb.append("<hdrs><h n=\"Region\"/><h n=\"Revenue\"/></hdrs><rws>");
		for (int i = bb - 1; i < Math.min(total, bb - 1 + bc); i++)
			sb.append("<r ix=\"").append(i + 1).append("\"><v>").append(State.REGIONS[(int) rows.get(i)[0]]).append("</v><v>").append(rows.get(i)[1]).append("</v></r>");
		return c.ok(STATUS_RESULT).putString(sb.append("</rws></rit>").toString());
	}

	// ------------------------------------------------------------------ objects

	private Frame.Reply findObject(Ctx c, String oid) throws Fail {
		State.Session s = session(c);
		State.Obj o = state.object(oid);
		if (o == null || !s.user.projects.contains(o.project))
			throw new Fail(E_NOT_FOUND, "Object " + oid + " was not found");
		StringBuilder sb = new StringBuilder("<mi fg=\"" + c.intAttr("fg", 0) + "\"><in>").append(objXml(o)).append("</in>");
		if (o.type == State.TYPE_FOLDER) {
			sb.append("<fct>");
			for (State.Obj ch : state.children(o.id))
				sb.append(objXml(ch));
			sb.append("</fct>");
		}
		return c.ok(sb.append("</mi>").toString());
	}

	/** Folder ids by EnumDSSXMLFolderNames: 7 Public Objects, 39 the project root; others are not kept here. */
	private Frame.Reply folderId(Ctx c) throws Fail {
		State.Session s = session(c);
		State.Project pr = s.project != null ? s.project : s.user.projects.isEmpty() ? null : s.user.projects.get(0);
		int fdn = c.intAttr("fdn", 0);
		State.Obj root = pr == null ? null : state.root(pr);
		State.Obj f = null;
		if (root != null && fdn == 39)
			f = root;
		else if (root != null && fdn == 7)
			for (State.Obj ch : state.children(root.id))
				if (ch.name.equals("Public Objects"))
					f = ch;
		if (f == null)
			throw new Fail(E_NOT_FOUND, "Folder " + fdn + " is not kept by the stand-in server");
		return c.ok(f.id);
	}

	private Frame.Reply search(Ctx c) throws Fail {
		State.Session s = session(c);
		String pattern = c.cmd.getTextContent().trim();
		for (Element el : descendants(c.cmd))
			for (String a : new String[] { "n", "nm", "name", "pattern" })
				if (el.hasAttribute(a))
					pattern = el.getAttribute(a);
		int type = 0;
		for (Element el : descendants(c.cmd))
			if (el.hasAttribute("tp"))
				type = parseInt(el.getAttribute("tp"), 0);
		State.Search sr = new State.Search(State.newId(), s.id, pattern, type);
		state.searches.put(sr.id, sr);
		return c.ok(0).messageId(sr.id);
	}

	private Frame.Reply searchResults(Ctx c) throws Fail {
		State.Session s = session(c);
		String mid = c.attr("mid");
		State.Search sr = mid == null || mid.length() < 32 ? null : state.searches.get(mid.substring(0, 32).toUpperCase());
		if (sr == null || !sr.sessionId.equals(s.id))
			throw new Fail(E_NOT_FOUND, "Search " + mid + " was not found in this session");
		Pattern p = Pattern.compile(("\\Q" + sr.pattern.replace("*", "\\E.*\\Q") + "\\E").replace("\\Q\\E", ""), Pattern.CASE_INSENSITIVE);
		boolean any = sr.pattern.isEmpty();
		StringBuilder sb = new StringBuilder("<sr mid=\"").append(sr.id).append("\"><fct>");
		int n = 0;
		for (State.Obj o : state.objectsOf(s.project))
			if (s.user.projects.contains(o.project) && (sr.type == 0 || o.type == sr.type)
				&& (any || p.matcher(o.name).matches() || o.name.toLowerCase().contains(sr.pattern.toLowerCase()))) {
				sb.append(objXml(o));
				n++;
			}
		String question = "<srch pattern=\"" + esc(sr.pattern) + "\" tp=\"" + sr.type + "\" count=\"" + n + "\"/>";
		return c.ok(0).putString(sb.append("</fct></sr>").toString()).putString(question);
	}

	static String objXml(State.Obj o) {
		return "<oi id=\"" + o.id + "\" tp=\"" + o.type + "\" n=\"" + esc(o.name) + "\" pf=\"" + (o.parentId == null ? "" : o.parentId)
			+ "\" pid=\"" + o.project.id + "\"/>";
	}

	// ------------------------------------------------------------------ XML helpers

	/**
	 * The command element: the first element inside st/sst/st/cmd, or the root when the caller
	 * sent its own XML without that wrapper. Falls back to the tag and attributes when the raw
	 * parts of the command do not parse.
	 */
	static Element parseCommand(String xml) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			Element e = d.getDocumentElement();
			Element cmd = e.getTagName().equals("st") ? findCmd(e) : null;
			if (cmd != null)
				return firstChild(cmd);
			return e;
		} catch (Exception ex) {
			Matcher m = Pattern.compile("<cmd>\\s*<([A-Za-z_][\\w.-]*)([^>]*?)/?>").matcher(xml);
			if (!m.find()) {
				m = Pattern.compile("<([A-Za-z_][\\w.-]*)([^>]*?)/?>").matcher(xml);
				if (!m.find())
					return null;
			}
			try {
				Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				Element e = d.createElement(m.group(1));
				Matcher a = Pattern.compile("([\\w.:-]+)\\s*=\\s*\"([^\"]*)\"").matcher(m.group(2));
				while (a.find())
					e.setAttribute(a.group(1), unesc(a.group(2)));
				return e;
			} catch (Exception ex2) {
				return null;
			}
		}
	}

	private static Element findCmd(Element e) {
		if (e.getTagName().equals("cmd"))
			return e;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) {
				Element r = findCmd((Element) n);
				if (r != null)
					return r;
			}
		return null;
	}

	private static Element firstChild(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	static Element child(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() > 0 ? (Element) l.item(0) : null;
	}

	/** Text of the first descendant with the tag, or its inner XML when it holds elements. */
	static String text(Element e, String tag) {
		Element ch = child(e, tag);
		if (ch == null)
			return "";
		if (firstChild(ch) == null)
			return ch.getTextContent().trim();
		StringBuilder sb = new StringBuilder();
		for (Node n = ch.getFirstChild(); n != null; n = n.getNextSibling())
			sb.append(serialize(n));
		return sb.toString();
	}

	static List<Element> descendants(Element e) {
		List<Element> l = new ArrayList<>();
		NodeList nl = e.getElementsByTagName("*");
		for (int i = 0; i < nl.getLength(); i++)
			l.add((Element) nl.item(i));
		return l;
	}

	static String serialize(Node n) {
		if (n instanceof Element) {
			Element e = (Element) n;
			StringBuilder sb = new StringBuilder("<").append(e.getTagName());
			for (int i = 0; i < e.getAttributes().getLength(); i++) {
				Node a = e.getAttributes().item(i);
				sb.append(' ').append(a.getNodeName()).append("=\"").append(esc(a.getNodeValue())).append('"');
			}
			if (e.getFirstChild() == null)
				return sb.append("/>").toString();
			sb.append('>');
			for (Node ch = e.getFirstChild(); ch != null; ch = ch.getNextSibling())
				sb.append(serialize(ch));
			return sb.append("</").append(e.getTagName()).append('>').toString();
		}
		return n.getNodeType() == Node.TEXT_NODE ? esc(n.getNodeValue()) : "";
	}

	static int parseInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static String esc(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static String unesc(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	static String jsonEsc(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
