package com.ralrerix.webapi;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.PreferencesMgr;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

public class KerberosSession {

  public enum EnumKerberosMode {
    AUTO, 
    DELEGATION, 
    IMPERSONATION
  };

  private static EnumKerberosMode kmodeDesired = EnumKerberosMode.AUTO;
  private static EnumKerberosMode kmodeEnvironment = EnumKerberosMode.DELEGATION;
  private static final String CLASSNAME = "com.ralrerix.webapi.KerberosSession";
  private static volatile KerberosSession kerberosSessionInstance = null;
  private static Oid krb5Mechanism;
  private static Oid krb5PrincipalNameType;

  private static final String KRB5_MECHANISM = "1.2.840.113554.1.2.2";
  private static final String KRB5_PRINCIPAL_NAME_TYPE = "1.2.840.113554.1.2.2.1";

  static {
    try {
      // This is the standard Kerberos V5 OID.
      krb5Mechanism = new Oid(KRB5_MECHANISM);
      krb5PrincipalNameType = new Oid(KRB5_PRINCIPAL_NAME_TYPE);
    } catch (GSSException e) {
      Log.logger.logp(Level.SEVERE, CLASSNAME, "<clinit>", "Unable to obtain the Oid", e);
    }
  }

  /**
   * An unknown or lowercase "kerberosMode" value makes Enum.valueOf throw, so the desired mode
   * stays AUTO.
   */
  private KerberosSession() {
    // Let JGSS obtain credentials without requiring them in the current Subject
    System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");

    try {
      // Attempt to read the kerberos mode from the default preferences file
      kmodeDesired = EnumKerberosMode.valueOf(
          PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("kerberosMode", "AUTO"));
    } catch (Exception e) {
      // Ignore any exceptions, default to auto
    }
  }

  static KerberosSession getInstance() {
    if (null == kerberosSessionInstance) {
      kerberosSessionInstance = new KerberosSession();
    }
    return kerberosSessionInstance;
  }

  /**
   * Get the kerberos mode from the environment.
   * 
   * @return The kerberos mode found in the environment.
   */
  public static EnumKerberosMode getKerberosModeEnvironment() {
    return kmodeEnvironment;
  }

  /**
   * Set the kerberos mode in the environment.
   * 
   * @param kmodeEnvironment
   *          The desired kerberos mode in the environment.
   */
  public static void setKerberosModeEnvironment(EnumKerberosMode kmodeEnvironment) {
    KerberosSession.kmodeEnvironment = kmodeEnvironment;
  }

  /**
   * Returns false if the desired "kerberosMode" is "impersonation", or if "auto", if the environment's
   * "kerberosMode" is "impersonation"; true otherwise.
   * 
   * @return whether delegation should be used
   */
  static boolean useDelegation() {
    try {
      if (kmodeDesired == EnumKerberosMode.AUTO) {
        // With the desired mode left at AUTO, the environment decides, and only IMPERSONATION
        // turns delegation off.
        return kmodeEnvironment != EnumKerberosMode.IMPERSONATION;
      }
      return kmodeDesired != EnumKerberosMode.IMPERSONATION;
    } catch (Exception ex) {
      return true;
    }
  }

  byte[] getTicket(String SPN, boolean userDelegated) throws GSSException {

    return getTicket(SPN, userDelegated, null);

  }

  byte[] getTicket(String SPN, boolean userDelegated, GSSCredential initiatorCredential) throws GSSException {

    GSSManager gssManager = GSSManager.getInstance();

    GSSCredential initiator = null;
    // A delegated ticket needs the caller's own credential; only non-delegated requests fall back
    // to the default initiator credential.
    if (null == initiatorCredential) {
      if (userDelegated) {
        throw new MSTRUncheckedException("Missing delegated credentials", -2147204979);
      }
      initiator = gssManager.createCredential(GSSCredential.INITIATE_ONLY);
    } else {
      initiator = initiatorCredential;
    }

    GSSContext context = gssManager.createContext(gssManager.createName(SPN, krb5PrincipalNameType), krb5Mechanism,
        initiator, GSSContext.DEFAULT_LIFETIME);

    // Delegation has to be requested before initSecContext, because request flags are fixed once
    // the context starts.
    context.requestCredDeleg(userDelegated);

    // Obtain the initial token for the service
    byte[] emptyToken = new byte[0];
    // The first initSecContext call takes an empty input token and yields the token to send to the
    // service.
    byte[] inToken;
    try {
      inToken = context.initSecContext(emptyToken, 0, emptyToken.length);
    } catch (GSSException e) {
      context.dispose();
      throw e;
    }

    // The delegation request is only a hint, so a delegated ticket is refused when the established
    // context did not grant delegation.
    if (userDelegated && !context.getCredDelegState()) {
      context.dispose();
      throw new GSSException(GSSException.FAILURE, -1, "Unable to delegate initiator's credential to SPN = " + SPN);
    }

    // The context is disposed before the token is returned, so only this first token is ever
    // produced.
    context.dispose();

    if (inToken != null) {
      return inToken;
    }

    throw new GSSException(GSSException.FAILURE, -1, "Unable to request ticket for SPN = " + SPN);

  }

}
