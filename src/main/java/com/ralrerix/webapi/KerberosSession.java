package com.ralrerix.webapi;

import com.ralrerix.utils.kerberos.KerberosConfigurationException;
import com.ralrerix.utils.kerberos.KerberosHelper;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;

/**
 * Builds a Kerberos service ticket for a target SPN. It uses either caller-supplied credentials,
 * the web server's own credentials, or credentials that impersonate a named user.
 */
public class KerberosSession {

	public enum EnumKerberosMode{
		//User may not need to configure this option and they let this object select right mode when initGSSCredentials is called.
		AUTO,
		//user always use credentials obtained from delegation. In others words, they never call initGSSCredentials method
		DELEGATION,
		//user always call initGSSCredentials to obtain credentials by userImpersonation.Exception will be thrown if delegated credentials are used 
		IMPERSONATION
	};
	
	
	/**
	 * Parameter types for the reflective lookup of impersonate(GSSName).
	 */
	private static final Class<?>[] impersonateParams=new Class[]{GSSName.class};
	//kmodeDesired is configured by user
	private static EnumKerberosMode kmodeDesired=EnumKerberosMode.AUTO;
	
	//kmodeEnvironment depends on how customer call login method
	private static EnumKerberosMode kmodeEnvironment=EnumKerberosMode.DELEGATION;
	
	private volatile static KerberosSession kerberosSessionInstance= null;

	static {
	    // Loads the helper early, but a failure here must not stop this class from loading;
	    // getTicket calls the helper again when needed.
	    try {
            KerberosHelper.getInstance();
        } catch (Exception e) {
            // Swallow the exception to avoid breaking loading of this class
        }
	}

	private KerberosSession(){
		try{
			// valueOf needs an exact, case-sensitive constant name. An unknown value or a lookup
			// failure leaves kmodeDesired unchanged, initially AUTO.
			kmodeDesired=EnumKerberosMode.valueOf(PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("kerberosMode", "AUTO"));
		} catch (Exception e) {
			//do nothing against kmodeDesired here
        }
	}
	
	/**
	 * Created lazily, so the "kerberosMode" preference is read only on the first call.
	 */
	static KerberosSession getInstance(){
		if(kerberosSessionInstance==null) {
			kerberosSessionInstance = new KerberosSession();
		}
		return kerberosSessionInstance; 
	}
	
	public static EnumKerberosMode getKerberosModeEnvironment() {
		return kmodeEnvironment;
	}

	/**
	 * Set by the login path, and consulted only while kmodeDesired is AUTO.
	 */
	public static void setKerberosModeEnvironment(EnumKerberosMode kmodeEnvironment) {
		KerberosSession.kmodeEnvironment = kmodeEnvironment;
	}

	/**
	 * Returns true unless the effective mode is IMPERSONATION. An explicitly configured mode wins;
	 * under AUTO the environment mode decides.
	 */
	private static boolean gssCredentialsObtainedViaDelegation() {
		try{
			if(kmodeDesired == EnumKerberosMode.AUTO)
				return kmodeEnvironment != EnumKerberosMode.IMPERSONATION;
			return kmodeDesired != EnumKerberosMode.IMPERSONATION;
		}catch(Exception e){
			return true; //return true by default
		}
	}

	/**
	 * Get ticket for the target server, a.k.a Kerberos Constrained Delegation
	 * @param spn service principal for target server
	 * @param credential GSSCredential credentials obtained from user Impersonation,null indicates users want AP delegate user identity
	 * @return Kerberos Ticket for target server, or null on failure
	 */
    public byte[] getTicket(String spn, GSSCredential credential)
	{
	    try {
			// The user name is blank. With a null credential this yields a ticket only when the
			// effective mode is IMPERSONATION; otherwise the NO_CRED failure below turns into
			// null.
			return getTicket("", spn, true, credential);
		} catch (GSSException e) {
		} catch (KerberosConfigurationException e) {
        }
		
		return null;
	}
	
	/**
	 * Get ticket for servicePrincipalName by using AP's delegated credentials. 
	 * @param username user to impersonate
	 * @param spn service principal for target server
	 * @param boolean useDelegatedCreds request for delegated credentials (GSS_C_DELEG_FLAG)
	 * @return Kerberos Ticket for target server in serialized binary form
	 */
 	byte[] getTicket(String username, String spn, boolean useDelegatedCreds) throws GSSException,KerberosConfigurationException {
 		return getTicket(username, spn, useDelegatedCreds, null);
 	
 	}
	
