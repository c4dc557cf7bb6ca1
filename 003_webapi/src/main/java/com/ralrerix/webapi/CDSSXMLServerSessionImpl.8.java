package com.ralrerix.webapi;

import com.ralrerix.utils.MSTRMessage;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.kerberos.KerberosConfigurationException;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.acm.ACMGSSCredential;
import java.security.Principal;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;

/**
 * Session-level calls to the Intelligence Server. Each request is built as an XML command, sent,
 * and its reply is read back from a CDSSMsg. A negative result code is always turned into an
 * MSTRWebAPIException.
 */
class CDSSXMLServerSessionImpl extends CDSSXMLServerSession implements
    IDSSXMLServerSession {

  private String               mServerName                  = null;
  private int                  mPort                        = 0;

  /**
   * When true, both working-set setters refuse new values.
   */
  private boolean              mSessionOpen;

  private boolean              mCreateNew;
  private int                  mRegularWorkingSetSize;
  private int                  mSearchWorkingSetSize;
  private String               ssoTrustToken;

  private String               sessionKey;

  private String               LDAPDN;

  /**
   * Sent as "clt" only when applicationTypeSet is true, so a type of 0 is not confused with "not
   * set".
   */
  private int                  applicationType;

  private boolean              applicationTypeSet;

  /**
   * The reference is final, but setGSSCredential and setUserPrincipal change what it holds.
   * getTokenString reads the credential back from here.
   */
  final private ACMGSSCredential mGSSCredential;

  // Hex digits used by hexify
  private static final char[]  digits;

  /**
   * All three wrappers must be non-null, though only UserName and FullName are written. The reply
   * holds two strings, in order: UserName first, then FullName.
   */
  void getUserInfo(String sessionID, StringWrapper UserName,
      StringWrapper FullName, StringWrapper clientUserInfo, int locale,
      FAILOVER failoverConnection) throws MSTRWebAPIException {
    if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
      // Only the session ID is logged on entry. The wrapper slots are logged as null.
      com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
          "GetUserInfo", "ENTRY", new String[] {sessionID, null, null, null});
    }
    try {
      if ((null == UserName) || (null == FullName)
          || (null == clientUserInfo)) {
        MSTRWebAPIException c = new MSTRWebAPIException(
            "Null wrapper object passed to GetUserInfo function.");
        com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, CDSSXMLServerSessionImpl.class.getName(),
            "GetUserInfo", "EXCEPTION", c);

        throw c;
      }
      CDSSXMLCommand cmd = new CDSSXMLCommand();
      cmd.OpenCommand();
      cmd.OpenTag("gui");
      cmd.SessionID(sessionID, false);
      cmd.CloseNodeTag();
      cmd.CloseCommand();

      CDSSMsg msg = CDSSMsg.getInstance();

      cmd.Execute(sessionID, msg, 0, false, locale, failoverConnection);

      int iStatus = msg.getResultCode();
      // On failure the server's own error text is read from the reply. If that text cannot be
      // unpacked, the localized message for the status code is used instead. The same pattern
      // recurs in every call below.
      if (iStatus < 0) {

        msg.MsgBegin();
        String sError = null;

        try {
          sError = msg.UnPackString();
        } catch (MSTRWebAPIException CMEx) {
          sError = ErrorMsgLib.getAndFormatString(iStatus);
        }
        MSTRWebAPIException c = new MSTRWebAPIException(sError, iStatus);
        com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, CDSSXMLServerSessionImpl.class.getName(),
            "GetUserInfo", "EXCEPTION", c);

        throw c;
      }

      // MsgBegin rewinds the reply before reading. Without it the first UnPackString would start
      // at the wrong position.
      msg.MsgBegin();
      UserName.setString(msg.UnPackString());
      String lastName = msg.UnPackString();
      FullName.setString(lastName);
    } finally {
      if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
        com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
            "GetUserInfo", "RETURN", new Object[] {UserName, FullName,
                clientUserInfo});
      }

    }
  }

  //                Get the Privilege of the user

  @Override
  public IDSSXMLUserPrivilege GetUserPrivilege(String sessionID)
      throws MSTRWebAPIException {
    CDSSUserPrivilege priv = null;

    if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
      com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
          "GetUserPrivilege", "ENTRY", sessionID);

    }
    try {
      CDSSXMLCommand cmd = new CDSSXMLCommand();
      cmd.OpenCommand();
      cmd.OpenTag("gup");
      cmd.SessionID(sessionID);
      cmd.CloseNodeTag();
      cmd.CloseCommand();

      CDSSMsg msg = CDSSMsg.getInstance();

      cmd.Execute(sessionID, msg, 0);

      int iStatus = msg.getResultCode();
      if (iStatus < 0) {

        msg.MsgBegin();
        String sError = null;

        try {
          sError = msg.UnPackString();
        } catch (MSTRWebAPIException re) {
          sError = ErrorMsgLib.getAndFormatString(iStatus);
        }
        MSTRWebAPIException c = new MSTRWebAPIException(sError, iStatus);
        com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, CDSSXMLServerSessionImpl.class.getName(),
            "GetUserPrivilege", "EXCEPTION", c);

        throw c;
      }

      msg.MsgBegin();
      // Accepts only counts from 1 to 10. Any other count, including 0 or a negative value, throws
      // with a fixed error code and returns no privilege object.
      int privlength = msg.UnPackInt();
      if (privlength > 0 && privlength < 11) {
        byte priva[] = new byte[4 * privlength];
        int a = 0;
        int junk = 0;
        // Each unpacked int becomes 4 bytes, low byte first. For example, 0x04030201 fills
        // priva[a..a+3] with 01, 02, 03, 04. The loop runs privlength times, so the mask is always
        // privlength * 4 bytes long.
        for (;;) {
          if (a >= privlength * 4)
            break;
          junk = msg.UnPackInt();
          priva[a] = (byte) junk;

          // The unsigned shift keeps high bits from the sign from leaking into later bytes. Only
          // the low 8 bits of each step are kept anyway.
          junk >>>= 8;
          priva[a + 1] = (byte) junk;

          junk >>>= 8;
          priva[a + 2] = (byte) junk;

          junk >>>= 8;
          priva[a + 3] = (byte) junk;
          a += 4;
        }
        priv = new CDSSUserPrivilege();
        priv.SetPrivilegeMask(priva, privlength * 4);
      } else {
        String temp = ErrorMsgLib
            .getAndFormatString(-2147206794);
        MSTRWebAPIException c = new MSTRWebAPIException(
            temp,
            -2147206794);
        com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, CDSSXMLServerSessionImpl.class.getName(),
            "GetUserPrivilege", "EXCEPTION", c);

        throw c;
      }

      return priv;
    } finally {
      if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
        // Runs on the exception paths too, logging a null privilege there.
        com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
            "GetUserPrivilege", "RETURN", priv);
      }

    }
  }

  @Override
  public String GetUserPrivilegeXML(String sessionID)
      throws MSTRWebAPIException {
    String sXML = null;

    if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
      com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
          "GetUserPrivilegeXML", "ENTRY", sessionID);

    }
    try {
      CDSSXMLCommand cmd = new CDSSXMLCommand();
      cmd.OpenCommand();
      cmd.OpenTag("guap");
      cmd.SessionID(sessionID);
      cmd.CloseNodeTag();
      cmd.CloseCommand();

      CDSSMsg msg = CDSSMsg.getInstance();

      cmd.Execute(sessionID, msg, 0);

      int iStatus = msg.getResultCode();
      if (iStatus < 0) {
        msg.MsgBegin();
        String sError = null;
        try {
          sError = msg.UnPackString();
        } catch (MSTRWebAPIException hre) {
          sError = ErrorMsgLib.getAndFormatString(iStatus);
        }
        MSTRWebAPIException c = new MSTRWebAPIException(sError, iStatus);
        com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, CDSSXMLServerSessionImpl.class.getName(),
            "GetUserPrivilegeXML", "EXCEPTION", c);

        throw c;
      }

      msg.MsgBegin();
      sXML = msg.UnPackString();
    } finally {
      if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
        com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
            "GetUserPrivilegeXML", "RETURN", sXML);

      }
    }
    return sXML;
  }

  @Override
  public String GetLicensingInfo(String sessionID, int flags,
      IntWrapper licErrorCode) throws MSTRWebAPIException {
    String sXML = null;

    if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
      com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
          "GetLicensingInfo", "ENTRY", new Object[] {sessionID,
              String.valueOf(flags), licErrorCode});

    }
    try {

      CDSSXMLCommand cmd = new CDSSXMLCommand();
      cmd.OpenCommand();
      cmd.OpenTag("glif");
      cmd.SessionID(sessionID);
      cmd.Attribute("fg", flags);
      cmd.CloseTag();
      cmd.CloseNode("glif");
      cmd.CloseCommand();

      CDSSMsg msg = CDSSMsg.getInstance();

      cmd.Execute(sessionID, msg, 0);

      int iStatus = msg.getResultCode();
      if (iStatus < 0) {
        // This one status is not an error for the caller. It yields an empty string and sets
        // licErrorCode to 0. The finally block still logs the return.
        if (iStatus == -2147204468) {

          if (null != licErrorCode) {
            {
              licErrorCode.setInt(0);
            }
          }
          sXML = "";
          return sXML;
        }

        msg.MsgBegin();
        String sError = null;
        try {
          sError = msg.UnPackString();
        } catch (MSTRWebAPIException hre) {
          sError = ErrorMsgLib.getAndFormatString(iStatus);
        }
        MSTRWebAPIException c = new MSTRWebAPIException(sError, iStatus);
        com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, CDSSXMLServerSessionImpl.class.getName(),
            "GetLicensingInfo", "EXCEPTION", c);

        throw c;
      }

      // On success, the non-negative status code itself is handed back through licErrorCode.
      if (null != licErrorCode) {
        {
          licErrorCode.setInt(iStatus);
        }
      }
      msg.MsgBegin();
      sXML = msg.UnPackString();
    } finally {
      if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
        com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
            "GetLicensingInfo", "RETURN", new Object[] {licErrorCode, sXML});

      }
    }
    return sXML;
  }

  @Override
  public String GetUserProjects(String authName, String password,
      int authmode, int locale) throws MSTRWebAPIException {
    // Not clustered, so the request runs without a session.
    boolean iCluster = false;

    String projectList = getUserProjectsHelper(authName, password, authmode,
        locale, iCluster, null, null, null);
    return projectList;
  }

  @Override
  public String GetUserProjectsInCluster(String authName, String password,
      int authmode, int locale) throws MSTRWebAPIException {
    boolean iCluster = true;

    String projectList = getUserProjectsHelper(authName, password, authmode,
        locale, iCluster, null, null, null);
    return projectList;
  }

  @Override
  public String GetUserProjectsInCluster(String authName, String password,
      int authmode, int locale, String preferenceString)
      throws MSTRWebAPIException {
    boolean iCluster = true;

    String projectList = getUserProjectsHelper(authName, password, authmode,
        locale, iCluster, preferenceString, null, null);
    return projectList;
  }

  @Override
  public String GetUserProjectsInCluster(String sessionID, int locale,
      String preferenceString) throws MSTRWebAPIException {
    boolean iCluster = true;

    // The session-ID overloads pass no credentials. The helper then sends the session ID in place
    // of login attributes.
    String projectList = getUserProjectsHelper(null, null, 0, locale, iCluster,
        preferenceString, sessionID, null);
    return projectList;
  }

  @Override
  public String GetUserProjectsInCluster(String authName, String password,
      int authmode, int locale, String preferenceString, int[] statusWords)
      throws MSTRWebAPIException {
    boolean iCluster = true;

    String projectList = getUserProjectsHelper(authName, password, authmode,
        locale, iCluster, preferenceString, null, statusWords);
    return projectList;
  }

  @Override
  public String GetUserProjectsInCluster(String sessionID, int locale,
      String preferenceString, int[] statusWords) throws MSTRWebAPIException {
    boolean iCluster = true;

    String projectList = getUserProjectsHelper(null, null, 0, locale, iCluster,
        preferenceString, sessionID, statusWords);
    return projectList;
  }

  /**
   * Builds and runs the "gups" request. With a non-empty sessionID it runs in that session.
   * Otherwise it logs in with authName/password on mServerName:mPort, adding extra fields for NT,
   * trusted (Kerberos) or LDAP mode.
   */
  private String getUserProjectsHelper(String authName, String password,
      int authmode, int locale, boolean iCluster, String preferenceString,
      String sessionID, int[] statusWords) throws MSTRWebAPIException {
    String projectList = null;

    if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
      com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
          "getUserProjectsHelper", "ENTRY", new String[] {authName,
              null, String.valueOf(authmode), String.valueOf(locale)});

    }

    try {
      // The server name is checked even when a session ID is given. Null and "" both fail here.
      if ((null == mServerName) || (mServerName.length() == 0)) {
        MSTRWebAPIException c = new MSTRWebAPIException(
            "The Intelligence Server Name is empty when trying to connect to the Server.",
            -2147206925);
        com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, CDSSXMLServerSessionImpl.class.getName(),
            "getUserProjectsHelper", "EXCEPTION", c);

        throw c;
      }

      CDSSXMLCommand cmd = new CDSSXMLCommand();
      cmd.setCreateNew(mCreateNew);
      cmd.OpenCommand();
      cmd.OpenTag("gups");

      if (StringUtils.isNotEmpty(sessionID)) {
        cmd.SessionID(sessionID);
      } else {
        // The authmode values 2, 128 and 64 choose the extra fields. Any other mode sends only ln,
        // pwd and amd.
        boolean connectWithNTAuthentication = (authmode == 2);
        String networkIdentity = "";
        // Acquire the Windows NT SID of the user
        if (connectWithNTAuthentication) {
          networkIdentity = UserPrincipalAuthenticationHelperNTLM
              .getWindowsNTSID(this);
        }

        boolean connectWithTrustedAuthentication = (authmode == 128);
        String serviceTicket = "";
        if (connectWithTrustedAuthentication) {
          // This can throw before anything is sent if no Kerberos ticket can be obtained.
          serviceTicket = getTokenString(authName, mServerName, mPort);
        }

        boolean ldapAuthentication = (authmode == 64);

        // LDAP mode sends "uid" and "twst" in place of "ln". "lddn" is sent only when an LDAP DN
        // has been set.
        if (ldapAuthentication) {
          cmd.Attribute("uid", (authName != null) ? authName : "", false);
          if (LDAPDN != null) {
            cmd.Attribute("lddn", LDAPDN, false);
          }
          cmd.Attribute("twst",
              (ssoTrustToken != null) ? ssoTrustToken : "", true);
        } else {
          cmd.Attribute("ln", (authName != null) ? authName : "", true);
        }
        // The password attribute is sent in every credential mode, as "" when null.
        cmd.Attribute("pwd", (password != null) ? password : "", true);
        cmd.Attribute("amd", authmode);
        if (connectWithNTAuthentication) {
          cmd.Attribute("usid", networkIdentity, false);
        }
        if (connectWithTrustedAuthentication) {
          cmd.Attribute("token", serviceTicket, false);
        }
      }

      if (sessionKey != null) {
        cmd.Attribute("ssk", sessionKey, true);
      }

      // Clustered lookups are sent with sessionLess = false. Only the non-clustered call runs
      // fully without a session.
      boolean sessionLess = true;

      if (iCluster) {
        cmd.Attribute("in_cluster", 1);
        sessionLess = false;
      }
      cmd.Attribute("os", locale);

      int bitwisePS = EnumDSSXMLProjectStatusBitWise
          .getStatusFlag(statusWords);

      // "ps_bw" is left out when the combined flag equals the reserved value.
      if (bitwisePS != EnumDSSXMLProjectStatusBitWise.DssProjectStatusReservedBitWise
          .getFlagValue()) {
        cmd.Attribute("ps_bw", bitwisePS);
      }

      if (applicationTypeSet) {
        cmd.Attribute("clt", applicationType);
      }

      cmd.Attribute("vr", "11.3.1060.00468J", false);

      // A preference string turns the tag into an element with that text as body. Without one the
      // tag closes itself.
      if (null != preferenceString) {
        cmd.CloseTag();
        cmd.PackCommand(preferenceString, false);
        cmd.CloseNode("gups");
      } else {
        cmd.CloseNodeTag();
      }
      cmd.CloseCommand();
      com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
          "getUserProjectsHelper", "request from getUserProjectsHelper"
              + cmd.GetXMLCommand());

      CDSSMsg msg = CDSSMsg.getInstance();

      // Must match the branch above. A session ID goes to that session, and anything else goes to
      // mServerName:mPort.
      if (StringUtils.isNotEmpty(sessionID)) {
        cmd.Execute(sessionID, msg, 0);
      } else {
        cmd.ExecuteSessionlessJobOnServer(mServerName, mPort, msg, 0, true,
            sessionLess);
      }

      int iStatus = msg.getResultCode();
      if (iStatus < 0) {
        msg.MsgBegin();
        String sError = null;
        try {
          sError = msg.UnPackString();
        } catch (MSTRWebAPIException re) {
          sError = ErrorMsgLib.getAndFormatString(iStatus);
        }
        MSTRWebAPIException c = new MSTRWebAPIException(sError, iStatus);
        com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, CDSSXMLServerSessionImpl.class.getName(),
            "getUserProjectsHelper", "EXCEPTION", c);

        throw c;
      }

      msg.MsgBegin();
      projectList = msg.UnPackString();
    } finally {
      if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
        com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
            "getUserProjectsHelper", "RETURN", projectList);

      }
    }
    return projectList;
  }

  //                Obtain a Kerberos service ticket for the user and
  //                return it hex-encoded.

  private String getTokenString(String user, String serverName, int port)
      throws MSTRWebAPIException {
    byte[] genTicket = null;

    String sSPN = getSPN(serverName, port);

    try {
      genTicket = KerberosSession.getInstance().getTicket(user, sSPN, true,
          mGSSCredential.getGSSCredential());
      return hexify(genTicket);
    } catch (GSSException gsserr) {
      com.ralrerix.webapi.acm.Log.logger.logp(
          Level.SEVERE,
          CDSSXMLServerSessionImpl.class.getName(),
          "getTokenString",
          String.format(
              "Login failure - unable to obtain Kerberos ticket for %s - %s",
              sSPN, gsserr.getLocalizedMessage()), gsserr);
      MSTRMessage message;
      if (gsserr.getMajor() == GSSException.NO_CRED)
        message = new MSTRMessage(-2147204979, null, null);
      else
        message = new MSTRMessage(-2147212462, null, null);
      throw new MSTRWebAPIException(message, gsserr);
    } catch (KerberosConfigurationException kcex) {
      com.ralrerix.webapi.acm.Log.logger.logp(
          Level.SEVERE,
          CDSSXMLServerSessionImpl.class.getName(),
          "getTokenString",
          String.format(
              "Login failure - unable to obtain Kerberos ticket for %s - %s",
              sSPN, kcex.getLocalizedMessage()), kcex);
      MSTRMessage message = new MSTRMessage(-2147212462,
          null, null);
      throw new MSTRWebAPIException(message, kcex);
    }
  }

  @Override
  public void setGSSCredential(GSSCredential gssCredential) {
    mGSSCredential.setGSSCredential(gssCredential);
  }

  @Override
  public void setUserPrincipal(Principal userPrincipal) {
    mGSSCredential.setUserPrincipal(userPrincipal);
  }

  Principal getUserPrincipal() {
      return mGSSCredential.getUserPrincipal();
  }

  /**
   * Encodes each byte as two characters, so the output is twice the input length. A null array
   * throws NullPointerException.
   */
  static String hexify(byte fourbytes[]) {
    StringBuffer sb = new StringBuffer(fourbytes.length * 2);
    for (int i = 0; i < fourbytes.length; i++) {
      sb.append(hexify(fourbytes[i]));
    }
    return sb.toString();
  }

  static String hexify(byte b) {
    // Masking with 0xff makes negative bytes 128..255 so both indexes stay in 0..15. For example,
    // (byte) -89 becomes 167, giving high 10 and low 7.
    int high = (b & 0xff) / 16;
    int low = (b & 0xff) % 16;
    char[] chars = new char[2];
    chars[0] = digits[high];
    chars[1] = digits[low];
    return new String(chars, 0, 2);
  }

  @Override
  public void putPort(int newVal) {
    if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
      com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
          "putPort", "Property value", String.valueOf(newVal));

    }
    mPort = newVal;
  }

  @Override
  public void putRegularWorkingSetSize(int newVal) throws MSTRWebAPIException {
    if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
      com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
          "putRegularWorkingSetSize", "ENTRY", String.valueOf(newVal));

    }
    try {
      if (mSessionOpen) {
        String errorMessage = ErrorMsgLib
            .getAndFormatString(-2147205484);
        MSTRWebAPIException c = new MSTRWebAPIException(errorMessage,
            -2147205484);
        com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, CDSSXMLServerSessionImpl.class.getName(),
            "putRegularWorkingSetSize", "EXCEPTION", c);

        throw c;
      }
      if (newVal < 3) {
        newVal = 3;
      }
      mRegularWorkingSetSize = newVal;
    } finally {
      if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
        com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
            "putRegularWorkingSetSize", "RETURN");

      }
    }
  }

  @Override
  public void putSearchWorkingSetSize(int newVal) throws MSTRWebAPIException {
    if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
      com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
          "putSearchWorkingSetSize", "ENTRY", String.valueOf(newVal));

    }
    try {
      if (mSessionOpen) {
        String errorMessage = ErrorMsgLib
            .getAndFormatString(-2147205484);
        MSTRWebAPIException c = new MSTRWebAPIException(errorMessage,
            -2147205484);
        com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, CDSSXMLServerSessionImpl.class.getName(),
            "putSearchWorkingSetSize", "EXCEPTION", c);

        throw c;
      }
      mSearchWorkingSetSize = newVal;
    } finally {
      if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
        com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
            "putSearchWorkingSetSize", "RETURN");

      }

    }
  }

  @Override
  public void putServerName(String newVal) {
    if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
      com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
          "putServerName", "Property value", newVal);

    }
    mServerName = newVal;
  }

}
