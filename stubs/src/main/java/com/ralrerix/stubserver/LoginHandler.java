// Part of the stand-in for the analytics server (not available): a plain stand-in.
// The single sign-on logins crs takes: trust token (mode 64),
// Windows NT account (mode 2) and Kerberos ticket (mode 128), checked the plain way; trusted web servers (atws, dtws).
package com.ralrerix.stubserver;

import java.lang.reflect.Method;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

import com.ralrerix.utils.crypto.CryptoSessionKey;

/**
 * The stand-in's side of single sign-on. Kerberos tickets are accepted with the JDK's GSS acceptor
 * under the JAAS entry {@value #ACCEPT_ENTRY} (for example a Krb5LoginModule with the service
 * keytab), for the service name the client builds: MSTRSVRSvc/&lt;node&gt;:&lt;port&gt;.
 */
public final class LoginHandler {
	/** The JDK's standard JAAS entry name for Kerberos acceptors. */
	static final String ACCEPT_ENTRY = "com.sun.security.jgss.krb5.accept";

	private LoginHandler() {
	}

	/** atws: registers the web server named n under a new trust token, handed back encrypted as the client decrypts it. */
	static Frame.Reply addTrustedWebServer(State state, Commands.Ctx c) {
		String token = State.newId();
		state.trustedWebServers.put(token, c.attr("n"));
		return c.ok("<tws>" + conversionKey("getReverseEndianConversionConstant").encrypt(token, null, 0) + "</tws>");
	}

	/** dtws: removes the registration of the trust token twst (encrypted by the client), or all of them without one. */
	static Frame.Reply removeTrustedWebServer(State state, Commands.Ctx c) throws Commands.Fail {
		if (c.attr("twst") == null) {
			state.trustedWebServers.clear();
			return c.ok(0);
		}
		String token = conversionKey("getEndianConversionConstant").decrypt(c.attr("twst"));
		if (state.trustedWebServers.remove(token) == null)
			throw new Commands.Fail(Commands.E_NOT_FOUND, "The trust token is not registered");
		return c.ok(0);
	}

	/** The client's own conversion key, taken at run time from the library's getter of that name. */
	static CryptoSessionKey conversionKey(String getter) {
		try {
			Method m = Class.forName("com.ralrerix.webapi.EndianLib").getDeclaredMethod(getter);
			m.setAccessible(true);
			return new CryptoSessionKey((String) m.invoke(null));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Mode 64: a registered trust token vouches for the user named by uid; no password. */
	static State.User trustedUser(State state, Commands.Ctx c) throws Commands.Fail {
		String twst = c.attr("twst");
		if (twst == null || !state.trustedWebServers.containsKey(twst))
			throw new Commands.Fail(Commands.E_LOGIN, "Login failure: the trust token is not valid");
		return known(state, c.attr("uid"));
	}

	/** Mode 2: the Windows account's SID (binary, hex-encoded in usid), linked to a user. */
	static State.User windowsUser(State state, Commands.Ctx c) throws Commands.Fail {
		String sid = sidString(hex(c.attr("usid")));
		String login = state.windowsAccounts.get(sid);
		if (login == null)
			throw new Commands.Fail(Commands.E_LOGIN, "Login failure: the Windows account " + sid + " is not linked to a user");
		return known(state, login);
	}

	/** Mode 128: the client of the Kerberos service ticket (hex-encoded in token), by its name before the realm. */
	static State.User kerberosUser(State state, Commands.Ctx c, int port) throws Commands.Fail {
		String client = accept(hex(c.attr("token")), "MSTRSVRSvc/" + c.localHost.toLowerCase() + ":" + port);
		int at = client.indexOf('@');
		return known(state, at < 0 ? client : client.substring(0, at));
	}

	/** An API token for the user (login mode 4096), as an administrator issues one outside the client library. */
	public static String issueApiToken(StandInServer server, String login) {
		State.User u = server.state.user(login);
		if (u == null)
			throw new IllegalArgumentException("No user " + login);
		return server.state.newToken(u);
	}

	/** Links a Windows account (SID string, e.g. S-1-5-21-...) to a user, as an administrator does. */
	public static void linkWindowsAccount(StandInServer server, String sid, String login) {
		server.state.windowsAccounts.put(sid, login);
	}

	private static State.User known(State state, String login) throws Commands.Fail {
		State.User u = state.user(login);
		if (u == null)
			throw new Commands.Fail(Commands.E_LOGIN, "Login failure: there is no user '" + login + "'");
		return u;
	}

	/** Accepts the initiator's token for the service and returns the client principal's name. */
	private static String accept(byte[] token, String service) throws Commands.Fail {
		LoginContext login;
		try {
			login = new LoginContext(ACCEPT_ENTRY);
			login.login();
		} catch (LoginException | SecurityException e) {
			throw new Commands.Fail(Commands.E_LOGIN, "Kerberos is not set up on the stand-in server (JAAS entry " + ACCEPT_ENTRY + "): " + e.getMessage());
		}
		try {
			return Subject.doAs(login.getSubject(), (PrivilegedExceptionAction<String>) () -> {
				GSSManager m = GSSManager.getInstance();
				Oid krb5 = new Oid("1.2.840.113554.1.2.2");
				GSSName name = m.createName(service, new Oid("1.2.840.113554.1.2.2.1"));
				GSSCredential cred = m.createCredential(name, GSSCredential.INDEFINITE_LIFETIME, krb5, GSSCredential.ACCEPT_ONLY);
				GSSContext ctx = m.createContext(cred);
				try {
					ctx.acceptSecContext(token, 0, token.length);
					if (!ctx.isEstablished())
						throw new GSSException(GSSException.DEFECTIVE_TOKEN);
					return ctx.getSrcName().toString();
				} finally {
					ctx.dispose();
				}
			});
		} catch (PrivilegedActionException e) {
			throw new Commands.Fail(Commands.E_LOGIN, "Login failure: the Kerberos ticket for " + service + " was not accepted: " + e.getException().getMessage());
		} finally {
			try {
				login.logout();
			} catch (LoginException e) {
				// nothing held beyond this call
			}
		}
	}

	/** Binary SID (revision, count, 6-byte big-endian authority, 32-bit little-endian sub-authorities) to S-1-... */
	private static String sidString(byte[] b) throws Commands.Fail {
		if (b.length < 8 || b[0] != 1 || b.length != 8 + 4 * (b[1] & 0xFF))
			throw new Commands.Fail(Commands.E_LOGIN, "Login failure: usid is not a Windows SID");
		long authority = 0;
		for (int i = 2; i < 8; i++)
			authority = (authority << 8) | (b[i] & 0xFF);
		StringBuilder sb = new StringBuilder("S-1-").append(authority);
		for (int i = 8; i < b.length; i += 4)
			sb.append('-').append((b[i] & 0xFFL) | (b[i + 1] & 0xFFL) << 8 | (b[i + 2] & 0xFFL) << 16 | (b[i + 3] & 0xFFL) << 24);
		return sb.toString();
	}

	private static byte[] hex(String s) throws Commands.Fail {
		if (s == null || s.length() % 2 != 0)
			throw new Commands.Fail(Commands.E_LOGIN, "Login failure: the credential is missing or not hex-encoded");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16), lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new Commands.Fail(Commands.E_LOGIN, "Login failure: the credential is not hex-encoded");
			b[i] = (byte) (hi << 4 | lo);
		}
		return b;
	}
}
