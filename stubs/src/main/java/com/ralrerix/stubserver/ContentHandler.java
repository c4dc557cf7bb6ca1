// Part of the stand-in for the analytics server (not available), a plain stand-in: no query engine.
// Answers the content tags: document execution, dashboard import/export, cube import, app schema requests,
// element hierarchies and the library (gul, publishobject, gdpi, shareobject, mcs).
package com.ralrerix.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The content commands. Library entries live in {@link State#stores}: "library" maps
 * "userId|objectId" to the id of the user who put the object there, "certified" holds the
 * certified object ids, "dashboards" the imported dashboard files (Base64) by document id and
 * "appschema" the last app schema reply by session and module, "cubes" the imported cube files
 * ("userId|file type|Base64"), "cubemaps" their mappings and "cubesources" the source that a
 * changed import names (attributes of gsrcinf's src), by cube id.
 */
final class ContentHandler implements Commands.Handler {
	/** E_INVALIDARG: the client's own "not previously published/shared" result. */
	static final int E_INVALIDARG = 0x80070057;

	private final State state;
	private final Commands commands;

	ContentHandler(State state, Commands commands) {
		this.state = state;
		this.commands = commands;
	}

	@Override
	public Frame.Reply handle(Commands.Ctx c) throws Commands.Fail {
		switch (c.tag) {
		case "ro":
			return executeDocument(c);
		case "ghe":
			return hierarchy(c);
		case "impdbds":
			return importDashboard(c);
		case "expdbds":
			return exportDashboard(c);
		case "appschema_request":
			return appSchema(c);
		case "get_appschema_request_result":
			return appSchemaResult(c);
		case "idc":
			return importCube(c);
		case "set_cube_mapping":
			return cubeMapping(c);
		case "gco":
			return cubeObjects(c);
		case "gce":
			return cubeElements(c);
		case "gsrcinf":
			return sourceInfo(c);
		case "gpdis":
		case "gudici":
			return cubeSettings(c);
		case "gul":
			return library(c);
		case "publishobject":
			return publish(c);
		case "gdpi":
			return publishInfo(c);
		case "shareobject":
			return share(c);
		case "mcs":
			return certify(c);
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ documents

	/** A new instance of the document named by doid or object_id, or of the one behind mid (with nk). */
	private Frame.Reply executeDocument(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		String id;
		if (c.attr("mid") != null && c.attr("nk") != null) {
			State.Execution old = state.executions.get(c.attr("mid").trim().toUpperCase());
			if (old == null || !old.sessionId.equals(s.id))
				throw new Commands.Fail(Commands.E_NOT_FOUND, "Message " + c.attr("mid") + " was not found in this session");
			id = old.object.id;
		} else {
			id = Commands.child(c.cmd, "doid") != null ? Commands.text(c.cmd, "doid")
				: Commands.child(c.cmd, "object_id") != null ? Commands.text(c.cmd, "object_id") : Commands.text(c.cmd, "rid");
		}
		State.Obj o = state.object(id);
		if (o == null || (o.type != State.TYPE_DOCUMENT && o.type != State.TYPE_REPORT) || !s.user.projects.contains(o.project))
			throw new Commands.Fail(Commands.E_NOT_FOUND, "Document " + id + " was not found");
		String pan = Commands.text(c.cmd, "pan");
		State.Execution e = new State.Execution(State.newId(), state.nextJobId(), s.id, o, 0, pan.isBlank() ? null : pan);
		state.executions.put(e.messageId, e);
		return c.ok(e.needsAnswers() ? Commands.STATUS_PROMPT : Commands.STATUS_RESULT).messageId(e.messageId).jobId(e.jobId).putInt(0);
	}

	private Frame.Reply importDashboard(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		State.Obj folder = commands.folder(s, c.attr("dfid"));
		byte[] file = attached(c, c.intAttr("sz", -1));
		State.Obj doc;
		synchronized (state.objects) {
			doc = state.add(new State.Obj("Imported Dashboard " + (state.children(folder.id).size() + 1), State.TYPE_DOCUMENT, folder.id, folder.project, false));
		}
		store("dashboards").put(doc.id, java.util.Base64.getEncoder().encodeToString(file));
		return c.ok("<mi><in>" + Commands.objXml(doc) + "</in></mi>");
	}

	/** The imported file as a binary; a document that was not imported has no file (result 1, no body). */
	private Frame.Reply exportDashboard(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		State.Obj o = state.object(Commands.text(c.cmd, "doid"));
		if (o == null || o.type != State.TYPE_DOCUMENT || !s.user.projects.contains(o.project))
			throw new Commands.Fail(Commands.E_NOT_FOUND, "Document " + Commands.text(c.cmd, "doid") + " was not found");
		String file = store("dashboards").get(o.id);
		if (file == null)
			return c.ok(1);
		return putBinary(c.ok(0), java.util.Base64.getDecoder().decode(file));
	}

	/** The file goes after the XML: 3 zero bytes, a little-endian length, the bytes; its length must be size. */
	private static byte[] attached(Commands.Ctx c, long size) throws Commands.Fail {
		byte[] b = c.frame.body;
		int at = 4 + Frame.getInt(b, 0) + (c.frame.encodingCode() == 1 ? 1 : 2) + 3;
		if (at + 4 > b.length)
			throw new Commands.Fail(Commands.E_FAIL, "No file was attached");
		int len = Frame.getInt(b, at);
		if (len <= 0 || at + 4 + len > b.length || len != size)
			throw new Commands.Fail(Commands.E_FAIL, "The attached file does not match the size " + size);
		return java.util.Arrays.copyOfRange(b, at + 4, at + 4 + len);
	}

	// ------------------------------------------------------------------ cubes

	/**
	 * Keeps the attached file as a cube: a new one in the folder rid (else the project root), or
	 * the cube named by rid or by the import message mid, whose file it replaces.
	 */
	private Frame.Reply importCube(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		if ("0".equals(c.attr("bin")) && c.attr("mid") != null && !c.attr("mid").isEmpty())
			return changeCube(c, s);
		byte[] file = attached(c, Commands.parseInt(Commands.text(c.cmd, "file_size"), -1));
		State.Obj cube;
		if (c.attr("mid") != null && !c.attr("mid").isEmpty())
			cube = cubeImport(c, s).object;
		else {
			State.Obj at = c.attr("rid") == null ? state.root(ServerObjectsHandler.project(s, null)) : commands.object(s, c.attr("rid"));
			if (!store("cubes").containsKey(at.id)) {
				State.Obj folder = commands.folder(s, at.id);
				synchronized (state.objects) {
					at = state.add(new State.Obj(Commands.text(c.cmd, "file_name"), State.TYPE_REPORT, folder.id, folder.project, false));
				}
			}
			cube = at;
		}
		store("cubes").put(cube.id, s.user.id + "|" + Commands.text(c.cmd, "file_type") + "|" + java.util.Base64.getEncoder().encodeToString(file));
		store("cubesources").remove(cube.id);
		return importReply(c, s, cube);
	}

	/** bin="0" on the import mid: the cube keeps its data and takes the new source (url, fl or oasrc) and sheet index. */
	private Frame.Reply changeCube(Commands.Ctx c, State.Session s) throws Commands.Fail {
		State.Obj cube = cubeImport(c, s).object;
		Element src = Commands.child(c.cmd, "oasrc") != null ? Commands.child(c.cmd, "oasrc")
			: Commands.child(c.cmd, "url") != null ? Commands.child(c.cmd, "url") : Commands.child(c.cmd, "fl");
		String ids = src.getTagName().equals("oasrc") ? "\" dbrid=\"" + Commands.esc(src.getAttribute("dbrid")) + "\" said=\"" + Commands.esc(src.getAttribute("said")) : "";
		store("cubesources").put(cube.id, " kind=\"" + src.getTagName() + ids + "\" sheet=\"" + Commands.esc(Commands.text(src, "sheet_index")) + "\"");
		return importReply(c, s, cube);
	}

	private Frame.Reply importReply(Commands.Ctx c, State.Session s, State.Obj cube) {
		State.Execution e = new State.Execution(State.newId(), state.nextJobId(), s.id, cube, c.intAttr("resf", 0), null);
		state.executions.put(e.messageId, e);
		return c.ok(0).messageId(e.messageId).jobId(e.jobId).putInt(0);
	}

	/** The import (message mid of this session) of a cube. */
	private State.Execution cubeImport(Commands.Ctx c, State.Session s) throws Commands.Fail {
		State.Execution e = state.executions.get(c.attr("mid") == null ? "" : c.attr("mid").trim().toUpperCase());
		if (e == null || !e.sessionId.equals(s.id) || !store("cubes").containsKey(e.object.id))
			throw new Commands.Fail(Commands.E_NOT_FOUND, "Cube import " + c.attr("mid") + " was not found in this session");
		return e;
	}

	private Frame.Reply cubeMapping(Commands.Ctx c) throws Commands.Fail {
		State.Obj cube = cubeImport(c, commands.session(c)).object;
		store("cubemaps").put(cube.id, Commands.text(c.cmd, "cube_map"));
		return c.ok(cubeXml(cube, ""));
	}

	/** The stored cubes of the session's project, bb/bc paged. */
	private Frame.Reply cubeObjects(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		List<State.Obj> l = cubes(ServerObjectsHandler.project(s, null), null);
		StringBuilder sb = new StringBuilder("<cubes cnt=\"").append(l.size()).append("\">");
		for (State.Obj o : ServerObjectsHandler.page(l, c.intAttr("bb", 1), c.intAttr("bc", -1)))
			sb.append(Commands.objXml(o));
		return c.ok(sb.append("</cubes>").toString());
	}

	/** One cube with its mapping and the lines of its file, bb/bc paged. */
	private Frame.Reply cubeElements(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		State.Obj cube = commands.object(s, c.attr("oid"));
		if (!store("cubes").containsKey(cube.id))
			throw new Commands.Fail(Commands.E_NOT_FOUND, "Cube " + c.attr("oid") + " was not found");
		List<String> rows = List.of(new String(cubeFile(cube), StandardCharsets.UTF_8).split("\\R"));
		StringBuilder sb = new StringBuilder("<es cnt=\"").append(rows.size()).append("\">");
		int ix = Math.max(1, c.intAttr("bb", 1));
		for (String row : ServerObjectsHandler.page(rows, ix, c.intAttr("bc", -1)))
			sb.append("<e ix=\"").append(ix++).append("\">").append(Commands.esc(row)).append("</e>");
		return c.ok(cubeXml(cube, sb.append("</es>").toString()));
	}

	/** The source of a cube (the object id is the body): the file it was imported from. */
	private Frame.Reply sourceInfo(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		State.Obj cube = commands.object(s, c.cmd.getTextContent().trim());
		String v = store("cubes").get(cube.id);
		if (v == null)
			throw new Commands.Fail(Commands.E_NOT_FOUND, "Object " + cube.id + " has no source");
		return c.ok("<srcinf oid=\"" + cube.id + "\" types=\"" + c.intAttr("types", 0) + "\"><src tp=\"" + Commands.esc(v.split("\\|")[1]) + "\" sz=\""
			+ cubeFile(cube).length + "\" by=\"" + v.split("\\|")[0] + "\"" + store("cubesources").getOrDefault(cube.id, "") + "/></srcinf>");
	}

	/** gpdis: the cubes of the project pgd; gudici: of the user user_guid (else the caller) in it. */
	private Frame.Reply cubeSettings(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		State.Project pr = ServerObjectsHandler.project(s, c.attr("pgd"));
		State.User u = "gpdis".equals(c.tag) ? null : c.attr("user_guid") == null ? s.user : user(c.attr("user_guid"));
		long size = 0;
		List<State.Obj> l = cubes(pr, u);
		for (State.Obj o : l)
			size += cubeFile(o).length;
		return c.ok("<" + c.tag + " pgd=\"" + pr.id + "\" pn=\"" + Commands.esc(pr.name) + (u == null ? "" : "\" user_guid=\"" + u.id + "\" os=\"" + c.intAttr("os", 0))
			+ "\" cubes=\"" + l.size() + "\" sz=\"" + size + "\"/>");
	}

	/** The stored cubes of the project, of one user's imports when u is given. */
	private List<State.Obj> cubes(State.Project pr, State.User u) {
		List<State.Obj> l = new ArrayList<>();
		for (State.Obj o : state.objectsOf(pr)) {
			String v = store("cubes").get(o.id);
			if (v != null && (u == null || v.startsWith(u.id + "|")))
				l.add(o);
		}
		return l;
	}

	private byte[] cubeFile(State.Obj cube) {
		String v = store("cubes").get(cube.id);
		return java.util.Base64.getDecoder().decode(v.substring(v.lastIndexOf('|') + 1));
	}

	private String cubeXml(State.Obj cube, String more) {
		return "<mi><in>" + Commands.objXml(cube) + "</in><cube_map>" + store("cubemaps").getOrDefault(cube.id, "") + "</cube_map>" + more + "</mi>";
	}

	// ------------------------------------------------------------------ app schema

	/** cmd_id 4 (system info) describes the module, or lists the system functions asked for; 1 (forward) echoes type and path; others echo the value tags. */
	private Frame.Reply appSchema(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		String module = c.attr("mid");
		if (module == null || module.isEmpty())
			throw new Commands.Fail(Commands.E_FAIL, "No app schema module was named");
		String cmd = c.attr("cmd_id") == null ? "0" : c.attr("cmd_id");
		StringBuilder sb = new StringBuilder("<appschema cmd_id=\"").append(Commands.esc(cmd)).append("\" mid=\"").append(Commands.esc(module)).append('"');
		switch (cmd) {
		case "4":
			sb.append(" os=\"").append(c.intAttr("os", 0)).append("\" version=\"").append(State.VERSION).append("\" user=\"").append(Commands.esc(s.user.login)).append('"');
			if (Commands.child(c.cmd, "sysfns") == null) {
				sb.append("/>");
				break;
			}
			// GetSystemFunctions: one entry for each function id asked for.
			sb.append('>');
			for (Element el : Commands.descendants(Commands.child(c.cmd, "sysfns")))
				sb.append("<oi oid=\"").append(Commands.esc(el.getAttribute("oid"))).append("\"/>");
			sb.append("</appschema>");
			break;
		case "1":
			sb.append(" type=\"").append(Commands.esc(Commands.text(c.cmd, "type"))).append("\" path=\"").append(Commands.esc(Commands.text(c.cmd, "path"))).append("\"/>");
			break;
		default:
			sb.append('>');
			for (Element el : Commands.descendants(c.cmd))
				sb.append(Commands.serialize(el));
			sb.append("</appschema>");
		}
		store("appschema").put(s.id + "|" + module, sb.toString());
		String mid = State.newId();
		return c.ok(0).messageId(mid).putInt(0).putString(sb.toString());
	}

	/** The last reply of the module in this session as a binary; none yet gives result 1 and no body. */
	private Frame.Reply appSchemaResult(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		if (!wellFormed(c.xml))
			throw new Commands.Fail(Commands.E_FAIL, "The command is not well-formed XML");
		String last = store("appschema").get(s.id + "|" + c.attr("mid"));
		if (last == null)
			return c.ok(1);
		return putBinary(c.ok(0), last.getBytes(StandardCharsets.UTF_8));
	}

	// ------------------------------------------------------------------ elements

	/** The dimension's elements down to lv levels, at most bc per level. */
	private Frame.Reply hierarchy(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		String dim = c.attr("dmid");
		if (dim == null || dim.isEmpty())
			throw new Commands.Fail(Commands.E_NOT_FOUND, "No dimension was named");
		// The levels are the named attribute, else the attributes of the session's project in turn.
		List<List<String>> attrs = new ArrayList<>();
		if (c.attr("atid") != null)
			attrs.add(commands.elements(s, c.attr("atid")));
		else
			for (Map.Entry<String, List<String>> a : state.elements.entrySet())
				if (state.object(a.getKey()).project == ServerObjectsHandler.project(s, null))
					attrs.add(a.getValue());
		int levels = Math.min(Math.max(1, c.intAttr("lv", 1)), attrs.size()), bc = c.intAttr("bc", -1);
		StringBuilder sb = new StringBuilder("<hi dmid=\"").append(Commands.esc(dim)).append("\" atid=\"").append(Commands.esc(c.attr("atid") == null ? "" : c.attr("atid")))
			.append("\" lv=\"").append(levels).append("\">");
		for (int l = 1; l <= levels; l++) {
			List<String> es = attrs.get(l - 1);
			sb.append("<lvl ix=\"").append(l).append("\">");
			for (int i = 0; i < (bc < 0 ? es.size() : Math.min(bc, es.size())); i++)
				sb.append("<e ei=\"h").append(i + 1).append(";").append(Commands.esc(dim)).append(";").append(l).append("\" disp_n=\"").append(Commands.esc(es.get(i))).append("\"/>");
			sb.append("</lvl>");
		}
		return c.ok(sb.append("</hi>").toString());
	}

	// ------------------------------------------------------------------ library

	/** The session user's library as JSON; with fg bit 2 an object with contents and bundles. */
	private Frame.Reply library(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		List<String> projects = new ArrayList<>();
		for (int i = 0; c.attr("pj" + i) != null; i++)
			projects.add(c.attr("pj" + i).toUpperCase());
		StringBuilder docs = new StringBuilder(), reports = new StringBuilder();
		for (Map.Entry<String, String> en : store("library").entrySet()) {
			String[] k = en.getKey().split("\\|");
			State.Obj o = state.object(k[1]);
			if (!k[0].equals(s.user.id) || o == null || !projects.isEmpty() && !projects.contains(o.project.id))
				continue;
			StringBuilder to = o.type == State.TYPE_REPORT ? reports : docs;
			to.append(to.length() == 0 ? "" : ",").append("{\"id\":\"").append(o.id).append("\",\"name\":\"").append(Commands.jsonEsc(o.name))
				.append("\",\"type\":").append(o.type).append(",\"projectId\":\"").append(o.project.id).append("\",\"sharedBy\":\"").append(en.getValue())
				.append("\",\"certified\":").append(store("certified").containsKey(o.id)).append('}');
		}
		if ((c.intAttr("fg", 0) & 2) == 0)
			return c.ok("[" + docs + (docs.length() > 0 && reports.length() > 0 ? "," : "") + reports + "]");
		String bundle = "{\"id\":\"" + s.user.id + "\",\"name\":\"" + Commands.jsonEsc(s.user.fullName) + "\",\"contents\":[" + docs + "]}";
		return c.ok("{\"documentContents\":[" + docs + "],\"reportContents\":[" + reports + "],\"contentBundles\":[" + bundle + "]}");
	}

	/** Puts the objects into the libraries of the shared-to users (or the caller's), or takes them out. */
	private Frame.Reply publish(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		List<State.Obj> objs = new ArrayList<>();
		if (c.attr("mid") != null) {
			State.Execution e = state.executions.get(c.attr("mid").trim().toUpperCase());
			if (e == null || !e.sessionId.equals(s.id))
				throw new Commands.Fail(Commands.E_NOT_FOUND, "Message " + c.attr("mid") + " was not found in this session");
			objs.add(e.object);
		}
		for (String tag : new String[] { "doid", "rid" }) {
			NodeList l = c.cmd.getElementsByTagName(tag);
			for (int i = 0; i < l.getLength(); i++) {
				String id = l.item(i).getTextContent().trim();
				State.Obj o = state.object(id);
				if (o == null || o.type != (tag.equals("rid") ? State.TYPE_REPORT : State.TYPE_DOCUMENT) || !s.user.projects.contains(o.project))
					throw new Commands.Fail(Commands.E_NOT_FOUND, "Object " + id + " was not found");
				objs.add(o);
			}
		}
		List<String> users = sharedTo(c, s);
		int flag = Commands.parseInt(Commands.text(c.cmd, "publishflag"), 0);
		Map<String, String> lib = store("library");
		int n = 0;
		for (State.Obj o : objs)
			for (String u : users) {
				if (flag == 1) {
					lib.put(u + "|" + o.id, s.user.id);
					n++;
				} else if (flag == 2) {
					if (lib.remove(u + "|" + o.id) != null)
						n++;
				}
			}
		if (flag == 2 && n == 0)
			throw new Commands.Fail(E_INVALIDARG, "The object is not published");
		return c.ok("<publishobject n=\"" + n + "\" publishflag=\"" + flag + "\"/>");
	}

	/** Who has the document in the library and who put it there. */
	private Frame.Reply publishInfo(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		State.Obj o = state.object(Commands.text(c.cmd, "doid"));
		if (o == null || !s.user.projects.contains(o.project))
			throw new Commands.Fail(Commands.E_NOT_FOUND, "Object " + Commands.text(c.cmd, "doid") + " was not found");
		StringBuilder sb = new StringBuilder("<gdpi oid=\"").append(o.id).append("\" certified=\"").append(store("certified").containsKey(o.id) ? 1 : 0).append("\">");
		store("library").forEach((k, by) -> {
			if (k.endsWith("|" + o.id))
				sb.append("<u id=\"").append(k.substring(0, k.indexOf('|'))).append("\" by=\"").append(by).append("\"/>");
		});
		return c.ok(sb.append("</gdpi>").toString());
	}

	/** Shares the object (mid) with the listed users; sharedtoflag 1 removes a share; UNSHARE removes all the caller made. */
	private Frame.Reply share(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		State.Obj o = state.object(c.attr("mid"));
		if (o == null || !s.user.projects.contains(o.project))
			throw new Commands.Fail(Commands.E_NOT_FOUND, "Object " + c.attr("mid") + " was not found");
		int flag = Commands.parseInt(Commands.text(c.cmd, "shareflag"), 0);
		Map<String, String> lib = store("library");
		int n = 0;
		if (flag == 1) {
			for (Element u : Commands.descendants(c.cmd))
				if (u.getTagName().equals("u")) {
					String uid = user(u.getTextContent().trim()).id;
					if (Commands.parseInt(u.getAttribute("sharedtoflag"), 0) == 1) {
						if (lib.remove(uid + "|" + o.id) != null)
							n++;
					} else {
						lib.put(uid + "|" + o.id, s.user.id);
						n++;
					}
				}
		} else if (flag == 2) {
			for (String k : new ArrayList<>(lib.keySet()))
				if (k.endsWith("|" + o.id) && s.user.id.equals(lib.get(k)) && !k.startsWith(s.user.id + "|") && lib.remove(k) != null)
					n++;
			if (n == 0)
				throw new Commands.Fail(E_INVALIDARG, "The object is not shared");
		}
		return c.ok("<shareobject oid=\"" + o.id + "\" n=\"" + n + "\"/>");
	}

	/** Certifies (certify="1") or decertifies each collection item. */
	private Frame.Reply certify(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		StringBuilder sb = new StringBuilder("<mcs>");
		for (Element it : Commands.descendants(c.cmd)) {
			if (!it.getTagName().equals("item"))
				continue;
			State.Obj o = state.object(it.getAttribute("oid"));
			if (o == null || o.type != Commands.parseInt(it.getAttribute("ot"), -1) || !s.user.projects.contains(o.project))
				throw new Commands.Fail(Commands.E_NOT_FOUND, "Object " + it.getAttribute("oid") + " of type " + it.getAttribute("ot") + " was not found");
			boolean on = Commands.parseInt(it.getAttribute("certify"), 0) != 0;
			if (on)
				store("certified").put(o.id, s.user.id);
			else
				store("certified").remove(o.id);
			sb.append("<item oid=\"").append(o.id).append("\" certified=\"").append(on ? 1 : 0).append("\"/>");
		}
		return c.ok(sb.append("</mcs>").toString());
	}

	private List<String> sharedTo(Commands.Ctx c, State.Session s) throws Commands.Fail {
		List<String> users = new ArrayList<>();
		for (Element u : Commands.descendants(c.cmd))
			if (u.getTagName().equals("u"))
				users.add(user(u.getTextContent().trim()).id);
		if (users.isEmpty())
			users.add(s.user.id);
		return users;
	}

	/** A user by id or login. */
	private State.User user(String idOrLogin) throws Commands.Fail {
		for (State.User u : state.users.values())
			if (u.id.equalsIgnoreCase(idOrLogin) || u.login.equalsIgnoreCase(idOrLogin))
				return u;
		throw new Commands.Fail(E_INVALIDARG, "User " + idOrLogin + " was not found");
	}

	private static boolean wellFormed(String xml) {
		try {
			javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			javax.xml.parsers.DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(null);
			b.parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private Map<String, String> store(String name) {
		return state.stores.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
	}

	/** Length, then the bytes, written as little-endian ints (the last one zero-padded). */
	private static Frame.Reply putBinary(Frame.Reply r, byte[] data) {
		r.putInt(data.length);
		for (int i = 0; i < data.length; i += 4) {
			int v = 0;
			for (int j = 0; j < 4 && i + j < data.length; j++)
				v |= (data[i + j] & 0xFF) << (8 * j);
			r.putInt(v);
		}
		return r;
	}
}
