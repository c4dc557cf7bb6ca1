/*
 * Logs in through each single sign-on mode and confirms the session belongs to the expected user
 * by reading the full name with GetUserInfo. Most modes need setup before CreateSession: a trust
 * token from an admin session, an API token from LoginHandler, a two-node cluster, a reused
 * session id, a KDC with keytabs and a JAAS configuration, or a linked Windows account. Nearly
 * every success is paired with a refusal, checked by assertLoginRefused. That helper accepts
 * either the login-failure code or the text "Login failure". JVM-wide Kerberos settings are
 * restored afterwards.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.stubserver.LoginHandler;
import com.ralrerix.stubserver.StandInServer;
import com.ralrerix.webapi.acm.ACMCreateSessionParams;
import com.ralrerix.webapi.acm.ACMGSSCredential;
import com.sun.security.auth.module.UnixSystem;

import java.io.File;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.Map;
import java.util.Optional;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.apache.kerby.util.NetworkUtil;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import waffle.servlet.WindowsPrincipal;
import waffle.windows.auth.IWindowsAccount;
import waffle.windows.auth.IWindowsIdentity;
import waffle.windows.auth.IWindowsImpersonationContext;

/**
 * The single sign-on logins, each by its authentication mode: trusted web server (64), API
 * token (4096), the JWT (1024) a login goes on with on another node, a session id the server issued
 * (512), Kerberos (128) through a KDC
 * started here, and Windows NT (2) from a Waffle principal or from the native library (its
 * stand-in, built by the Maven build, on java.library.path).
 */
class LoginModesTest {
    /**
     * Mode numbers passed to CreateSession. Password logins use StandIn.AUTH_STANDARD instead.
     */
    private static final int TRUSTED = 64, KERBEROS = 128, WINDOWS = 2, API_TOKEN = 4096;
    /**
     * Kept as text because assertLoginRefused compares it with String.valueOf of the error code.
     */
    private static final String LOGIN_FAILURE = "-2147216963";

    /** The web application registers itself, logs in with its token, removes it and is refused. */
    @Test
    void trustedWebServerVouchesForItsUsers() throws Exception {
        IDSSXMLServerSession admin = StandIn.session();
        String adminSid = StandIn.login(admin);
        // The token returned here is both what the web session presents and what later removes the
        // registration.
        String token = admin.RegisterTrustedWebServer(adminSid, "web01");
        IDSSXMLServerSession web = StandIn.session();
        web.setTrustToken(token);
        // No password is given; the trust token set on this session is what lets the server accept
        // the user name.
        String sid = web.CreateSession(StandIn.USER, "", "", StandIn.PROJECT, StandIn.LOCALE, "test", TRUSTED, 0);
        assertEquals("Ann Analyst", fullName(web, sid));
        web.CloseSession(sid, 0);

        // After removal the same token, still set on web, must be refused.
        admin.removeTrustedWebServer(adminSid, token, "", false);
        assertLoginRefused(() -> web.CreateSession(StandIn.USER, "", "", StandIn.PROJECT, StandIn.LOCALE, "test", TRUSTED, 0));
        admin.CloseSession(adminSid, 0);
    }

    @Test
    void apiTokenLogsIn() throws Exception {
        IDSSXMLServerSession s = StandIn.session();
        // Issued on the server object itself, so no admin session is needed.
        String token = LoginHandler.issueApiToken(StandIn.server(), StandIn.USER);
        String sid = tokenLogin(s, token);
        assertEquals("Ann Analyst", fullName(s, sid));
        s.CloseSession(sid, 0);

        // Appending a character gives a token the server never issued, so the login must fail.
        assertLoginRefused(() -> tokenLogin(s, token + "x"));
    }

