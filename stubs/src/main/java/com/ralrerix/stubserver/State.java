// Stand-in for the analytics server (not available): a plain stand-in so the library's own code runs; no query engine.
// The state a caller can see: users and projects (settings file), sessions, executions, searches, an object tree.
package com.ralrerix.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Everything the stand-in remembers. Users and projects come from a properties file
 * (users.properties on the class path unless a file is given); the rest lives in memory.
 */
final class State {
	static final String VERSION = "11.3.1060.00468";
	static final String CLUSTER_NAME = "STANDIN";

	static final int TYPE_REPORT = 3;
	static final int TYPE_FOLDER = 8;
	static final int TYPE_ATTRIBUTE = 12;
	static final int TYPE_DOCUMENT = 55;

	static final String[] REGIONS = { "Central", "Mid-Atlantic", "Northeast", "Northwest", "South", "Southeast", "Southwest", "Web" };

	static final class Project {
		final String id, name;
		final int number;
		/** On this node: 0 loaded, -1 offline, else as set by sps (command 101, gps, grps report it). */
		volatile int status;
		Project(String id, String name, int number) { this.id = id; this.name = name; this.number = number; }
	}

	static final class User {
		final String id, login, fullName;
		/** Changed by cpwd. */
		volatile String password;
		final List<Project> projects = new ArrayList<>();
		User(String login, String password, String fullName) {
			this.id = guid("user:" + login);
			this.login = login;
			this.password = password;
			this.fullName = fullName;
		}
		Project project(String idOrName) {
			for (Project p : projects)
				if (p.id.equalsIgnoreCase(idOrName) || p.name.equalsIgnoreCase(idOrName))
					return p;
			return null;
		}
	}

	static final class Session {
		final String id;
		final User user;
		/** Set at log-in, or by the pgd_login of a later command. */
		volatile Project project;
		final long created = System.currentTimeMillis();
		volatile long lastAction = created;
		volatile int flags;
		Session(String id, User user, Project project) {
			this.id = id; this.user = user; this.project = project;
		}
	}

	/** A report or document object; a report with a prompt asks for a row count. Renamed, moved and saved by the object commands. */
	static final class Obj {
		final String id;
		volatile String name, parentId, description = "", definition = "";
		final int type;
		final Project project;
		final boolean prompted;
		volatile long modified = System.currentTimeMillis();
		Obj(String name, int type, String parentId, Project project, boolean prompted) {
			this(guid(project.id + "/" + parentId + "/" + name), name, type, parentId, project, prompted);
		}
		Obj(String id, String name, int type, String parentId, Project project, boolean prompted) {
			this.id = id;
			this.name = name; this.type = type; this.parentId = parentId; this.project = project; this.prompted = prompted;
		}
	}

	/** One report or document execution (a message of the session). */
	static final class Execution {
		final String messageId, sessionId;
		final int jobId;
		final Obj object;
		final int resultFlags;
		volatile String promptAnswers;
		Execution(String messageId, int jobId, String sessionId, Obj object, int resultFlags, String promptAnswers) {
			this.messageId = messageId; this.jobId = jobId; this.sessionId = sessionId; this.object = object;
			this.resultFlags = resultFlags; this.promptAnswers = promptAnswers;
		}
		boolean needsAnswers() { return object.prompted && (promptAnswers == null || promptAnswers.isBlank()); }
	}

	static final class Search {
		final String id, sessionId, pattern;
		final int type;
		Search(String id, String sessionId, String pattern, int type) {
			this.id = id; this.sessionId = sessionId; this.pattern = pattern; this.type = type;
		}
	}

	final Map<String, Project> projects = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Obj> objects = new LinkedHashMap<>();
	final Map<String, Session> sessions = new ConcurrentHashMap<>();
	final Map<String, String> tokens = new ConcurrentHashMap<>();
	/** Trusted web servers' names by their trust token (login mode 64). */
	final Map<String, String> trustedWebServers = new ConcurrentHashMap<>();
	/** User logins by the Windows account (SID string) linked to them (login mode 2). */
	final Map<String, String> windowsAccounts = new ConcurrentHashMap<>();
	final Map<String, Execution> executions = new ConcurrentHashMap<>();
	final Map<String, Search> searches = new ConcurrentHashMap<>();
	/** The elements of each attribute object, by its id. */
	final Map<String, List<String>> elements = new LinkedHashMap<>();
	/** Server definition settings by id: 70 = session idle timeout (seconds), 124 = user affinity. */
	final Map<Integer, String> settings = new TreeMap<>();
	/** Named objects of other kinds (schedules, subscriptions, ...) kept by the commands that make them. */
	final Map<String, Map<String, String>> stores = new ConcurrentHashMap<>();
	/** The cluster this stand-in reports in command 101, and the other stand-ins of it (see ClusterHandler.form). */
	volatile String clusterName = CLUSTER_NAME;
	final List<StandInServer> peers = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** Other nodes joined to this node's cluster by name (jcluster/lcluster); listed after this node in its membership. */
	final List<String> clusterMembers = new java.util.concurrent.CopyOnWriteArrayList<>();
	private final AtomicInteger jobIds = new AtomicInteger(1000);
	private static final SecureRandom RANDOM = new SecureRandom();