	/**
	 * Get ticket for servicePrincipalName by using user impersonation. 
	 * @param username user to impersonate
	 * @param spn service principal for target server
	 * @param boolean useDelegatedCreds request for delegated credentials (GSS_C_DELEG_FLAG)
	 * @param credentials GSS Credentials to use, or null to obtain them here
	 * @return Kerberos Ticket for target server in serialized binary form
	 */
	byte[] getTicket(String username, String spn, boolean useDelegatedCreds, GSSCredential credentials) throws GSSException,KerberosConfigurationException
	{
		final String servicePrincipal = spn;
	    final GSSManager gManager = GSSManager.getInstance();
	    final boolean useDelegatedCredentials = useDelegatedCreds;
	    GSSCredential tempCredentials = null;
	    if(credentials==null) 
	    {	
	    	if(gssCredentialsObtainedViaDelegation()) {
	    		// Impersonation needs a user name, so a null or empty one fails with NO_CRED
	    		// before any credential is created.
	    		if(username==null || username.isEmpty()) {
	    			//username  shouldn't be blank here
	    			GSSException exception = new GSSException(GSSException.NO_CRED,-1,"Missing delegated credentials");
	    			throw exception;
	    		}
	    		
		    	tempCredentials=gManager.createCredential(GSSCredential.INITIATE_ONLY);
		    	GSSName targetUserName = null;
		    	// Parse the username in the form: <domain>\<username>
		    	int separator = username.lastIndexOf('\\');
		    	if (separator != -1) {
		    		username = username.substring(separator + 1);
		    	}
		    	targetUserName = gManager.createName(username,KerberosHelper.getInstance().getKerberosPrincipalNameType());

		    	// ExtendedGSSCredential is a JDK-specific class, so it is reached by reflection. A
		    	// missing class or method becomes a GSSException UNAVAILABLE that keeps the cause.
		    	Class<?> clazz = null;
		    	try {
		    		clazz = Class.forName("com.sun.security.jgss.ExtendedGSSCredential");
		    		Method method = clazz.getDeclaredMethod("impersonate", impersonateParams);
		    		// The server's own initiate-only credential impersonates the target user, and
		    		// the result replaces it.
		    		tempCredentials = (GSSCredential)method.invoke(tempCredentials, targetUserName);
		    	} catch (ClassNotFoundException e) {
		    		final GSSException exception = new GSSException(GSSException.UNAVAILABLE, -1, "Require Oracle JRE 1.8 for kerberos constrained delegation");
		    		exception.initCause(e);
		    		throw exception;
		    	} catch (InvocationTargetException e) {
		    		// The exception thrown by impersonate is the one reported and chained.
		    		final GSSException exception = new GSSException(GSSException.FAILURE, -1, e.getTargetException().toString());
		    		exception.initCause(e.getTargetException());
		    		throw exception;
		    	} catch (ReflectiveOperationException e) {
		    		final GSSException exception = new GSSException(GSSException.UNAVAILABLE, -1, "Require Oracle JRE 1.8 for kerberos constrained delegation");
		    		exception.initCause(e);
		    		throw exception;
		    	}

	    	}else {
	    		//use impersonation credentials
	    		tempCredentials=gManager.createCredential(GSSCredential.INITIATE_ONLY);
	    	}
	    	
	    }else {
	    	// Caller credentials are used as given, and the mode check is skipped.
	    	tempCredentials=credentials;
	    }
	    final GSSCredential mCredential=tempCredentials;
	    
	    // Context creation runs as the web server's authenticated Subject, so its login supplies
	    // the underlying credentials.
	    final Subject currentSubject = KerberosHelper.getInstance().getAuthenticatedWebServerSubject();
	    
	    byte[] ticket = new byte[0];
	    try
	    {
	      byte[] serviceTicket = Subject.doAs(currentSubject, new PrivilegedExceptionAction<byte[]>()
	      {
	        private byte[] token;

	        @Override
			public byte[] run() throws Exception
	        {
	          GSSName serviceName = gManager.createName(servicePrincipal, KerberosHelper.getInstance().getKerberosPrincipalNameType());

	          GSSContext context = gManager.createContext(
	        		  serviceName.canonicalize(KerberosHelper.getInstance().getKerberosMechansim()),
	        		  KerberosHelper.getInstance().getKerberosMechansim(),mCredential ,
	                  GSSContext.DEFAULT_LIFETIME);

	          context.requestCredDeleg(useDelegatedCredentials);

	          // An empty input token makes this the initiator's first token, which is the ticket
	          // sent to the target server.
	          byte[] inToken = new byte[0];

	          try {
	            this.token = context.initSecContext(inToken, 0, inToken.length);
	          } finally {
	            // The context is disposed after this single token; no further exchange happens here.
	            context.dispose();
	          }

	          // A null token means no token was produced, which is reported as a failure naming
	          // the SPN.
	          if (this.token == null) {
					throw new GSSException(GSSException.FAILURE, -1, String.format("Unable to request ticket for SPN = %s", servicePrincipal));
	           }
	          return this.token;
	        }
	      });
	      ticket = serviceTicket;
	    }
	    catch (PrivilegedActionException e)
	    {
	    	// Only a GSSException is rethrown. Any other wrapped exception returns an empty array
	    	// of length 0, not null.
	    	if (e.getException() instanceof GSSException)
	    	{
		    	throw (GSSException)e.getException();
	    	}
	    }

	    return ticket;
	}
	
}