    /** On another node of the cluster the login goes on by the JWT (1024) the first node handed out, without the password. */
    @Test
    void anotherNodeTakesTheLoginByItsJwt() throws Exception {
        // try-with-resources closes the pair whether the test passes or fails.
        try (TwoNodes pair = TwoNodes.start(false)) {
            IDSSXMLServerSession s = pair.session(pair.hostA);
            IDSSXMLSessionId.IMasterSessionId master = pair.keep(s.CreateMasterSession(null, null, false, TwoNodes.USER,
                    null, "", null, null, false, StandIn.LOCALE, "test", StandIn.AUTH_STANDARD, 0, "", "", "", Optional.empty()));
            // The master session may land on either node, so the target is whichever host it did
            // not land on. For example, if the master is on hostA, the config session is made on
            // hostB.
            String other = pair.hostA.equals(master.getIServerNodeName()) ? pair.hostB : pair.hostA;
            IDSSXMLSessionId.IConfigSessionId there = pair.keep(s.CreateConfigSession(master, other, pair.port));
            assertEquals(other, there.getIServerNodeName());
            // The full name read on the other node must equal TwoNodes.USER, the login used for
            // the master session.
            assertEquals(TwoNodes.USER, fullName(s, there.getAugmentedSessionId()));
        }
    }

    /**
     * A session the server issued logs in again by its id (512): no public CreateSession overload
     * carries a session id, so this goes through getJwtFromRemote, the step the session
     * reconstructors take. The id of a closed session is refused by the server.
     */
    @Test
    void anExistingSessionIdLogsInAgain() throws Exception {
        IDSSXMLServerSession s = StandIn.session();
        // Password login without a project, so the session id can be reused below.
        IDSSXMLSessionId old = IDSSXMLSessionId.Factory.CreateSessionId(
                s.CreateSession(StandIn.USER, StandIn.PASSWORD, "", "", StandIn.LOCALE, "test", StandIn.AUTH_STANDARD, 0));
        ACMCreateSessionParams params = new ACMCreateSessionParams(null, null, false, StandIn.USER, "", null, false,
                StandIn.LOCALE, "test", StandIn.AUTH_STANDARD, 0, "", "", "", 0);
        // getJwtFromRemote is reached through the implementation class, so the cast needs
        // StandIn.session to return a CDSSXMLServerSessionImpl; otherwise it throws
        // ClassCastException.
        CDSSXMLServerSessionImpl impl = (CDSSXMLServerSessionImpl) s;
        IDSSXMLSessionId again = impl.getJwtFromRemote(old, new ACMGSSCredential(), params, false).mConfigSessionId;
        // A different id shows a new session was made from the old one, rather than the old one
        // being returned.
        assertNotEquals(old.getSessionId(), again.getSessionId());
        assertEquals("Ann Analyst", fullName(s, again.getAugmentedSessionId()));
        s.CloseSession(again.getAugmentedSessionId(), 0);

        // Once the old session is closed, the same call must be refused.
        s.CloseSession(old.getAugmentedSessionId(), 0);
        assertLoginRefused(() -> impl.getJwtFromRemote(old, new ACMGSSCredential(), params, false));
    }

