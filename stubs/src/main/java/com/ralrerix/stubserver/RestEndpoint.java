// Stand-in for the analytics server (not available): a plain stand-in so the library's own code runs; no query engine.
// The REST side at the base URL handed out by get_rest_url, for the library's restApi client.
package com.ralrerix.stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Every request must carry X-MSTR-ISERVER-SESSION with an open session (else 401), and an
 * X-MSTR-ISERVER-PROJECT-ID, when present, must be a project of that session's user (else 403).
 * GET /api/projects lists the user's projects; GET /api/sessions the calling session. Any other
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

	RestEndpoint(State state, InetAddress address) throws IOException {
		this.state = state;
		http = HttpServer.create(new InetSocketAddress(address, 0), 0);
		http.createContext("/api/", this::handle);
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
