// Stand-in for the analytics server (not available): a plain stand-in so the library's own code runs; no query engine.
// The REST side at the base URL handed out by get_rest_url, for the library's restApi client.
package com.ralrerix.stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request must carry X-MSTR-ISERVER-SESSION with an open session (else 401), and an
 * X-MSTR-ISERVER-PROJECT-ID, when present, must be a project of that session's user (else 403).
 * GET /api/projects lists the user's projects; GET /api/sessions the calling session;
 * GET /api/searches/results?name=x the objects of the project whose name contains x. Content bundles
 * (kept in the metadata of the cluster, shared by its stand-ins in this process; contents per project): POST /api/contentBundles {"name"} creates one;
 * GET /api/contentBundles/{id}/contents answers {"&lt;projectId&gt;":[objects]} for the project of the
 * request; PATCH applies {"operations":[{"op":"addElements|removeElements","path":"/&lt;projectId&gt;",
 * "value":[{"id"}]}]} to that project, all or nothing, and answers the operations with a status. Any other
 * path under /api/ is a JSON collection kept per project: GET answers {"&lt;last segment&gt;":[items]},
 * POST/PUT/PATCH add the body's items (the elements of its "operations" array, or the body
 * itself) and answer {"operations":[...]}, DELETE empties it (204).
 */
final class RestEndpoint {
	private static final String SESSION_HEADER = "X-MSTR-ISERVER-SESSION";
	private static final String PROJECT_HEADER = "X-MSTR-ISERVER-PROJECT-ID";

	private final State state;
	private final HttpServer http;
	private final Map<String, List<String>> collections = new ConcurrentHashMap<>();
	/** Content bundles by cluster name: the stand-ins of one cluster share one metadata. */
	private static final Map<String, Map<String, Bundle>> BUNDLES = new ConcurrentHashMap<>();

	/** A content bundle: object ids per project id. */
	private static final class Bundle {
		final String id, name;
		final Map<String, Set<String>> contents = new LinkedHashMap<>();
		Bundle(String id, String name) { this.id = id; this.name = name; }
	}

	RestEndpoint(State state, InetAddress address) throws IOException {
		this.state = state;
		http = HttpServer.create(new InetSocketAddress(address, 0), 0);
		http.createContext("/api/", this::handle);
		// The Library REST paths (log-in sessions and property sets) on the same base URL.
		LibraryRestHandler library = new LibraryRestHandler(state);
		http.createContext("/api/auth/", library);
		http.createContext("/api/reports/", library);
		http.createContext("/api/documents/", library);
		http.start();
	}

	int getPort() {
		return http.getAddress().getPort();
	}

