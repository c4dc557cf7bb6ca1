// Stand-in for the Library REST server, part of the stand-in for the server (not available): a plain stand-in, no query engine.
// Log in, renew, log out and the property-set reads of report and document instances, for the library's rest package (002).
package com.ralrerix.stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Paths below /api (sessions are the stand-in's sessions, shared with the socket side):
 * <pre>
 * POST   /api/auth/sessions              {"login","password"}  201 {"sessionId","status":201}
 * PUT    /api/auth/sessions/{sessionId}                        200 {"message","status":200}
 * DELETE /api/auth/sessions/{sessionId}                        200 {"message","status":200}
 * GET    /api/reports/{reportId}/instances/{instanceId}/propertySets?ids=1,2      header X-Session-Id
 * GET    /api/documents/{documentId}/instances/{instanceId}/propertySets?ids=1,2  header X-Session-Id
 *                                                              200 [{"id":1,"properties":[]},...]
 * </pre>
 * Failures of log-in and of the reads answer {"errorMessage","iServerErrorCode"}; failures of
 * renew and log-out answer {"message","status"}. The stand-in keeps no VLDB property values, so
 * each requested set comes back with no properties.
 */
final class LibraryRestHandler implements HttpHandler {
	static final String SESSION_HEADER = "X-Session-Id";

	private final State state;

	LibraryRestHandler(State state) {
		this.state = state;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = ex.getRequestURI().getPath();
			path = path.startsWith("/api/") ? path.substring("/api/".length()) : "";
			String[] seg = path.replaceAll("/+$", "").split("/");
			String method = ex.getRequestMethod();
			if (seg.length >= 2 && seg[0].equals("auth") && seg[1].equals("sessions")) {
				if (seg.length == 2 && method.equals("POST"))
					login(ex, body);
				else if (seg.length == 3 && (method.equals("PUT") || method.equals("DELETE")))
					renewOrClose(ex, seg[2], method.equals("DELETE"));
				else
					send(ex, 405, error("Method " + method + " is not allowed on /api/" + path, Commands.E_NOTIMPL));
			} else if (seg.length == 5 && (seg[0].equals("reports") || seg[0].equals("documents")) && seg[2].equals("instances")
				&& seg[4].equals("propertySets")) {
				if (method.equals("GET"))
					propertySets(ex, seg[0].equals("reports") ? State.TYPE_REPORT : State.TYPE_DOCUMENT, seg[1], seg[3]);
				else
					send(ex, 405, error("Method " + method + " is not allowed on /api/" + path, Commands.E_NOTIMPL));
			} else {
				send(ex, 404, error("No resource at /api/" + path, Commands.E_NOT_FOUND));
			}
		}
	}

	private void login(HttpExchange ex, String body) throws IOException {
		String login, password;
		try {
			JSONObject credentials = new JSONObject(body);
			login = credentials.optString("login", null);
			password = credentials.optString("password", "");
		} catch (JSONException e) {
			send(ex, 400, error("The request body is not a JSON object", Commands.E_FAIL));
			return;
		}
		State.User u = state.user(login);
		if (u == null || !u.password.equals(password)) {
			send(ex, 401, error("Login failure: wrong user name or password for '" + login + "'", Commands.E_LOGIN));
			return;
		}
		State.Session s = state.newSession(u, null);
		send(ex, 201, new JSONObject().put("sessionId", s.id).put("status", 201).toString());
	}

	private void renewOrClose(HttpExchange ex, String sid, boolean close) throws IOException {
		State.Session s = state.sessions.get(sid.toUpperCase());
		if (s == null) {
			send(ex, 404, message("The session " + sid + " is not valid or has been closed", 404));
			return;
		}
		if (close) {
			state.sessions.remove(s.id);
			send(ex, 200, message("Session closed", 200));
		} else {
			s.lastAction = System.currentTimeMillis();
			send(ex, 200, message("Session renewed", 200));
		}
	}

	/** The instance must be an execution of that object, run in this session or another of the same user. */
	private void propertySets(HttpExchange ex, int type, String objectId, String instanceId) throws IOException {
		String sid = ex.getRequestHeaders().getFirst(SESSION_HEADER);
		State.Session s = sid == null ? null : state.sessions.get(sid.trim().toUpperCase());
		if (s == null) {
			send(ex, 401, error("The session " + sid + " is not valid or has been closed", Commands.E_SESSION));
			return;
		}
		s.lastAction = System.currentTimeMillis();
		String kind = type == State.TYPE_REPORT ? "Report " : "Document ";
		State.Obj o = state.object(objectId);
		if (o == null || o.type != type || !s.user.projects.contains(o.project)) {
			send(ex, 404, error(kind + objectId + " was not found", Commands.E_NOT_FOUND));
			return;
		}
		State.Execution e = state.executions.get(instanceId.trim().toUpperCase());
		State.Session owner = e == null ? null : state.sessions.get(e.sessionId);
		if (e == null || e.object != o || !(e.sessionId.equals(s.id) || (owner != null && owner.user == s.user))) {
			send(ex, 404, error(kind + "instance " + instanceId + " of " + objectId + " was not found", Commands.E_NOT_FOUND));
			return;
		}
		JSONArray sets = new JSONArray();
		String ids = query(ex, "ids");
		if (ids != null && !ids.isBlank()) {
			for (String id : ids.split(",")) {
				try {
					sets.put(new JSONObject().put("id", Integer.parseInt(id.trim())).put("properties", new JSONArray()));
				} catch (NumberFormatException nfe) {
					send(ex, 400, error("Not a property set id: " + id, Commands.E_FAIL));
					return;
				}
			}
		}
		send(ex, 200, sets.toString());
	}

	private static String query(HttpExchange ex, String name) {
		String q = ex.getRequestURI().getRawQuery();
		if (q == null)
			return null;
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			if (key.equals(name))
				return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
		}
		return null;
	}

	private static String error(String message, int code) {
		return new JSONObject().put("errorMessage", message).put("iServerErrorCode", code).toString();
	}

	private static String message(String message, int status) {
		return new JSONObject().put("message", message).put("status", status).toString();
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