    @Test
    void kerberosTicketFromTheUsersDelegatedCredential(@TempDir Path dir) throws Exception {
        StandInServer server = StandIn.server();
        String realm = "EXAMPLE.COM";
        // Service principal name built from the server's host and port. The accept entry in the
        // JAAS configuration below logs in as exactly this name.
        String service = "MSTRSVRSvc/" + server.getHost() + ":" + server.getPort();
        SimpleKdcServer kdc = new SimpleKdcServer();
        kdc.setWorkDir(dir.toFile());
        kdc.setKdcHost("localhost");
        kdc.setKdcRealm(realm);
        kdc.setAllowUdp(false);
        // getServerPort supplies the TCP port; UDP is switched off, so the KDC listens on TCP
        // only.
        kdc.setKdcTcpPort(NetworkUtil.getServerPort());
        kdc.init();
        kdc.start();
        // The krb5.conf property and the JAAS configuration are JVM-wide, so both are saved here
        // and restored in finally.
        String oldKrb5 = System.getProperty("java.security.krb5.conf");
        Configuration oldJaas = Configuration.getConfiguration();
        try {
            // Points the JVM at the krb5.conf in the KDC's work directory.
            System.setProperty("java.security.krb5.conf", new File(dir.toFile(), "krb5.conf").getPath());
            // Creates three principals, each with its own keytab: the user, the web server's
            // HTTP/localhost and the service.
            File user = keytab(kdc, dir, StandIn.USER), web = keytab(kdc, dir, "HTTP/localhost"), svc = keytab(kdc, dir, service);
            // The web server's own login, the stand-in's service login, and the browser user's.
            Configuration.setConfiguration(new Configuration() {
                @Override
                public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                    // The two com.sun.security.jgss names are the entries the JDK's Kerberos GSS
                    // layer looks up to initiate and to accept. "user" serves only the
                    // LoginContext below, and any other name gets no entry.
                    switch (name) {
                    case "com.sun.security.jgss.krb5.initiate": return krb5(web, "HTTP/localhost", true);
                    case "com.sun.security.jgss.krb5.accept": return krb5(svc, service, false);
                    case "user": return krb5(user, StandIn.USER, true);
                    default: return null;
                    }
                }
            });
            LoginContext userLogin = new LoginContext("user");
            userLogin.login();
            // Creating the credential inside doAs lets GSSManager take the user's Kerberos ticket
            // from that Subject. INITIATE_ONLY suffices because it only opens a context toward the
            // service.
            GSSCredential delegated = Subject.doAs(userLogin.getSubject(),
                    (PrivilegedExceptionAction<GSSCredential>) () -> GSSManager.getInstance().createCredential(GSSCredential.INITIATE_ONLY));

            IDSSXMLServerSession s = StandIn.session();
            s.setGSSCredential(delegated);
            // User name and password are empty; the identity comes from the credential set on the
            // session.
            String sid = s.CreateSession("", "", "", StandIn.PROJECT, StandIn.LOCALE, "test", KERBEROS, 0);
            assertEquals("Ann Analyst", fullName(s, sid));
            s.CloseSession(sid, 0);

            // Without a delegated credential there is no ticket to send: refused before the server.
            MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class, () -> StandIn.session()
                    .CreateSession("", "", "", StandIn.PROJECT, StandIn.LOCALE, "test", KERBEROS, 0));
            // The code expected when a Kerberos login is attempted with no credential set.
            assertEquals(-2147204979, e.getErrorCode());
        } finally {
            Configuration.setConfiguration(oldJaas);
            if (oldKrb5 == null)
                System.clearProperty("java.security.krb5.conf");
            else
                System.setProperty("java.security.krb5.conf", oldKrb5);
            // The KDC is stopped last, after the JVM-wide settings are back.
            kdc.stop();
        }
    }

    @Test
    void windowsAccountFromTheWafflePrincipal() throws Exception {
        // SID string that identity() returns from getSidString and that is linked to administrator
        // below.
        String sid = "S-1-5-21-1004336348-1177238915-682003330-1001";
        IDSSXMLServerSession s = StandIn.session();
        // What a servlet container with Waffle's negotiate filter hands the application.
        s.setUserPrincipal(new WindowsPrincipal(identity("CORP\\admin", sid,
                new byte[] { 1, 5, 0, 0, 0, 0, 0, 5, 21, 0, 0, 0, (byte) 0xDC, (byte) 0xF4, (byte) 0xDC, 0x3B,
                        (byte) 0x83, 0x3D, 0x2B, 0x46, (byte) 0x82, (byte) 0x8B, (byte) 0xA6, 0x28, (byte) 0xE9, 3, 0, 0 })));
        // Before the SID is linked to any account, the login is refused.
        assertLoginRefused(() -> windowsLogin(s));

        // After linking, the same principal logs in as administrator, whose full name is
        // Administrator.
        LoginHandler.linkWindowsAccount(StandIn.server(), sid, "administrator");
        String session = windowsLogin(s);
        assertEquals("Administrator", fullName(s, session));
        s.CloseSession(session, 0);
    }

    @Test
    void windowsAccountOfTheThreadFromTheNativeLibrary() throws Exception {
        // Links a SID built from the current Unix uid. The login below succeeds only if the native
        // library reports the thread's account as exactly this string.
        LoginHandler.linkWindowsAccount(StandIn.server(), "S-1-22-1-" + new UnixSystem().getUid(), StandIn.USER);
        IDSSXMLServerSession s = StandIn.session();
        String sid = windowsLogin(s);
        assertEquals("Ann Analyst", fullName(s, sid));
        s.CloseSession(sid, 0);
    }

    @Test
    void aPrincipalOtherThanWafflesIsNotTakenForAWindowsAccount() throws Exception {
        IDSSXMLServerSession s = StandIn.session();
        // A plain lambda Principal is not a Waffle WindowsPrincipal, so no SID can be taken from
        // it and the client fails with "Unable to extract user SID".
        s.setUserPrincipal(() -> "analyst");
        MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class, () -> windowsLogin(s));
        assertTrue(e.getMessage().contains("Unable to extract user SID"), e.getMessage());
    }

    private static String windowsLogin(IDSSXMLServerSession s) throws MSTRWebAPIException {
        // Mode 2 with empty user and password. The account comes from the principal set on the
        // session, or from the native library when none is set.
        return s.CreateSession("", "", "", StandIn.PROJECT, StandIn.LOCALE, "test", WINDOWS, 0);
    }

    /** The extended form that carries an access token: login, password, new password, project id, project name, ..., token. */
    private static String tokenLogin(IDSSXMLServerSession s, String token) throws MSTRWebAPIException {
        // The token goes in the fourteenth argument, with user and password left empty.
        return s.CreateSessionEx("", "", "", "", StandIn.PROJECT, null, false, StandIn.LOCALE, "test", null,
                API_TOKEN, 0, null, token, null, null);
    }

    private static String fullName(IDSSXMLServerSession s, String sid) throws MSTRWebAPIException {
        // The full name is the second of the three output wrappers; the other two are discarded.
        StringWrapper fullName = new StringWrapper();
        s.GetUserInfo(sid, new StringWrapper(), fullName, new StringWrapper());
        return fullName.getString();
    }

    private static void assertLoginRefused(org.junit.jupiter.api.function.Executable login) {
        MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class, login);
        // Either signal counts as a refusal, and the failure message shows both the code and the
        // text.
        assertTrue(String.valueOf(e.getErrorCode()).equals(LOGIN_FAILURE) || e.getMessage().contains("Login failure"),
                e.getErrorCode() + " " + e.getMessage());
    }

    private static File keytab(SimpleKdcServer kdc, Path dir, String principal) throws Exception {
        // Non-alphanumerics become underscores so principal names give valid file names, e.g.
        // HTTP/localhost becomes HTTP_localhost.keytab.
        File f = new File(dir.toFile(), principal.replaceAll("[^A-Za-z0-9]", "_") + ".keytab");
        kdc.createPrincipal(principal);
        kdc.exportPrincipal(principal, f);
        return f;
    }

    private static AppConfigurationEntry[] krb5(File keytab, String principal, boolean initiator) {
        // Each entry logs in from its keytab without prompting. storeKey keeps the key in the
        // Subject, and refreshKrb5Config rereads the krb5.conf set earlier. isInitiator is false
        // only for the accepting service.
        return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                Map.of("useKeyTab", "true", "keyTab", keytab.getPath(), "principal", principal, "storeKey", "true",
                        "doNotPrompt", "true", "isInitiator", String.valueOf(initiator), "refreshKrb5Config", "true")) };
    }

    private static IWindowsIdentity identity(String fqn, String sidString, byte[] sid) {
        // Minimal identity for WindowsPrincipal: fixed SID and name, no groups, and impersonate
        // returns null.
        return new IWindowsIdentity() {
            @Override public String getSidString() { return sidString; }
            // Hands out a copy, so callers cannot change the stored array.
            @Override public byte[] getSid() { return sid.clone(); }
            @Override public String getFqn() { return fqn; }
            @Override public IWindowsAccount[] getGroups() { return new IWindowsAccount[0]; }
            @Override public IWindowsImpersonationContext impersonate() { return null; }
            @Override public void dispose() { }
            @Override public boolean isGuest() { return false; }
        };
    }
}
