// Part of the stand-in for the analytics server, a plain stand-in: stand-ins formed into one cluster (membership
// entries, tokens honoured across the members, user affinity on log-in) and the quick search over the search index.
package com.ralrerix.stubserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 * Stand-ins started on one port at different loopback addresses become one cluster through
 * {@link #form}: each then lists the others in its command 101 reply, with their own projects and
 * load, and as stopped once they no longer accept connections.
 */
public final class ClusterHandler implements Commands.Handler {
	/** The client's "the user has sessions on another node" result; the message names the node as ": (node)". */
	static final int E_USER_AFFINITY = -2147071907;

	private final State state;
	private final Commands commands;

	ClusterHandler(State state, Commands commands) {
		this.state = state;
		this.commands = commands;
	}

	/** Makes the stand-ins (all on one port) the members of one cluster of the given name. */
	public static void form(String clusterName, StandInServer... members) {
		for (StandInServer m : members) {
			m.state.clusterName = clusterName.toUpperCase(Locale.ROOT);
			m.state.peers.clear();
			for (StandInServer o : members)
				if (o != m)
					m.state.peers.add(o);
		}
	}

	/** One member of a command 101 reply: cluster, name, protocol, port, status, load, projects, cache flags. */
	static void putMember(Frame.Reply r, String clusterName, String member, int port, boolean executing, State st) {
		r.putString(clusterName);
		r.putString(member);
		r.putInt(1);                      // protocol
		r.putInt(port);                   // read and discarded by the client
		r.putInt(executing ? 1 : 3);      // status: executing or stopped
		r.putInt(st.sessions.size());     // load
		r.putInt(st.projects.size());
		for (State.Project p : st.projects.values()) {
			int logins = 0;
			for (State.Session s : st.sessions.values())
				if (s.project == p)
					logins++;
			r.putInt(p.status);           // 0 loaded
			r.putInt(logins);
			r.putInt(0);                  // jobs
			r.putInt(p.number);
			r.putString(p.id);
			r.putInt(1);                  // version
			r.putString(p.name);
		}
		for (int i = 0; i < st.projects.size(); i++)
			r.putInt(0);                  // no cache info
	}

	/** Whether the member still accepts connections, as a cluster heartbeat would find out. */
	static boolean alive(StandInServer member) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(member.getHost(), member.getPort()), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public Frame.Reply handle(Commands.Ctx c) throws Commands.Fail {
		switch (c.tag) {
		case "crs":
		case "cua":
			logIn(c);
			return null; // the core dispatch makes the session
		case "quick_search":
			return quickSearch(c);
		default:
			return null;
		}
	}

	/**
	 * Before the core log-in: a token handed out by another member is honoured here too, and with
	 * user affinity on (setting 124) a user who has sessions only on another live member is sent
	 * there, unless the command asks to bypass clustering.
	 */
	private void logIn(Commands.Ctx c) throws Commands.Fail {
		Element ot = Commands.child(c.cmd, "otoken");
		String login = c.attr("ln");
		if (ot != null && !state.tokens.containsKey(ot.getAttribute("otoken"))) {
			for (StandInServer p : state.peers) {
				String user = p.state.tokens.get(ot.getAttribute("otoken"));
				if (user != null) {
					state.tokens.put(ot.getAttribute("otoken"), user);
					login = user;
				}
			}
		} else if (ot != null) {
			login = state.tokens.get(ot.getAttribute("otoken"));
		}
		if (!"1".equals(state.settings.get(124)) || "1".equals(c.attr("bypass_clustering")) || login == null || hasSession(state, login))
			return;
		for (StandInServer p : state.peers)
			if (hasSession(p.state, login) && alive(p))
				throw new Commands.Fail(E_USER_AFFINITY, "The user has sessions on another node: (" + p.getHost() + ")");
	}

	private static boolean hasSession(State st, String login) {
		for (State.Session s : st.sessions.values())
			if (s.user.login.equalsIgnoreCase(login))
				return true;
		return false;
	}

	/**
	 * quick_search: objects of the named projects (sXProjIDs, else the session's) whose names
	 * match np (a '*' pattern, or a part of the name), best match first, paged by sto and cn;
	 * cc is the number found before paging.
	 */
	private Frame.Reply quickSearch(Commands.Ctx c) throws Commands.Fail {
		State.Session s = commands.session(c);
		Collection<State.Project> projects = new ArrayList<>();
		String ids = c.attr("sXProjIDs");
		if (ids != null && !ids.isBlank()) {
			for (String id : ids.trim().split("\\s+")) {
				State.Project pr = state.projects.get(id.toUpperCase(Locale.ROOT));
				if (pr != null && s.user.projects.contains(pr))
					projects.add(pr);
			}
		} else if (s.project != null) {
			projects.add(s.project);
		} else {
			projects.addAll(s.user.projects);
		}
		String np = c.attr("np") == null ? "" : c.attr("np").trim();
		String types = c.attr("types");
		List<String> wanted = types == null || types.isBlank() ? List.of() : Arrays.asList(types.trim().split("[\\s,]+"));
		List<Object[]> found = new ArrayList<>();
		for (State.Project pr : projects)
			for (State.Obj o : state.objectsOf(pr)) {
				double score = score(o.name, np);
				if (score > 0 && (wanted.isEmpty() || wanted.contains(String.valueOf(o.type))))
					found.add(new Object[] { o, score });
			}
		found.sort((a, b) -> Double.compare((Double) b[1], (Double) a[1]));
		int sto = Math.max(0, c.intAttr("sto", 0));
		int cn = c.intAttr("cn", -1);
		int end = cn < 0 ? found.size() : Math.min(found.size(), sto + cn);
		StringBuilder sb = new StringBuilder("<searchResults><cc>").append(found.size()).append("</cc>");
		for (int i = sto; i < end; i++) {
			State.Obj o = (State.Obj) found.get(i)[0];
			sb.append("<objects><id>").append(o.id).append("</id><name>").append(Commands.esc(o.name)).append("</name><type>").append(o.type)
				.append("</type><projectId>").append(o.project.id).append("</projectId><score>").append(found.get(i)[1]).append("</score></objects>");
		}
		return c.ok(sb.append("</searchResults>").toString());
	}

	/** 1 for the whole name, 0.75 for its start, 0.5 for a part or a '*' pattern match, 0 for none. */
	private static double score(String name, String pattern) {
		String n = name.toLowerCase(Locale.ROOT), p = pattern.toLowerCase(Locale.ROOT);
		if (p.isEmpty() || p.equals("*"))
			return 0.25;
		if (n.equals(p))
			return 1;
		if (n.startsWith(p))
			return 0.75;
		if (n.contains(p) || n.matches(("\\Q" + p.replace("*", "\\E.*\\Q") + "\\E")))
			return 0.5;
		return 0;
	}
}
