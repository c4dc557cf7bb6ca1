// Stand-in for the analytics server (not available): a plain stand-in so the library's own code runs; no query engine.
// Serves the client's binary socket protocol and, in the same process, the REST base URL it hands out.
package com.ralrerix.stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * The stand-in server, bound to the loopback address only. Each connection is served by its own
 * thread: read a frame, write its one reply, until the client closes the socket.
 *
 * <pre>
 * java -cp target/classes com.ralrerix.stubserver.StandInServer [port] [users.properties]
 *
 * try (StandInServer s = StandInServer.start(0)) { ... s.getHost(), s.getPort() ... }
 * </pre>
 */
public final class StandInServer implements AutoCloseable {
	/** The port the client library uses when none is given. */
	public static final int DEFAULT_PORT = 34952;

	private final ServerSocket serverSocket;
	private final RestEndpoint rest;
	final State state;
	private final Commands commands;
	/** Asked in turn before the core dispatch, each for its own group of tags. */
	private final List<Commands.Handler> handlers = new ArrayList<>();
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private final boolean log = Boolean.getBoolean("standin.log");
	private volatile boolean closed;

	private StandInServer(InetAddress address, int port, Path usersFile) throws IOException {
		state = new State(usersFile);
		commands = new Commands(state, this);
		handlers.add(new Extra(state, commands));
		handlers.add(new AdminHandler(state, commands));
		handlers.add(new ServerObjectsHandler(state, commands));
		handlers.add(new ContentHandler(state, commands));
		handlers.add(new ClusterHandler(state, commands));
		serverSocket = new ServerSocket(port, 50, address);
		try {
			rest = new RestEndpoint(state, address);
		} catch (IOException e) {
			serverSocket.close();
			throw e;
		}
		Thread t = new Thread(this::acceptLoop, "StandInServer-accept-" + getPort());
		t.setDaemon(true);
		t.start();
	}

	/** Starts a stand-in on the port (0 = any free port) with the users file on the class path. */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(InetAddress.getLoopbackAddress(), port, null);
	}

	/** Starts a stand-in on the port with the users and projects of the given properties file. */
	public static StandInServer start(int port, Path usersFile) throws IOException {
		return new StandInServer(InetAddress.getLoopbackAddress(), port, usersFile);
	}

	/** Starts a stand-in on a loopback address of its own (e.g. 127.0.0.2), so that stand-ins on one port can be one cluster. */
	public static StandInServer start(String host, int port, Path usersFile) throws IOException {
		return new StandInServer(InetAddress.getByName(host), port, usersFile);
	}

	/** The host name the client should connect to. */
	public String getHost() {
		return serverSocket.getInetAddress().getHostAddress();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public int getHttpPort() {
		return rest.getPort();
	}

	/** The REST base URL handed out for get_rest_url, e.g. http://127.0.0.1:40123/api/. */
	public String getRestUrl() {
		return "http://" + getHost() + ":" + getHttpPort() + "/api/";
	}

	/** The number of open sessions. */
	public int getSessionCount() {
		return state.sessions.size();
	}

	@Override
	public void close() {
		closed = true;
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
		for (Socket s : open)
			closeQuietly(s);
		rest.stop();
	}

	Frame.Reply extra(Commands.Ctx c) throws Commands.Fail {
		for (Commands.Handler h : handlers) {
			Frame.Reply r = h.handle(c);
			if (r != null)
				return r;
		}
		return null;
	}

	private void acceptLoop() {
		while (!closed) {
			try {
				Socket s = serverSocket.accept();
				open.add(s);
				Thread t = new Thread(() -> serve(s), "StandInServer-conn-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!closed)
					System.err.println("StandInServer: accept failed: " + e);
			}
		}
	}

	private void serve(Socket s) {
		try (s) {
			s.setTcpNoDelay(true);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			String localHost = s.getLocalAddress().getHostAddress();
			Frame req;
			while ((req = Frame.read(in)) != null) {
				Frame.Reply reply = commands.handle(req, localHost);
				if (log)
					System.err.println("StandInServer: cmd " + req.command() + " cookie " + req.cookie() + " result "
						+ Frame.getInt(reply.header, Frame.RESULT) + (req.command() == 92 && req.encryptionProtocol() == 0 ? " " + preview(req) : ""));
				reply.writeTo(out);
			}
		} catch (SocketException e) {
			// the client closed or reset the connection
		} catch (IOException e) {
			if (!closed)
				System.err.println("StandInServer: connection ended: " + e);
		} finally {
			open.remove(s);
		}
	}

	private static String preview(Frame req) {
		try {
			String xml = new Frame(req.header, req.body).nextString(Frame.charset(req.encodingCode()));
			return xml.length() > 300 ? xml.substring(0, 300) + "..." : xml;
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// ignore
		}
	}

	/** Arguments: [port (default 34952)] [users.properties path]. Runs until the process is stopped. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Path users = args.length > 1 ? Path.of(args[1]) : null;
		StandInServer s = start(port, users);
		CountDownLatch stop = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			s.close();
			stop.countDown();
		}));
		System.out.println("Stand-in analytics server listening on " + s.getHost() + ":" + s.getPort() + ", REST base URL " + s.getRestUrl()
			+ ", users: " + String.join(", ", s.state.users.keySet()));
		stop.await();
	}
}
