// Stand-in for the maker's utility library (not available): working replacement, only the members this library calls.
package com.ralrerix.utils.kerberos;

import java.util.Date;

import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosTicket;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * Kerberos settings on the JDK's GSS-API and JAAS. The web server's own credentials come from the
 * JAAS login configuration entry {@value #LOGIN_ENTRY} (for example a Krb5LoginModule with a
 * keytab), set up the usual JDK way (java.security.auth.login.config).
 */
public final class KerberosHelper {

    /**
     * The JDK's standard entry name for Kerberos initiators.
     */
    static final String LOGIN_ENTRY = "com.sun.security.jgss.krb5.initiate";

    private static final KerberosHelper INSTANCE = new KerberosHelper();

    private final Oid principalNameType;
    private final Oid mechanism;
    private Subject subject;

    private KerberosHelper() {
        try {
            // Standard OIDs: Kerberos v5 principal name type and Kerberos v5 mechanism (RFC 1964).
            principalNameType = new Oid("1.2.840.113554.1.2.2.1");
            mechanism = new Oid("1.2.840.113554.1.2.2");
        } catch (GSSException e) {
            throw new IllegalStateException(e);
        }
    }

    public static KerberosHelper getInstance() {
        return INSTANCE;
    }

    public Oid getKerberosPrincipalNameType() {
        return principalNameType;
    }

    public Oid getKerberosMechansim() {
        return mechanism;
    }

    /**
     * Logs in through JAAS on first use, and again once the ticket-granting ticket has expired.
     */
    public synchronized Subject getAuthenticatedWebServerSubject() throws KerberosConfigurationException {
        if (subject == null || !hasCurrentTicket(subject)) {
            try {
                LoginContext login = new LoginContext(LOGIN_ENTRY);
                login.login();
                subject = login.getSubject();
            } catch (LoginException | SecurityException e) {
                throw new KerberosConfigurationException(
                    "Kerberos login of the web server failed (JAAS entry " + LOGIN_ENTRY + "): " + e.getMessage(), e);
            }
        }
        return subject;
    }

    private static boolean hasCurrentTicket(Subject s) {
        Date now = new Date();
        for (KerberosTicket ticket : s.getPrivateCredentials(KerberosTicket.class)) {
            if (ticket.isCurrent() && ticket.getServer().getName().startsWith("krbtgt/")
                && (ticket.getEndTime() == null || ticket.getEndTime().after(now))) {
                return true;
            }
        }
        return false;
    }
}
