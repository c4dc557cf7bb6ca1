// Stand-in for the analytics server (not available): a plain stand-in so the library's own code runs; no query engine.
// Commands beyond the core set: server administration, folders, objects and elements.
package com.ralrerix.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;

/**
 * Answers the XML commands that are not part of the core dispatch in {@link Commands}; returns
 * null for a tag it does not know, so the core dispatch answers it (or refuses it).
 */
final class Extra implements Commands.Handler {
	/** The client's own "no licence information" result of glif. */
	static final int E_NO_LICENSE_INFO = -2147204468;

	private final State state;
	private final Commands commands;

	Extra(State state, Commands commands) {
		this.state = state;
		this.commands = commands;
	}

	@Override
	public Frame.Reply handle(Commands.Ctx c) throws Commands.Fail {
		switch (c.tag) {
		case "gjis": {
			commands.session(c);
			int max = c.intAttr("maxi", Integer.MAX_VALUE);
			StringBuilder sb = new StringBuilder("<jis>");
			int n = 0;
			for (State.Execution e : state.executions.values()) {
				if (n++ >= max)
					break;
				State.Session owner = state.sessions.get(e.sessionId);
				sb.append("<ji jid=\"").append(e.jobId).append("\" mid=\"").append(e.messageId).append("\" oid=\"").append(e.object.id)
					.append("\" n=\"").append(Commands.esc(e.object.name)).append("\" pid=\"").append(e.object.project.id)
					.append("\" uid=\"").append(owner == null ? "" : owner.user.id).append("\" st=\"").append(e.needsAnswers() ? 2 : 1).append("\"/>");
			}
			return c.ok(sb.append("</jis>").toString());
		}
		case "kjs": {
			commands.session(c);
			List<String> ids = List.of(c.cmd.getTextContent().trim().split("[\\s,;]+"));
			int before = state.executions.size();
			state.executions.values().removeIf(e -> ids.contains(String.valueOf(e.jobId)));
			return c.ok("<kjs n=\"" + (before - state.executions.size()) + "\"/>");
		}
		case "gucis": {
			commands.session(c);
			int max = c.intAttr("maxi", Integer.MAX_VALUE);
			StringBuilder sb = new StringBuilder("<ucis>");
			int n = 0;
			for (State.Session s : state.sessions.values()) {
				if (n++ >= max)
					break;
				sb.append("<uci sid=\"").append(s.id).append("\" ln=\"").append(Commands.esc(s.user.login)).append("\" uid=\"").append(s.user.id)
					.append("\" pid=\"").append(s.project == null ? "" : s.project.id).append("\" ct=\"").append(s.created).append("\"/>");
			}
			return c.ok(sb.append("</ucis>").toString());
		}
		case "ducs": {
			State.Session me = commands.session(c);
			Pattern p;
			try {
				p = Pattern.compile(c.cmd.getTextContent().trim());
			} catch (PatternSyntaxException e) {
				throw new Commands.Fail(Commands.E_FAIL, "Bad session name expression: " + e.getMessage());
			}
			int before = state.sessions.size();
			state.sessions.values().removeIf(s -> s != me && (p.matcher(s.user.login).matches() || p.matcher(s.id).matches()));
			return c.ok("<ducs n=\"" + (before - state.sessions.size()) + "\"/>");
		}
		case "get_server_busy_indicator":
			return c.ok("<sbi busy=\"0\" sessions=\"" + state.sessions.size() + "\" jobs=\"" + state.executions.size() + "\"/>");
		case "rses":
			commands.session(c);
			return c.ok("<rses/>");
		case "glif":
			commands.session(c);
			throw new Commands.Fail(E_NO_LICENSE_INFO, "The stand-in server keeps no licence information");
		case "cfd": {
			State.Obj folder = create(c, commands.session(c), null, c.attr("fdn"), State.TYPE_FOLDER, false);
			folder.description = c.attr("fdd") == null ? folder.description : c.attr("fdd");
			return c.ok("<mi><in>" + Commands.objXml(folder) + "</in></mi>");
		}
		// properties, rename, move, save, save as, copy
		case "gopr": {
			State.Session s = commands.session(c);
			StringBuilder sb = new StringBuilder("<prs fg=\"").append(c.intAttr("fg", 0)).append("\">");
			for (String id : c.cmd.getTextContent().trim().split("[\\s,;]+")) {
				State.Obj o = commands.object(s, id);
				sb.append("<oi id=\"").append(o.id).append("\" tp=\"").append(o.type).append("\" n=\"").append(Commands.esc(o.name)).append("\" des=\"")
					.append(Commands.esc(o.description)).append("\" pf=\"").append(o.parentId == null ? "" : o.parentId).append("\" pid=\"").append(o.project.id)
					.append("\" mdt=\"").append(o.modified).append("\">").append(o.definition).append("</oi>");
			}
			return c.ok(sb.append("</prs>").toString());
		}
		case "sopr": {
			State.Session s = commands.session(c);
			List<Element> l = new ArrayList<>();
			for (Element e : Commands.descendants(c.cmd))
				if (e.hasAttribute("id")) {
					State.Obj o = commands.object(s, e.getAttribute("id"));
					if (e.hasAttribute("n"))
						unique(o.parentId, e.getAttribute("n"), o);
					l.add(e);
				}
			if (l.isEmpty())
				throw new Commands.Fail(Commands.E_FAIL, "The properties name no object");
			synchronized (state.objects) {
				for (Element e : l) {
					State.Obj o = state.object(e.getAttribute("id"));
					o.name = e.hasAttribute("n") ? e.getAttribute("n") : o.name;
					o.description = e.hasAttribute("des") ? e.getAttribute("des") : o.description;
					o.modified = System.currentTimeMillis();
				}
			}
			return c.ok(0);
		}
		case "move_object": {
			State.Session s = commands.session(c);
			State.Obj o = commands.object(s, c.attr("oid"));
			State.Obj to = empty(c.attr("fdid")) ? state.object(o.parentId) : commands.folder(s, c.attr("fdid"));
			if (to.project != o.project)
				throw new Commands.Fail(Commands.E_FAIL, "An object cannot move to another project");
			String name = empty(c.attr("n")) ? o.name : c.attr("n");
			unique(to.id, name, o);
			synchronized (state.objects) {
				o.parentId = to.id;
				o.name = name;
				o.modified = System.currentTimeMillis();
			}
			return c.ok("<mi><in>" + Commands.objXml(o) + "</in></mi>");
		}
		case "save_object": {
			State.Session s = commands.session(c);
			State.Obj o = commands.object(s, c.attr("oid"));
			Element wallet = Commands.child(c.cmd, "wallet");
			if (wallet != null)
				wallet.getParentNode().removeChild(wallet);
			o.definition = ServerObjectsHandler.inner(c.cmd);
			o.modified = System.currentTimeMillis();
			return c.ok(0);
		}
		case "save_objects": {
			// the body names the objects: elements with an id (their content is the new definition), else ids as text
			State.Session s = commands.session(c);
			Map<State.Obj, String> saves = new LinkedHashMap<>();
			for (Element e : Commands.descendants(c.cmd))
				if (e.getParentNode() == c.cmd)
					saves.put(commands.object(s, e.getAttribute("id")), ServerObjectsHandler.inner(e));
			if (saves.isEmpty())
				for (String id : c.cmd.getTextContent().trim().split("[\\s,;]+"))
					saves.put(commands.object(s, id), "");
			synchronized (state.objects) {
				saves.forEach((o, definition) -> {
					o.definition = definition.isEmpty() ? o.definition : definition;
					o.modified = System.currentTimeMillis();
				});
			}
			return c.ok(0);
		}
		case "saveas_object": {
			State.Session s = commands.session(c);
			State.Obj root = state.root(ServerObjectsHandler.project(s, null));
			State.Obj o = create(c, s, root, c.attr("n"), c.intAttr("ot", 0), false);
			o.definition = ServerObjectsHandler.inner(c.cmd);
			return c.ok("<mi><in>" + Commands.objXml(o) + "</in></mi>");
		}
		case "copy_object": {
			State.Session s = commands.session(c);
			State.Obj o = commands.object(s, c.attr("oid"));
			State.Obj copy = create(c, s, state.object(o.parentId), empty(c.attr("n")) ? o.name : c.attr("n"), o.type, o.prompted);
			copy.description = o.description;
			copy.definition = o.definition;
			return c.ok("<mi><in>" + Commands.objXml(copy) + "</in></mi>");
		}
		case "dobj": {
			State.Session s = commands.session(c);
			State.Obj o = state.object(c.attr("oid"));
			if (o == null || !s.user.projects.contains(o.project))
				throw new Commands.Fail(Commands.E_NOT_FOUND, "Object " + c.attr("oid") + " was not found");
			if (!state.children(o.id).isEmpty())
				throw new Commands.Fail(Commands.E_FAIL, "The folder '" + o.name + "' is not empty");
			synchronized (state.objects) {
				state.objects.remove(o.id);
			}
			return c.ok("<dobj oid=\"" + o.id + "\"/>");
		}
		case "gobp": {
			State.Session s = commands.session(c);
			String path = c.attr("objp") == null ? "" : c.attr("objp");
			for (State.Project pr : s.user.projects) {
				State.Obj o = state.root(pr);
				for (String part : path.split("[\\\\/]+")) {
					if (part.isEmpty() || o == null)
						continue;
					State.Obj next = null;
					for (State.Obj ch : state.children(o.id))
						if (ch.name.equalsIgnoreCase(part))
							next = ch;
					o = next;
				}
				if (o != null && !path.isBlank())
					return c.ok("<mi><in>" + Commands.objXml(o) + "</in></mi>");
			}
			throw new Commands.Fail(Commands.E_NOT_FOUND, "No object at path '" + path + "'");
		}
		case "ge": {
			List<String> l = commands.elements(commands.session(c), c.attr("atid"));
			int bb = Math.max(1, c.intAttr("bb", 1)), bc = c.intAttr("bc", l.size());
			StringBuilder sb = new StringBuilder("<es atid=\"").append(Commands.esc(c.attr("atid"))).append("\" bb=\"").append(bb)
				.append("\" bc=\"").append(bc).append("\" cnt=\"").append(l.size()).append("\">");
			for (int i = bb - 1; i < (bc < 0 ? l.size() : Math.min(l.size(), bb - 1 + bc)); i++)
				sb.append("<e ei=\"h").append(i + 1).append(";").append(Commands.esc(c.attr("atid"))).append("\" disp_n=\"").append(Commands.esc(l.get(i))).append("\"/>");
			return c.ok(sb.append("</es>").toString());
		}
		default:
			return null;
		}
	}

	/** A new object in the folder fdid, or in dflt when there is none; a second name in a folder is refused. */
	private State.Obj create(Commands.Ctx c, State.Session s, State.Obj dflt, String name, int type, boolean prompted) throws Commands.Fail {
		State.Obj parent = dflt != null && empty(c.attr("fdid")) ? dflt : commands.folder(s, c.attr("fdid"));
		unique(parent.id, name, null);
		synchronized (state.objects) {
			return state.add(new State.Obj(name, type, parent.id, parent.project, prompted));
		}
	}

	private void unique(String folderId, String name, State.Obj self) throws Commands.Fail {
		for (State.Obj o : state.children(folderId))
			if (o != self && o.name.equalsIgnoreCase(name))
				throw new Commands.Fail(Commands.E_FAIL, "An object named '" + name + "' already exists in that folder");
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