	State(Path usersFile) throws IOException {
		Properties p = new Properties();
		if (usersFile != null) {
			try (Reader r = Files.newBufferedReader(usersFile, StandardCharsets.UTF_8)) {
				p.load(r);
			}
		} else {
			try (InputStream in = State.class.getResourceAsStream("users.properties")) {
				if (in == null)
					throw new IOException("users.properties not found on the class path");
				p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		settings.put(70, p.getProperty("setting.70", "1800"));
		settings.put(124, p.getProperty("setting.124", "0"));
		for (String key : new TreeMap<>(p).keySet().stream().map(Object::toString).toList()) {
			if (key.startsWith("project.")) {
				String name = key.substring("project.".length());
				Project pr = new Project(p.getProperty(key).trim().toUpperCase(), name, projects.size() + 1);
				projects.put(pr.id, pr);
			}
		}
		for (String key : new TreeMap<>(p).keySet().stream().map(Object::toString).toList()) {
			if (key.startsWith("user.") && key.endsWith(".password")) {
				String login = key.substring(5, key.length() - ".password".length());
				User u = new User(login, p.getProperty(key), p.getProperty("user." + login + ".fullName", login));
				for (String name : p.getProperty("user." + login + ".projects", "").split(",")) {
					for (Project pr : projects.values())
						if (pr.name.equalsIgnoreCase(name.trim()))
							u.projects.add(pr);
				}
				users.put(login.toLowerCase(), u);
			}
		}
		for (Project pr : projects.values())
			buildTree(pr);
	}

	/** Per project: a root folder, Public Objects, Reports with two reports, Documents with one document. */
	private void buildTree(Project pr) {
		Obj root = add(new Obj(pr.name, TYPE_FOLDER, null, pr, false));
		Obj pub = add(new Obj("Public Objects", TYPE_FOLDER, root.id, pr, false));
		Obj rep = add(new Obj("Reports", TYPE_FOLDER, pub.id, pr, false));
		add(new Obj("Revenue by Region", TYPE_REPORT, rep.id, pr, false));
		add(new Obj("Top Regions", TYPE_REPORT, rep.id, pr, true));
		Obj docs = add(new Obj("Documents", TYPE_FOLDER, pub.id, pr, false));
		add(new Obj("Regional Overview", TYPE_DOCUMENT, docs.id, pr, false));
		Obj attrs = add(new Obj("Attributes", TYPE_FOLDER, pub.id, pr, false));
		elements.put(add(new Obj("Zone", TYPE_ATTRIBUTE, attrs.id, pr, false)).id, List.of(REGIONS));
		elements.put(add(new Obj("Quarter", TYPE_ATTRIBUTE, attrs.id, pr, false)).id, List.of("Q1", "Q2", "Q3", "Q4"));
	}

	Obj add(Obj o) {
		// An object renamed or moved keeps its id: a new one named as it was named gets an id of its own.
		if (objects.containsKey(o.id))
			o = new Obj(newId(), o.name, o.type, o.parentId, o.project, o.prompted);
		objects.put(o.id, o);
		return o;
	}

	User user(String login) {
		return login == null ? null : users.get(login.toLowerCase());
	}

	Obj object(String id) {
		return id == null ? null : objects.get(id.trim().toUpperCase());
	}

	Obj root(Project pr) {
		for (Obj o : objects.values())
			if (o.project == pr && o.parentId == null)
				return o;
		return null;
	}

	List<Obj> children(String folderId) {
		List<Obj> l = new ArrayList<>();
		for (Obj o : objects.values())
			if (folderId.equals(o.parentId))
				l.add(o);
		return l;
	}

	Collection<Obj> objectsOf(Project pr) {
		List<Obj> l = new ArrayList<>();
		for (Obj o : objects.values())
			if (pr == null || o.project == pr)
				l.add(o);
		return l;
	}

	Session newSession(User u, Project pr) {
		Session s = new Session(newId(), u, pr);
		sessions.put(s.id, s);
		return s;
	}

	/** A token shaped like a JWT (header.payload.signature); the header is what the client reads. */
	String newToken(User u) {
		java.util.Base64.Encoder enc = java.util.Base64.getUrlEncoder().withoutPadding();
		String header = enc.encodeToString("{\"alg\":1,\"iss\":1,\"typ\":\"JWT\",\"ver\":\"1\"}".getBytes(StandardCharsets.UTF_8));
		String payload = enc.encodeToString(("{\"sub\":\"" + u.login + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}").getBytes(StandardCharsets.UTF_8));
		String token = header + "." + payload + "." + newId().toLowerCase();
		tokens.put(token, u.login);
		return token;
	}

	int nextJobId() {
		return jobIds.incrementAndGet();
	}

	static String newId() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		return hex(b);
	}

	/** A stable 32-hex id for a name. */
	static String guid(String name) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder(32);
		for (byte x : b)
			sb.append(String.format("%02X", x & 0xFF));
		return sb.toString();
	}
}