	void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String sid = ex.getRequestHeaders().getFirst(SESSION_HEADER);
			State.Session s = sid == null ? null : state.sessions.get(sid.trim().toUpperCase());
			if (s == null) {
				send(ex, 401, error("The session " + sid + " is not valid or has been closed", Commands.E_SESSION));
				return;
			}
			s.lastAction = System.currentTimeMillis();
			String pid = ex.getRequestHeaders().getFirst(PROJECT_HEADER);
			State.Project pr = s.project;
			if (pid != null && !pid.isEmpty()) {
				pr = s.user.project(pid);
				if (pr == null) {
					send(ex, 403, error("User '" + s.user.login + "' has no access to project " + pid, Commands.E_LOGIN));
					return;
				}
			}
			String path = ex.getRequestURI().getPath().substring("/api/".length()).replaceAll("/+$", "");
			String method = ex.getRequestMethod();
			if (path.equals("projects") && method.equals("GET")) {
				StringBuilder sb = new StringBuilder("{\"projects\":[");
				for (State.Project p : s.user.projects)
					sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"id\":\"").append(p.id).append("\",\"name\":\"")
						.append(Commands.jsonEsc(p.name)).append("\",\"status\":0}");
				send(ex, 200, sb.append("]}").toString());
				return;
			}
			if (path.equals("sessions") && method.equals("GET")) {
				send(ex, 200, "{\"sessions\":[{\"id\":\"" + s.id + "\",\"login\":\"" + Commands.jsonEsc(s.user.login) + "\",\"fullName\":\""
					+ Commands.jsonEsc(s.user.fullName) + "\",\"projectId\":\"" + (pr == null ? "" : pr.id) + "\"}]}");
				return;
			}
			if (path.equals("searches/results") && method.equals("GET")) {
				search(ex, pr);
				return;
			}
			if (path.equals("contentBundles") && method.equals("POST")) {
				createBundle(ex, body);
				return;
			}
			if (path.startsWith("contentBundles/") && path.endsWith("/contents")) {
				bundleContents(ex, method, path.substring("contentBundles/".length(), path.length() - "/contents".length()), body, pr);
				return;
			}
			if (path.isEmpty()) {
				send(ex, 404, error("No resource at /api/", Commands.E_NOT_FOUND));
				return;
			}
			String key = (pr == null ? "" : pr.id) + "|" + path;
			List<String> items = collections.computeIfAbsent(key, k -> new ArrayList<>());
			String name = path.substring(path.lastIndexOf('/') + 1);
			switch (method) {
			case "GET":
				synchronized (items) {
					send(ex, 200, "{\"" + Commands.jsonEsc(name) + "\":[" + String.join(",", items) + "]}");
				}
				return;
			case "POST":
			case "PUT":
			case "PATCH": {
				List<String> added = elements(body);
				if (added == null) {
					send(ex, 400, error("The request body is not a JSON object or array", Commands.E_FAIL));
					return;
				}
				StringBuilder sb = new StringBuilder("{\"operations\":[");
				synchronized (items) {
					for (String item : added) {
						items.add(item);
						sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append("{\"index\":").append(items.size() - 1)
							.append(",\"status\":\"done\",\"value\":").append(item).append('}');
					}
				}
				send(ex, method.equals("POST") ? 201 : 200, sb.append("]}").toString());
				return;
			}
			case "DELETE":
				synchronized (items) {
					items.clear();
				}
				ex.sendResponseHeaders(204, -1);
				return;
			default:
				send(ex, 405, error("Method " + method + " is not allowed", Commands.E_NOTIMPL));
			}
		}
	}

	private void search(HttpExchange ex, State.Project pr) throws IOException {
		String query = ex.getRequestURI().getRawQuery(), name = "";
		for (String kv : query == null ? new String[0] : query.split("&"))
			if (kv.startsWith("name="))
				name = URLDecoder.decode(kv.substring(5), StandardCharsets.UTF_8).toLowerCase();
		JSONArray result = new JSONArray();
		for (State.Obj o : state.objectsOf(pr))
			if (o.name.toLowerCase().contains(name))
				result.put(object(o));
		send(ex, 200, new JSONObject().put("result", result).toString());
	}

	private void createBundle(HttpExchange ex, String body) throws IOException {
		String name;
		try {
			name = new JSONObject(body).getString("name").trim();
		} catch (JSONException e) {
			send(ex, 400, error("The content bundle needs a name: " + e.getMessage(), Commands.E_FAIL));
			return;
		}
		Bundle b = new Bundle(State.guid("bundle:" + name.toLowerCase()), name);
		if (name.isEmpty() || bundles().putIfAbsent(b.id, b) != null) {
			send(ex, 400, error("A content bundle named '" + name + "' exists already or the name is empty", Commands.E_FAIL));
			return;
		}
		send(ex, 201, new JSONObject().put("id", b.id).put("name", b.name).toString());
	}

	private void bundleContents(HttpExchange ex, String method, String id, String body, State.Project pr) throws IOException {
		Bundle b = bundles().get(id.toUpperCase());
		if (b == null) {
			send(ex, 404, error("The content bundle " + id + " does not exist", Commands.E_NOT_FOUND));
			return;
		}
		if (pr == null) {
			send(ex, 400, error("Content bundle contents need a project (" + PROJECT_HEADER + ")", Commands.E_FAIL));
			return;
		}
		synchronized (b) {
			Set<String> contents = b.contents.computeIfAbsent(pr.id, k -> new LinkedHashSet<>());
			if (method.equals("GET")) {
				JSONArray a = new JSONArray();
				for (String oid : contents)
					a.put(object(state.object(oid)));
				send(ex, 200, new JSONObject().put(pr.id, a).toString());
				return;
			}
			if (!method.equals("PATCH")) {
				send(ex, 405, error("Method " + method + " is not allowed on bundle contents", Commands.E_NOTIMPL));
				return;
			}
			JSONArray ops;
			try {
				ops = new JSONObject(body).getJSONArray("operations");
				// all or nothing: every operation is checked before any is applied
				for (int i = 0; i < ops.length(); i++) {
					JSONObject op = ops.getJSONObject(i);
					String kind = op.getString("op");
					if (!kind.equals("addElements") && !kind.equals("removeElements"))
						throw new JSONException("unknown op '" + kind + "'");
					if (!op.getString("path").equalsIgnoreCase("/" + pr.id))
						throw new JSONException("path " + op.getString("path") + " is not the project of the request");
					JSONArray value = op.getJSONArray("value");
					for (int j = 0; j < value.length(); j++) {
						State.Obj o = state.object(value.getJSONObject(j).getString("id"));
						if (o == null || o.project != pr)
							throw new JSONException("object " + value.getJSONObject(j).getString("id") + " is not in project " + pr.name);
					}
				}
			} catch (JSONException e) {
				send(ex, 400, error("Invalid content bundle operations: " + e.getMessage(), Commands.E_FAIL));
				return;
			}
			JSONArray done = new JSONArray();
			for (int i = 0; i < ops.length(); i++) {
				JSONObject op = ops.getJSONObject(i);
				JSONArray value = op.getJSONArray("value");
				for (int j = 0; j < value.length(); j++) {
					String oid = state.object(value.getJSONObject(j).getString("id")).id;
					if (op.getString("op").equals("addElements"))
						contents.add(oid);
					else
						contents.remove(oid);
				}
				done.put(new JSONObject().put("op", op.getString("op")).put("path", "/" + pr.id).put("status", "done")
					.put("count", contents.size()));
			}
			send(ex, 200, new JSONObject().put("operations", done).toString());
		}
	}

	private Map<String, Bundle> bundles() {
		return BUNDLES.computeIfAbsent(state.clusterName, k -> new ConcurrentHashMap<>());
	}

	private static JSONObject object(State.Obj o) {
		return new JSONObject().put("id", o.id).put("name", o.name).put("type", o.type);
	}

	/**
	 * The items of a body: the elements of its top-level "operations" array when it has one, the
	 * elements of a top-level array, or the object itself. Null when it is neither.
	 */
	static List<String> elements(String body) {
		String b = body.trim();
		if (b.isEmpty() || (b.charAt(0) != '{' && b.charAt(0) != '['))
			return null;
		if (b.charAt(0) == '{') {
			int i = b.indexOf("\"operations\"");
			if (i < 0 || depthAt(b, i) != 1)
				return List.of(b);
			int start = b.indexOf('[', i);
			if (start < 0)
				return List.of(b);
			b = b.substring(start, matching(b, start) + 1);
		}
		List<String> out = new ArrayList<>();
		int depth = 0, from = 1;
		boolean str = false;
		for (int i = 1; i < b.length(); i++) {
			char ch = b.charAt(i);
			if (str) {
				if (ch == '\\')
					i++;
				else if (ch == '"')
					str = false;
			} else if (ch == '"')
				str = true;
			else if (ch == '{' || ch == '[')
				depth++;
			else if (ch == '}' || (ch == ']' && depth > 0))
				depth--;
			else if ((ch == ',' && depth == 0) || (ch == ']' && depth == 0)) {
				String item = b.substring(from, i).trim();
				if (!item.isEmpty())
					out.add(item);
				from = i + 1;
			}
		}
		return out;
	}

	private static int depthAt(String s, int pos) {
		int depth = 0;
		boolean str = false;
		for (int i = 0; i < pos; i++) {
			char ch = s.charAt(i);
			if (str) {
				if (ch == '\\')
					i++;
				else if (ch == '"')
					str = false;
			} else if (ch == '"')
				str = true;
			else if (ch == '{' || ch == '[')
				depth++;
			else if (ch == '}' || ch == ']')
				depth--;
		}
		return depth;
	}

	private static int matching(String s, int open) {
		int depth = 0;
		boolean str = false;
		for (int i = open; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (str) {
				if (ch == '\\')
					i++;
				else if (ch == '"')
					str = false;
			} else if (ch == '"')
				str = true;
			else if (ch == '[' || ch == '{')
				depth++;
			else if ((ch == ']' || ch == '}') && --depth == 0)
				return i;
		}
		return s.length() - 1;
	}

	private static String error(String message, int code) {
		return "{\"errorMessage\":\"" + Commands.jsonEsc(message) + "\",\"iServerErrorCode\":" + code + "}";
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
