// Stand-in for the analytics server (not available): a plain stand-in so the library's own code runs; no query engine.
// Commands beyond the core set: server administration, folders and elements.
package com.ralrerix.stubserver;

import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Answers the XML commands that are not part of the core dispatch in {@link Commands}; returns
 * null for a tag it does not know, so the core dispatch answers it (or refuses it).
 */
final class Extra implements Commands.Handler {
	/** The client's own "no licence information" result of glif. */
	static final int E_NO_LICENSE_INFO = -2147204468;

	private static final String[] REGIONS = { "Central", "Mid-Atlantic", "Northeast", "Northwest", "South", "Southeast", "Southwest", "Web" };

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
			State.Session s = commands.session(c);
			State.Obj parent = state.object(c.attr("fdid"));
			if (parent == null || parent.type != State.TYPE_FOLDER || !s.user.projects.contains(parent.project))
				throw new Commands.Fail(Commands.E_NOT_FOUND, "Folder " + c.attr("fdid") + " was not found");
			String name = c.attr("fdn");
			for (State.Obj o : state.children(parent.id))
				if (o.name.equalsIgnoreCase(name))
					throw new Commands.Fail(Commands.E_FAIL, "An object named '" + name + "' already exists in that folder");
			synchronized (state.objects) {
				return c.ok("<mi><in>" + Commands.objXml(state.add(new State.Obj(name, State.TYPE_FOLDER, parent.id, parent.project, false))) + "</in></mi>");
			}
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
			commands.session(c);
			int bb = Math.max(1, c.intAttr("bb", 1)), bc = c.intAttr("bc", REGIONS.length);
			StringBuilder sb = new StringBuilder("<es atid=\"").append(Commands.esc(c.attr("atid"))).append("\" bb=\"").append(bb)
				.append("\" bc=\"").append(bc).append("\" cnt=\"").append(REGIONS.length).append("\">");
			for (int i = bb - 1; i < Math.min(REGIONS.length, bb - 1 + bc); i++)
				sb.append("<e ei=\"h").append(i + 1).append(";").append(Commands.esc(c.attr("atid"))).append("\" disp_n=\"").append(REGIONS[i]).append("\"/>");
			return c.ok(sb.append("</es>").toString());
		}
		default:
			return null;
		}
	}
}
