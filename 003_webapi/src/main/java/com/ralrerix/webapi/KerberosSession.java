/*
 * Builds the first Kerberos GSS-API token (service ticket) for a server principal from one of
 * three credentials: the caller's, one obtained through ExtendedGSSCredential.impersonate (looked
 * up by reflection) for a named user, or the process's default initiator credential. A desired
 * mode read from preferences and an environment mode set through the static setter are combined to
 * choose between the last two. The mechanism and name-type OIDs are built once in the static
 * initializer. The single instance's constructor sets useSubjectCredsOnly, so the credential
 * lookups in getTicket need no Subject.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class KerberosSession {

    // Parameter types of ExtendedGSSCredential.impersonate, looked up by reflection.
    private static final Class<?>[] impersonateParams = { GSSName.class };
    
    /**
     * Mode read from the "kerberosMode" preference. AUTO means the choice falls to
     * kmodeEnvironment.
     */
    private static EnumKerberosMode kmodeDesired = EnumKerberosMode.AUTO;
    /**
     * Used only while kmodeDesired is AUTO. Other code changes it through
     * setKerberosModeEnvironment.
     */
    private static EnumKerberosMode kmodeEnvironment = EnumKerberosMode.DELEGATION;

    private static final String CLASSNAME = "com.ralrerix.webapi.KerberosSession";

    private static volatile KerberosSession kerberosSessionInstance = null;

    /**
     * Both OIDs stay null if the static initializer fails. The failure is only logged.
     */
    private static Oid krb5Mechanism;
    private static Oid krb5PrincipalNameType;

    private static final String KRB5_MECHANISM = "1.2.840.113554.1.2.2";
    private static final String KRB5_PRINCIPAL_NAME_TYPE = "1.2.840.113554.1.2.2.1";

    static {
        try {
            krb5Mechanism = new Oid(KRB5_MECHANISM);
            krb5PrincipalNameType = new Oid(KRB5_PRINCIPAL_NAME_TYPE);
        } catch (GSSException e) {
            Log.logger.logp(Level.SEVERE, CLASSNAME, "<clinit>", "Unable to obtain the Oid", e);
        }
    }

    private KerberosSession() {
        // With this property false, JGSS may get credentials from sources other than the current
        // Subject, such as the default ticket cache.
        System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");

        try {
            // A preference that names no enum constant makes valueOf throw. The exception is
            // swallowed, so kmodeDesired keeps AUTO.
            kmodeDesired = EnumKerberosMode.valueOf(PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("kerberosMode", EnumKerberosMode.AUTO.toString()));
        } catch (Exception e) {}
    }

    static KerberosSession getInstance() {
        if (kerberosSessionInstance == null) {
            kerberosSessionInstance = new KerberosSession();
        }
        
        return kerberosSessionInstance;
    }
    
    public static EnumKerberosMode getKerberosModeEnvironment() {
    	return KerberosSession.kmodeEnvironment;
    }
    
    public static void setKerberosModeEnvironment(EnumKerberosMode kerberosModeEnvironment) {
    	KerberosSession.kmodeEnvironment = kerberosModeEnvironment;
    }

    /**
     * Returns false only when the effective mode is IMPERSONATION. Example: desired AUTO and
     * environment IMPERSONATION gives false; desired DELEGATION and environment IMPERSONATION
     * gives true, because a non-AUTO desired mode overrides the environment.
     */
    private static boolean gssCredentialsObtainedViaDelegation() {
        boolean isGssCredentialObtainedViaDelegation = true;

        try {
            if (kmodeDesired == EnumKerberosMode.AUTO) {
                isGssCredentialObtainedViaDelegation = (kmodeEnvironment != EnumKerberosMode.IMPERSONATION);
            } else {
                isGssCredentialObtainedViaDelegation = (kmodeDesired != EnumKerberosMode.IMPERSONATION);
            }
        } catch (Exception e) {}

        return isGssCredentialObtainedViaDelegation;
    }

    /**
     * Passes an empty user name, so a null credential on the impersonate path ends in NO_CRED. Any
     * GSSException becomes a null return here.
     */
    public byte[] getTicket(String serverPrincipalName, GSSCredential userCredential) {
        byte[] token = null;

        try {
            token = getTicket("", serverPrincipalName, true, userCredential);
        } catch (GSSException e) {
            token = null;
        }
        
        return token;
    }
    
    byte[] getTicket(String userPrincipalName, String serverPrincipalName, boolean forwardable) throws GSSException {
        return getTicket(userPrincipalName, serverPrincipalName, forwardable, null);
    }
    
    /**
     * When userCredential is null, a true gssCredentialsObtainedViaDelegation() selects the
     * impersonate path and false selects the default credential. A non-null credential skips both
     * paths.
     */
    byte[] getTicket(String userPrincipalName, String serverPrincipalName, boolean forwardable, GSSCredential userCredential) throws GSSException {

        GSSContext context = null;
        byte[] outToken = null;
        byte[] inToken = new byte[0];

        GSSManager manager = GSSManager.getInstance();

        if (userCredential == null) {
            if (gssCredentialsObtainedViaDelegation()) {
                if (!userPrincipalName.isEmpty()) {
                    GSSCredential delegCredential = manager.createCredential(GSSCredential.INITIATE_ONLY);
                    
                    int i = userPrincipalName.lastIndexOf('\\');
                    
                    if (i != -1)
                    	userPrincipalName = userPrincipalName.substring(i + 1);
                    
                    GSSName userName = manager.createName(userPrincipalName, krb5PrincipalNameType);

                    Method method = null;

                    try {
                        // Reflection lets this class load and run on runtimes without the
                        // JDK-specific class. In that case only this path fails, with UNAVAILABLE.
                        Class<?> extendedCredentialClass = Class.forName("com.sun.security.jgss.ExtendedGSSCredential");
                        method = extendedCredentialClass.getDeclaredMethod("impersonate", impersonateParams);
                    } catch (ClassNotFoundException e) {
                        GSSException gssException2 = new GSSException(GSSException.UNAVAILABLE, -1, "Require Oracle JRE 1.8 for kerberos constrained delegation");
                        gssException2.initCause(e);
                        throw gssException2;
                    } catch (ReflectiveOperationException e) {
                        GSSException gssException2 = new GSSException(GSSException.UNAVAILABLE, -1, "Require Oracle JRE 1.8 for kerberos constrained delegation");
                        gssException2.initCause(e);
                        throw gssException2;
                    }

                    try {
                        // Gets a credential for the named user from this service's own initiator
                        // credential. Errors thrown inside impersonate are unwrapped, logged and
                        // rethrown as FAILURE.
                        userCredential = (GSSCredential) method.invoke(delegCredential, userName);
                    } catch (InvocationTargetException e) {
                        Throwable t = e.getTargetException();
                        GSSException gssException2 = new GSSException(GSSException.FAILURE, -1, t.toString());
                        gssException2.initCause(t);
                        Log.logger.logp(Level.SEVERE, CLASSNAME, "getTicket", gssException2.getMessage(), gssException2);
                        throw gssException2;
                    } catch (Exception e) {
                        GSSException gssException2 = new GSSException(GSSException.FAILURE, -1, e.toString());
                        gssException2.initCause(e);
                        Log.logger.logp(Level.SEVERE, CLASSNAME, "getTicket", gssException2.getMessage(), gssException2);
                        throw gssException2;
                    }
                } else {
                    GSSException gssException = new GSSException(GSSException.NO_CRED, -1, "Missing delegated credentials");
                    throw gssException;
                }
            } else {
                userCredential = manager.createCredential(GSSCredential.INITIATE_ONLY);
            }
        }

        GSSName serverName = manager.createName(serverPrincipalName, krb5PrincipalNameType);
        // DEFAULT_LIFETIME is the GSS constant that leaves the context lifetime to the mechanism's
        // default.
        context = manager.createContext(serverName, krb5Mechanism, userCredential, GSSContext.DEFAULT_LIFETIME);
        try {
            // Must be set before initSecContext. It asks the server to accept a forwarded copy of
            // the credential.
            context.requestCredDeleg(forwardable);
            // An empty input token starts the exchange. Only this first output token is returned,
            // with no further rounds.
            outToken = context.initSecContext(inToken, 0, inToken.length);
        } finally {
            // Dispose runs even when initSecContext throws, so the context's resources are always
            // released.
            context.dispose();
        }

        // initSecContext returns null when it has no token to send. That is reported as a failure
        // naming the SPN.
        if (outToken == null) {
            throw new GSSException(GSSException.FAILURE, -1, "Unable to request ticket for SPN = " + serverPrincipalName);
        }

        return outToken;
    }

    public enum EnumKerberosMode {
        AUTO, DELEGATION, IMPERSONATION
    }

}
