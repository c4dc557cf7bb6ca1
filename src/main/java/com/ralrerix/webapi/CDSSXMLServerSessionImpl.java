/*
 * Implements the server-session calls of the XML API. Each call builds an XML command with
 * CDSSXMLCommand, runs it against a session or directly against this instance's server and port,
 * and reads the CDSSMsg reply; a negative result code becomes an MSTRWebAPIException. The public
 * CreateSession and CreateSessionEx overloads all end in CreateMasterSession, which picks a
 * cluster node, creates a config session through hCreateSession and registers a master id with
 * ACMSessionIdResolver. Project and config sessions are then derived from that master id, and an
 * alive session already held on a node is reused instead of creating another. Each instance keeps
 * mutable connection state that every command it builds reads: server, port, application type,
 * working-set sizes, trust token, LDAP DN, session key, GSS credential and the negotiated
 * encryption version. Helpers that must reach another node therefore work on a CopyRuntimeObject
 * copy rather than redirecting this instance.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.MSTRMessage;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.RegionalOptionsVisitor;
import com.ralrerix.utils.RegionalOptionsVisitorHandler;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.kerberos.KerberosConfigurationException;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LogRecord;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.ACMClusterMapKey.Key;
import com.ralrerix.webapi.ACMSessionIdResolver.ProjectSessionInfo;
import com.ralrerix.webapi.ACMSessionIdResolver.SimultaneousSessionCreationManager;
import com.ralrerix.webapi.IDSSXMLSessionId.IConfigSessionId;
import com.ralrerix.webapi.IDSSXMLSessionId.IMasterSessionId;
import com.ralrerix.webapi.IDSSXMLSessionId.IProjectSessionId;
import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMCreateSessionParams;
import com.ralrerix.webapi.acm.ACMGSSCredential;
import com.ralrerix.webapi.acm.ACMJwt;
import com.ralrerix.webapi.acm.ACMLogHelper;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import com.ralrerix.webapi.acm.ACMSessionBundle;
import com.ralrerix.webapi.acm.Log;
import com.ralrerix.webapi.utils.AutoCloseableDismissableImpl;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Principal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * CDSSXMLServerSessionImpl is used to set the details of the server with which
 * the XML API server will talk. It is also used to set the name and values of
 * the properties to be passed to the Security Adapter while logging onto the
 * server.
 * <p>
 * This class is responsible for implementing the API set for a server. It acts
 * as an interface for the user to start performing tasks like creating sessions
 * or searching objects.
 * <p>
 * The getServerName()method for CDSSXMLServerSession returns the name of the
 * server on which the report will be executed.
 * <p>
 * Creates IServer sessions against a server name and port. The node list can come from the cluster
 * or from one specific node. A created session is closed again unless it is handed back to the
 * caller.
 * <p>
 * Creates master sessions by choosing a cluster node, creating a config session on it and
 * registering a master session id with ACMSessionIdResolver.
 * <p>
 * Implements server-session calls by building an XML command, running it and reading the reply
 * from a CDSSMsg. Every method treats a negative result code as failure and turns it into an
 * MSTRWebAPIException that carries the server's text. If that text cannot be unpacked, the
 * localized message for the code is used instead.
 **/
class CDSSXMLServerSessionImpl extends CDSSXMLServerSession
      implements IDSSXMLServerSession
{

   /*
    * Reads the "vr" attribute of the "version" element of a server version response
    */
   private static class GetServerVersionHandler extends AbstractHandler
   {
      /**
       * Stays the empty string when the reply has no "version" element, so callers get "" rather
       * than null in that case.
       */
      private String serverVersion = "";

      GetServerVersionHandler() throws SAXSupportException
      {
      }

      /**
       * Called for each start tag; only an element whose local name is "version" is read, and a
       * later such element overwrites the value taken from an earlier one.
       */
      protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception
      {
         if ("version".equals(localName))
         {
            serverVersion = attrs.getStrValue("vr");
         }
      }

      protected void doEndElement(String uri, String localName, String qName) throws Exception
      {
      }

      public String getServerVersion()
      {
         return serverVersion;
      }
   }

   /**
    * Pairs a session id handed to hCloseSession with the exception that close raised, if any.
    * hCloseSessions can then attempt every close without stopping at a failure, and CloseSession
    * logs the failures only after all closes have been tried.
    */
   static class ClosedSession {
      IDSSXMLSessionId mSessionId;
      Optional<MSTRWebAPIException> mEx;
      ClosedSession(IDSSXMLSessionId newSessionId, Optional<MSTRWebAPIException> newEx) {
         mSessionId = newSessionId;
         mEx = newEx;
      }
   }

   private static final String CLASSNAME =
      "com.ralrerix.webapi.CDSSXMLServerSessionImpl";


   /**
    * Shared helper that apiException forwards to when building the exceptions of the
    * project-creation calls; it is created once for this class name.
    */
   private static final ExceptionHelper EXCEPTION_HELPER =
         new ExceptionHelper(CLASSNAME);

   // the default method
   private static final String DEFAULT_METHOD_NAME = "sendXMLCommand";

    /**
     * The mServerName variable is a String specifying the name of the
     * RalreRix Intelligence Server used for execution.
     **/
   private String mServerName = null;
    /**
     * The mPort variable is a 32-bit signed integer specifying the port number
     * for the connection to the mServerName server that is used in job
     * execution.
     **/
   private int mPort = 0;

   /**
    * Guards putRegularWorkingSetSize and putSearchWorkingSetSize: while it is true both setters
    * throw instead of changing the size. The constructor sets it false and CopyRuntimeObject
    * copies it to the copy.
    */
   private boolean mSessionOpen;

    /**
     * If mCreateNew is set to true then XML API will currently establish new
     * connection for each request iif no currently established connection is
     * available. If any currently established connection is available it will
     * use it. When set to false XMLAPI will use currently established
     * connection always if available even though it may not be suitable for
     * request. By default it will be false.
     **/
   private boolean mCreateNew;

   // Number of objects in regular working set
   private int mRegularWorkingSetSize,

   // Number of objects in search working set
   mSearchWorkingSetSize;

   /**
    * Trust token sent as the "twst" attribute in authMode 64 logins. Session creation in that mode
    * throws when it is null or empty, unless a lcl_rslo request is being made;
    * getUserProjectsHelper sends "" instead.
    */
   private String ssoTrustToken;

   /**
    * When non-null it is sent as the "ssk" attribute of every create-session request and every
    * get-user-projects request built by this instance.
    */
   private String sessionKey;

   /**
    * Sent as "lddn" only in authMode 64 requests, and only when it is non-null.
    */
   private String LDAPDN;

   /**
    * Defaults to 6, and getApplicationType returns it even before it is set, but it is sent to the
    * server as "clt" only after putApplicationType has also set applicationTypeSet.
    */
   private int applicationType;

   // ApplicationType set flag
   private boolean applicationTypeSet;

   /**
    * Final holder for the GSS credential and user principal. setGSSCredential and setUserPrincipal
    * change the holder's contents rather than the reference, and getTokenString reads the
    * credential when it asks for a Kerberos ticket.
    */
   private final ACMGSSCredential mGSSCredential;

   /**
    * Starts at -1 and becomes 2 in ChangePassword or InitRepository once the server has named the
    * encryption it wants; a resent request that still fails resets it to -1. At 2 no further
    * negotiation round is started, and encryptPasswordOnly reads it to choose the encrypted path.
    */
   private int serverEncryptionVersion;

   /**
    * Created on the first getClusterAdmin call and then returned on every later call for the life
    * of this instance.
    */
   private IDSSXMLClusterAdmin admin = null;

   /**
    * Admin object from the class factory; it supplies the encryption mode for the password paths
    * and opens a connection when a node is not yet in the cluster map.
    */
   private IDSSXMLAdmin adm = DSSXMLClassFactory.getAdminInstance();

   private static final String PROP_CLIENT_NAME_LOOKUP = "mstr.clientNameLookup";

   /**
    * Set from the system property in the static block below; it defaults to true.
    */
   static boolean clientNameLookup;

   // hexadecimal digit characters
   private static final char[] digits;

   private static final String zeroSessionId = "00000000000000000000000000000000";

   /**
    * Any non-empty property value is parsed with Boolean.parseBoolean, so only "true" in any case
    * keeps the flag on; for example "yes" or "1" turns it off. An exception while reading the
    * property leaves the default in place, and the chosen value is logged at CONFIG.
    */
   static
   {
      clientNameLookup = true;
      try
      {
         // system property may override the default
         String lookupProp = System.getProperty(PROP_CLIENT_NAME_LOOKUP);
         if (StringUtils.isNotEmpty(lookupProp))
         {
            clientNameLookup = Boolean.parseBoolean(lookupProp);
         }
         Log.logger.logp(Level.CONFIG, CLASSNAME, "<clinit>", PROP_CLIENT_NAME_LOOKUP + "=" + clientNameLookup);
      }
      catch (Exception e)
      {
      }
      // Upper-case hexadecimal digits indexed by nibble value, used by hexify to turn Kerberos
      // ticket bytes into text.
      digits = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
   }



   /**
    * Every new instance starts from the same defaults: regular working set 10, search working set
    * 1, unknown encryption version (-1), application type 6 not yet marked as set, new connections
    * allowed, and no trust token, LDAP DN or session key.
    */
   CDSSXMLServerSessionImpl() {
      mSessionOpen = false;
      mRegularWorkingSetSize = 10;
      mSearchWorkingSetSize = 1;
      serverEncryptionVersion = -1;
      applicationType = 6;
      applicationTypeSet = false;
      mCreateNew = true;
      ssoTrustToken = null;
      LDAPDN = null;
      sessionKey = null;
      mGSSCredential = new ACMGSSCredential();
   }



   /**
    * This method allows the user to send an IServer a trusted token to be used for authentication
    */
   @Override
   public void setTrustToken(String sessionToken)
   {
      ssoTrustToken = sessionToken;
   }

   /**
    * This method returns the trusted token used for authentication
    */
   @Override
   public String getTrustToken()
   {
      return ssoTrustToken;
   }

   @Override
   public String getSessionKey()
   {
      return sessionKey;
   }

   @Override
   public void setSessionKey(String sessionKey)
   {
      this.sessionKey = sessionKey;
   }

   /**
    * This method allows the user to specify the distinguished name used for LDAP authentication
    */
   @Override
   public void setLDAPDistinguishedName(String LDAPDistinguishedName)
   {
      LDAPDN = LDAPDistinguishedName;
   }

   /**
    * This method returns the distinguished name used for LDAP authentication
    */
   @Override
   public String getLDAPDistinguishedName()
   {
      return LDAPDN;
   }



   /**
    * This method will refresh the sql engine internal schema
    *
    * @param sessionId A pointer to a session object that points to an
    *                  intelligence server
    */
   @Override
   public void refreshSQLEngineSchema(
         final String sessionId)
         throws MSTRWebAPIException
   {

      if (Log.logger.isLoggable(Level.FINE))
      {
         Log.logger.logp(Level.FINE, CLASSNAME, "refreshSQLEngineSchema","");
      }


      CDSSXMLCommand cmd = null;
      CDSSMsg msg = null;

      try
      {
         // A one-element "rses" command carrying only the session id; it is executed on that
         // session with job id 0, so no encryption settings are sent.
         cmd = new CDSSXMLCommand();
         cmd.OpenCommand();
         cmd.OpenTag("rses");

         cmd.SessionID(sessionId);

         cmd.CloseNodeTag();
         cmd.CloseCommand();

         msg = CDSSMsg.getInstance();

         cmd.Execute(sessionId, msg, 0);

         int res = msg.getResultCode();

         // A negative code is failure: the server's text is unpacked from the reply, or the
         // localized text for the code is used when unpacking fails, and the exception is logged
         // and thrown.
         if (res < 0)
         {
            msg.MsgBegin();
            String displayMessage = null;
            try
            {
               displayMessage = msg.UnPackString();
            }
            catch(MSTRWebAPIException wex)
            {
               displayMessage = ErrorMsgLib.getAndFormatString(res);
            }
            MSTRWebAPIException ex = new MSTRWebAPIException(displayMessage, res);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "refreshSQLEngineSchema", "EXCEPTION", ex);
            throw ex;
         }
      }
      finally {
         if (Log.logger.isLoggable(Level.FINE))
         {
            Log.logger.logp(Level.FINE, CLASSNAME, "refreshSQLEngineSchema", "RETURN");
         }
      }
   }



   /**
    * This method changes a user's password
    *
    * @param sessionId A pointer to a session object that points to an
    *                  intelligence server
    * @param password  The user's password
    * @param newPassword The user's new password
    */
   @Override
   public void ChangePassword(
         final String sessionId,
         final String password,
         final String newPassword)
         throws MSTRWebAPIException
   {

      if (Log.logger.isLoggable(Level.FINE))
      {
         Log.logger.logp(Level.FINE, CLASSNAME, "ChangePassword", "ENTRY", new String[]{sessionId, null, null});
      }

      CDSSXMLCommand cmd = null;
      CDSSMsg msg;

      try
      {

         // encryptionAttr becomes the job id passed to Execute. On the encrypted path it packs the
         // current encryption level, protocol and user-data encoding through UserData.getJobID; on
         // the plain path it is 0.
         int encryptionAttr;
         boolean aesMode = adm.getEncryptionMode() == EncryptionMode.AES;
         int encryptionLevel = 0;
         int encryptionProtocol = 0;
         // Starting encoding for this server and port; a negotiation reply can replace it before
         // the command is resent.
         int skey = ServerEncoding.getUserDataEncoding(mServerName, mPort);

         // On the first pass the encrypted path starts from the encryption level UserData knows
         // for this server and port, with protocol 1.
         if (encryptPasswordOnly(aesMode))
         {
            encryptionLevel = UserData.getEncryptionLevel(mServerName, mPort);
            encryptionProtocol = 1;
         }

         // set when the server asks for a different encryption and the request is to be resent
         boolean reencrypt = false;

         // The loop body normally runs once. It repeats only when the server rejects the request
         // with the negotiation code and the job id it returns names a different level, protocol
         // or encoding than the one just used, in which case the passwords are encrypted again and
         // resent.
         do {
            if (encryptPasswordOnly(aesMode))
            {
               // Don't try if mUserData is requesting a higher encryption level
               // In this case the server decoding would fail, so abort now.
               if ((encryptionLevel > UserData.getEncryptionLevel())
                     || (encryptionProtocol > 1))
               {
                  MSTRWebAPIException wex = new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147217356), -2147217356);
                  Log.logger.logp(Level.SEVERE, CLASSNAME, "ChangePassword", "EXCEPTION", wex);
                  throw wex;
               }
            }
            cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("cpwd");
            cmd.SessionID(sessionId);
            // On the encrypted path both the old and the new password are encrypted for this
            // server and port before being sent; in AES mode, or when encryptPasswordOnly is
            // false, they are sent as given and the job id is 0.
            if (encryptPasswordOnly(aesMode))
            {
               cmd.Attribute("pwd",
                             cmd.converter.encrypt(password, mServerName, mPort),
                             true); // encrypted

               // prepare IServer-based encryption
               cmd.Attribute("npwd",
                             cmd.converter.encrypt(newPassword, mServerName, mPort),
                             true); // encrypted
               encryptionAttr = UserData.getJobID(encryptionLevel, encryptionProtocol, skey);
            }
            else
            {
               cmd.Attribute("pwd", password, true);
               cmd.Attribute("npwd", newPassword, true);
               encryptionAttr = 0;
            }

            cmd.CloseNodeTag();
            cmd.CloseCommand();

            msg = CDSSMsg.getInstance();
            cmd.Execute(sessionId, msg, encryptionAttr);

            int jobid = msg.getJobID();
            int res = msg.getResultCode();

            // After a resent request, a failure resets serverEncryptionVersion to -1 so a later
            // call may negotiate again, and the flag is cleared so the loop ends unless a new
            // negotiation starts. On the first pass a success returns at once.
            if (reencrypt)
            {
               reencrypt = false;
               if (res < 0)
                  serverEncryptionVersion = -1;
            }
            else if (res >= 0)
               return;

            // Example: the first pass fails with the negotiation code and the reply's job id names
            // level 2 while level 1 was sent. Level and protocol are adopted,
            // serverEncryptionVersion becomes 2 and the loop sends the command again. AES mode, or
            // a version already set by an earlier negotiation, skips this and the failure is
            // reported below.
            if (res == -2147216959
                  && !aesMode // Don't override ALWAYS_TRY_AES decision
                  && serverEncryptionVersion == -1) // Don't attempt again with many different calls to encrypted RPCs
            {
               // A zero job id carries no encryption details, so negotiation cannot continue and a
               // fixed error code is thrown instead of the server's text.
               if (jobid == 0)
               {
                  // NO ENCRYPTION NEGOTIATION POSSIBLE
                  throw new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147205372), -2147205372);
               }
               else
               {
                  int eLevel = UserData.getEncryptionLevel(jobid);
                  int eProtocol = UserData.getEncryptionProtocol(jobid);
                  int eCode = UserData.getEncoding(jobid);

                  if (eLevel != encryptionLevel || eProtocol != encryptionProtocol)
                  {
                     encryptionLevel = eLevel;
                     encryptionProtocol = eProtocol;
                     serverEncryptionVersion = 2;  // IServer SUPPORTS IServer-based encryption
                     reencrypt = true;
                  }

                  if (eCode != skey)
                  {
                     skey = eCode;
                     reencrypt = true;
                  }
               }
            }

            // Only a failure that is not about to be resent is reported; the message comes from
            // the reply, or from the code when the reply cannot be unpacked.
            if(!reencrypt && res < 0)
            {
               msg.MsgBegin();
               String displayMessage = null;
               try
               {
                  displayMessage = msg.UnPackString();
               }
               catch(MSTRWebAPIException wex)
               {
                  displayMessage = ErrorMsgLib.getAndFormatString(res);
               }
               MSTRWebAPIException ex = new MSTRWebAPIException(displayMessage, res);
               Log.logger.logp(Level.SEVERE, CLASSNAME, "ChangePassword", "EXCEPTION", ex);
               throw ex;
            }
         }
         while(reencrypt);
      }


      finally {
         if (Log.logger.isLoggable(Level.FINE))
         {
            Log.logger.logp(Level.FINE, CLASSNAME, "ChangePassword", "RETURN");
         }
      }

   }


   /**
    * True when passwords must be encrypted by this client: not in AES mode and a server encryption
    * version other than 1. ChangePassword and InitRepository choose between the encrypted and the
    * plain path with it, on every pass of their loops.
    */
   private boolean encryptPasswordOnly(boolean aesMode) {
      return ! aesMode && (serverEncryptionVersion != 1);
   }



   /**
    * This method returns the web methods version
    */
   @Override
   public String GetWebAPIVersion()
   {
      // Constant version string; CheckVersion hands out the same value and getUserProjectsHelper
      // sends it as "vr".
      return "11.3.1060.00468J";
   }



   /**
    * This method allows the caller to check
    * the version of the Intelligence Server
    * to make sure it is compatible with Web
    * Methods.
    *
    * @param sVersion      - receives the version
    *                        number of Intelligence Server that
    *                        WebMethods is expecting. It can
    *                        be null. In this case, no value is returned
    *                        in the parameter.
    * @param sUsedVersion  - the version number of Intelligence
    *                        Server that Web Methods is actually connected
    *                        to
    */
   @Override
   public boolean CheckVersion(
         final StringWrapper sVersion,
         final StringWrapper sUsedVersion)
         throws MSTRWebAPIException
   {
      // Example: sVersion is filled with the constant, which ends in "J", so the result is true
      // only when the server reports the same string without that last character. When either
      // wrapper is null the result stays false, although sUsedVersion still receives the server
      // version whenever it is given.
      boolean result = false;

      if (sVersion != null)
         sVersion.setString("11.3.1060.00468J");

      // Read through getServerVersion before the wrappers are checked, so a server that cannot be
      // reached makes the call throw even when both wrappers are null.
      String sCurVersion = getServerVersion();
     if (sUsedVersion != null)
     {
        // save server version to output parameter
        sUsedVersion.setString(sCurVersion);

        if (sVersion != null && sVersion.getString() != null)
        {
           if (sVersion.getString().length() > 0)
           {
              if (sVersion.getString().endsWith("J"))
              {
                 // Strip suffix from requested version and check that it matches the server version
                 if (sUsedVersion.getString().equals(
                       sVersion.getString().substring(0,sVersion.getString().length()-1)))
                    result = true;
              }
              else if (sUsedVersion.getString().equals(sVersion.getString()))
                 result = true;
           }
        }
     }
     return result;
   }





   /**
    * Looks the version up in ServerVersionCache by server name and port. A CacheException whose
    * cause is an MSTRWebAPIException is unwrapped so callers see the server's own error and code;
    * any other cause is wrapped in a new MSTRWebAPIException.
    */
   private String getServerVersion()
         throws MSTRWebAPIException
   {
      String serverVersion = null;

      try
      {
         serverVersion = ServerVersionCache.getInstance().getVersion(mServerName, mPort);
      }
      catch(CacheException e)
      {
         if (e.getCause() instanceof MSTRWebAPIException)
         {
            throw (MSTRWebAPIException)e.getCause();
         }
         throw new MSTRWebAPIException(e);
      }
      return serverVersion;
   }

   /**
    * Fetches the version directly from the server in mServerName and mPort, failing at once with
    * the empty-server-name error when the name is null or empty.
    */
   String loadServerVersion() throws MSTRWebAPIException
   {
      if (Log.logger.isLoggable(Level.FINE))
      {
         Log.logger.logp(Level.FINE, CLASSNAME, "getServerVersion", "ENTRY", new Object[0]);
      }

      String sCurVersion = null;
      try
      {
         if (mServerName == null || mServerName.equals(""))
         {
            MSTRWebAPIException wex = new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147206925), -2147206925);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getServerVersion", "EXCEPTION", wex);
            throw wex;
         }


         boolean useXMLAPI = false;
         String useXMLAPIStr = null;

         Preferences localPrefs = null;
         try
         {
            localPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
         }
         catch (PreferencesException e)
         {
         }
         if (localPrefs != null)
         {
             useXMLAPIStr = localPrefs.getValue("useXMLAPIToGetServerVersion");
         }
         // The system preference useXMLAPIToGetServerVersion equal to "1", in any case, selects
         // the XML get_server_version command; a missing preference, a PreferencesException or any
         // other value keeps the direct version request.
         useXMLAPI = "1".equalsIgnoreCase(useXMLAPIStr);

         CDSSMsg msg = CDSSMsg.getInstance();
         CDSSXMLCommand cmd = new CDSSXMLCommand();

         if (useXMLAPI)
         {
            cmd.OpenCommand();
            cmd.OpenTag("get_server_version");
            cmd.CloseNodeTag();
            cmd.CloseCommand();
            // Runs without a session against this instance's server and port; the reply then
            // carries XML that GetServerVersionHandler reads.
            cmd.ExecuteSessionlessJobOnServer(mServerName, mPort, msg, 0, false, true);
         }
         else
         {
            //turn off createNew flag before getting the server version
            cmd.setCreateNew(false);

            cmd.GetServerVersion(mServerName, mPort, msg);
         }

         int res = msg.getResultCode();

         if (res < 0)
         {
            msg.MsgBegin();
            String displayMessage = null;
            try
            {
               displayMessage = msg.UnPackString();
            }
            catch(MSTRWebAPIException wex)
            {
               displayMessage = ErrorMsgLib.getAndFormatString(res);
            }
            MSTRWebAPIException ex = new MSTRWebAPIException(displayMessage, res);
            Log.logger.logp(Level.SEVERE, CLASSNAME, "getServerVersion", "EXCEPTION", ex);
            throw ex;
         }

         // On success the reply is either XML whose version element carries "vr" or the bare
         // version string, depending on which command was sent, so it is read in the matching way;
         // a SAX failure is logged and thrown.
         msg.MsgBegin();
         if (useXMLAPI)
         {
            String inputXML;
            inputXML= msg.UnPackString();
            try
            {
               GetServerVersionHandler handler = new GetServerVersionHandler();
               SAXSupport.getInstance().parse(inputXML, handler);
               sCurVersion = handler.getServerVersion();
            }
            catch(SAXException e)
            {
               MSTRWebAPIException wex = new MSTRWebAPIException(e);
               Log.logger.logp(Level.SEVERE, CLASSNAME, "getServerVersion", "EXCEPTION", wex);
               throw wex;
            }
         }
         else
         {
            sCurVersion = msg.UnPackString();
         }

         return sCurVersion;
      }
      finally
      {
         if (Log.logger.isLoggable(Level.FINE))
         {
            Log.logger.logp(Level.FINE, CLASSNAME, "getServerVersion", "RETURN", new Object[] {sCurVersion});
         }
      }
   }



   /**
    * Attempt to close an active session
    *
    * @param sessionId
    * The session ID from an active session (obtained using CreateSession).
    *
    * @param closeFlag The close flag sent to the server; not sent when 0.
    */
   @Override
   public void CloseSession(
         final String sessionId,
         final int closeFlag)
         throws MSTRWebAPIException
   {
      // The caller's string is parsed once; the parsed id is what the resolver removes and what
      // the non-clustered path closes.
      IDSSXMLSessionId csid = IDSSXMLSessionId.Factory.CreateSessionId(sessionId);

      // With asymmetric clustering one caller id can stand for several server sessions, so every
      // session the resolver removes for it is considered for closing; without it only this one id
      // is closed.
      if (ACMSessionIdResolver.getUseAsymmetricClustering())
      {
         int sessionAppType = this.applicationType;

         Map<IDSSXMLSessionId, Boolean> getIsCloseableSessions = new HashMap<IDSSXMLSessionId, Boolean>();

         // When the id belongs to a master session, the master's stored application type and the
         // closeable flag of each related session are used; an unknown id keeps this instance's
         // application type and treats every session as closeable.
         IDSSXMLSessionId.IMasterSessionId masterId = ACMSessionIdResolver.getInstance().getMasterSessionId(sessionId);
         if (masterId != null)
         {
            sessionAppType = ACMSessionIdResolver.getInstance().getApplicationType(masterId);
            getIsCloseableSessions = ACMSessionIdResolver.getInstance().enumIsCloseable(masterId);
         }

         // The id and its dependents are removed from the resolver before any close is sent, so
         // the resolver forgets them even when the server-side close later fails.
         Collection<IDSSXMLSessionId> sessions = ACMSessionIdResolver.getInstance().removeSessionId(csid);

         Collection<IDSSXMLSessionId> closeableSessions = new ArrayList<IDSSXMLSessionId>();

         for (IDSSXMLSessionId tmpSId : sessions)
         {
            Boolean currentIsCloseable = getIsCloseableSessions.get(tmpSId);
            // A session missing from the map (null) counts as closeable; only an explicit false
            // skips it, and the skip is logged at FINE with the obscured id.
            if (null == currentIsCloseable || currentIsCloseable)
            {
               closeableSessions.add(tmpSId);
            }
            else
            {
               StringBuilder skipCloseMsg = new StringBuilder();
               skipCloseMsg.append("<CloseSession>")
                           .append("<sid>")
                           .append(csid.getObscuredAugmentedSessionId())
                           .append("</sid>")
                           .append("<isNotCloseable/>")
                           .append("</CloseSession>");
               ACMRefreshThreadLog.logger.logp(Level.FINE, CLASSNAME, "CloseSession",
                     skipCloseMsg.toString());
            }
         }

         // Closes the remaining sessions first and logs each recorded failure afterwards;
         // CloseSession itself does not rethrow them.
         Collection<ClosedSession> closed = hCloseSessions(closeableSessions, closeFlag, Optional.of(sessionAppType));
         // collect results of hCloseSessions before logging the exceptions
         for (Iterator<ClosedSession> iterator = closed.iterator(); iterator.hasNext();)
         {
            ClosedSession ce = iterator.next();
            if (ce.mEx.isPresent())
            {
               Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", ce.mEx.get());
            }
         }

      }
      else
      {
         // Without asymmetric clustering a close failure is also only logged, so the caller never
         // sees a server-side close error from this method.
         try
         {
            hCloseSession(csid, closeFlag, Optional.of(applicationType));
         }
         catch(MSTRWebAPIException e)
         {
            Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", e);
         }
      }
   }



   /*
    * Attempt to close sessions
    */
   Collection<ClosedSession> hCloseSessions(Collection<IDSSXMLSessionId> sessionIds, int closeFlag, Optional<Integer> applicationType)
   {
      // The ids are merged first so each underlying server session is closed once, with a config
      // close covering that session's project parts. Each close then records success or its
      // exception, and a failure does not stop the remaining closes.
      Collection<ClosedSession> out = new ArrayList();

      for (IDSSXMLSessionId id: SessionIdCloseConsolidator.consolidateSessions(sessionIds))
      {
         try
         {
            hCloseSession(id, closeFlag, applicationType);
            out.add(new ClosedSession(id, Optional.empty()));
         }
         catch(MSTRWebAPIException e)
         {
            //put exception in list of results
            out.add(new ClosedSession(id, Optional.of(e)));
         }
      }

      return out;
   }


    void hCloseSession(IDSSXMLSessionId csid, int closeFlag, Optional<Integer> applicationTypeOpt)
            throws MSTRWebAPIException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "CloseSession", "ENTRY", new String[]{csid.getAugmentedSessionId(), String.valueOf(closeFlag)});
        }

        // Resolves the augmented id to learn which node and port actually hold the session before
        // deciding whether a request can be sent.
        IDSSXMLSessionId resolvedCsid = ACMSessionIdResolver.resolveSessionId(csid.getAugmentedSessionId());
        // A node marked as hanging is not contacted: the close is skipped with a SEVERE log entry
        // and no exception, and the same happens below when the node is no longer active in the
        // cluster map.
        if (ACMGCMHangMap.getInstance().isHanging(resolvedCsid.getIServerNodeName(),resolvedCsid.getPort()))
        {
           Log.logger.logp(Level.SEVERE, CLASSNAME, "CloseSession", "CloseSession skipped because " + resolvedCsid.getIServerNodeName() + " is hanging");
           return;
        }

        // check if node is dead
        if (ACMClusterMap.getInstance().getClusterNode(resolvedCsid.getIServerNodeName(),
              resolvedCsid.getPort(),
              ACMClusterMap.ACTIVE_MODES.ACTIVE) == null)
        {
           Log.logger.logp(Level.SEVERE, CLASSNAME, "CloseSession", "CloseSession skipped because " + resolvedCsid.getIServerNodeName() + " is dead");
           return;
        }

        try
        {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("cs");
            cmd.SessionID(csid.getAugmentedSessionId());
            // The close flag is sent as "snf" only when non-zero; for example 0 sends no flag at
            // all.
            if(0 != closeFlag)
               cmd.Attribute("snf",
                     closeFlag);
            //If the caller didn't provide a client type, use the session's application type
            int sessionType = applicationType;
            if (applicationTypeOpt.isPresent())
            {
               sessionType = applicationTypeOpt.get();
            }

            // With process flag 32 on, "prjact" is set to 1 when shouldCloseOnlyProjectPortion
            // finds that the same server session is still used by a main config session or by
            // another project's session.
            if (ACMSessionIdResolver.getInstance().isProcessFlagOn(32L))
            {
               if (shouldCloseOnlyProjectPortion(resolvedCsid))
               {
                  cmd.Attribute("prjact", 1);
               }
            }

            cmd.CloseNodeTag();
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            // no failover is attempted when closing a session
            cmd.Execute(csid.getAugmentedSessionId(), msg, 0, false, -1,
                  FAILOVER.DO_NOT_ATTEMPT_FAILOVER);

            // A negative result is thrown with the server's text; failover is disabled, so a dead
            // node fails the close rather than moving it to another node.
            int res = msg.getResultCode();

            if (res < 0)
            {
               msg.MsgBegin();
               String displayMessage = null;
               try
               {
                  displayMessage = msg.UnPackString();
               }
               catch(MSTRWebAPIException wex)
               {
                  displayMessage = ErrorMsgLib.getAndFormatString(res);
               }
               MSTRWebAPIException ex = new MSTRWebAPIException(displayMessage, res);
               Log.logger.logp(Level.SEVERE, CLASSNAME, "CloseSession", "EXCEPTION", ex);
               throw ex;
            }

            // log the closing of the session
            String loggingSessionType = ( csid.getType() == IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID
                  ) ? "Csid" : "Psid";
            // Logged as "Csid" for config session ids and "Psid" for every other id type.
            ACMLogHelper.generateCloseSidLog(loggingSessionType,
                  csid.getObscuredAugmentedSessionId(), this.getClass().getName(), "hCloseSession");

         }
         finally {
            if (Log.logger.isLoggable(Level.FINE))
            {
               Log.logger.logp(Level.FINE, CLASSNAME, "CloseSession", "RETURN");
            }
         }
    }
    
    /**
     * Returns true only for an id with a project part whose server session id is also used by the
     * master's preferred config session, by the master's config session on the same node and port,
     * or by another project's session. Example: project sessions for P1 and P2 sharing one server
     * session make each of their closes send prjact.
     */
    boolean shouldCloseOnlyProjectPortion(final IDSSXMLSessionId id) throws MSTRWebAPIException {
        if (!id.hasProjectId()) return false;
        
        final Optional<IMasterSessionId> _masterId =
                ACMSessionIdResolver.getInstance().convertToMasterSessionId(id);
        
        // Without a master session, or with one whose id is null or empty, nothing else depends on
        // the session, so the whole session may close.
        if (_masterId.isEmpty() || _masterId.get().getAugmentedSessionId()==null || _masterId.get().getAugmentedSessionId().equals("")) {
            return false;
        }

        final IMasterSessionId masterId = _masterId.get();

        final IConfigSessionId preferredConfigId =
                ACMSessionIdResolver.getInstance()
                        .getPreferredConfigSessionId(masterId, Optional.empty(), true);

        // Is it a main session?
        if (preferredConfigId != null && preferredConfigId.getSessionId().equals(id.getSessionId())) return true;

        // Is it a main session (although for another node)?
        final IConfigSessionId anyconfigId =
                ACMSessionIdResolver.getInstance()
                    .getConfigSessionId(masterId, id.getIServerNodeName(), id.getPort());
            
        if (anyconfigId != null && anyconfigId.getSessionId().equals(id.getSessionId())) return true;

        // Does a session of another project share this session ID?
        for (final ProjectSessionInfo projInfo : ACMSessionIdResolver.getInstance().getProjectSessionInfos(masterId)) {
            if (projInfo.getSessionId().getSessionId().equals(id.getSessionId()) &&
                    !projInfo.getSessionId().getProjectId().equals(id.getProjectId())) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Builds the Kerberos service principal from the host name lower-cased with the English
     * locale, so the text does not depend on the default locale, and from the port, where 0 is
     * replaced by the default server port constant. Example: host "Node1" gives "node1" after the
     * slash.
     */
    private String getSPN(final String serverName, final int port) {
        final int portValue;
        // port 0 stands for the default port
        portValue = (port == 0) ? Connection.MSI_DEFAULT_SERVER_PORT : port;
        return "MSTRSVRSvc/" + serverName.toLowerCase(Locale.ENGLISH) + ":" + String.valueOf(portValue);
    }

    /**
     * The public CreateSession and CreateSessionEx overloads only fill defaults and forward their
     * arguments positionally through the private overloads below; every chain ends in the
     * 19-parameter package-private CreateSession, which creates a master session and returns a
     * session id string.
     */
    @Override
    public String CreateSession(final String serverName, final String projectName, final String userName, 
            final String password, final int getPort, final String integrationType, 
            final int authmode, final int timeout) throws MSTRWebAPIException {
        return CreateSession(false, serverName, projectName, userName, null, password, null, false, getPort,
                integrationType, authmode, timeout, null, null, null, null);
    }

    @Override
    public String CreateSession(final String serverName, final String projectName, final String userName, 
            final String password, final int getPort, final String integrationType, 
            final int authmode, final int timeout, final String userLocale) throws MSTRWebAPIException {
        return CreateSession(false, serverName, projectName, userName, null, password, null, false, getPort,
                integrationType, authmode, timeout, userLocale, null, null, null);
    }
    
    @Override
    public String CreateSession(final String serverName, final String projectName, final String userName, 
            final String password, final int getPort, final String integrationType, 
            final int authmode, final int timeout, final String userLocale, final String extraInfo) 
                throws MSTRWebAPIException {
        return CreateSession(false, serverName, projectName, userName, null, password, null, false, getPort,
                integrationType, authmode, timeout, userLocale, null, null, extraInfo);
    }
    
    @Override
    public String CreateSessionEx(final String serverName, final String projectName, final String userName, 
            final String password, final StringWrapper retrieverNodeName, final boolean useDSN, 
            final String DSNorDriverCode, final int rawSocket, final int port) throws MSTRWebAPIException {
        return CreateSession(true, serverName, projectName, userName, password, null,
                retrieverNodeName, useDSN, -1, DSNorDriverCode, rawSocket, port, null, null, null, null);
    }
    
    @Override
    public String CreateSessionEx(final WebUserEntity user, final String password, final String projectName, 
            final String nodeName, final StringWrapper ntid, final boolean kerberos,
            final String spn, final int connectStringType, final int port) throws MSTRWebAPIException {
        return CreateSession(true, user.getDisplayName(), user.getID(), password, projectName, 
                nodeName, null, ntid, kerberos, -1, spn, connectStringType, port, null, null, null, null);
    }

    @Override
    public String CreateSessionEx(final String serverName, final String projectName, final String userName, 
            final String password, final StringWrapper retrieverNodeName, final boolean useDSN, 
            final String DSNorDriverCode, final int rawSocket, final int port, final String userLocale) 
                throws MSTRWebAPIException {
        return CreateSessionEx(serverName, projectName, userName, password, retrieverNodeName, useDSN, 
                DSNorDriverCode, rawSocket, port, userLocale, null);
    }
    
    @Override
    public String CreateSessionEx(final String extendedInfo, final String serverName, final String projectName, 
            final String userName, final String password, final StringWrapper retrieverNodeName, final boolean useDSN, 
            final String DSNorDriverCode, final int rawSocket, final int port, final String userLocale,
            final String encrypted) throws MSTRWebAPIException {
       return CreateSession(extendedInfo, true, serverName, "", projectName, userName, password, null,
                        retrieverNodeName, useDSN, -1, DSNorDriverCode, rawSocket, port,
                        userLocale, encrypted, null, null);
   }
    
    @Override
    public String CreateSessionEx(final String serverName, final String projectName, final String userName, 
            final String password, final StringWrapper retrieverNodeName, final boolean useDSN, 
            final String DSNorDriverCode, final int rawSocket, final int port, final String userLocale, final String encrypted) 
                throws MSTRWebAPIException {
        return CreateSession(true, serverName, projectName, userName, password, null,
                retrieverNodeName, useDSN, -1, DSNorDriverCode, rawSocket, port, userLocale, encrypted, null, null);
    }

    @Override
    public String CreateSessionEx(final String serverName, final String projectName, final String userName, 
            final String password, final StringWrapper retrieverNodeName, final boolean useDSN, 
            final String DSNorDriverCode, final int rawSocket, final int port, final String userLocale, 
            final String encrypted, final String maxCacheSizeStr) throws MSTRWebAPIException{
        return CreateSession(true, serverName, projectName, userName, password, null,
                retrieverNodeName, useDSN, -1, DSNorDriverCode, rawSocket, port, 
                userLocale, encrypted, maxCacheSizeStr, null);
    }

    @Override
    public String CreateSessionEx(final String serverName, final String projectName, final String userName, 
            final String password, final StringWrapper retrieverNodeName, final boolean useDSN, 
            final String DSNorDriverCode, final String clientVersion, final int rawSocket, final int port,
            final String userLocale, final String encrypted, final String maxCacheSizeStr) throws MSTRWebAPIException {
        return CreateSession(clientVersion, null, true, serverName, "", projectName, userName, password, null,
                retrieverNodeName, useDSN, -1, DSNorDriverCode, rawSocket, port,
                userLocale, encrypted, maxCacheSizeStr, null);
    }

    @Override
    public String CreateSessionEx(final String serverName, final String projectName, final String userName, 
            final String password, final StringWrapper retrieverNodeName, final boolean useDSN, 
            final String DSNorDriverCode, final String clientVersion, final int rawSocket, final int port,
            final String userLocale, final String encrypted, final String maxCacheSizeStr, final String extraInfo)
            throws MSTRWebAPIException {
        return CreateSession(clientVersion, null, true, serverName, "", projectName, userName, password, null,
                retrieverNodeName, useDSN, -1, DSNorDriverCode, rawSocket, port,
                userLocale, encrypted, maxCacheSizeStr, extraInfo);
    }

    @Override
    public String CreateSessionEx(final String serverName, final String projectName, final String userName, 
            final String password, final String alternatePassword, final StringWrapper retrieverNodeName,
            final boolean useDSN, final int loginMode, final String DSNorDriverCode, final String clientVersion,
            final int rawSocket, final int port, final String userLocale, final String encrypted,
            final String maxCacheSizeStr, final String extraInfo) throws MSTRWebAPIException {
        return CreateSession(clientVersion, null, true, serverName, "", projectName, userName, password,
                alternatePassword, retrieverNodeName, useDSN, loginMode, DSNorDriverCode, rawSocket, port,
                userLocale, encrypted, maxCacheSizeStr, extraInfo);
    }
    
    /**
     * Active nodes of the cluster sorted by load; used both as the default candidate list and as
     * the fallback when no node hosts the requested project.
     */
    private List<CDSSXMLClusterNode> configureCandidateNodesFromCluster(final CDSSXMLCluster cluster) throws MSTRWebAPIException {
        return  cluster.getClusterNodes( ACMClusterMap.SORT.SORT_BY_LOAD, 
                                                ACMClusterMap.ACTIVE_MODES.ACTIVE);
    }

    /**
     * Finds the candidate cluster nodes for a new session.
     *
     * @param serverName the server name to find
     * @param projectName the project the nodes should host, or null/empty for any project
     * @param supportedCaches passed on when looking up the nodes hosting the project
     * @param port the port of the server
     * @param doNotConnect true to use only the node found for the server
     * @param applicationTypeFencing fencing used when looking up the nodes hosting the project
     * @return the candidate nodes
     */
    private List<CDSSXMLClusterNode> FindNodes(final String serverName, final String projectName, 
            final boolean supportedCaches, final int port, final boolean doNotConnect, final Fencing applicationTypeFencing) throws MSTRWebAPIException {
        final Object loggedReturnValue = null;

        if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINER)) {
            com.ralrerix.webapi.acm.Log.logger.logp(Level.FINER, CDSSXMLServerSessionImpl.class.getName(), "findNodes", "ENTRY", new Object[]{serverName, String.valueOf(port)});
        }

        try {
            List<CDSSXMLClusterNode> candidateNodes = new ArrayList<>();
            // Auto-connect is considered only when new connections are allowed (mCreateNew); then
            // the cluster connection for this server is initialized with the default pool sizes
            // before the node is looked up, and the membership refresh below is skipped.
            boolean autoConnect = mCreateNew? CDSSXMLAdmin.autoConnectContainer.getAutoConnect(): false;

            if(autoConnect){
            	CDSSXMLAdmin.InitConnection(serverName, port, IDSSXMLAdmin.DEFAULT_Connect_initialPoolSize, IDSSXMLAdmin.DEFAULT_Connect_connectionPoolSize);
            	if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINEST)) {
            		com.ralrerix.webapi.acm.Log.logger.logp(Level.FINEST, CDSSXMLServerSessionImpl.class.getName(), "CreateSession", "Cluster connected successfully.");
            	}
            }
           // The node must be known for this server and port; if it is not, the lookup fails with
           // the not-found error naming the server, and no cluster fallback is tried.
           CDSSXMLClusterNode foundNode = CDSSXMLAdmin.FindDSSXMLClusterNode(serverName, port, true);
            if (foundNode == null) {
                final String msg = ErrorMsgLib.getAndFormatString(-2147206923, new String[]{serverName});
                final MSTRWebAPIException ex = new MSTRWebAPIException(msg, -2147206923);
                com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, CDSSXMLServerSessionImpl.class.getName(), "CreateSession", "EXCEPTION", ex);
                throw ex;
            }

            // With doNotConnect, which callers pass when clustering is bypassed, the found node
            // alone is the candidate, and an inactive node is an error instead of a reason to use
            // other nodes.
            if (doNotConnect) {
                if (foundNode.isInactive()) {
                    final String msg = ErrorMsgLib.getAndFormatString(-2147206923, new String[]{foundNode.getNodeName()});
                    final MSTRWebAPIException ex = new MSTRWebAPIException(msg, -2147206923);
                    com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, CDSSXMLServerSessionImpl.class.getName(), "CreateSession", "EXCEPTION", ex);
                    throw ex;
                }
                candidateNodes.add(foundNode);
            } else {
                CDSSXMLCluster cluster = foundNode.GetCluster();

                //we will refresh the cluster membership only if we did not just connect to
                //that cluster.
                if (!autoConnect) {
                    try {
                        cluster.RefreshClusterMembershipEx();
                    }catch (final MSTRWebAPIException e) {
                        //a failed refresh is ignored; the cluster information
                        //already held is used
                    }
                }

                if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINEST)) {
                    com.ralrerix.webapi.acm.Log.logger.logp(Level.FINEST, CDSSXMLServerSessionImpl.class.getName(), "CreateSession", "Cluster and cluster node found");
                }

                // A blank project name (null or only spaces) means any active node. Otherwise the
                // nodes hosting the project are asked from the cluster with the given caches flag
                // and fencing, and an empty answer falls back to all active nodes sorted by load.
                if (projectName != null && !"".equals(projectName.trim())) {
                    //A project name has been specified so we will use only the nodes
                    //hosting that project
                    candidateNodes = cluster.getNodesHostingProject(projectName, supportedCaches, applicationTypeFencing);

                    //No node hosts the project: fall back to the nodes of the cluster
                    if (candidateNodes.isEmpty()) {
                        candidateNodes = configureCandidateNodesFromCluster(cluster);
                    }
                } else {

                    //We will retrieve the active nodes sorted by load
                    candidateNodes = configureCandidateNodesFromCluster(cluster);

                }
            }

            return candidateNodes;


        } finally {
            if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINER)) {
                com.ralrerix.webapi.acm.Log.logger.logp(Level.FINER, CDSSXMLServerSessionImpl.class.getName(), "CreateSession", "RETURN", loggedReturnValue);
            }
        }
    }
    
    private String CreateSession(final boolean extendedFormat, final String serverName, final String projectName,
            final String userName, final String password, final String alternatePassword,
            final StringWrapper retrieverNodeName, final boolean useDSN, final int loginMode,
            final String DSNorDriverCode, final int rawSocket, final int port, final String userLocale,
            final String encrypted, final String maxCacheSizeStr, final String extraInfo) 
            throws MSTRWebAPIException {
        return CreateSession(extendedFormat, serverName, "", projectName, userName, password, alternatePassword,
                retrieverNodeName, useDSN, loginMode, DSNorDriverCode, rawSocket, port, userLocale, encrypted,
                maxCacheSizeStr, extraInfo);
    }
    
    private String CreateSession(final boolean extendedFormat, final String serverName, final String userId,
            final String projectName, final String userName, final String password, final String alternatePassword,
            final StringWrapper retrieverNodeName, final boolean useDSN, final int loginMode,
            final String DSNorDriverCode, final int rawSocket, final int port, final String userLocale,
            final String encrypted, final String maxCacheSizeStr, final String extraInfo) 
            throws MSTRWebAPIException {
        return CreateSession(null, extendedFormat, serverName, userId, projectName, userName, password,
                alternatePassword, retrieverNodeName, useDSN, loginMode, DSNorDriverCode, rawSocket, port,
                userLocale, encrypted, maxCacheSizeStr, extraInfo);
    }

    private String CreateSession(final String extendedInfo, final boolean extendedFormat, 
            final String serverName, final String userId, final String projectName, final String userName, 
            final String password, final String alternatePassword, final StringWrapper retrieverNodeName,
            final boolean useDSN, final int loginMode, final String DSNorDriverCode, final int rawSocket,
            final int port, final String userLocale, final String encrypted,
            final String maxCacheSizeStr,
            final String extraInfo) throws MSTRWebAPIException {
        // Supplies the fixed client version string as the first argument of the 19-parameter
        // CreateSession, which ends every public creation chain.
        return CreateSession("11.3.1060.00468J", extendedInfo, extendedFormat, serverName, userId, projectName,
                userName, password, alternatePassword, retrieverNodeName, useDSN, loginMode, DSNorDriverCode,
                rawSocket, port, userLocale, encrypted, maxCacheSizeStr, extraInfo);
    }

    /**
     * Makes a fresh instance from the class factory carrying this instance's settings and
     * credential, but not its server name, port or cluster admin. Callers set server and port on
     * the copy, so this instance keeps pointing at its own node while the copy talks to another.
     */
    private CDSSXMLServerSessionImpl CopyRuntimeObject() {
        final CDSSXMLServerSessionImpl dst = (CDSSXMLServerSessionImpl) DSSXMLClassFactory.getServerSessionInstance();
        dst.mSessionOpen = mSessionOpen;
        dst.mRegularWorkingSetSize = mRegularWorkingSetSize;
        dst.mSearchWorkingSetSize = mSearchWorkingSetSize;
        dst.serverEncryptionVersion = serverEncryptionVersion;
        dst.applicationType = applicationType;
        dst.applicationTypeSet = applicationTypeSet;
        dst.mCreateNew = mCreateNew;
        dst.ssoTrustToken = ssoTrustToken;
        dst.LDAPDN = LDAPDN;
        dst.sessionKey = sessionKey;
        dst.setGSSCredential(this.mGSSCredential.getGSSCredential());
        dst.setUserPrincipal(this.mGSSCredential.getUserPrincipal());
        return dst;
    }
    
    @Override
    public IConfigSessionId GetPreferredConfigSession(final IMasterSessionId id) throws MSTRWebAPIException {
        final IConfigSessionId preferredConfigSessionId = 
                ACMSessionIdResolver.getInstance().getPreferredConfigSessionId(id, Optional.empty(), false);
        return preferredConfigSessionId;
    }

    @Override
    public IConfigSessionId CreateConfigSession(final IMasterSessionId masterSessionId, final String serverName, int port) 
            throws MSTRWebAPIException {
        // The public form always connects to the named node, does not request a JWT and does not
        // set the refresh flag.
        return CreateConfigSession(masterSessionId, serverName, port, false);
    }

    IConfigSessionId CreateConfigSession(final IMasterSessionId masterSessionId, final String serverName, 
            int port, final boolean refreshJwt) throws MSTRWebAPIException {
        return hCreateConfigSession(masterSessionId, serverName, port, REQUEST_JWT.REQUEST_JWT_NO, CONNECT_SPECIFICALLY.YES, refreshJwt);
    }

    
    private IConfigSessionId hCreateConfigSession(final IMasterSessionId masterSessionId, final String serverName, 
                                                  int port, final REQUEST_JWT requestJwt, final CONNECT_SPECIFICALLY connectSpecifically, 
                                                  final boolean refreshJwt) throws MSTRWebAPIException {

        // The master bundle holds the parameters, credential and JWT the master session was
        // created with; without it no config session can be built, so the generic creation error
        // is thrown.
        final ACMMasterSessionBundle masterBundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle(masterSessionId);
        if (masterBundle == null) {
            final String errorMessage = "Failed to create the session, please try again and if the problem persists please contact your administrator. For more details please refer to the logs.";
            com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), 
                    StringUtils.getCurrentMethodName(), 
                    errorMessage, 
                    "Failed to get session bundle of master session ID.");
            throw new MSTRWebAPIException(errorMessage, -2147206924);
        }

        // A config session already registered for this master on the named node and port is
        // returned unchanged, without contacting the server.
        final IConfigSessionId preferredConfigSessionId = 
                ACMSessionIdResolver.getInstance().getConfigSessionId(masterSessionId, serverName, port);
        if (preferredConfigSessionId != null) {
            return preferredConfigSessionId;
        }

        // Refreshes cluster membership for the target node before a new config session is created
        // on it.
        ACMSessionDistributionHelper.RefreshClusterMembershipEx(serverName, port);

        
        //since the config session does not exist, we will create another one.
        try (final SimultaneousSessionCreationManager m = ACMSessionIdResolver.getInstance().
                startCreateConfigSessionId(masterSessionId, serverName, port)) {
            
            // When the creation manager already holds an id for this master, node and port, that
            // id is returned and nothing is created; the manager is closed when the try block ends
            // on every path.
            final IConfigSessionId reservedConfigSessionId = (IConfigSessionId)m.getSessionId();
            if (reservedConfigSessionId != null) {
                return reservedConfigSessionId;
            }
        
            // Here we should create a config session with the same parameters
            //as master session
            final ACMCreateSessionParams masterSessionParams = masterBundle.mCSParams;

            SessionInfo sessionInfo = null;
            try {
                // refreshJwt adds flag 0x200, which hCreateSession reads as bypassing clustering;
                // for example flags 0x10 become 0x210. All other parameters are copied from the
                // master unchanged.
                final int sessionFlags = (refreshJwt) ? (masterSessionParams.mSessionFlags | 0x200) : (masterSessionParams.mSessionFlags);
                final ACMCreateSessionParams cParams 
                    = new ACMCreateSessionParams(masterSessionParams.mClientVersion,
                                                 masterSessionParams.mUsherEmail,
                                                 masterSessionParams.mUseExt,
                                                 masterSessionParams.mL,
                                                 masterSessionParams.mUid,
                                                 masterSessionParams.mRegionalOptions,
                                                 masterSessionParams.mResolveRegionalOptionsOnly,
                                                 masterSessionParams.mLocale,
                                                 masterSessionParams.mClientID,
                                                 masterSessionParams.mAuthMode,
                                                 sessionFlags,
                                                 masterSessionParams.mExtraParams,
                                                 masterSessionParams.mAccessToken,
                                                 masterSessionParams.mLastMsgId,
                                                 masterSessionParams.mApplicationType);
               
            sessionInfo = hUnconditionallyCreateSession(masterSessionId, serverName, port, 
                        masterBundle.mGSSCredential, 
                        cParams,
                        masterBundle.mJwt,
                        requestJwt,
                        connectSpecifically, 
                        null); 
            } catch (final MSTRWebAPIException ex) {
                // The failure is recorded on the manager and then rethrown to the caller
                // unchanged.
                m.setError(ex);
                throw ex;
            }
            
            final IConfigSessionId configSessionId = sessionInfo.mConfigSessionId;
            // Registers the new config session under the master's cluster name and this instance's
            // application type, then extends its time-to-live by the idle timeout.
            m.finish(configSessionId, new ACMClusterInfo(serverName, port, masterBundle.mClusterName, getApplicationType()), true);
            // extend time-to-live so that this id can be used again in the future
            ACMSessionIdResolver.getInstance().extendTtlsByIdleTimeout(configSessionId);

            ACMLogHelper.generateCreateCSidLog(
                    masterSessionId.getObscuredAugmentedSessionId(),
                    configSessionId.getObscuredAugmentedSessionId(), 
                    this.getClass().getName(), 
                    "hCreateConfigSession");
            return sessionInfo.mConfigSessionId;
        }
    }
    
    public SessionInfo hUnconditionallyCreateSession(final IDSSXMLSessionId id, final String serverName, final int port,
            final ACMGSSCredential mGSSCredential, final ACMCreateSessionParams csParams,
            final ACMJwt jwt, final REQUEST_JWT requestNewJwt, final CONNECT_SPECIFICALLY connectSpecifically, String serverNonce)
            throws MSTRWebAPIException {
        // Creates a session without the registry lookups that hCreateConfigSession and
        // hCreateProjectSession do first. When connecting to a specific node other than this
        // instance's, a runtime copy is pointed at that node with the parameters' application
        // type, so this instance's server, port and type stay unchanged.
        CDSSXMLServerSessionImpl dst = this;
        if (connectSpecifically == CONNECT_SPECIFICALLY.YES) {
            if (!serverName.equals(mServerName)) {
                dst = CopyRuntimeObject(); // clone a temporary workset to send
                                           // the message.
                dst.putServerName(serverName);
                dst.putPort(port);
                dst.putApplicationType(csParams.mApplicationType);
            }
        }

        // The credential is installed on the chosen instance, which is this one when no copy was
        // made, so in that case this instance's credential holder is overwritten.
        dst.setGSSCredential(mGSSCredential.getGSSCredential());
        dst.setUserPrincipal(mGSSCredential.getUserPrincipal());
        // The id's augmented string is passed as configSessionId, so hCreateSession authenticates
        // with that session (authMode 512) unless a non-empty JWT selects 1024 or the stored mode
        // is 128. The user guid is empty, no passwords are sent, and serverNonce travels as the
        // project guid option.
        return dst.hCreateSession(id.getMasterSessionId(), 
                        csParams.mClientVersion, 
                        csParams.mUsherEmail, 
                        csParams.mUseExt, 
                        csParams.mL,
                        "", null, 
                        null, 
                        Optional.ofNullable(serverNonce), 
                        Optional.empty(), 
                        csParams.mRegionalOptions, 
                        csParams.mResolveRegionalOptionsOnly,
                        csParams.mLocale, 
                        csParams.mClientID, 
                        csParams.mAuthMode, 
                        csParams.mSessionFlags, 
                        csParams.mExtraParams, 
                        csParams.mAccessToken, 
                        csParams.mLastMsgId,
                        id.getAugmentedSessionId(), 
                        jwt, 
                        requestNewJwt, 
                        connectSpecifically);
    }
    
    IProjectSessionId CreateProjectSession(final IMasterSessionId masterSessionId, final String projectId, 
            final Optional<HashSet<Key>> optionalNodeKeysToExclude, final boolean skipMasterSessionDependency) throws MSTRWebAPIException {
        
        // An empty exclusion set is passed on as no exclusion set, so node filtering is skipped in
        // both cases.
        return hCreateProjectSession(masterSessionId, projectId, REQUEST_JWT.REQUEST_JWT_NO,
                optionalNodeKeysToExclude.isPresent() && !optionalNodeKeysToExclude.get().isEmpty() ? 
                        optionalNodeKeysToExclude : Optional.empty(),
                        skipMasterSessionDependency,
                Optional.empty());
    }

    @Override
    public IProjectSessionId CreateProjectSession(final IMasterSessionId masterSessionId, 
                                                  final String projectId) throws MSTRWebAPIException {
        
        return hCreateProjectSession(masterSessionId, projectId, REQUEST_JWT.REQUEST_JWT_NO, Optional.empty(), false,
                Optional.empty());
    }

    @Override
    public IProjectSessionId CreateProjectSession(final IMasterSessionId masterSessionId, 
                                                  final String projectId, 
                                                  final Optional<StringWrapper> optionalNodeUsed) throws MSTRWebAPIException {

        // optionalNodeUsed is passed in the regional-options slot of hCreateProjectSession.
        return hCreateProjectSession(masterSessionId, projectId, REQUEST_JWT.REQUEST_JWT_NO, Optional.empty(), false,
                optionalNodeUsed);
    }

	/**
	 * Result of the login decision. With server and port present the session is created on exactly
	 * that node (CONNECT_SPECIFICALLY.YES); with both empty and NO, hCreateSession lets FindNodes
	 * choose a node from the cluster.
	 */
	private static class NodeToLogin {
		final Optional<String> mServerName;
		final Optional<Integer> mPort;
		final CONNECT_SPECIFICALLY mConnectSpecific;
		final REQUEST_JWT mRequestJwt;

		NodeToLogin(Optional<String> serverNameOpt, Optional<Integer> portOpt, CONNECT_SPECIFICALLY connectSpecific,
				REQUEST_JWT requestJwt) {
			mServerName = serverNameOpt;
			mPort = portOpt;
			mConnectSpecific = connectSpecific;
			mRequestJwt = requestJwt;
		}
	}

	public IDSSXMLSessionId.IProjectSessionId hCreateProjectSession(IDSSXMLSessionId.IMasterSessionId masterId,
			String projectID, REQUEST_JWT requestJwt, Optional<HashSet<ACMClusterMapKey.Key>> filterConnectivityKeysOpt,
			boolean idleTimeoutAlreadyComputed, Optional<StringWrapper> regionalOptionsOpt)
			throws MSTRWebAPIException {
		// Fails with the generic create-session error when the resolver no longer knows the master
		// session.
		ACMMasterSessionBundle bundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle(masterId);
		if (bundle == null) {
			String errorMessage = "Failed to create the session, please try again and if the problem persists please contact your administrator. For more details please refer to the logs.";
			com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(), errorMessage, "The Master Session does not exist.");
			int errorCode = -2147206924;
			throw new MSTRWebAPIException(errorMessage, errorCode);
		}

		// An existing project session for this master and project is returned without contacting
		// any server.
		IDSSXMLSessionId.IProjectSessionId existingProjectSessionId = ACMSessionIdResolver.getInstance()
				.getProjectSessionId(masterId, projectID);
		if (existingProjectSessionId != null) {
			return existingProjectSessionId;
		} // else (the null case) continue

		// Cluster membership is refreshed for the master's node; the returned cluster supplies the
		// candidate nodes, the fencing setting and the cluster name registered later.
		final CDSSXMLCluster CACHED_CLUSTER_INFO = ACMSessionDistributionHelper
				.RefreshClusterMembershipEx(masterId.getIServerNodeName(), masterId.getPort());
		// The manager covers creation for this master and project; a non-null id from it is
		// returned as is, and the manager is closed when the try block ends on every path.
		try (final ACMSessionIdResolver.SimultaneousSessionCreationManager manager = ACMSessionIdResolver //
				.getInstance().startCreateProjectSessionId(masterId, projectID)) {
			IDSSXMLSessionId.IProjectSessionId retSessionId = (IDSSXMLSessionId.IProjectSessionId) manager
					.getSessionId();
			if (retSessionId != null) {
				return retSessionId;
			}

			// Fills in this instance's server name from the master's node when none has been set
			// yet.
			if (null == mServerName) {
				mServerName = masterId.getIServerNodeName();
			}

			Optional<SessionInfo> sessionInfoOpt = Optional.empty();
			Optional<MSTRWebAPIException> firstExceptionOpt = Optional.empty();
			// Step 1: List nodes to connect.
			int applicationType = ACMSessionIdResolver.getInstance().getApplicationType(masterId);
			// Active nodes sorted by load are narrowed by ACMSessionDistributionHelper for this
			// master and project, using the cluster's fencing setting and the optional set of node
			// keys to leave out.
			List<CDSSXMLClusterNode> nodesToConnect = CACHED_CLUSTER_INFO
					.getClusterNodes(ACMClusterMap.SORT.SORT_BY_LOAD, ACMClusterMap.ACTIVE_MODES.ACTIVE);
			final ACMSessionDistributionHelper myUserManager = new ACMSessionDistributionHelper();
			nodesToConnect = myUserManager.getNodesToConnectForProject(masterId, projectID, nodesToConnect,
					CACHED_CLUSTER_INFO.useFencing(), filterConnectivityKeysOpt);
			// Step 2: Try each node until a project session is obtained
			for (CDSSXMLClusterNode nodeToLogin : nodesToConnect) {
				// Nodes are tried in order; the first that yields a session ends the loop, while a
				// failure moves on to the next node and only the first exception is kept for
				// reporting.
				try {
					// Each attempt works on a copy pointed at the candidate node with the master's
					// application type and credential, so this instance is not redirected by the
					// search.
					CDSSXMLServerSessionImpl oConfigSession = CopyRuntimeObject();
					ACMGSSCredential gssCredential = bundle.mGSSCredential;

					oConfigSession.putServerName(nodeToLogin.getNodeName());
					oConfigSession.putPort(nodeToLogin.getPort());
					oConfigSession.putApplicationType(applicationType);

					// always transfer to the project session
					oConfigSession.setGSSCredential(gssCredential.getGSSCredential());
					oConfigSession.setUserPrincipal(gssCredential.getUserPrincipal());

					Optional<String> projectIDOpt = StringUtils.isEmpty(projectID) ? Optional.empty()
							: Optional.of(projectID);

					// When the master already has an alive session on this node, it is turned into
					// the project session without creating a new one, and the master's stored
					// regional options are copied into the caller's holder when both exist.
					Optional<SimplifiedSessionBundle> simplifiedSessionBundleOpt = //
							getSimplifiedSession(Optional.of(masterId), nodeToLogin, projectIDOpt);
					SessionInfo sessionInfo;
					if (simplifiedSessionBundleOpt.isPresent()) {
						String projectSessionJwt = "";
						sessionInfo = new SessionInfo(simplifiedSessionBundleOpt.get().mSessionId,
								new ACMJwt(projectSessionJwt), simplifiedSessionBundleOpt.get().mIdleTimeout,
								Optional.ofNullable(projectID));
						if (regionalOptionsOpt.isPresent()
								&& null != bundle.mCSParams.mRegionalOptions) {
							regionalOptionsOpt.get().setString(bundle.mCSParams.mRegionalOptions.getString());
						}
					} else {
						// Otherwise a session is created on the node with the master's parameters.
						// Caller-given regional options replace the stored ones, flag 0x200 is
						// added when the boolean argument is true, and projectID is passed as
						// serverNonce, which hUnconditionallyCreateSession forwards as the project
						// guid.
						ACMCreateSessionParams newCsParams = new ACMCreateSessionParams(
								bundle.mCSParams.mClientVersion, bundle.mCSParams.mUsherEmail,
								bundle.mCSParams.mUseExt, bundle.mCSParams.mL, bundle.mCSParams.mUid,
								regionalOptionsOpt.isPresent() ? regionalOptionsOpt.get()
										: bundle.mCSParams.mRegionalOptions,
								bundle.mCSParams.mResolveRegionalOptionsOnly, bundle.mCSParams.mLocale,
								bundle.mCSParams.mClientID, bundle.mCSParams.mAuthMode,
								(idleTimeoutAlreadyComputed ? bundle.mCSParams.mSessionFlags | 0x200
										: bundle.mCSParams.mSessionFlags),
								bundle.mCSParams.mExtraParams, bundle.mCSParams.mAccessToken,
								bundle.mCSParams.mLastMsgId, bundle.mCSParams.mApplicationType);
						// If prior session is not found, create a new session with Project Specific.
						sessionInfo = hUnconditionallyCreateSession(masterId,
								oConfigSession.mServerName, oConfigSession.mPort, bundle.mGSSCredential, newCsParams,
								bundle.mJwt, requestJwt, CONNECT_SPECIFICALLY.YES, projectID);
					}
					com.ralrerix.webapi.acm.Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(),
							StringUtils.getCurrentMethodName(),
							"Create Project Session ID to Node: " + oConfigSession.getServerName() + " on Port: "
									+ oConfigSession.getPort() + "." + "Project ID: " + projectID
									+ ". Master Session ID: " + masterId.getAugmentedSessionId());
					sessionInfoOpt = Optional.of(sessionInfo);
					break;
				} catch (MSTRWebAPIException e) {
					if (!firstExceptionOpt.isPresent()) {
						firstExceptionOpt = Optional.of(e);
					}
				}

			}

			// No node produced a session: the first failure is rethrown, or, when no node was
			// tried at all, an error saying no server has the project available. Either way the
			// error is first set on the manager.
			if (!sessionInfoOpt.isPresent()) {
				MSTRWebAPIException firstException;
				if (firstExceptionOpt.isPresent()) {
					firstException = firstExceptionOpt.get();
				} else {
					String errorMessage = "There are no Intelligence Servers in the cluster with the project "
							+ projectID
							+ " available. It may be because (1) the projects are not loaded in the Intelligence Servers; (2) the projects are idle.";
					int errorCode = -2147209151;
					firstException = new MSTRWebAPIException(errorMessage, errorCode);
					com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
							StringUtils.getCurrentMethodName(), "EXCEPTION", firstException);
				}
				manager.setError(firstException);
				throw firstException;
			}
			Optional<IDSSXMLSessionId.IProjectSessionId> projectSessionIdOpt = sessionInfoOpt.get().mProjectSessionIdOpt;
			// A session that came back without a project part cannot serve as a project session,
			// so this is an error.
			if (!projectSessionIdOpt.isPresent()) {
				throw new MSTRWebAPIException("Could not extract the project session");
			}

			final IDSSXMLSessionId.IProjectSessionId projectSessionId = projectSessionIdOpt.get();
			ACMClusterInfo clusterInfo = new ACMClusterInfo(projectSessionId.getIServerNodeName(),
					projectSessionId.getPort(), CACHED_CLUSTER_INFO.getClusterName(), applicationType);
			// Registers the project session with lazy TTL extension, then extends the TTLs by the
			// idle timeout right away and logs the creation with obscured ids.
			boolean lazyExtendTtl = true;
			manager.finish(projectSessionId, clusterInfo, lazyExtendTtl);
			ACMSessionIdResolver.getInstance().extendTtlsByIdleTimeout(projectSessionId);
			ACMLogHelper.generateCreatePSidLog(masterId.getObscuredAugmentedSessionId(), projectID,
					projectSessionId.getObscuredAugmentedSessionId(), getClass().getName(),
					"hCreateProjectSession");

			return projectSessionId;
		}

	}

	static Optional<SimplifiedSessionBundle> getSimplifiedSession(
			Optional<IDSSXMLSessionId.IMasterSessionId> masterIdOpt, CDSSXMLClusterNode srcNode,
			Optional<String> projectIdOpt) {
		// Wraps hGetSimplifiedSession and attaches an idle timeout: the master's idle timeout by
		// default, replaced by the found session's own when the resolver has a bundle for it. A
		// missing master bundle or any Throwable yields empty, so callers fall back to creating a
		// session.
		try {
			Optional<IDSSXMLSessionId> sessionIdOpt = hGetSimplifiedSession(masterIdOpt, srcNode, projectIdOpt);
			if (sessionIdOpt.isPresent()) {
				// masterIdOpt is present here, because hGetSimplifiedSession returns empty
				// whenever it is not.
				ACMMasterSessionBundle masterSessionBundle = ACMSessionIdResolver.getInstance()
						.getMasterSessionBundle(masterIdOpt.get());
				if (masterSessionBundle == null) {
					return Optional.empty();
				} // else masterSessionBundle not null
				int idleTimeout = masterSessionBundle.mTtl.getMasterIdleTimeout();
				ACMSessionBundle sessionBundle = ACMSessionIdResolver.getInstance()
						.getSessionBundle(sessionIdOpt.get());
				if (sessionBundle != null) {
					idleTimeout = sessionBundle.mTtl.getIdleTimeout();
				}
				return Optional.of(new SimplifiedSessionBundle(sessionIdOpt.get(), masterSessionBundle, sessionBundle,
						idleTimeout));
			}
		} catch (Throwable e) {
			// intentionally blank
		}

		return Optional.empty();
	}

	/**
	 * 
	 * This method does the following: Step 1.: For the given master session CHECK
	 * all existing config session to see if it matches the srcNode. Step 2.: IF
	 * nothing found, THEN consider all the project sessions lists and it is a
	 * project session on that srcNode AND the config session can be retrieved the
	 * config session is returned.
	 * 
	 * @param masterIdOpt master session ID.
	 * @param srcNode     node that may have existing config or project session on
	 *                    it.
	 * @return The found session ID or nothing found.
	 */
	private static Optional<IDSSXMLSessionId> hGetSimplifiedSession(
			Optional<IDSSXMLSessionId.IMasterSessionId> masterIdOpt, CDSSXMLClusterNode srcNode,
			Optional<String> projectIdOpt) {
		if (masterIdOpt.isEmpty()) {
			return Optional.empty();
		} // else present
		IDSSXMLSessionId.IMasterSessionId masterId = masterIdOpt.get();
		try {
			// First choice: the master's config session registered for this exact node and port,
			// if a server call shows it is still alive; it is converted to a project id when a
			// project is requested.
			IDSSXMLSessionId.IConfigSessionId configSessionId = ACMSessionIdResolver.getInstance()
					.getConfigSessionId(masterId, srcNode.getNodeName(), srcNode.getPort());
			if (configSessionId != null && isSessionStillAlive(configSessionId)) {
				if (projectIdOpt.isPresent()) {
					return Optional.of(
							IDSSXMLSessionIdParser.convertToProjectSessionId(configSessionId, projectIdOpt.get()));
				} else {
					return Optional.of(IDSSXMLSessionIdParser.convertToConfigSessionId(configSessionId));
				}
			} // else not got the session ID or got it but no longer alive

			// try project session next
			Collection<ACMSessionIdResolver.ProjectSessionInfo> myPSessions = ACMSessionIdResolver.getInstance()
					.getProjectSessionInfos(masterId);
			// Second choice: any project session of this master on the same node and port. Its
			// config form is checked for liveness and converted back to a project id for the
			// requested project, or returned as a config id when none is requested.
			for (ACMSessionIdResolver.ProjectSessionInfo myPSessInfo : myPSessions) {
				ACMClusterMapKey.ConnectivityKey currConnectivityKey = new ACMClusterMapKey.ConnectivityKey(
						myPSessInfo.mProjectSessionId.getIServerNodeName(), myPSessInfo.mProjectSessionId.getPort(),
						true);
				if (currConnectivityKey.equals(srcNode)) {
					configSessionId = IDSSXMLSessionIdParser
							.convertToConfigSessionId(myPSessInfo.mProjectSessionId);
					if (isSessionStillAlive(configSessionId)) {
						if (projectIdOpt.isPresent()) {
							return Optional.of(IDSSXMLSessionIdParser.convertToProjectSessionId(configSessionId,
									projectIdOpt.get()));
						} else {
							return Optional.of(configSessionId);
						}
					} // else the config session is no longer alive
				}
			}
		} catch (Throwable e) {
			// intentionally blank
		}

		return Optional.empty();
	}

	private static boolean isSessionStillAlive(IDSSXMLSessionId.IConfigSessionId configSessionId) {
		if (configSessionId == null) {
			return false;
		} // else non-null
		// An id equal to the all-zero constant is reported as alive without any server call, with
		// a SEVERE log entry.
		if (configSessionId.getSessionId().equals("00000000000000000000000000000000")) {
			com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE,
					CDSSXMLServerSessionImpl.class.getName(), //
					"isSessionStillAlive",
					"When checking on the session, the session is invalid, it is for Locale Resolve Only mode.");
			return true;
		}
		// else above special check not triggered, continue
		try {
			StringWrapper sw = new StringWrapper();
			StringWrapper sw2 = new StringWrapper();
			StringWrapper sw3 = new StringWrapper();
			// Liveness is tested by a user-info request on a fresh server-session object. The
			// preference timeout goes in the int slot that getUserInfo hands to Execute, and
			// failover is disabled, so a dead session fails instead of moving to another node. Any
			// MSTRWebAPIException counts as not alive.
			CDSSXMLServerSessionImpl myServerSessionobj = ((CDSSXMLServerSessionImpl) DSSXMLClassFactory
					.getServerSessionInstance());

			int isAliveRequestTimeoutMillis = ACMPreferenceReader.getIsAliveRequestTimeoutMillis();
			myServerSessionobj.getUserInfo(configSessionId.getAugmentedSessionId(), sw, sw2, sw3,
					isAliveRequestTimeoutMillis, IDSSXMLServerSession.FAILOVER.DO_NOT_ATTEMPT_FAILOVER);
			return true;
		} catch (MSTRWebAPIException e) {
			return false;
		}

	}

	<TClusterNode extends IDSSXMLClusterNode> List<TClusterNode> getNodesToConnectForConfig(
			IDSSXMLSessionId.IMasterSessionId masterId, String serverName, int port) //
			throws MSTRWebAPIException {

		// Runs the same decision as a master login, using this master's stored parameters, and
		// maps each chosen server and port to its active cluster node.
		ACMMasterSessionBundle bundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle(masterId);
		final CDSSXMLCluster cClusterInfo = ACMClusterMap.getInstance().getCluster(serverName, port);
		List<NodeToLogin> nodesToLogin = hConfigDecision("ConfigDecision", this, serverName, port,
				bundle.mCSParams.mApplicationType, bundle.mCSParams, bundle.mCSParams.mL, "", null, cClusterInfo,
				Optional.empty());
		List<TClusterNode> retMe = new ArrayList<>();
		for (NodeToLogin curr : nodesToLogin) {
			CDSSXMLClusterNode clusterNode = ACMClusterMap.getInstance().getClusterNode(curr.mServerName.get(),
					curr.mPort.get(), ACMClusterMap.ACTIVE_MODES.ACTIVE);
			retMe.add(clusterNode.castT());
		}
		return retMe;
	}

	private static NodeToLogin getNodeToLogin(CDSSXMLServerSessionImpl thisCopy, String serverName, int port,
			int applicationType, ACMCreateSessionParams csParams, String user, String password, REQUEST_JWT requestJwt,
			CDSSXMLCluster cClusterInfo, Optional<String> projectIdOpt) throws MSTRWebAPIException {
		List<NodeToLogin> nodesToLogin = hConfigDecision("LoginDecision", thisCopy, serverName, port, applicationType,
				csParams, user, password, requestJwt, cClusterInfo, projectIdOpt);
		// Only the first entry of the decision is used; hConfigDecision lists the nodes in order
		// of preference.
		return nodesToLogin.get(0);
	}

	private static List<NodeToLogin> hConfigDecision(final String decisionLabel, //
			CDSSXMLServerSessionImpl thisCopy, String serverName, int port, int applicationType,
			ACMCreateSessionParams csParams, String user, String password, REQUEST_JWT requestJwt,
			CDSSXMLCluster cClusterInfo, Optional<String> projectIdOpt) throws MSTRWebAPIException {
		// Every return path, including the exception path, writes the decision log once with the
		// inputs, the nodes considered and the outcome.
		ACMDecisionLog.ILoginDecisionLog log = ACMDecisionLog.LoginDecisionLog.createLoginDecisionLog(Level.INFO,
				decisionLabel);
		log.input(csParams.mL, cClusterInfo.getClusterName(), cClusterInfo.useFencing(), projectIdOpt);

		List<NodeToLogin> nodesToLogin = new ArrayList<>();
		// When ACMSessionDistributionHelper returns a node for bypassing clustering with these
		// flags, the named server and port are used directly and no fencing or affinity lookup
		// takes place.
		Optional<CDSSXMLClusterNode> envoyNode = ACMSessionDistributionHelper //
				.getClusterNodeIfByPassClustering(serverName, port, csParams.mSessionFlags);
		if (envoyNode.isPresent()) {
			log.byPass(serverName, port);
			com.ralrerix.webapi.acm.Log.log(ACMDecisionLog.logger, Level.INFO, log.generate());
			nodesToLogin.add(new NodeToLogin(Optional.of(serverName), Optional.of(port), //
					CONNECT_SPECIFICALLY.YES, requestJwt));
			return nodesToLogin;
		} // else continue

		try {
			// Refreshes the user-affinity flag for this server and application type before
			// getUserAffinityFlag is read below.
			ACMSDKHelpers.UserAffinity.refreshUserAffinityFlag(serverName, port, applicationType);

			List<CDSSXMLClusterNode> clusterNodes = cClusterInfo.getClusterNodes(ACMClusterMap.SORT.SORT_BY_LOAD,
					ACMClusterMap.ACTIVE_MODES.ACTIVE);
			log.nodesInCluster(clusterNodes);

			// No active node means nothing to log in to, so the decision fails; the catch below
			// logs it and rethrows it unchanged.
			if (clusterNodes.isEmpty()) {
				String errorMessage = "Cannot resolve node to log in. The list of nodes is empty. Possible reasons may include: (1) all nodes in the cluster are down.";
				throw new MSTRWebAPIException(errorMessage);
			}

			ACMProjectFenceTierCache.ProjectFenceTiers fenceTiersMap = null;
			// With fencing, the user's fence tiers are read through a temporary session that
			// try-with-resources closes when the block ends; without fencing they are computed
			// from the cluster nodes alone. Both paths log the elapsed milliseconds at INFO.
			if (cClusterInfo.useFencing()) {
				long startTimeForLogHelper = System.currentTimeMillis();

				try (SessionCloser tempSession = createEphemeralSession(thisCopy, csParams, user, password)) {
					fenceTiersMap = ACMSessionDistributionHelper //
							.getUserProjectsFenceTierWithFencing(csParams.mL, tempSession.getSessionId(), clusterNodes);
					if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.INFO)) {
						long elapseTimeForLogHelper = System.currentTimeMillis() - startTimeForLogHelper;
						com.ralrerix.webapi.acm.Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(),
								StringUtils.getCurrentMethodName(),
								"User " + csParams.mL + " time spent to get User Projects Fence Tier from IServer: "
										+ elapseTimeForLogHelper);
					}
				}
			} else { // no fencing
				long startTimeForLogHelper = System.currentTimeMillis();
				fenceTiersMap = ACMSessionDistributionHelper.getUserProjectsFenceTierWithoutFencing(csParams.mL,
						clusterNodes);
				if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.INFO)) {
					long elapseTimeForLogHelper = System.currentTimeMillis() - startTimeForLogHelper;
					com.ralrerix.webapi.acm.Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(),
							StringUtils.getCurrentMethodName(),
							"User " + csParams.mL + " time spent to get User Projects Fence Tier: "
									+ elapseTimeForLogHelper);
				}
			}
			log.fenceTiers(fenceTiersMap);

			Collection<ACMClusterInfo> affinityNodesNonDormant = new ArrayList<>();
			// User affinity: when a login name is known and the flag is on, nodes where this user
			// already has a config session in this cluster are chosen first. For a project they
			// are limited to nodes still active whose status for that project is 0.
			if (!StringUtils.isEmpty(csParams.mL) && ACMSessionDistributionHelper.getUserAffinityFlag()) {
				Collection<ACMClusterInfo> affinityNodes = ACMSessionIdResolver.getInstance() //
						.getMachinesWithConfigSessions(csParams.mL, cClusterInfo.getClusterName(),
								ACMUserMaps.FILTER.ARBITRARY_ONE);
				affinityNodesNonDormant = filterClusterInfosToProject(affinityNodes, projectIdOpt);
				log.machinesWithConfigSessions(affinityNodesNonDormant);
			} // else leave the collection empty

			if (!affinityNodesNonDormant.isEmpty()) {
				log.finalDecisions(affinityNodesNonDormant);
				com.ralrerix.webapi.acm.Log.log(ACMDecisionLog.logger, Level.INFO, log.generate());
				for (ACMClusterInfo clusterInfo : affinityNodesNonDormant) {
					nodesToLogin.add(new NodeToLogin(Optional.of(clusterInfo.mMachineName), //
							Optional.of(clusterInfo.mMachinePort), CONNECT_SPECIFICALLY.YES, requestJwt));
				}
				return nodesToLogin;
			} // else try another path
			// Next choice: the nodes the fence tiers return for tier value 0 and the optional
			// project, ordered by sortNodeLeastAdjustedLoadMaxActiveProjects, each as a specific
			// node to connect to.
			Collection<CDSSXMLClusterNode> zeroFenceNodes = fenceTiersMap.getClusterNodes(projectIdOpt, Optional.of(0));
			if (!zeroFenceNodes.isEmpty()) {
				log.nodesFencedIn(zeroFenceNodes);
				List<CDSSXMLClusterNode> sortedNodes = ACMSessionDistributionHelper //
						.sortNodeLeastAdjustedLoadMaxActiveProjects(zeroFenceNodes, Optional.empty());
				log.sortMostProjects(sortedNodes);
				log.finalDecisions(sortedNodes);
				com.ralrerix.webapi.acm.Log.log(ACMDecisionLog.logger, Level.INFO, log.generate());
				for (CDSSXMLClusterNode clusterInfo : sortedNodes) {
					nodesToLogin.add(new NodeToLogin(Optional.of(clusterInfo.getNodeName()), //
							Optional.of(clusterInfo.getPort()), CONNECT_SPECIFICALLY.YES, requestJwt));
				}
				return nodesToLogin;
			} // else try another path

			com.ralrerix.webapi.acm.Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					"Create Master Session ID to Node: " + serverName + " on Port: " + port + "." + " User Login: "
							+ csParams.mL);

			log.useAnyInCluster();
			com.ralrerix.webapi.acm.Log.log(ACMDecisionLog.logger, Level.INFO, log.generate());
			// Fallback: one entry with no server or port and CONNECT_SPECIFICALLY.NO, so
			// hCreateSession asks FindNodes to pick from the cluster.
			nodesToLogin.add(new NodeToLogin(Optional.empty(), Optional.empty(), //
					CONNECT_SPECIFICALLY.NO, requestJwt));
			return nodesToLogin;
		} catch (Throwable t) {
			com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE,
					StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION",
					t.getLocalizedMessage());
			log.exception(t);
			com.ralrerix.webapi.acm.Log.log(ACMDecisionLog.logger, Level.INFO, log.generate());
			// An MSTRWebAPIException passes through unchanged; any other throwable, including
			// runtime errors from the helpers, is wrapped after being logged.
			if (t instanceof MSTRWebAPIException) {
				throw (MSTRWebAPIException) t;
			} // else wrap the throwable
			throw new MSTRWebAPIException(t);
		}
	}

	private static Collection<ACMClusterInfo> filterClusterInfosToProject(Collection<ACMClusterInfo> affinityNodes,
			Optional<String> projectIdOpt) {
		// Without a project id every affinity node stays. With one, nodes that are no longer
		// active in the cluster map, or whose status for that project is not 0, are dropped.
		if (!projectIdOpt.isPresent()) {
			return affinityNodes;
		} // else for a specific project ID,
		Collection<ACMClusterInfo> ret = new ArrayList<>();
		for (ACMClusterInfo curr : affinityNodes) {
			CDSSXMLClusterNode clusterNode = ACMClusterMap.getInstance().getClusterNode(curr.mMachineName,
					curr.mMachinePort, ACMClusterMap.ACTIVE_MODES.ACTIVE);

			// keep only nodes that are still known and where the project is not fenced out
			if (clusterNode != null && clusterNode.getProjectStatus(projectIdOpt.get(),
					true) == 0) {
				ret.add(curr);
			} // else the above condition does not hold, exclude the current one.
		}
		return ret;
	}

	/**
	 * Creates a master session ID.
	 * 
	 * @param clientVersion
	 *            the client version
	 * @param usherEmail
	 *            the usher email
	 * @param useExt
	 *            the use ext
	 * @param login
	 *            the login
	 * @param uid
	 *            the uid
	 * @param password
	 *            the password
	 * @param newPassword
	 *            the new password
	 * @param regionalOptions
	 *            the regional options
	 * @param resolveRegionalOptionsOnly
	 *            the resolve regional options only
	 * @param locale
	 *            the locale
	 * @param clientId
	 *            the client id
	 * @param authMode
	 *            the auth mode
	 * @param sessionFlags
	 *            the session flags
	 * @param extraParams
	 *            the extra params
	 * @param accessToken
	 *            the access token
	 * @param lastMsgId
	 *            the last msg id
	 * @param projectId
	 *            the project id
	 * @return the master session ID.
	 * @throws MSTRWebAPIException
	 */
	@Override
	public IDSSXMLSessionId.IMasterSessionId CreateMasterSession(final String clientVersion, final String usherEmail,
			final boolean useExt, final String login, final String uid, final String password,
			final String newPassword, final StringWrapper regionalOptions, final boolean resolveRegionalOptionsOnly,
			final int locale, final String clientId, final int authMode, final int sessionFlags,
			final String extraParams, final String accessToken, final String lastMsgId,
			final Optional<String> projectId) throws MSTRWebAPIException {
		// We need to create a MasterSession for IServer connection establishment
		final ACMCreateSessionParams csParams = new ACMCreateSessionParams(clientVersion, usherEmail, useExt, login,
				uid, regionalOptions, resolveRegionalOptionsOnly, locale, clientId, authMode, sessionFlags,
				extraParams, accessToken, lastMsgId, getApplicationType());

		// Make sure we fetch the latest cluster information before creating a new master session id
		final CDSSXMLCluster pCluster = ACMSessionDistributionHelper.RefreshClusterMembershipEx(mServerName, mPort);

		// The default lets hCreateSession choose any node (CONNECT_SPECIFICALLY.NO) without
		// requesting a JWT; it is used as is when session flag 0x1000 is set.
		NodeToLogin ntl = new NodeToLogin(Optional.empty(), Optional.empty(), CDSSXMLServerSessionImpl.CONNECT_SPECIFICALLY.NO,
				REQUEST_JWT.REQUEST_JWT_NO);
		// Unless session flag 0x1000 is set, pick the node to log in to from the cluster
		if ((sessionFlags & 0x1000) == 0) {
			// The login decision requests a JWT, and the node it returns replaces this instance's
			// server name and port, so later calls on this instance also go to that node.
			ntl = getNodeToLogin(this, mServerName, mPort, applicationType, csParams, password, newPassword,
					REQUEST_JWT.REQUEST_JWT_YES, pCluster, projectId);

			// Point this server session at the node returned for login
			if (ntl.mServerName.isPresent()) {
				putServerName(ntl.mServerName.get());
			}

			if (ntl.mPort.isPresent()) {
				putPort(ntl.mPort.get());
			}
		}

		// Creates the first config session; the new JWT, idle timeout and optional project part
		// come back in the SessionInfo and are registered with the master id below.
		final SessionInfo configInfo = hCreateSession(Optional.empty(), csParams.mClientVersion,
				csParams.mUsherEmail, csParams.mUseExt, csParams.mL, csParams.mUid, password, newPassword, projectId,
				Optional.empty(), regionalOptions, csParams.mResolveRegionalOptionsOnly, csParams.mLocale,
				csParams.mClientID, csParams.mAuthMode, csParams.mSessionFlags, csParams.mExtraParams,
				csParams.mAccessToken, csParams.mLastMsgId, null, new ACMJwt(""), ntl.mRequestJwt,
				ntl.mConnectSpecific);

		// Create a master session Id for IServer connection from the session
		final IDSSXMLSessionId.IMasterSessionId mMsId = ACMSessionIdResolver
				.getInstance().createMasterSessionId(configInfo.mConfigSessionId, configInfo.mProjectSessionIdOpt,
						projectId, configInfo.mJwt, mGSSCredential, csParams,
						new ACMClusterInfo(configInfo.mConfigSessionId.getIServerNodeName(),
								configInfo.mConfigSessionId.getPort(), pCluster.getClusterName(), applicationType),
						configInfo.mIServerSessionIdleTimeout, true);

		// For logging only: the user named in the GSS credential is used when no login name was
		// given.
		String user = csParams.mL;
		if (user == null)
			user = ACMSessionIdResolver.getUserFromGSSCredential(mGSSCredential);
		ACMLogHelper.generateCreateMsidLog(mMsId.getObscuredAugmentedSessionId(), user,
				configInfo.mConfigSessionId.getObscuredAugmentedSessionId(), this.getClass().getName(),
				"hCreateProjectSession");
		return mMsId;
	}

	/**
	 * Duplicate a master session ID.
	 * 
	 * @param mMsId
	 *            the master session id
	 * @param sessionTimeout
	 *            Timeout value to set on the duplicated master session (if empty then original will be used)
	 * @return Duplicated master session ID.
	 * @throws MSTRWebAPIException
	 */
	@Override
	public IDSSXMLSessionId.IMasterSessionId duplicateMasterSession(final IDSSXMLSessionId.IMasterSessionId mMsId,
			final Optional<Integer> sessionTimeout) throws MSTRWebAPIException {
		// Only a master session the resolver still holds can be copied; otherwise an exception is
		// thrown before any node is chosen.
		final ACMMasterSessionBundle mMSBundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle(mMsId);
		if (mMSBundle == null) {
			throw new MSTRWebAPIException("Cannot duplicate the Master Session Id because it does not exist.");
		}

		// Make sure we fetch the latest cluster information before creating a new master session id
		final CDSSXMLCluster pCluster = ACMSessionDistributionHelper.RefreshClusterMembershipEx(mMsId.getIServerNodeName(),
				mMsId.getPort());
		// The login decision runs with this instance's server and port and the original
		// parameters, with null user and password, because the copy logs in with the stored JWT.
		final NodeToLogin mNodeToLogin = getNodeToLogin(this, mServerName, mPort, applicationType, mMSBundle.mCSParams,
				null, null, REQUEST_JWT.REQUEST_JWT_YES, pCluster, Optional.empty());

		// Clone the bundle, applying the new timeout if one is given
		final ACMMasterSessionBundle clonedBundle = mMSBundle.deepClone(Optional.of(1024), sessionTimeout);

		// A fresh instance targets the chosen node, or this instance's node when the decision left
		// server or port empty, so this instance itself is not redirected.
		final CDSSXMLServerSessionImpl newIServerSession = new CDSSXMLServerSessionImpl();
		newIServerSession.putServerName(
				mNodeToLogin.mServerName.isPresent() ? mNodeToLogin.mServerName.get() : this.getServerName());
		newIServerSession
				.putPort(mNodeToLogin.mPort.isPresent() ? mNodeToLogin.mPort.get().intValue() : this.getPort());
		newIServerSession.putApplicationType(clonedBundle.mCSParams.mApplicationType);

		return newIServerSession.hCreateDuplicateMasterSession(clonedBundle, mNodeToLogin);
	}

	/**
	 * Create a duplicate master session ID.
	 * 
	 * @param mMSBundle
	 *            the master session bundle.
	 * @param mNodeToLogin
	 *            the node details to login to
	 * @return Duplicated master session ID.
	 * @throws MSTRWebAPIException
	 */
	private IDSSXMLSessionId.IMasterSessionId hCreateDuplicateMasterSession(final ACMMasterSessionBundle mMSBundle,
			final NodeToLogin mNodeToLogin) throws MSTRWebAPIException {
		final ACMCreateSessionParams params = mMSBundle.mCSParams;

		// No passwords are sent; with a non-empty stored JWT hCreateSession switches to authMode
		// 1024, unless the stored mode is 128, and sends the token in an otoken element. The node
		// is used directly (CONNECT_SPECIFICALLY.YES).
		final SessionInfo configInfo = hCreateSession(Optional.empty(), params.mClientVersion, params.mUsherEmail,
				params.mUseExt, params.mL, params.mUid, null, null, Optional.empty(), Optional.empty(),
				params.mRegionalOptions, params.mResolveRegionalOptionsOnly, params.mLocale, params.mClientID,
				params.mAuthMode, params.mSessionFlags, params.mExtraParams, params.mAccessToken, params.mLastMsgId,
				null, mMSBundle.mJwt, mNodeToLogin.mRequestJwt,
				CDSSXMLServerSessionImpl.CONNECT_SPECIFICALLY.YES);

		// Create a master session Id for IServer connection from the session
		final IDSSXMLSessionId.IMasterSessionId mMsId = ACMSessionIdResolver
				.getInstance().createMasterSessionId(configInfo.mConfigSessionId, Optional.empty(), Optional.empty(),
						configInfo.mJwt, mGSSCredential, params,
						new ACMClusterInfo(configInfo.mConfigSessionId.getIServerNodeName(),
								configInfo.mConfigSessionId.getPort(), mMSBundle.mClusterName, params.mApplicationType),
						configInfo.mIServerSessionIdleTimeout, true);

		String user = params.mL;
		if (user == null) {
			user = ACMSessionIdResolver.getUserFromGSSCredential(mGSSCredential);
		}
		ACMLogHelper.generateCreateDuplicateMsidLog(mMsId.getObscuredAugmentedSessionId(), user,
				configInfo.mConfigSessionId.getObscuredAugmentedSessionId(), this.getClass().getName(),
				"hCreateProjectSession");
		return mMsId;
	}

	/**
	 * Creates a session and returns its augmented session id.
	 * 
	 * @param clientVersion
	 *            the client version
	 * @param usherEmail
	 *            the usher email
	 * @param useExt
	 *            the use ext
	 * @param login
	 *            the login
	 * @param uid
	 *            the uid
	 * @param password
	 *            the password
	 * @param newPassword
	 *            the new password
	 * @param projectId
	 *            the project id
	 * @param projectName
	 *            the project name
	 * @param regionalOptions
	 *            the regional options
	 * @param resolveRegionalOptionsOnly
	 *            if <code>true</code>, only a configuration session is created to resolve regional options
	 * @param locale
	 *            the locale
	 * @param clientId
	 *            the client id
	 * @param authMode
	 *            the auth mode
	 * @param sessionFlags
	 *            the session flags
	 * @param extraParams
	 *            the extra params
	 * @param accessToken
	 *            the access token
	 * @param lastMsgId
	 *            the last msg id
	 * @param reserved
	 *            not used
	 * @return the augmented session id
	 * @throws MSTRWebAPIException
	 */
	String CreateSession(final String clientVersion, final String usherEmail, final boolean useExt, final String login,
			final String uid, final String password, final String newPassword, final String projectId,
			final String projectName, final StringWrapper regionalOptions, final boolean resolveRegionalOptionsOnly,
			final int locale, final String clientId, final int authMode, final int sessionFlags,
			final String extraParams, final String accessToken, final String lastMsgId, final String reserved)
			throws MSTRWebAPIException {

		// If node is not defined in the cluster, establish an IServer connection on it
		if (ACMClusterMap.getInstance().getClusterNode(mServerName, mPort,
				ACMClusterMap.ACTIVE_MODES.ACTIVE_AND_INACTIVE) == null) {
			// A node missing from the cluster map, active or inactive, gets a connection opened to
			// it first with the arguments 50 and 50.
			adm.Connect(mServerName, mPort, 50, 50);
		}

		// Empty project id or name strings are treated as absent from here on.
		final boolean isResolveOnly = resolveRegionalOptionsOnly;
		final Optional<String> mProjectId = Optional
				.ofNullable(StringUtils.isEmpty(projectId) ? null : projectId);
		final Optional<String> mProjectName = Optional
				.ofNullable(StringUtils.isEmpty(projectName) ? null : projectName);

		// Resolve-only mode creates one config session on any node and returns its augmented id
		// without creating a master session. A returned session id other than the all-zero
		// constant is logged as SEVERE but still returned.
		if (isResolveOnly) {
			final SessionInfo configInfo = hCreateSession(
					Optional.empty(), clientVersion, usherEmail, useExt, login, uid, password, newPassword,
					mProjectId, mProjectName, regionalOptions, isResolveOnly, locale, clientId, authMode,
					sessionFlags, extraParams, accessToken, lastMsgId, null, new ACMJwt(""),
					REQUEST_JWT.REQUEST_JWT_NO, CDSSXMLServerSessionImpl.CONNECT_SPECIFICALLY.NO);

			// Validate the session Id that returned from the API master and config methods
			if (!configInfo.mConfigSessionId.getSessionId().equals("00000000000000000000000000000000")) {
				com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE,
						"com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession",
						"When calling Create Session in locale only mode, the returned session id is not '00000000000000000000000000000000'");
			}

			return configInfo.mConfigSessionId.getAugmentedSessionId();
		}

		// Find the project ID of the project name if the project name is given only
		Optional<String> projectIdOpt = mProjectId;
		// With only a project name, its id is looked up through a WebObjects session on this
		// server and port. A lookup failure leaves the id absent, so no project session is created
		// below and the config session id is returned instead.
		if (!mProjectId.isPresent() && mProjectName.isPresent()) {
			final WebObjectsFactory objFactory = WebObjectsFactory.getInstance();
			final WebIServerSession dataSourceSession = objFactory.getIServerSessionList().newSession();
			dataSourceSession.setServerName(mServerName);
			dataSourceSession.setServerPort(mPort);
			dataSourceSession.setProjectName(mProjectName.get());
			try {
				final String projIdName = dataSourceSession.getProjectID();
				projectIdOpt = Optional.ofNullable(projIdName);
			} catch (final WebObjectsException exc) {
				// Ignored: the project ID stays unresolved
			} catch (final IllegalArgumentException iExc) {
				// Ignored: the project ID stays unresolved
			}
		}

		// Create a master session Id for IServer connection
		final IDSSXMLSessionId.IMasterSessionId mMsId = CreateMasterSession(clientVersion, usherEmail, useExt, login,
				uid, password, newPassword, regionalOptions, isResolveOnly, locale, clientId, authMode, sessionFlags,
				extraParams, accessToken, lastMsgId, projectIdOpt);

		// Create a project session Id for project session establishment
		String projSessionIdStr;
		// With a project, the caller gets the project session's augmented id; the regional-options
		// holder is passed along so the created session can use or fill it.
		if (projectIdOpt.isPresent()) {
			// Empty when no regional options are given
			final Optional<StringWrapper> roNotProvided = Optional.ofNullable(regionalOptions);
			projSessionIdStr = CreateProjectSession(mMsId, projectIdOpt.get(), roNotProvided)
					.getAugmentedSessionId();
		}
		// Otherwise return the preferred config session id of mMsId as the session id str
		else {
			// Without a project, the master's preferred config session id is returned as the
			// session id string.
			final ACMSessionIdResolver mSessionIdResolver = ACMSessionIdResolver.getInstance();
			projSessionIdStr = mSessionIdResolver.getPreferredConfigSessionId(mMsId, Optional.empty(), false)
					.getAugmentedSessionId();
		}

		return projSessionIdStr;
	}
    
	/**
	 * Builds a "crs" request, or "cua" when usherEmail is set, and tries candidate nodes from
	 * FindNodes until one creates a session, following affinity redirects on the way. It returns
	 * the augmented session id, or the cua reply text. With fencing and a project id it may first
	 * log in without a project to read the fencing, closing that session in the finally block.
	 */
	private String CreateSession(String usherVersionString, String usherEmail, boolean extended,
			String login, String userGuid, String password, String newPassword, String projectId,
			String projectName, StringWrapper settings, boolean localRslo, int lcid, String clientId,
			int authMode, int flags, String augmentedConnectionInfo, String oToken, String machineId,
			String sessionId, boolean crsSessionId) throws MSTRWebAPIException
	{
		// operationName only labels the log entries; requestName picks the XML tag sent to the
		// server.
		String operationName = usherEmail == null ? (extended ? "CreateSessionEx":"CreateSession") : "createUsherAccount";
		String requestName = usherEmail == null ? "crs" : "cua";
		
		if(Log.logger.isLoggable(Level.FINE))
		{
			// Passwords are replaced by null before the parameters are logged.
			Object params[] = { login, null, // dropped password param
				null, // dropped newpassword param
				projectName,
		 		settings, String.valueOf(lcid), clientId,
		 		String.valueOf(authMode), String.valueOf(flags) };
			
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", operationName, "ENTRY", params);
		}

		//Declares that needs to be returned or used in finally
		IDSSXMLSessionId sId = null;
		MSTRWebAPIException ex = null;

		//Declares that needs to be closed at the end of this method
		boolean shouldCallCloseSession = false;

		Fencing fencing = null;

		try
		{
			//need server name
			if (null == mServerName || mServerName.length() == 0)
			{
				String dispStr = "The Intelligence Server Name is empty when trying to connect to the Server.";
				ex = new MSTRWebAPIException(dispStr, -2147206925);
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", operationName, "EXCEPTION", ex);
				throw ex;
			}

			//if fencing should be used and no session id was given, login first, so
			//that the session id can be passed to Fencing.GetFencing
			CDSSXMLCluster cluster = ACMClusterMap.getInstance().getCluster(mServerName, this.getPort());
			// Clustering is bypassed by flag 0x200 or by authMode 512, which logs in with an
			// existing session id; either makes FindNodes return only the named node.
			boolean bypassClustering = (flags & 0x200) != 0
					|| authMode == 512;

			// Fencing is needed only for a normal login to a project on a fenced cluster without a
			// password change. When no session id is given, a project-less session is created by a
			// recursive call so Fencing.GetFencing can use it, and that session is closed in the
			// finally block.
			if (!crsSessionId && !bypassClustering && cluster.useFencing()
					&& StringUtils.isNotEmpty(projectId) && StringUtils.isEmpty(newPassword))
			{
				if (StringUtils.isEmpty(sessionId))
				{
					sessionId = CreateSession(usherVersionString, usherEmail, extended, login, userGuid, password,
							newPassword, null, null, settings, localRslo, lcid, clientId, authMode, flags,
							augmentedConnectionInfo, oToken, null, null, false);
					shouldCallCloseSession = true;
				}


				// Get fencing object
				try
				{
					// A fencing lookup failure is logged and fencing stays null, so node selection
					// goes on without it.
					fencing = Fencing.GetFencing(sessionId, projectId);
				}
				catch (MSTRWebAPIException e)
				{
					Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", operationName, "EXCEPTION", e);
				}

            }

			//List of nodes to iterate over
			List<CDSSXMLClusterNode> clusterNodes = FindNodes(mServerName, extended ? projectId : projectName, extended,
                    getPort(), bypassClustering, fencing);

			//loop over list of nodes and return from loop if the session is successfully created
            Iterator<CDSSXMLClusterNode> iterator = clusterNodes.iterator();
			// The label lets a malformed redirect reply abandon the current node from inside the
			// redirect loop.
			nodeLoop:
			while (iterator.hasNext())
			{
                CDSSXMLClusterNode clusterNode = iterator.next();

				if (clusterNode == null)
					continue;

				if(Log.logger.isLoggable(Level.FINEST))
					Log.logger.logp(Level.FINEST, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "Server found");

				// A node whose adjusted load is Double.MAX_VALUE is skipped, keeping a fixed error
				// as the last failure, unless clustering is bypassed.
				if (!bypassClustering && clusterNode.getAdjustedLoad() == Double.MAX_VALUE)
				{
					String dispStr = ErrorMsgLib.getAndFormatString(-2147205282);
					ex = new MSTRWebAPIException(dispStr, -2147205282);
					continue;
				}

				String hostName = clusterNode.getNodeName();
				int portNumber = clusterNode.getPort();

				// authMode 2 sends the SID from UserPrincipalAuthenticationHelperNTLM as "usid";
				// authMode 128 sends a hex Kerberos ticket for this node and port as "token".
				boolean shouldAuthenticateWithNTLMWinLogin = authMode == 2;
				String XMLWinLogin = "";
				if (shouldAuthenticateWithNTLMWinLogin == true)
				{
					// Get Windows NT SID
					XMLWinLogin = UserPrincipalAuthenticationHelperNTLM
							.getWindowsNTSID(this);
				}

				boolean shouldAuthenticateWithToken = authMode == 128;
				String token = "";
				if (shouldAuthenticateWithToken == true)
				{
					token = getTokenString(login, hostName, portNumber);
				}

				CDSSXMLCommand cmd = new CDSSXMLCommand();

				cmd.setCreateNew(mCreateNew);
				cmd.OpenCommand();
				cmd.OpenTag(requestName);


				// lcl_rslo requests carry a user guid: the given one, or the login name in
				// authMode 64. userGuid must not be null when localRslo is true.
				if (localRslo)
				{
					cmd.Attribute("lcl_rslo", 1);
					if (!userGuid.equals(""))
					{
						cmd.Attribute("user_guid", userGuid, true);
					}
					else if(StringUtils.isNotEmpty(login) && authMode == 64)
					{
						cmd.Attribute("user_guid", login, true);
					}
				}
				
				// authMode 64 logs in with uid, the optional LDAP DN and the trust token instead
				// of a login name; a missing trust token is an error unless lcl_rslo is set.
				if (authMode == 64)
				{
					// Check if we have trust token, if trust token is null and mode is TRUSTED
					if (!localRslo && (StringUtils.isEmpty(ssoTrustToken)))
					{
						MSTRMessage mstrMessage = new MSTRMessage(-2147204978, null, null);
						ex = new MSTRWebAPIException(mstrMessage);
						Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "EXCEPTION", ex);
						throw ex;
					}
					
					cmd.Attribute("uid", (login != null) ? login : "", true);
					if (this.LDAPDN != null)
						cmd.Attribute("lddn", this.LDAPDN, true);
					cmd.Attribute("twst", this.ssoTrustToken, true);
				}
				else if (authMode == 512)
				{
					// authMode 512 needs a session id and sends only its first 32 characters, so
					// the id must be at least that long.
					if (StringUtils.isEmpty(sessionId))
					{
						String errMsg = "Failed to create the session, please try again" +
								" and if the problem persists please contact your administrator. For more details please" +
								" refer to the logs.";
						ex = new MSTRWebAPIException(errMsg, -2147206924);
						Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", operationName, "EXCEPTION", ex);
						throw ex;
					}

					// Only the first 32 characters of the given session id are sent
					cmd.Attribute("sid", sessionId.substring(0, 32), false);
				}
				else
				{
					cmd.Attribute("ln", login != null ? login : "", true);
				}

				// Null passwords are sent as empty strings.
				cmd.Attribute("pwd", (password != null) ? password : "" , true);
				cmd.Attribute("npwd", (newPassword != null) ? newPassword : "", true);
				// The extended form names the project by guid ("pgd"); the plain form names it by
				// "pn", with an empty unflagged value when null, and also sends the locale id.
				if (extended)
				{
					cmd.Attribute("pgd", projectId != null ? projectId : "", false);
				}
				else
				{
					if (null != projectName)
					{
						cmd.Attribute("pn", projectName, true);
					}
					else
					{
						cmd.Attribute("pn", "", false);
					}
					cmd.Attribute("lcl", lcid);
				}

				// Get the IP address of the local host
				String localhostIPAddr = "";
				// The local host address is part of the client description; when it cannot be
				// resolved it is left empty.
				InetAddress addr = null;
				try
				{
					addr = InetAddress.getLocalHost();
					localhostIPAddr = addr.getHostAddress();
				}
				catch (UnknownHostException e)
				{
				}

				// With no clientId, clid reads "Server Machine:  Client Machine: " followed by
				// this host's address and clmn is that address. With clientId "pc1", clid names
				// this host's address as the server machine and "pc1" as the client machine, and
				// clmn is "pc1".
				String clmc = "";
				if (clientId == null || clientId.isEmpty())
				{
					clmc = localhostIPAddr;
					cmd.Attribute("clid", "Server Machine:  Client Machine: "
							+ clmc, true);
				}
				else
				{
					cmd.Attribute("clid", "Server Machine: " + localhostIPAddr + " Client Machine: "
							+ clientId, true);
					clmc = clientId;
				}
				cmd.Attribute("clmn", clmc, true);

				if (shouldAuthenticateWithNTLMWinLogin == true)
				{
					cmd.Attribute("usid", XMLWinLogin, false);
				}
				
				if (shouldAuthenticateWithToken == true)
				{
					cmd.Attribute("token", token, false);
				}
				
				if (this.sessionKey != null)
				{
					cmd.Attribute("ssk", this.sessionKey, true);
				}

				cmd.Attribute("amd", authMode);
				// Flag 0x200 is cleared before sending, so 0x210 is sent as 0x10; bypassing is
				// signalled by the bypass_clustering attribute instead.
				cmd.Attribute("snf", flags & (~0x200));
				
				cmd.Attribute("rws", mRegularWorkingSetSize);
				cmd.Attribute("sws", mSearchWorkingSetSize);
				cmd.Attribute("mid", machineId, false);
				
				// Sent only after putApplicationType has been called on this instance.
				if(this.applicationTypeSet)
					cmd.Attribute("clt", this.applicationType);

				if (bypassClustering)
					cmd.Attribute("bypass_clustering", 1);

				if (usherEmail != null && "cua".equals(requestName)) {
					cmd.Attribute("email", usherEmail, true);
				}
				if (StringUtils.isNotEmpty(usherVersionString)) {
					cmd.Attribute("vr", usherVersionString, true);
				}

				cmd.CloseTag();

				// The regional-options text and the extra connection info, when present, are
				// packed after the opening tag, in that order.
				if (settings != null && settings.getString() != null || StringUtils.isNotEmpty(augmentedConnectionInfo))
				{
					if (settings != null && settings.getString() != null)
						cmd.PackCommand(settings.toString(), false);
					
					if (StringUtils.isNotEmpty(augmentedConnectionInfo))
						cmd.PackCommand(augmentedConnectionInfo, false);
				}
				
				// authMode 256 or 4096 with a non-empty token adds an otoken child element.
				if ((authMode == 256 || authMode == 4096) 
						&& StringUtils.isNotEmpty(oToken))
				{
					cmd.OpenTag("otoken");
					cmd.Attribute("otoken", oToken, false);
					cmd.CloseNodeTag();
				}

				cmd.CloseNode(requestName);

				cmd.CloseCommand();

				CDSSMsg msg = CDSSMsg.getInstance();

				// A failure on one node moves on to the next, remembering it as the last error;
				// with clustering bypassed there is no other node, so it is thrown at once.
				try
				{
					sId = cmd.CreateSessionHelper(clusterNode, 0, msg, projectId);
				}
				catch (MSTRWebAPIException e)
				{
					if (bypassClustering)
					{
						Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "EXCEPTION", e);
						throw e;
					}
					ex = e;
					continue; // try next node
				}

				// If server redirects logins due to affinity
				if (msg.getResultCode() == -2147071907)
				{
					// Get the maximum allowed number of redirects from the preferences
					// Default is 5
					int maximumAllowedRedirects = 5;
					// The retry limit comes from the serverAffinityRetries preference; any failure
					// reading it keeps 5.
					try {
						maximumAllowedRedirects = PreferencesMgr.getInstance()
								.getSysDefaultPreferences().getIntValue("serverAffinityRetries", 5);
					} catch (Exception e) {
						// Do nothing as the default value of maximumAllowedRedirects has been assigned
					}

					// A list of attempted redirected servers
					List<String> redirectedNodesList = new ArrayList<String>();

					// The returned redirect message
					String result;

					// Repeat as long as it's a redirect response and the maximum
					// allowed number of redirects has not been reached
					while (msg.getResultCode() == -2147071907
							&& redirectedNodesList.size() < maximumAllowedRedirects)
					{
						// The node to be redirected to
						String redirectedNodeName;

						// Reinitialize cluster id to null
						sId = null;

						// Get XML data
						result = msg.UnPackString();
						// Example: a reply "name: 'host1'" splits into "name" and " 'host1'", and
						// dropping the first two characters and the last one of the second part
						// gives "host1". A reply without exactly one colon, or a second part
						// shorter than 3 characters, is rejected.
						String[] nameValue = result != null ? result.split(":") : new String[0];
						if (nameValue.length != 2 || nameValue[1].length() < 3)
						{
							ex = new MSTRWebAPIException("Malformed redirect message: " + result);
							// A redirect reply not of the form "a:b", or with no node name after
							// the colon, abandons this node and moves
							// to the next one, keeping ex as the error reported if every node
							// fails.
							continue nodeLoop;
						}

						// Parse response
						redirectedNodeName = nameValue[1].substring(2, nameValue[1].length() - 1);

						// Add the node to the list of attempted nodes
						redirectedNodesList.add(redirectedNodeName);

						// Retry the login on the node named in the redirect
						for (CDSSXMLClusterNode clusterNode2 : clusterNodes) {
							String nodeName = clusterNode2.getNodeName();

							// Only a node from the original candidate list, matched
							// case-insensitively, is tried; the login is sent again with the same
							// command to that node.
							if (nodeName != null && nodeName.equalsIgnoreCase(redirectedNodeName))
							{
								msg = CDSSMsg.getInstance();

								// Check Login with the new node
								sId = cmd.CreateSessionHelper(clusterNode2, 0, msg, projectId);

								break;
							}
						}
					}

					// A redirect chain that still ends in failure is logged with the node names
					// tried; the error itself is raised by handleError below.
					if (msg.getResultCode() < 0 && !redirectedNodesList.isEmpty())
					{
						String logMessage = "Server affinity redirect attempts: "
								+ redirectedNodesList.toString();
						Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", logMessage);
					}
				}

				// Get the result code
				int resultCode = msg.getResultCode();

				// handleError always throws, so a negative code ends the method here with the
				// server's text; the log record carries host, port, project name, project id, auth
				// mode and login.
				if (resultCode < 0)
				{
					handleError(msg, resultCode, operationName,
							new String[] {hostName, String.valueOf(portNumber),
								projectName, projectId, String.valueOf(authMode), login});
		    	}
				
				// For crs the reply data holds the regional options, copied into the caller's
				// holder when one was given.
				if (!"cua".equals(requestName))
				{
					if (msg.isThereData())
					{
						msg.MsgBegin();
						if (settings != null)
						{
							settings.setString(msg.UnPackString());
						}
		    	  	}

					//Build lcid to return
					if (settings != null)
					{
						// Only onNumber is kept: a positive value becomes the locale id recorded
						// on the session id, and a SAX parse error leaves the original lcid.
						class DateTimeVisitor implements RegionalOptionsVisitor
						{
							int dateTimeLcid;

							public void onDisplay(int lcid)
							{
								//do nothing
							}

							public void onEnd()
							{
								//do nothing
							}

							public void onMessages(int lcid)
							{
								//do nothing
							}

							public void onMetadata(int lcid)
							{
								//do nothing
							}

							public void onNumber(int lcid)
							{
								dateTimeLcid = lcid;
							}

							public void onStart(String name)
							{
								//do nothing
							}

							public void onWarehouse(int lcid)
							{
								//do nothing
							}

						}
						DateTimeVisitor visitor = new DateTimeVisitor();

						try
						{
							RegionalOptionsVisitorHandler.visit(settings.toString(), visitor);
				        }
				        catch(SAXException ex2){}

						if (visitor.dateTimeLcid > 0)
						{
							lcid = visitor.dateTimeLcid;
						}
					}

					// The session id carries the locale, the result code and, with flag
					// 0x10000000, the reply's message id when it is set.
					sId.addLocale(lcid);
					sId.addRetVal(resultCode);

					if ((flags & 0x10000000) != 0)
					{
						String transactionId = msg.getMessageID();
						if (transactionId != null && !"00000000000000000000000000000000".equals(transactionId))
							sId.addMessageId(transactionId);
					}
					
					return sId.getAugmentedSessionId();
				}
				else
				{
		    		// cua: return the data of the response
		    		if (msg.isThereData())
		    		{
		    			// For cua the reply text itself is returned; with no data the loop moves
		    			// on to the next node.
		    			msg.MsgBegin();
		    			return msg.UnPackString();
		    		}
				}
			}

			//code reaches here only if all the nodes were tried
			if (ex != null)
			{
				// All nodes failed or were skipped: the last recorded error is logged and thrown.
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "EXCEPTION", ex);
				throw ex;
			}

			Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "Internal Error: Returned without raising exception.");

			// Reached only when no node produced a result and no error was recorded, for example
			// with an empty candidate list.
			return null;
		}
		finally
		{
			// Closes the temporary fencing session created above, passing the session flags as the
			// close flag.
			if (shouldCallCloseSession && StringUtils.isNotEmpty(sessionId))
			    CloseSession(sessionId, flags);

			if(Log.logger.isLoggable(Level.FINE))
			{
				String sessionIdStr = sId != null ? sId.getAugmentedSessionId() : "null lSessionId";
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", operationName, "RETURN", sessionIdStr);
			}
		}
	}

    /**
     * YES makes hCreateSession add flag 0x2000000, and the same bit later decides whether the
     * reply is read for a token.
     */
    enum REQUEST_JWT {
        REQUEST_JWT_YES,
        REQUEST_JWT_NO
    }
    
    /**
     * Class for storing the session details
     */
    static class SimplifiedSessionBundle {
        /**
         * The session id
         */
        public final IDSSXMLSessionId mSessionId;

        /**
         * hCreateSession takes the JWT of a reused session from this master bundle.
         */
        public final ACMMasterSessionBundle mMasterSessionBundle;

        /**
         * May be null when the resolver has no bundle for the found id; the idle timeout then
         * comes from the master bundle.
         */
        public final ACMSessionBundle       mSessionBundle;
        
        /**
         * The user idle timeout
         */
        public final int mIdleTimeout;
        
        /**
         * Constructor 
         */
        SimplifiedSessionBundle(    final IDSSXMLSessionId sessionId
                                ,   final ACMMasterSessionBundle masterSessionBundle
                                ,   final ACMSessionBundle sessionBundle
                                ,   final int idleTimeout ) {
            mSessionId = sessionId;
            mMasterSessionBundle = masterSessionBundle;
            mSessionBundle = sessionBundle;
            mIdleTimeout = idleTimeout;
        }
    }
    
    /**
     * 
     * Implements {@link AutoCloseable} abstract methods.<br>
     * Closes the user IServer session on close unless it was dismissed.
     *
     */
    class SessionCloser extends AutoCloseableDismissableImpl {
        
        /**
         * The session id
         */
        private final IDSSXMLSessionId mSessionId;
        
        /**
         * The session flags
         */
        private final int mSessionFlags;
        /**
         * Passed to hCloseSession so the close uses the session's own application type rather than
         * the closing instance's.
         */
        private final int mApplicationType;
        
        /**
         * Constructor
         * 
         * @param sessionId         The session id
         * @param sessionFlags      The session flags
         * @param applicationType   The application type
         */
        public SessionCloser(   final IDSSXMLSessionId sessionId
                            ,   final int sessionFlags
                            ,   final int applicationType) {
            mSessionId = sessionId;
            mSessionFlags = sessionFlags;
            mApplicationType = applicationType;
        }
        
        /**
         * @return The session id
         */
        IDSSXMLSessionId getSessionId() {
            return mSessionId;
        }
        
        @Override
        public void Close() {
            // Close errors are logged, not thrown, so they do not replace an exception already
            // leaving a try-with-resources block.
            try {
                hCloseSession(mSessionId, mSessionFlags, Optional.of(mApplicationType));
            }
            catch(MSTRWebAPIException closeError) {
                com.ralrerix.webapi.acm.Log.logger.logp(    Level.SEVERE
                                    ,   StringUtils.getCurrentClassName()
                                    ,   StringUtils.getCurrentMethodName()
                                    ,   "EXCEPTION"
                                    ,   closeError);
            }
        }
    }
    
    /**
     * YES: hCreateSession uses the node named by mServerName and mPort when the cluster knows it,
     * otherwise FindNodes. NO: FindNodes picks the candidates from the cluster.
     */
    public enum CONNECT_SPECIFICALLY {
        YES,
        NO
    }
    
    /**
     * Result of getJwtFromRemote: the token, the config session id it belongs to and the server
     * idle timeout.
     */
    public class GetJwtReturn{
        public final ACMJwt mACMJwt;
        public final IDSSXMLSessionId.IConfigSessionId mConfigSessionId;
        public final int                               mIServerSessionIdleTimeout;
        public GetJwtReturn ( final ACMJwt acmJWT, final IDSSXMLSessionId.IConfigSessionId configSessionId
                            , final int iServerSessionIdleTimeout ) {
            mACMJwt                    = acmJWT;
            mConfigSessionId           = configSessionId;
            mIServerSessionIdleTimeout = iServerSessionIdleTimeout;
        }
        
    }
    
     /** 
     * Creates a session (or an Usher account) on one of the RalreRix Intelligence Server nodes.
     * 
     * @param arbitrarySessionIdOpt   An optional master session id used to reuse an existing session
     * @param versionRequest          The client version sent to the server, if any
     * @param usherEmail              The Usher account email; when set, an Usher account is created
     * @param extended                If the project is given by guid (pgd) instead of by name
     * @param userName                The user name
     * @param userGuid                The user's Guid
     * @param password                The password
     * @param newPassword             The new password
     * @param projectGuidStringOpt    The project guidString — may be empty
     * @param projectUriStringOpt     The project URI     — may be empty
     * @param optionsAndStatusWrapper The REGISTRY command
     * @param localRslo               The local user session recursive logout flag
     * @param locale                  The locale
     * @param clientMachine           The client machine
     * @param authMode                The client authentication mode
     * @param sessionFlags            The session flags
     * @param packedPayload           The packed payload
     * @param otokenValue             The otoken value
     * @param machineId               The machine id
     * @param configSessionId         If specified, use the sessionID to create a project session.
     * @param jwt                     The jwt
     * @param requestJwt              Whether a jwt is requested
     * @param connectSpecifically     Whether to connect to the configured node directly
     * @return                        The session information
     * @throws MSTRWebAPIException    The owner exception
     */
    private SessionInfo hCreateSession( final Optional<IDSSXMLSessionId.IMasterSessionId> arbitrarySessionIdOpt
                                    ,   final String                            versionRequest
                                    ,   final String                            usherEmail
                                    ,   final boolean                           extended
                                    ,   final String                            userName
                                    ,   final String                            userGuid
                                    ,   final String                            password
                                    ,   final String                            newPassword
                                    ,   final Optional<String>                  projectGuidStringOpt
                                    ,   final Optional<String>                  projectUriStringOpt
                                    ,   final StringWrapper                     optionsAndStatusWrapper
                                    ,   final boolean                           localRslo
                                    ,   int                                     locale
                                    ,   final String                            clientMachine
                                    ,   int                                     authMode
                                    ,   int                                     sessionFlags
                                    ,   final String                            packedPayload
                                    ,   final String                            otokenValue
                                    ,   final String                            machineId
                                    ,   final String                            configSessionId
                                    ,   final ACMJwt                            jwt
                                    ,   final REQUEST_JWT                       requestJwt
                                    ,   final CONNECT_SPECIFICALLY              connectSpecifically )
            throws MSTRWebAPIException {
        
        // Initialize the project guid string opt.
        final String projectGuidString = (projectGuidStringOpt.isPresent()) ? projectGuidStringOpt.get() : null;
        
        
        // Initialize the project uri string opt.
        final String projectUriString = (projectUriStringOpt.isPresent()) ? projectUriStringOpt.get() : null;
        
        
        // Initialize the session id.
        IDSSXMLSessionId sessionId = null;
        
        // Initialize the auth mode
        if(128 != authMode)
        {
            // Unless the mode is 128, a non-empty JWT switches to authMode 1024, and failing that
            // a non-empty config session id switches to 512; the switched mode then decides which
            // login attributes are sent.
            if(jwt.isNotEmpty()) {
                authMode = 1024;
            }
            else if(StringUtils.isNotEmpty(configSessionId)) {
                authMode = 512;
            }
        }
        
        // Initialize the session flags
        if(requestJwt == REQUEST_JWT.REQUEST_JWT_YES) {
            // Requesting a JWT sets flag 0x2000000; the same bit decides later whether the reply
            // is read for a token.
            sessionFlags |= 0x2000000;
        }
        
        String createSessionCommandTag;
        String logCommandName;
        
        // A non-null usherEmail makes this a cua request; otherwise it is crs.
        if(usherEmail != null)
        {
            createSessionCommandTag = "cua";
            logCommandName = "createUsherAccount";
        }
        else
        {
            logCommandName = extended ? "CreateSessionEx" : "CreateSession";
            createSessionCommandTag = "crs";
        }
        
        // Passwords are logged as null.
        if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE))
        {
            com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", logCommandName, "ENTRY", new Object[] { userName, null, null, projectUriString, optionsAndStatusWrapper, String.valueOf(locale), clientMachine, String.valueOf(authMode), String.valueOf(sessionFlags) });
        }
        
        {
            MSTRWebAPIException mstrWebAPIEx = null;
            boolean autoClose = false;
            // The decision log gathers the suggested and the chosen nodes and is closed in the
            // finally block on every path.
            final ACMDecisionLog.DecisionForCreateSession.Log decisionLog = createDecisionForCreateSession();
            try
            {
                {
                    if (null == mServerName || mServerName.length() == 0) 
                    {
                        final String errorMessage = "The Intelligence Server Name is empty when trying to connect to the Server.";
                        mstrWebAPIEx = new MSTRWebAPIException(errorMessage, -2147206925);

                        com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", logCommandName, "EXCEPTION", mstrWebAPIEx);
                        throw mstrWebAPIEx;
                    }

                    // Clustering is bypassed if requested by flag or when authenticating by config session id.
                    final boolean bypassClustering = (sessionFlags & 0x200) != 0 || authMode == 512;

                    List<CDSSXMLClusterNode> nodes = new ArrayList<CDSSXMLClusterNode>();
                    // CONNECT_SPECIFICALLY.YES targets this instance's server and port directly
                    // when the cluster knows that node; an unknown node, or NO, lets FindNodes
                    // choose, passing the guid or the name depending on extended and no fencing.
                    if(connectSpecifically == CONNECT_SPECIFICALLY.YES) {
                        final CDSSXMLClusterNode clusterNode = CDSSXMLAdmin.FindDSSXMLClusterNode(mServerName, mPort, true);
                        if ( clusterNode != null)
                        {
                            nodes.add(clusterNode);
                        }
                        else {
                            nodes = FindNodes(  mServerName
                                             ,  extended ? projectGuidString : projectUriString
                                             ,  extended
                                             ,  mPort
                                             ,  bypassClustering
                                             ,  null);
                        }
                    }
                    else {
                        nodes = FindNodes(  mServerName
                                         ,  extended ? projectGuidString : projectUriString
                                         ,  extended
                                         ,  mPort
                                         ,  bypassClustering
                                         ,  null);
                    }
                    
                    // An empty candidate list fails with the same fixed error used for a skipped
                    // node.
                    if(nodes.isEmpty())
                    {
                        final String errorMessage = ErrorMsgLib.getAndFormatString(-2147205282);
                        mstrWebAPIEx = new MSTRWebAPIException(errorMessage, -2147205282);
                        throw mstrWebAPIEx;
                    }

                    for(CDSSXMLClusterNode node : nodes)
                    {
                        if(node == null)
                        {
                            continue;
                        }
                        // Records the whole candidate list, once for each non-null node visited.
                        decisionLog.suggestedNodes(nodes);
                        
                        // Reuse comes first: when the given master already has an alive session on
                        // this node, it is returned with the master's JWT and its idle timeout,
                        // and no request is sent.
                        final Optional<SimplifiedSessionBundle> simpleSessionBundleOpt = getSimplifiedSession(  arbitrarySessionIdOpt
                                                                                                                    ,    node
                                                                                                                    ,    StringUtils.isEmpty(projectGuidString) ? Optional.empty() : Optional.of(projectGuidString) );

                        // If a user session is already known for this node, return it without creating a new one.
                        if(simpleSessionBundleOpt.isPresent()) {
                            decisionLog.chosenNode(simpleSessionBundleOpt.get().mSessionId.getIServerNodeName());
                            decisionLog.simplifiedSession();
                            return new SessionInfo(     simpleSessionBundleOpt.get().mSessionId
                                                   ,    simpleSessionBundleOpt.get().mMasterSessionBundle.mJwt
                                                   ,    simpleSessionBundleOpt.get().mIdleTimeout
                                                   ,    Optional.empty() /* project id*/);
                        }
                        
                        if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINEST)) com.ralrerix.webapi.acm.Log.logger.logp(Level.FINEST, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "Server: " + node.getNodeName() + " found");

                        // A node with adjusted load Double.MAX_VALUE is skipped unless clustering
                        // is bypassed; its fixed error stays as the last failure.
                        if (!bypassClustering && node.getAdjustedLoad() == Double.MAX_VALUE)
                        {
                            final String errorMessage = ErrorMsgLib.getAndFormatString(-2147205282);
                            mstrWebAPIEx = new MSTRWebAPIException(errorMessage, -2147205282);
                            continue;
                        }

                        final String nodeName = node.getNodeName();
                        final int port = node.getPort();

                        final boolean authenticateInIISByWindowsAuthentication = (authMode == 2);
                        
                        String unicodeOSUserId = "";
                        if (authenticateInIISByWindowsAuthentication)
                        {
                            unicodeOSUserId = UserPrincipalAuthenticationHelperNTLM.getWindowsNTSID(CDSSXMLServerSessionImpl.this);
                        }

                        // If auth mode is Token, send a Token string command.
                        String tokenValue = "";
                        boolean tokenFound = false;
                        if ( authMode == 128)
                        {
                            tokenFound = true;
                            tokenValue = getTokenString(userName, nodeName, port);
                        }
                        // Assemble the IServer request
                        CDSSXMLCommand sessionCommand = new CDSSXMLCommand();

                        sessionCommand.setCreateNew(mCreateNew);

                        sessionCommand.OpenCommand();
                        sessionCommand.OpenTag(createSessionCommandTag);

                        // userGuid must be non-null when localRslo is set; the login name is used
                        // as the guid only in authMode 64 with an empty guid.
                        if (localRslo)
                        {
                            final int lcl_rslo = 1;
                            sessionCommand.Attribute("lcl_rslo", lcl_rslo );
                            if(!userGuid.equals("")) sessionCommand.Attribute("user_guid", userGuid, true );
                            else if(StringUtils.isNotEmpty(userName) && (authMode == 64))
                            {
                                sessionCommand.Attribute("user_guid", userName , true);
                            }
                        }

                        // authMode 64 needs ssoTrustToken unless lcl_rslo is set; it sends uid,
                        // the optional LDAP DN and the token instead of a login name.
                        if (authMode == 64)
                        {
                            final boolean notConnectingWithAuthToken = !localRslo && StringUtils.isEmpty(ssoTrustToken);

                            if(notConnectingWithAuthToken) {
                                // A missing trust token is reported as an exception.
                                final MSTRMessage exMessage = new MSTRMessage(-2147204978,null,null);
                                final MSTRWebAPIException exTrustTokenMissing = new MSTRWebAPIException(exMessage);
                                
                                com.ralrerix.webapi.acm.Log.logger.logp(    Level.SEVERE
                                                    ,   "com.ralrerix.webapi.CDSSXMLServerSessionImpl"
                                                    ,   "CreateSession"
                                                    ,   "EXCEPTION"
                                                    ,   exTrustTokenMissing);
                                throw exTrustTokenMissing;
                            }

                            sessionCommand.Attribute(                                   "uid"
                                                    ,   ((userName != null) ? userName : ""), true);

                            if (LDAPDN != null)
                            {
                                sessionCommand.
                                        Attribute("lddn", LDAPDN, true);
                            }
                            sessionCommand.Attribute("twst",
                                                     ssoTrustToken,
                                                     true);
                        }
                        else if (authMode == 512)
                        {
                            // authMode 512 sends the first 32 characters of the config session id,
                            // so the id must be at least that long; an empty id throws.
                            if( StringUtils.isEmpty(configSessionId)) {
                                final String exText = "Configuration session ID is not specified.";
                                final MSTRWebAPIException error = new MSTRWebAPIException(exText);

                                com.ralrerix.webapi.acm.Log.logger.logp(    Level.SEVERE
                                                    ,   "com.ralrerix.webapi.CDSSXMLServerSessionImpl"
                                                    ,   logCommandName
                                                    ,   "EXCEPTION"
                                                    ,   error);
                                throw error;
                            }

                            sessionCommand.Attribute(    "sid"
                                                     ,   configSessionId.substring(0,32)
                                                     ,   false
                                                     );
                        }
                        else if (authMode != 1024)
                        {
                            sessionCommand.Attribute(
                                "ln",
                                (userName!=null ? userName : ""),
                                true);
                        }
                        // authMode 1024 sends neither a login name nor passwords; the JWT in the
                        // otoken element authenticates instead.
                        if (authMode != 1024)
                        {
                            sessionCommand.Attribute(
                                "pwd",
                                (password!=null ? password : ""),
                                true);
                            sessionCommand.Attribute(
                                "npwd",
                                (newPassword!=null ? newPassword : ""),
                                true);
                        }

                        // Extended requests name the project by guid; plain ones name it by "pn"
                        // and add the locale.
                        if (extended)
                        {
                            sessionCommand.Attribute("pgd", (projectGuidString!=null ? projectGuidString : ""), false );
                        }
                        else
                        {
                            if (null != projectUriString)
                            {
                                sessionCommand.Attribute(
                                    "pn",
                                    projectUriString,
                                    true);
                            }
                            else
                            {
                                sessionCommand.Attribute(
                                    "pn",
                                    "",
                                    false);
                            }

                            sessionCommand.Attribute(
                                "lcl",
                                locale
                                );
                        }

                        String localAddress = "";
                        try
                        {
                            localAddress = InetAddress.getLocalHost().getHostAddress();
                        }
                        catch(UnknownHostException e){}

                        // clid describes both the server and the client machine; clmn is the
                        // client name, or this host's address when no client was given.
                        String clientMachineName;
                        if(clientMachine != null && !clientMachine.isEmpty())
                        {
                            sessionCommand.Attribute("clid", "Server Machine: " + localAddress + " Client Machine: " + clientMachine, true);
                            clientMachineName = clientMachine;
                        }
                        else
                        {
                            sessionCommand.Attribute("clid", "Server Machine:  Client Machine: " + localAddress, true);
                            clientMachineName = localAddress;
                        }

                        sessionCommand.Attribute(
                            "clmn",
                            clientMachineName,
                            true);

                        if (authenticateInIISByWindowsAuthentication)
                        {
                            sessionCommand.Attribute(
                                "usid",
                                unicodeOSUserId,
                                false
                            );
                        }

                        if (tokenFound)
                        {
                            sessionCommand.Attribute(
                                "token",
                                tokenValue,
                                false );
                        }

                        if( sessionKey != null) {
                            sessionCommand.Attribute(   "ssk"
                                                     ,  sessionKey
                                                     ,  true );
                        }

                        sessionCommand.Attribute(
                            "amd",
                            authMode);

                        // Flag 0x200 is cleared before sending, and bypass_clustering carries the
                        // bypass instead; this path always sends it as 0 or 1.
                        sessionCommand.Attribute(
                            "snf",
                            sessionFlags & ~0x200);

                        sessionCommand.Attribute(
                            "rws",
                            mRegularWorkingSetSize
                            );

                        sessionCommand.Attribute(
                            "sws",
                            mSearchWorkingSetSize
                            );
                        
                        // Machine identifier
                        sessionCommand.Attribute(
                                "mid", machineId, false);
                        
                        // Client Type
                        if(applicationTypeSet) {
                            sessionCommand.Attribute(
                                    "clt", this.applicationType);
                        }
                        
        
                        // The flag of bypassing clustering
                        if(bypassClustering) {
                            sessionCommand.Attribute("bypass_clustering", 1);
                        }
                        else {
                            sessionCommand.Attribute("bypass_clustering", 0);
                        }
                        
                        if (usherEmail != null && "cua".equals(createSessionCommandTag)) {
                            sessionCommand.Attribute("email", usherEmail, true);
                        }
                        
                        if(StringUtils.isNotEmpty(versionRequest)) {
                            sessionCommand.Attribute(   "vr"
                                                     ,  versionRequest
                                                     ,  true);
                        }

                        // close the session attributes tag
                        sessionCommand.CloseTag();
                        
                        // Regional options and then packedPayload are packed after the opening
                        // tag, each only when present.
                        if(    optionsAndStatusWrapper != null && optionsAndStatusWrapper.getString() != null
                           ||  StringUtils.isNotEmpty(packedPayload)
                        ) {
                            if( optionsAndStatusWrapper != null && optionsAndStatusWrapper.getString() != null) {
                                sessionCommand.PackCommand(optionsAndStatusWrapper.toString(), false);
                            }
                            if(StringUtils.isNotEmpty(packedPayload)) {
                                sessionCommand.PackCommand(packedPayload, false);
                            }
                        }

                        if (authMode == 256 ||
                                authMode == 4096) 
                        {
                            if (StringUtils.isNotEmpty(otokenValue)) {
                                sessionCommand.OpenTag("otoken");
                                sessionCommand.Attribute("otoken", otokenValue, false);
                                sessionCommand.CloseNodeTag();
                            }
                        }
                        
                        // authMode 1024 puts the JWT in an otoken element; an empty JWT adds no
                        // element.
                        if (authMode == 1024) 
                        {
                            if(jwt.isNotEmpty()) {
                                sessionCommand.OpenTag("otoken");
                                sessionCommand.Attribute("otoken", jwt.getJWT(), false);
                                sessionCommand.CloseNodeTag();                            
                            }
                        }
                        sessionCommand.CloseNode(createSessionCommandTag);
                        
                        // close the document
                        sessionCommand.CloseCommand();
                        
                        final CDSSMsg theMessage = CDSSMsg.getInstance();
                        try {
                            // A failure on this node is kept and the next node is tried; with
                            // clustering bypassed it is logged and thrown at once.
                            sessionId = sessionCommand.CreateSessionHelper( node
                                                                          , 0
                                                                          , theMessage
                                                                          , projectGuidString);
                        }
                        catch (MSTRWebAPIException createSessionError) {
                            
                            // Transfer the reference.
                            mstrWebAPIEx = createSessionError;
                            
                            // Try the next node unless clustering is bypassed.
                            if(!bypassClustering) {
                                continue;
                            }
                            com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "EXCEPTION", mstrWebAPIEx );
                            throw mstrWebAPIEx;
                        }
                        
                        // ACMUserAffinityHandler may move the login to another node. An empty
                        // result means every node was tried, so this node is abandoned with that
                        // error and the loop continues.
                        final Optional<ACMUserAffinityHandler.UserAffinityBundle> userAffinityBundleOpt = 
                                new ACMUserAffinityHandler().handleUserAffinity(    arbitrarySessionIdOpt
                                                                                ,   sessionId
                                                                                ,   theMessage
                                                                                ,   node
                                                                                ,   projectGuidString
                                                                                ,   sessionCommand );
                        
                        if(userAffinityBundleOpt.isEmpty()) {
                            final String mswException = "User Affinity was attempted but all RalreRix Intelligence Servers in the cluster where exhausted.";

                            mstrWebAPIEx = new MSTRWebAPIException(mswException);
                            continue;
                        }
                        
                        // When affinity led to an existing session, it is returned with an empty
                        // JWT and that session's idle timeout.
                        if( userAffinityBundleOpt.get().mSimplifiedSessionBundleOpt.isPresent()) {
                            // Initialize the success case.
                            decisionLog.chosenNode(userAffinityBundleOpt.get().mSessionId.getIServerNodeName());
                            decisionLog.userAffinity();
                            decisionLog.simplifiedSession();
                            return new SessionInfo(   userAffinityBundleOpt.get().mSessionId
                                                  ,   new ACMJwt("")
                                                  ,   userAffinityBundleOpt.get().mSimplifiedSessionBundleOpt.get().mIdleTimeout
                                                  ,   Optional.ofNullable(projectGuidString));
                        }
                        
                        // The session the affinity handler settled on replaces the one first
                        // created.
                        sessionId = userAffinityBundleOpt.get().mSessionId;

                        // check return code for possible errors
                        final int theReturnCode = theMessage.getResultCode();

                        // handleError throws for a negative code, so a failed login ends the
                        // method with the server's text and the login details in the log.
                        if (0 > theReturnCode)
                        {

                            handleError(
                                theMessage,
                                theReturnCode,
                                logCommandName,
                                new String[] {
                                    nodeName,
                                    String.valueOf(port),
                                    projectUriString,
                                    projectGuidString,
                                    String.valueOf(authMode),
                                    userName});
                        }
                        // From here on the new session is closed on any exit unless Dismiss is
                        // called. Only the successful returns dismiss it, so a cua reply without
                        // data, or a failure while reading the JWT, closes the session.
                        try (final SessionCloser closer = new SessionCloser(sessionId, sessionFlags, applicationType)) {

                            if("cua".equals(createSessionCommandTag))
                            {
                                // Read the reply from the stream.
                                if(theMessage.isThereData())
                                {
                                    theMessage.MsgBegin();
                                    final IDSSXMLSessionId clientSession = sessionCommand.createSessionFromNode(theMessage.UnPackString(), node, projectGuidString);
                                    closer.Dismiss();
                                    decisionLog.chosenNode(clientSession.getIServerNodeName());
                                    decisionLog.usher();
                                    return new SessionInfo(clientSession, new ACMJwt(""), Optional.ofNullable(projectGuidString) );
                                }
                                continue;
                            }
                            // For crs the reply's reg_opt XML is copied into the caller's holder
                            // when one was given; getRegOpt returns empty on parse errors, which
                            // leaves the holder unchanged.
                            if (theMessage.isThereData()) {
                                theMessage.MsgBegin();
                                final boolean readLocale = optionsAndStatusWrapper != null;
                                if (readLocale == true) {
                                    final Optional<String> optionsAndStatusOpt = getRegOpt(theMessage);
                                    if(optionsAndStatusOpt.isPresent()) {
                                        optionsAndStatusWrapper.setString( optionsAndStatusOpt.get());
                                    }
                                }
                            }

                            // We can extract the DateTime information in the REGISTRY
                            if (optionsAndStatusWrapper != null) {
                                // Parse the REGISTRY and extract the Datetime locale
                                class DateTimeVisitor implements RegionalOptionsVisitor {
                                    int dateTimeLcid = 0;

                                    @Override
                                    public void onStart(String registryType) {
                                        // Type is not relevant 
                                    }

                                    @Override
                                    public void onNumber(int registryValue) {
                                        dateTimeLcid = registryValue;
                                    }

                                    @Override
                                    public void onEnd() {
                                    }

                                    @Override
                                    public void onDisplay(int registryValue) {
                                        // We do not care about locale value here
                                    }

                                    @Override
                                    public void onWarehouse(int registryValue) {
                                        // We do not care about locale value here
                                    }

                                    @Override
                                    public void onMessages(int registryValue) {
                                        // We do not care about locale value here
                                    }

                                    @Override
                                    public void onMetadata(int registryValue) {
                                        // We do not care about locale value here
                                    }
                                }

                                // Example: options whose number entry is 1033 make the session id
                                // record locale 1033 instead of the passed one; a parse error
                                // keeps the passed locale.
                                final DateTimeVisitor dateTimeVisitior = new DateTimeVisitor();
                                try {
                                    RegionalOptionsVisitorHandler.visit(optionsAndStatusWrapper.toString(), dateTimeVisitior);
                                } catch (SAXException e) {
                                    // Failed to parse for datetime locale. Just treat it the same as if datetime locale is not included in REGISTRY
                                }
                                if (dateTimeVisitior.dateTimeLcid > 0) {
                                    locale = dateTimeVisitior.dateTimeLcid;
                                }
                            }
                            // The session id records the locale, the result code and the reply's
                            // message id unless it is null or the all-zero string.
                            sessionId.addLocale(locale);
                            sessionId.addRetVal(theReturnCode);
                            final String messageId = theMessage.getMessageID();
                            if ((messageId != null) && (!"00000000000000000000000000000000".equals(messageId)))
                                sessionId.addMessageId(messageId);


                            // Intitialize the jwt.

                            ACMJwt newJwt = new ACMJwt("");

                            // JWT handling depends on the mode and flag 0x2000000. lcl_rslo reads
                            // none; modes 128 and 32 keep only the lifetime on an empty token;
                            // other modes read the full token, and servers below 11.0.0000.0000
                            // give none with a SEVERE log. Without the flag the token stays empty.
                            if(localRslo) {
                                // No JWT is read for a local recursive logout.
                            }else if(authMode == 128 && (sessionFlags & 0x2000000) != 0) {
                                if(isValidVersionForJWT()) {
                                    newJwt = new ACMJwt("");
                                    final ACMJwt unlinkedJwt = getJwt( theMessage );
                                    newJwt.setTokenLifetimeMinutes( unlinkedJwt.getTokenLifetimeMinutes());
                                }
                            }
                            else if(authMode == 32 && (sessionFlags & 0x2000000) != 0) {
                                if(isValidVersionForJWT()) {
                                    final ACMJwt unlinkedJwt = getJwt( theMessage );
                                    newJwt = new ACMJwt("" /* empty orphaned jwt */, unlinkedJwt.getTokenLifetimeMinutes() );
                                }
                            }
                            else if((sessionFlags & 0x2000000) != 0 ) {
                                if(isValidVersionForJWT()) {
                                    newJwt = getJwt( theMessage );
                                }
                                else {
                                    com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "You are connecting to Intelligence Server version. It does not have JWT." );
                                }
                            }

                            // Success: the session is kept open and returned with its JWT and
                            // optional project guid.
                            closer.Dismiss();
                            decisionLog.chosenNode(sessionId.getIServerNodeName());
                            
                            
                            return new SessionInfo( sessionId
                                                    ,    newJwt
                                                    ,    Optional.ofNullable(projectGuidString) /* project id */);
                       }
                    }
                    // Every node failed: the last recorded failure is thrown; with none recorded,
                    // null is returned and the decision is logged as failed.
                    if (mstrWebAPIEx != null)
                    {
                        com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "EXCEPTION", mstrWebAPIEx);
                        throw mstrWebAPIEx;
                    }
                    else
                    {
                        com.ralrerix.webapi.acm.Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "CreateSession", "Internal Error: Returned without raising exception.");
                        decisionLog.failed();
                        return null;
                    }
                }
            }
            catch (final Throwable error) {
                // The decision log records any failure before it propagates unchanged.
                decisionLog.exception(error);
                throw error;
            }
            finally 
            {
                // Close the configuration session when auto close is set.
                if (autoClose && StringUtils.isNotEmpty(configSessionId))
                {
                    CloseSession(configSessionId, sessionFlags);
                }
                if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE))
                {
                    com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", logCommandName, "RETURN", (sessionId != null) ? sessionId.getSessionId() : "null lSessionId");
                }
                decisionLog.close();
            }
        }
    }
    
    /**
     * Determine the version as compared to the minimum version in order to determine if JWTs can be
     * generated on-demand.
     */
    private boolean isValidVersionForJWT() throws MSTRWebAPIException
    {
        // Example: a server reporting 11.3.1060.00468 compares at or above 11.0.0000.0000, so JWTs
        // are read; the version comes from the cached lookup.
        return StringUtils.compareServerVersion(getServerVersion(), "11.0.0000.0000") >= 0;
    }
    /**
     * Creates a session on the node of the given session id and returns its jwt,
     * config session id and idle timeout.
     * 
     * @param configSessionId       The session id
     * @param mGSSCredential        The GSS credential
     * @param createSessionParams   The create session parameters
     * @param isWebAssistantCall    The weblet type
     * @throws MSTRWebAPIException  The base exception
     * @return                      The jwt, config session id and idle timeout
     */
    public GetJwtReturn getJwtFromRemote(   final IDSSXMLSessionId              configSessionId
                                        ,   final ACMGSSCredential              mGSSCredential
                                        ,   final ACMCreateSessionParams        createSessionParams
                                        ,   final boolean                       isWebAssistantCall ) throws MSTRWebAPIException
    {
        // Outside the web-assistant case a session is created on the id's node with a JWT
        // requested and left open, and that new session's own config id is returned.
        if(!isWebAssistantCall) {
            final SessionInfo sessionInfo = hUnconditionallyCreateSession(      configSessionId
                                                                        ,       configSessionId.getIServerNodeName()
                                                                        ,       configSessionId.getPort()
                                                                        ,       mGSSCredential
                                                                        ,       createSessionParams
                                                                        ,       new ACMJwt("")
                                                                        ,       REQUEST_JWT.REQUEST_JWT_YES
                                                                        ,       CONNECT_SPECIFICALLY.YES
                                                                        ,       null
                                                                    );
            return new GetJwtReturn(sessionInfo.mJwt, sessionInfo.mConfigSessionId, sessionInfo.mIServerSessionIdleTimeout);
        }


        // With process flag 16 on, no session is created: an empty token is returned with the
        // given id in config form and its idle timeout.
        if(ACMSessionIdResolver.getInstance().isProcessFlagOn(16L)) {
            final IDSSXMLSessionId.IConfigSessionId converted = IDSSXMLSessionIdParser.convertToConfigSessionId(configSessionId);
            final int idleTimeout = ACMSDKHelpers.IServerSessionIdleTimeout.getIServerSessionIdleTimeout(configSessionId);
            return new GetJwtReturn(new ACMJwt(""), converted, idleTimeout);
        }
        
        // Otherwise a session is created only to obtain a JWT, closed right away, and the token is
        // returned with the original id in config form.
        final SessionInfo sessionInfo = hUnconditionallyCreateSession(      configSessionId
                                                                       ,    configSessionId.getIServerNodeName()
                                                                       ,    configSessionId.getPort()
                                                                       ,    mGSSCredential
                                                                       ,    createSessionParams
                                                                       ,    new ACMJwt("")
                                                                       ,    REQUEST_JWT.REQUEST_JWT_YES
                                                                       ,    CONNECT_SPECIFICALLY.YES
                                                                       ,    null
                                                                 );
        
        // Close the newly created session.
        final CDSSXMLServerSessionImpl newServerSession = (CDSSXMLServerSessionImpl) DSSXMLClassFactory.getServerSessionInstance();
        newServerSession.CloseSession(sessionInfo.mConfigSessionId.getAugmentedSessionId(), 0);
        
        final IDSSXMLSessionId.IConfigSessionId converted = IDSSXMLSessionIdParser.convertToConfigSessionId(configSessionId);
        
        return new GetJwtReturn(sessionInfo.mJwt, converted, sessionInfo.mIServerSessionIdleTimeout);
    }
    
    /**
     * Creates a project session on the node of the given session id.
     * 
     * @param sessionId             The session id
     * @param credential            The GSS credential
     * @param createSessionParams   The create session parameters
     * @param jwt                   The jwt
     * @param projectId             The project id
     * @return                      The project session id
     * @throws MSTRWebAPIException  The base exception
     */
    public IDSSXMLSessionId.IProjectSessionId unconditionallyCreateProjectSession(  final IDSSXMLSessionId        sessionId
                                                                                ,   final ACMGSSCredential        credential
                                                                                ,   final ACMCreateSessionParams  createSessionParams
                                                                                ,   final ACMJwt                  jwt
                                                                                ,   final String                  projectId ) throws MSTRWebAPIException
    {
        // projectId travels in the serverNonce slot, which hUnconditionallyCreateSession passes to
        // hCreateSession as the project guid; a result without a project part throws
        // IllegalArgumentException.
        final Optional<?> projectSessionIdOpt = hUnconditionallyCreateSession(      sessionId
                                                                                ,   sessionId.getIServerNodeName()
                                                                                ,   sessionId.getPort()
                                                                                ,   credential
                                                                                ,   createSessionParams
                                                                                ,   jwt
                                                                                ,   REQUEST_JWT.REQUEST_JWT_NO
                                                                                ,   CONNECT_SPECIFICALLY.YES
                                                                                ,   projectId
                                                                            ).mProjectSessionIdOpt;
        if(!projectSessionIdOpt.isPresent()) {
            throw new IllegalArgumentException("Could not extract the project session id from the config session and project id");
        }
        return (IDSSXMLSessionId.IProjectSessionId) projectSessionIdOpt.get();
    }
    
	/**
	 * Helper to extract the JWT token
	 * 
	 * @param msg
	 *            CDSSMsg object
	 * @throws MSTRWebAPIException
	 */
	private static ACMJwt getJwt(CDSSMsg msg) throws MSTRWebAPIException {
		String jwt = null;

		// Reads the reply from its start; the first "otoken" element that has an "otoken"
		// attribute supplies the token.
		msg.MsgBegin();

		String xml = msg.UnPackString();

		DOMSupport dsp = DOMSupport.newInstance();
		try {
			Document doc = dsp.parse(xml);

			Element otokenElement = doc.getDocumentElement();
			NodeList nl = otokenElement.getElementsByTagName("otoken");

			for (int idx = 0; idx < nl.getLength(); ++idx) {

				Node node = nl.item(idx);
				NamedNodeMap resultMap = node.getAttributes();
				if (resultMap != null) {

					Node otokenNode = resultMap.getNamedItem("otoken");
					if (otokenNode != null) {

						jwt = otokenNode.getNodeValue();
						// JWT Token Lifetime in minutes
						Node jwtExpiryNode = resultMap.getNamedItem("ti");
						if (jwtExpiryNode != null) {

							String jwtExpiryNodeValue = jwtExpiryNode.getNodeValue();

							// A non-empty "ti" is parsed as the token lifetime in minutes, so "60"
							// gives a token with a 60-minute lifetime. An empty value gives a
							// token without lifetime after a SEVERE log, and a missing attribute
							// gives one silently.
							if (StringUtils.isNotEmpty(jwtExpiryNodeValue)) {

								Integer jwtExpiryTimeInMinutes = new Integer(jwtExpiryNodeValue);

								return new ACMJwt(jwt, jwtExpiryTimeInMinutes);
							} else {
								String message = "Intelligence Server returns JWT Token Lifetime with value null or empty. Remember me feature is turned off.";
								Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
										StringUtils.getCurrentMethodName(), message);

								return new ACMJwt(jwt);
							}
						} else {
							return new ACMJwt(jwt);
						}
					}
				}
			}

		} catch (XMLSupportException e) {
			MSTRWebAPIException mstrWebApiException = new MSTRWebAPIException(
					"An error occurred when trying to parse the security token "
							+ "returned from Intelligence Server.  Verify that the metadata is "
							+ "upgraded to the latest version. "
							+ "If the problem persists please contact your administrator to verify the "
							+ "configuration." + e.getLocalizedMessage(), -2147025421);
			mstrWebApiException.setCause(e);
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(),
					mstrWebApiException.getLocalizedMessage());
			throw mstrWebApiException;
		}
		// No usable otoken element was found, so a fixed error code is thrown with the setup
		// advice.
		MSTRWebAPIException mstrWebApiException = new MSTRWebAPIException(
				"An error occurred when processing the security token. Please try the following options:"
						+ " (1) Verify that the metadata is upgraded to the latest version. (2) Verify that the security token is "
						+ "properly configured on the Intelligence Server Governing Settings  --> Security --> "
						+ "\"Token Lifetime (Minutes)" + "\"", -2147025421);
		Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(),
				mstrWebApiException.getLocalizedMessage());
		throw mstrWebApiException;
	}

    private static Optional<String> getRegOpt(final CDSSMsg msg) {
        try {
            // Rereads the reply from its start. A root named reg_opt, in any case, returns the
            // whole text; otherwise the first reg_opt element is serialized and returned. Parse
            // errors and a reply without reg_opt are logged and give empty.
            msg.MsgBegin();
            final String xml = msg.UnPackString();
            final Document document = DOMSupport.newInstance().parse(xml);
            final Element rootElement = document.getDocumentElement();

            if (rootElement.getTagName().equalsIgnoreCase("reg_opt")) {
                return Optional.of(xml);
            } else {
                final NodeList regOptList = rootElement.getElementsByTagName("reg_opt");
                for (int i = 0; i < regOptList.getLength(); i++) {
                    return Optional.of(nodeToString(regOptList.item(i)));
                }
            }
        } catch (XMLSupportException | TransformerException | MSTRWebAPIException e) {
            final MSTRWebAPIException mstrWebApiException = new MSTRWebAPIException(
                    "An error occurred when trying to parse the regional options "
                            + "returned from Intelligence Server.  Verify that the metadata is "
                            + "upgraded to the latest version. "
                            + "If the problem persists please contact your administrator to verify the "
                            + "configuration." + e.getLocalizedMessage(), -2147025421);
            mstrWebApiException.setCause(e);
            Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(),
                    mstrWebApiException.getLocalizedMessage());
            return Optional.empty();
        }

        final MSTRWebAPIException mstrWebApiException = new MSTRWebAPIException(
                "An error occurred when trying to parse the regional options "
                        + "returned from Intelligence Server.  Verify that the metadata is "
                        + "upgraded to the latest version. "
                        + "If the problem persists please contact your administrator to verify the "
                        + "configuration.", -2147025421);
        Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(),
                mstrWebApiException.getLocalizedMessage());
        return Optional.empty();
    }

    /**
     * Serializes one DOM node to text with XMLUtils.
     */
    private static String nodeToString(final Node node) throws TransformerException, XMLSupportException {
        final StringWriter stringWriter = new StringWriter();
        final XMLUtils xmlUtils = XMLUtils.newInstance();
        xmlUtils.transform(node, new StreamResult(stringWriter));
        return stringWriter.toString();
    }

    /**
     * This function is used to retrieve an object that implements the
     * IDSSXMLDocumentServer interface.
     * 
     **/
    @Override
    public IDSSXMLDocumentServer getDocumentServer() {
        // A new server object is made on every call; nothing is cached on this instance, unlike
        // getClusterAdmin.
        CDSSXMLDocumentServer result = new CDSSXMLDocumentServer();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getDocumentServer",
                    "Property value", result);
        }
        return result;
    }

    /**
     * This function is used to retrieve an object that implements the
     * IDSSXMLOneTierServer interface.
     * 
     **/
    @Override
    public IDSSXMLOneTierServer getOneTieeServer() {
        CDSSXMLOneTierServer result = new CDSSXMLOneTierServer();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getOneTierServer",
                    "Property value", result);
        }
        return result;
    }

    /**
     * This function is used to retrieve an object that implements the
     * IDSSXMLAppSchemaServer interface.
     * 
     **/
    @Override
    public IDSSXMLAppSchemaServer getAppSchemaServer() {
        CDSSXMLAppSchemaServer result = new CDSSXMLAppSchemaServer();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getAppSchemaServer",
                    "Property value", result);
        }
        return result;
    }

    @Override
    public IDSSXMLElementServer getElementServer() {
        CDSSXMLElementServer result = new CDSSXMLElementServer();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getElementServer",
                    "Property value", result);
        }
        return result;
    }

    /**
     * This function retrieves an object that implements the IDSSXMLInbox
     * interface.
     * 
     **/
    @Override
    public IDSSXMLInbox getInbox() {
        CDSSXMLInbox result = new CDSSXMLInbox();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getInbox",
                    "Property value", result);
        }
        return result;
    }

    /**
     * This function is used to retrieve an object that implements the
     * IDSSXMLObjectServer interface.
     * 
     **/
    @Override
    public IDSSXMLObjectServer getObjectServer() {
        CDSSXMLObjectServer result = new CDSSXMLObjectServer();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getObjectServer",
                    "Property value", result);
        }
        return result;
    }

    /**
     * This function is used to retrieve the mPort value, which is the port
     * number used by the execution server specified in mServerName.
     * 
     **/
    @Override
    public int getPort() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getPort", "Property value",
                    String.valueOf(mPort));
        }
        return mPort;
    }


    /**
     * This function is used to get the locales that the given project
     * supports, without a session.
     * <p>
     * Output: err_code= status code; ; err_msg (optional) = error message if
     * failed
     * 
     **/
    @Override
    public String GetProjectLocales(String sProjectID) throws MSTRWebAPIException {
        // Without a session the request runs sessionless against this instance's server and port.
        return GetProjectLocales(null, sProjectID);
    }

    /**
	 * This function is used to get the locales that the given project supports.
	 * <p>
	 * Output: err_code= status code and err_msg (optional) = error message if
	 * failed
	 * 
	 **/
    @Override
    public String GetProjectLocales(String sEncryptSessionID, String sProjectID) throws MSTRWebAPIException {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.webapi.CDSSXMLServerSessionImpl", "GetProjectLocales");
        }
        try {
            CDSSXMLCommand cXMLCommand = new CDSSXMLCommand();
            CDSSMsg msg = CDSSMsg.getInstance();

            cXMLCommand.OpenCommand();
            cXMLCommand.OpenTag("gprjlcl");
            // If SessionID is specified, it is the first thing in a command.
            if (StringUtils.isNotEmpty(sEncryptSessionID))
                cXMLCommand.SessionID(sEncryptSessionID);
            // A null project id is sent as an empty pgd attribute.
            String pgd = sProjectID != null ? sProjectID : "";
            cXMLCommand.Attribute("pgd", pgd, false);
            cXMLCommand.CloseNodeTag();

            cXMLCommand.CloseCommand();

            // With a session id the request runs on that session; otherwise it is sent without a
            // session to mServerName and mPort.
            if (StringUtils.isNotEmpty(sEncryptSessionID))
                cXMLCommand.Execute(sEncryptSessionID, msg, 0);
            else
                cXMLCommand.ExecuteSessionlessJobOnServer(mServerName, mPort, msg, 0, false, false);
            // errorCheck throws on a negative code; otherwise the reply's first string is
            // returned.
            errorCheck(msg, "GetProjectLocales");
            msg.MsgBegin();
            return msg.UnPackString();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.webapi.CDSSXMLServerSessionImpl", "GetProjectLocales");
            }
        }
    }

    /**
     * This function is used to get the locales that the current server supports.
     * <p>
     * Output: err_code= status code; ; err_msg (optional) = error message if
     * failed
     * 
     **/
    @Override
    public String GetServerLocales() throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering("com.ralrerix.webapi.CDSSXMLServerSessionImpl", "GetServerLocales");
        }
        try {
            CDSSXMLCommand cXMLCommand = new CDSSXMLCommand();
            CDSSMsg msg = CDSSMsg.getInstance();

            cXMLCommand.OpenCommand();
            cXMLCommand.OpenTag("glcl");
            cXMLCommand.CloseNodeTag();

            cXMLCommand.CloseCommand();

            // Sessionless request to this instance's server; no session id is needed.
            cXMLCommand.ExecuteSessionlessJobOnServer(mServerName, mPort, msg, 0, false, false);
            errorCheck(msg, "GetServerLocales");
            msg.MsgBegin();
            return msg.UnPackString();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting("com.ralrerix.webapi.CDSSXMLServerSessionImpl", "GetServerLocales");
            }
        }
    }

    /**
	 * This function retrieves a list of the projects on a server to which the
	 * user has rights for access. It uses the GetProjects command.
	 * 
	 */
	@Override
	public String GetProjects(int onlySSOenabled) throws MSTRWebAPIException {
		return getProjects(null, onlySSOenabled, false, null);
	}

	/**
	 * This function retrieves a list of the projects on a server to which the
	 * user has rights for access. It uses the GetProjects command.
	 * 
	 */
	public String GetProjects(String sEncryptSessionID, int onlySSOenabled) throws MSTRWebAPIException {
		return getProjects(sEncryptSessionID, onlySSOenabled, false, null);
	}

	/**
	 * This function retrieves the list of the projects on the same cluster to
	 * which the user has rights for access.
	 * 
	 */

	@Override
	public String GetProjectsInCluster(int onlySSOenabled) throws MSTRWebAPIException {
		return getProjects(null, onlySSOenabled, true, null);
	}

	/**
	 * This function retrieves the list of the projects on the same cluster to
	 * which the user has rights for access.
	 * 
	 */

	@Override
	public String GetProjectsInCluster(String sessionId, int onlySSOenabled) throws MSTRWebAPIException {
		return getProjects(sessionId, onlySSOenabled, true, null);
	}

	/**
	 * This function retrieves the list of the projects on the same cluster to
	 * which the user has rights for access, filtered by project status.
	 * 
	 */
	@Override
	public String GetProjectsInCluster(String sessionId, int onlySSOenabled, int[] projectStatus)
			throws MSTRWebAPIException {
		return getProjects(sessionId, onlySSOenabled, true, projectStatus);
	}

	/**
	 * Shared body of GetProjects and GetProjectsInCluster: sends a sessionless "gps" request to
	 * this instance's server and returns the reply string.
	 */
	private String getProjects(final String sEncryptSessionID, final int onlySSOenabled, final boolean isInCluster,
			int[] projectStatus) throws MSTRWebAPIException {
		String returnValue = null;
		String methodName;

		if (isInCluster) {
			methodName = "GetProjectsInCluster";
		} else {
			methodName = "GetProjects";

		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", methodName, "ENTRY",
					String.valueOf(onlySSOenabled));
		}
		try {
			if (null == mServerName || mServerName.length() == 0) {
				MSTRWebAPIException mstrWebApiException = new MSTRWebAPIException(
						ErrorMsgLib.getAndFormatString(-2147206925),
						-2147206925);

				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", methodName,
						"EXCEPTION", mstrWebApiException);
				throw mstrWebApiException;
			}

			final CDSSXMLCommand cXMLCommand = new CDSSXMLCommand();
			cXMLCommand.setCreateNew(mCreateNew);
			cXMLCommand.OpenCommand();
			cXMLCommand.OpenTag("gps");

			boolean ignoreInterServerCluster = false;

			// in_cluster=1 asks for projects across the cluster; otherwise
			// ignoreInterServerCluster is passed as true to the sessionless call.
			if (isInCluster) {
				// Value 1 = in same cluster
				final int IN_SAME_CLUSTER = 1;
				cXMLCommand.Attribute("in_cluster", IN_SAME_CLUSTER);
			} else {
				ignoreInterServerCluster = true;
			}
			cXMLCommand.Attribute("os", onlySSOenabled);

			// The status words become one bit mask; 0, the reserved value and also the result for
			// a null array, sends no ps_bw. Example: {0, -1} gives 8 | 256 = 264.
			final int statusFlag = EnumDSSXMLProjectStatusBitWise.getStatusFlag(projectStatus);
			if (statusFlag != EnumDSSXMLProjectStatusBitWise.DssProjectStatusReservedBitWise.getFlagValue()) {
				cXMLCommand.Attribute("ps_bw", statusFlag);
			}

			// attach session ID, if it is provided
			if (sEncryptSessionID != null) {
				cXMLCommand.CloseTag();
				cXMLCommand.PackCommand(sEncryptSessionID, false);
				cXMLCommand.CloseNode("gps");
			} else {
				cXMLCommand.CloseNodeTag();
			}

			cXMLCommand.CloseCommand();

			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", methodName,
					"request from getProjects " + cXMLCommand.GetXMLCommand());
			final CDSSMsg msg = CDSSMsg.getInstance();

			cXMLCommand.ExecuteSessionlessJobOnServer(mServerName, mPort, msg, 0, false, ignoreInterServerCluster);

			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				msg.MsgBegin();
				String errorMsg = null;
				try {
					errorMsg = msg.UnPackString();
				} catch (MSTRWebAPIException e) {
					errorMsg = ErrorMsgLib.getAndFormatString(errorCode);
				}
				MSTRWebAPIException exception = new MSTRWebAPIException(errorMsg, errorCode);
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", methodName,
						"EXCEPTION", exception);
				throw exception;
			}

			msg.MsgBegin();
			returnValue = msg.UnPackString();
			return returnValue;

		} catch (RuntimeException e) {
			// Unchecked failures are wrapped in MSTRUncheckedException and logged; an
			// MSTRWebAPIException passes through unchanged.
			MSTRUncheckedException uncheckedException = new MSTRUncheckedException(e);
			Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", methodName, "EXCEPTION",
					uncheckedException);
			throw uncheckedException;

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", methodName, "RETURN",
						returnValue);
			}
		}
	}


    /**
     * This function retrieves the server definition settings. It calls a method
     * in CDSSXMLCommand to obtain them via a SessionlessJob on mServerName.
     * <p>
     * A negative result code is raised as an MSTRWebAPIException.
     * 
     **/
    @Override
    public String GetServerSettings() throws MSTRWebAPIException {
        String returnValue = null;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "GetServerSettings",
                    "ENTRY");
        }

        try {
            // An empty server name fails before any request is built.
            if (null == mServerName || mServerName.length() == 0) {
                MSTRWebAPIException mstrWebApiException = new MSTRWebAPIException(
                        ErrorMsgLib.getAndFormatString(-2147206925),
                        -2147206925);
                Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "GetServerSettings",
                        "EXCEPTION", mstrWebApiException);
                throw mstrWebApiException;
            }

            CDSSXMLCommand cXMLCommand = new CDSSXMLCommand();
            cXMLCommand.setCreateNew(mCreateNew);
            cXMLCommand.OpenCommand();
            cXMLCommand.OpenTag("get_svrdef_settings");
            cXMLCommand.CloseNodeTag();
            cXMLCommand.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            cXMLCommand.ExecuteSessionlessJobOnServer(mServerName, mPort, msg, 0, false, true);

            int errorCode = msg.getResultCode();
            if (errorCode < 0) {
                msg.MsgBegin();
                String errorMsg = null;
                try {
                    errorMsg = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    errorMsg = ErrorMsgLib.getAndFormatString(errorCode);
                }
                MSTRWebAPIException exception = new MSTRWebAPIException(errorMsg, errorCode);
                Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                        "GetServerSettings", "EXCEPTION", exception);
                throw exception;
            }

            msg.MsgBegin();
            returnValue = msg.UnPackString();
            return returnValue;

        } catch (RuntimeException e) {
            MSTRUncheckedException uncheckedException = new MSTRUncheckedException(e);
            Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "GetServerSettings",
                    "EXCEPTION", uncheckedException);
            throw uncheckedException;

        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "GetServerSettings",
                        "RETURN", returnValue);
            }
        }
    }


    /**
     * This function is used to retrive the mRegularWorkingSetSize value.
     * 
     **/
    @Override
    public int getRegularWorkingSetSize() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                    "getRegularWorkingSetSize", "Property value", String.valueOf(mRegularWorkingSetSize));
        }
        return mRegularWorkingSetSize;
    }

    /**
     * This function retrieves an object that implements the IDSSXMLReportServer
     * interface.
     * 
     **/
    @Override
    public IDSSXMLReportServer getReportServer() {
        CDSSXMLReportServer result = new CDSSXMLReportServer();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getReportServer",
                    "Property value", result);
        }
        return result;
    }

    /**
     * This function is used to retrieve an object that implements the
     * IDSSXMLScheduleServer interface.
     * 
     **/
    @Override
    public IDSSXMLScheduleServer getScheduleServer() {
        CDSSXMLScheduleServer result = new CDSSXMLScheduleServer();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getScheduleServer",
                    "Property value", result);
        }
        return result;
    }

    /**
     * This function is used to retrive the mSearchWorkingSetSize value.
     * 
     **/
    @Override
    public int getSearchWorkingSetSize() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                    "getSearchWorkingSetSize", "Property value", String.valueOf(mSearchWorkingSetSize));
        }
        return mSearchWorkingSetSize;
    }

    /**
     * This function is used to retrieve the mServerName value, which is the
     * name of the execution server specified for a job.
     * 
     **/
    @Override
    public String getServerName() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getServerName",
                    "Property value", mServerName);
        }
        return mServerName;
    }


	/**
	 * This function retrieves the basic user information.
	 * <p>
	 * The user information includes the user's GUID, full name, and description.
	 * 
	 */
	@Override
	public void GetUserInfo(String userId, StringWrapper guid, StringWrapper fullName, StringWrapper description)
			throws MSTRWebAPIException {
		getUserInfo(userId, guid, fullName, description, -1, FAILOVER.ATTEMPT_FAILOVER);
	}

  /**
   * Reads the user's name and full name for a session. The int argument goes to Execute in the
   * slot that executeXMLCommandCommon uses for a timeout, and the failover choice is passed along;
   * isSessionStillAlive calls this with failover off.
   */
  void getUserInfo(String sessionID, StringWrapper UserName,
      StringWrapper FullName, StringWrapper clientUserInfo, int locale,
      FAILOVER failoverConnection) throws MSTRWebAPIException {
    if (com.ralrerix.webapi.acm.Log.logger.isLoggable(Level.FINE)) {
      com.ralrerix.webapi.acm.Log.logger.logp(Level.FINE, CDSSXMLServerSessionImpl.class.getName(),
          "GetUserInfo", "ENTRY", new String[] {sessionID, null, null, null});
    }
    try {
      // All three holders must be non-null, although only the first two are filled.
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
      // Uses the two-argument SessionID form with false; the other session calls here use the
      // one-argument form.
      cmd.SessionID(sessionID, false);
      cmd.CloseNodeTag();
      cmd.CloseCommand();

      CDSSMsg msg = CDSSMsg.getInstance();

      cmd.Execute(sessionID, msg, 0, false, locale, failoverConnection);

      int iStatus = msg.getResultCode();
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

      // The reply holds two strings in order: the user name, then the full name.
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
      // The first int is the number of 32-bit mask words; only counts from 1 to 10 are accepted,
      // and any other count raises a fixed error.
      int maskWordCount = msg.UnPackInt();
      if (maskWordCount > 0 && maskWordCount < 11) {
        byte privilegeMask[] = new byte[4 * maskWordCount];
        int a = 0;
        int maskWord = 0;
        // Each unpacked int becomes 4 bytes, low byte first. For example, 0x04030201 fills
        // privilegeMask[a..a+3] with 01, 02, 03, 04. The loop runs maskWordCount times, so the
        // mask is always maskWordCount * 4 bytes long.
        for (;;) {
          if (a >= maskWordCount * 4)
            break;
          maskWord = msg.UnPackInt();
          privilegeMask[a] = (byte) maskWord;

          maskWord >>>= 8;
          privilegeMask[a + 1] = (byte) maskWord;

          maskWord >>>= 8;
          privilegeMask[a + 2] = (byte) maskWord;

          maskWord >>>= 8;
          privilegeMask[a + 3] = (byte) maskWord;
          a += 4;
        }
        priv = new CDSSUserPrivilege();
        priv.SetPrivilegeMask(privilegeMask, maskWordCount * 4);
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
        // One specific result code is treated as success: licErrorCode is set to 0 and an empty
        // string is returned without reading the reply.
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

      // On success licErrorCode receives the non-negative result code.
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
    boolean iCluster = false;

    // The overloads differ only in the values they fix: GetUserProjects is not cluster-wide, and
    // the session-id forms send no credentials.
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
   * Builds one "gups" request either for a session or for a credential login, runs it on the
   * session or sessionless on this instance's server, and returns the reply string.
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

      // With a session id no credentials are sent. Otherwise the login depends on authmode: 2 adds
      // the helper's SID, 128 a Kerberos ticket for this server, 64 uid, LDAP DN and trust token,
      // and any other mode a login name.
      if (StringUtils.isNotEmpty(sessionID)) {
        cmd.SessionID(sessionID);
      } else {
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
          serviceTicket = getTokenString(authName, mServerName, mPort);
        }

        boolean ldapAuthentication = (authmode == 64);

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

      boolean sessionLess = true;

      // A cluster-wide listing sets in_cluster=1 and passes false as the last argument of the
      // sessionless call.
      if (iCluster) {
        cmd.Attribute("in_cluster", 1);
        sessionLess = false;
      }
      // The locale goes out as the "os" attribute.
      cmd.Attribute("os", locale);

      int bitwisePS = EnumDSSXMLProjectStatusBitWise
          .getStatusFlag(statusWords);

      if (bitwisePS != EnumDSSXMLProjectStatusBitWise.DssProjectStatusReservedBitWise
          .getFlagValue()) {
        cmd.Attribute("ps_bw", bitwisePS);
      }

      if (applicationTypeSet) {
        cmd.Attribute("clt", applicationType);
      }

      // The client version constant is always sent.
      cmd.Attribute("vr", "11.3.1060.00468J", false);

      // A preference string is packed as the element body, so the element is closed as an open
      // node.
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

    // Asks KerberosSession for a service ticket for this node's principal, using the instance's
    // GSS credential, and returns it as upper-case hex; for example bytes {0x0A, 0xFF} give
    // "0AFF".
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
      // A missing credential (NO_CRED) maps to one message code; every other GSS failure and
      // configuration errors map to another. The original exception is kept as the cause.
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
   * Two characters per byte, so the result is twice as long as the input; an empty array gives "".
   */
  static String hexify(byte fourbytes[]) {
    StringBuffer sb = new StringBuffer(fourbytes.length * 2);
    for (int i = 0; i < fourbytes.length; i++) {
      sb.append(hexify(fourbytes[i]));
    }
    return sb.toString();
  }

  static String hexify(byte b) {
    // Masking with 0xff treats the byte as 0 to 255, so -1 becomes 255 and encodes as "FF", and
    // 0x3A encodes as "3A".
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
      // Values below 3 are raised to 3, so 1 is stored as 3; the size is sent as "rws" when
      // sessions are created.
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
      // Stored without a lower bound; the size is sent as "sws" when sessions are created.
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
    // Changes no other state; the next version lookup or session creation uses the new name.
    mServerName = newVal;
  }

	@Override
	public void putCreateNewConnection(boolean createNew)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"putCreateNewConnection",
				"Property value",
				String.valueOf(createNew));
		// Copied into each command through setCreateNew and, when true, lets FindNodes
		// auto-connect.
		mCreateNew = createNew;
	}

	@Override
	public boolean getCreateNewConnection()
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"getCreateNewConnection",
				"Property value",
				String.valueOf(mCreateNew));
		return mCreateNew;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLServerSession#getPerfCounterServer(java.lang.String, java.lang.String)
	 */
	@Override
	public IDSSXMLPerfCounterServer getPerfCounterServer(
		String serverName,
		String perCounterInstanceName)
		throws MSTRWebAPIException
	{
		// Port 0 is passed through to the performance-counter server unchanged.
		return getPerfCounterServer(serverName, perCounterInstanceName, 0);
	}

	/* 
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLServerSession#getPerfCounterServer(java.lang.String, java.lang.String, int)
	 */
	@Override
	public IDSSXMLPerfCounterServer getPerfCounterServer(
		String serverName,
		String perCounterInstanceName,
		int port)
		throws MSTRWebAPIException
	{

		CDSSXMLPerfCounterServer ps =
			new CDSSXMLPerfCounterServer(
				serverName,
				perCounterInstanceName,
				port);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"getPerfCounterServer",
				"Property value",
				String.valueOf(ps));
		return ps;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLServerSession#getConfigServer()
	 */
	@Override
	public IDSSXMLConfigServer getConfigServer()
	{
		CDSSXMLConfigServer configServer = new CDSSXMLConfigServer();
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"getConfigServer",
				"Property value",
				String.valueOf(configServer));
		return configServer;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLServerSession#InitRepository(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, int, int, int)
	 */
	@Override
	public void InitRepository(
		String DSN, 
		String login,
		String password,
		String userODBC,
		String MDTablePrefix,
		String MDTempTablePrefix,
		int DBType,
		int flags,
		int locale)
		throws MSTRWebAPIException
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"InitRepository",
				"ENTRY",
				String.valueOf(flags));

		// A server name is required to make the call
		if (null == mServerName || mServerName.length() == 0)
		{
			MSTRWebAPIException ex =
				new MSTRWebAPIException(
					ErrorMsgLib.getAndFormatString(-2147206925),
					-2147206925);

			Log.logger.logp(
				Level.SEVERE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"InitRepository",
				"EXCEPTION",
				ex);

			throw ex;
		}

		try
		{
			// The connection is opened directly to this server, with the port resolved by
			// ACMSDKHelpers, and closed by try-with-resources when the loop ends.
			try (Connection con =
				new Connection(
					mServerName,
					ACMSDKHelpers.portResolve(mPort));
				)
			{
				boolean neededEncoder = false;
				// The command runs on this checked-out connection rather than through a session;
				// the connection status is set to 1 first.
				CDSSXMLClusterNode.CheckoutConnection co = new CDSSXMLClusterNode.CheckoutConnection(con);
				con.mStatus = 1;
				int UserTokenEncryptionLevel = 0;
				int UserTokenEncryptionProtocol = 0;

				int userDataEncoding =
					ServerEncoding.getUserDataEncoding(
						mServerName,
						mPort);

				// create the job
				// open the tag
				// The command is sent again when the server reports a different encryption or encoding
				boolean isAES = adm.getEncryptionMode() == EncryptionMode.AES ? true : false;
				// Same negotiation loop as ChangePassword: one pass normally, repeated while the
				// server answers with the negotiation code and a job id naming a different
				// encryption or encoding.
				do
				{
					CDSSXMLCommand comm = new CDSSXMLCommand();
					comm.setCreateNew(mCreateNew);
					comm.OpenCommand();
					comm.OpenTag("init_repository");
					comm.Attribute("dsn", DSN, true);
					comm.Attribute("ln", login, true);
					String pswd = (null != password) ? password : "";
					
					int jobID = 0;
					// On the encrypted path the job ID carries the encryption level, protocol
					// (1 on the first pass) and the data encoding. Otherwise jobID stays 0 and the
					// password is sent as given.
					if (encryptPasswordOnly(isAES)) {
						// Level and protocol are read only when no resend is pending; after a
						// negotiation they keep the values the server named.
						if (!neededEncoder) {
							UserTokenEncryptionLevel = UserData.getEncryptionLevel(mServerName,
									mPort);
							UserTokenEncryptionProtocol = 1;
						}
						String encryptedPassword = CDSSXMLCommand.converter.encrypt(pswd, mServerName, mPort);
						comm.Attribute("pwd", encryptedPassword, true);
						jobID =	UserData.getJobID(UserTokenEncryptionLevel,
												  UserTokenEncryptionProtocol,
												  userDataEncoding);
					} else {
						comm.Attribute("pwd", pswd, true);
					}					
					comm.Attribute("md_table_prefix", MDTablePrefix, true);
					comm.Attribute(
						"md_temp_table_prefix",
						MDTempTablePrefix,
						true);
					comm.Attribute("db_type", DBType);
					comm.Attribute("fg", flags);
					comm.Attribute("lcl", locale);
				    comm.Attribute("odbc", userODBC, true);
					
					comm.CloseNodeTag();
					comm.CloseCommand();
					CDSSMsg resultMsg = CDSSMsg.getInstance();
					// jobID carries the encryption settings when the password is encrypted; the
					// reply's job id carries what the server wants instead.
					comm.ExecuteJobOnConnection(co, resultMsg, jobID, false);
					int errorJobId = resultMsg.getJobID();
					// check for error
					int code = resultMsg.getResultCode();
					// After a resend a failure resets serverEncryptionVersion to -1; on the first
					// pass a success leaves the loop.
					if (neededEncoder)
					{
						neededEncoder = false;						
						if (code < 0)
						{							
							serverEncryptionVersion = -1;
						}
					}
					else
					{
						if (code >= 0)
						{
							break;
						}						
						else if (code == -2147216959
										&& !isAES && serverEncryptionVersion == -1 )
						{	
							if (errorJobId == 0)
								throw new MSTRWebAPIException(
									ErrorMsgLib.getAndFormatString(-2147205372),
									-2147205372);
							int encLevel = UserData.getEncryptionLevel(errorJobId);
							int encProtocol = UserData.getEncryptionProtocol(errorJobId);
							if ( (encLevel != UserTokenEncryptionLevel) || (encProtocol != UserTokenEncryptionProtocol) ) {
								UserTokenEncryptionLevel = encLevel;
								UserTokenEncryptionProtocol = encProtocol;
								serverEncryptionVersion = 2;
								neededEncoder = true;
							}
							if (UserData.getEncoding(errorJobId) != userDataEncoding)
							{
								neededEncoder = true;
								userDataEncoding = UserData.getEncoding(errorJobId);
							}
								
						}						
					}
					// A failure that will not be resent is thrown with the server's text.
					if ((neededEncoder == false) && (code < 0))
					{
						resultMsg.MsgBegin();
						String msg;
						try
						{
							msg = resultMsg.UnPackString();
						}
						catch(MSTRWebAPIException ex)
						{
							msg = ErrorMsgLib.getAndFormatString(code);
						}
						MSTRWebAPIException ex =
							new MSTRWebAPIException(msg, code);
							
						Log.logger.logp(
							Level.SEVERE,
							"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
							"InitRepository",
							"EXCEPTION",
							ex);
						throw ex;
					}
					
				} while (neededEncoder == true);
			}
		}
		catch (Exception E)
		{
			// Every exception raised inside, including the server errors thrown above, reaches the
			// caller wrapped in a fixed error code with the original exception as cause.
			MSTRWebAPIException ex =
				new MSTRWebAPIException(
					ErrorMsgLib.getAndFormatString(-2147207419),
					-2147207419,
					E);

			Log.logger.logp(
				Level.SEVERE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"InitRepository",
				"EXCEPTION",
				ex);
			throw ex;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(
					Level.FINE,
					"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
					"InitRepository",
					"RETURN",
					(Object) null);
		}

	}

	@Override
	public String getRestApiUrl(String sessionId) throws MSTRWebAPIException {
		RestApiUrlParams params = new RestApiUrlParams(sessionId);

		return this.getRestApiUrl(params);
	}

	@Override
	public String getRestApiUrl(IDSSXMLClusterNode server) throws MSTRWebAPIException {
		RestApiUrlParams params = new RestApiUrlParams(server);

		return this.getRestApiUrl(params);
	}

	/**
	 * Sends one "get_rest_url" request to the node chosen by the parameters and returns the text
	 * of the reply's rest_url element.
	 */
	@Override
	public String getRestApiUrl(RestApiUrlParams restApiUrlParams) throws MSTRWebAPIException {
		String restApiUrl = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
					Level.FINE,
					"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
					"getRestApiUrl",
					"ENTRY");
		}

		try {
			CDSSXMLCommand comm = new CDSSXMLCommand();
			comm.OpenCommand();
			comm.OpenTag("get_rest_url");
			comm.CloseNodeTag();
			comm.CloseCommand();
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getRestApiUrl",
					"request from getRestApiUrl " + comm.GetXMLCommand());

			CDSSMsg resultMsg = CDSSMsg.getInstance();
			// Source order: a session id wins and is resolved to its node; then an explicit
			// server; then an open connection, read with UnicodeLittleUnmarked encoding. None of
			// them gives an IllegalArgumentException, which the catch below wraps as unchecked.
			if (StringUtils.isNotEmpty(restApiUrlParams.getSessionId())) {
				IDSSXMLSessionId sessionId = ACMSessionIdResolver.resolveSessionId(restApiUrlParams.getSessionId());
				IDSSXMLClusterNode server = CDSSXMLAdmin.FindDSSXMLClusterNode(sessionId.getIServerNodeName(), sessionId.getPort());
				// A session whose node is not in the cluster fails with the empty-server-name
				// error.
				if (server == null || StringUtils.isEmpty(server.getNodeName())) {
					MSTRWebAPIException ex = new MSTRWebAPIException(ErrorMsgLib.getAndFormatString(-2147206925),
							-2147206925);
					Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
							"getRestApiUrl", "EXCEPTION", ex);
					throw ex;
				}
				comm.ExecuteSessionlessJobOnServer(server.getNodeName(), server.getPort(), resultMsg, 0, false, true);
			} else if (restApiUrlParams.getServer() != null) {
				IDSSXMLClusterNode server = restApiUrlParams.getServer();
				comm.ExecuteSessionlessJobOnServer(server.getNodeName(), server.getPort(), resultMsg, 0, false, true);
			} else if (restApiUrlParams.getConnection() != null) {
				resultMsg.setEncoding("UnicodeLittleUnmarked");
				CDSSXMLClusterNode.CheckoutConnection co = new CDSSXMLClusterNode.CheckoutConnection(restApiUrlParams.getConnection());
				comm.ExecuteJobOnConnection(co, resultMsg, 0, false);
			} else {
				throw new IllegalArgumentException("Missing required parameters ");
			}

			// check for error
			int code = resultMsg.getResultCode();
			if (code < 0) {
				String msg;
				resultMsg.MsgBegin();
				try {
					msg = resultMsg.UnPackString();
				} catch (MSTRWebAPIException ex) {
					msg = ErrorMsgLib.getAndFormatString(code);
				}
				MSTRWebAPIException ex = new MSTRWebAPIException(msg, code);
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
						"getRestApiUrl", "EXCEPTION", ex);
				throw ex;
			}

			resultMsg.MsgBegin();
			restApiUrl = resultMsg.UnPackString();
			// The reply is XML; the rest_url element's text is returned, or "" when the element is
			// missing.
			try {
				GetRestApiUrlHandler handler = new GetRestApiUrlHandler();
				SAXSupport.getInstance().parse(restApiUrl, handler);

				restApiUrl = handler.getRestApiUrl();
			} catch (SAXException e) {
				MSTRWebAPIException ex = new MSTRWebAPIException(e);
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
						"getRestApiUrl", "EXCEPTION", ex);
				throw ex;
			}

		} catch (RuntimeException e) {
			MSTRUncheckedException ex = new MSTRUncheckedException(e);
			Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getRestApiUrl",
					"EXCEPTION", ex);
			throw ex;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE,
						"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
						"getRestApiUrl", "RETURN", restApiUrl);
			}
		}
		return restApiUrl;
	}

	/**
	 * Holds the get_last_action_time result for one resolved session ID, together with
	 * the original session IDs that resolve to it.
	 *
	 */
	private static class SessionIdActionTime
	{
		/**
		 * All caller ids that resolve to the same server session id; each of them gets that
		 * session's time.
		 */
		public final List<IDSSXMLSessionId> mOriginalSessionIds = new ArrayList<>();
		public ActionTime mActionTime = null;

		public SessionIdActionTime()
		{
		}
	}

	/**
	 * First maps the given sessions to the actual sessions queried by get_last_action_time.
	 * These session IDs are then collated into one request for each cluster.
	 * The result maps each given session ID to its ActionTime.
	 * Only the last ActionTime is retained (sometimes multiple ids for the same server).
	 */
	@Override
	public Map<IDSSXMLSessionId, IDSSXMLServerSession.ActionTime> getLastActionTimeBySession(List<IDSSXMLSessionId> sessionIds) throws MSTRWebAPIException
	{
		String resultXml = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getLastActionTimeBySession", "ENTRY");
		}

		Map<String, SessionIdActionTime> sessionAciontTimeMap = new HashMap<>();
		Map<ACMClusterInfo, StringBuffer> sessionIdsPerClusterInfo = new HashMap<>();
		// First pass: resolve each id without creating sessions, skip ids that do not resolve,
		// group the resolved ids by node, port and cluster name into a space-separated list, and
		// remember which caller ids map to each. Example: A and B on node1 and C on node2 give two
		// requests, "A B" and "C".
		for(IDSSXMLSessionId sessionId : sessionIds)
		{
			IDSSXMLSessionId resolvedSessionId = ACMSessionIdResolver.resolveSessionIdNoCreation(sessionId.getAugmentedSessionId());
			if (resolvedSessionId == null)
				continue;

			ACMMasterSessionBundle bundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle( resolvedSessionId );
			// Application type 0 is used in the key, so grouping depends only on node, port and
			// cluster name.
			ACMClusterInfo key = new ACMClusterInfo(resolvedSessionId.getIServerNodeName(), resolvedSessionId.getPort(), bundle.mClusterName, 0);
			StringBuffer sb = sessionIdsPerClusterInfo.get(key);
			if (sb == null)
			{
				sb = new StringBuffer();
				sessionIdsPerClusterInfo.put(key, sb);
			}
			else
			{
				sb.append(" ");
			}
			sb.append(resolvedSessionId.getSessionId());
			
			SessionIdActionTime sessionIdActionTime = sessionAciontTimeMap.get( resolvedSessionId.getSessionId() );
			if (sessionIdActionTime == null)
			{
				sessionIdActionTime = new SessionIdActionTime();
				sessionAciontTimeMap.put( resolvedSessionId.getSessionId(), sessionIdActionTime );
			}
			sessionIdActionTime.mOriginalSessionIds.add( sessionId );
		}

		for(Map.Entry<ACMClusterInfo, StringBuffer> entry : sessionIdsPerClusterInfo.entrySet())
		{
			ACMClusterInfo key = entry.getKey();
			StringBuffer listOfSIDs = entry.getValue();

			try
			{
				// One sessionless get_last_action_time request per group, sent to that group's
				// node.
				CDSSXMLCommand comm = new CDSSXMLCommand();
				comm.setCreateNew(mCreateNew);
				comm.OpenCommand();
				comm.OpenTag("get_last_action_time");
				comm.Attribute("sid_list", listOfSIDs.toString(), false);
				comm.CloseNodeTag();
				comm.CloseCommand();
				Log.logger.logp(Level.FINE,
						"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
						"getLastActionTimeBySession", "request from getRestApiUrl " + comm.GetXMLCommand());
	
				CDSSMsg resultMsg = CDSSMsg.getInstance();
				comm.ExecuteSessionlessJobOnServer(key.mMachineName, key.mMachinePort, resultMsg, 0, false, true);
	
				// check for error
				int code = resultMsg.getResultCode();
				if (code < 0)
				{
					String msg;
					resultMsg.MsgBegin();
					try
					{
						msg = resultMsg.UnPackString();
					}
					catch(MSTRWebAPIException ex)
					{
						msg = ErrorMsgLib.getAndFormatString(code);
					}
					MSTRWebAPIException ex = new MSTRWebAPIException(msg, code);
					Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
							"getLastActionTimeBySession", "EXCEPTION", ex);
					throw ex;
				}
	
				resultMsg.MsgBegin();
				resultXml = resultMsg.UnPackString();
				
				GetLastActionParser actionParser = new GetLastActionParser(resultXml);
				
				// Each returned session id is looked up in the map, and the time is stored on the
				// shared entry.
				for(Map.Entry<String, LastActionResult> lastActionEntry : actionParser.mLastActionResults.entrySet())
				{
					String sessionId = lastActionEntry.getKey();
					LastActionResult lastAction = lastActionEntry.getValue();
					
					SessionIdActionTime actionTime = sessionAciontTimeMap.get(sessionId);
					for(IDSSXMLSessionId originalSessionId : actionTime.mOriginalSessionIds)
					{
						actionTime.mActionTime = new ActionTime( originalSessionId,  lastAction.mLastActionTime );
					}
				}
			}
			catch (XMLSupportException | ParseException e)
			{
				// Parse errors from a reply become MSTRWebAPIException and runtime errors
				// MSTRUncheckedException; either ends the whole call, so later groups are not
				// queried.
				MSTRWebAPIException ex = new MSTRWebAPIException(e);
				Log.logger.logp(Level.INFO, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getLastActionTimeBySession", "EXCEPTION", ex);
				throw ex;
			}
			catch (RuntimeException e)
			{
				MSTRUncheckedException ex = new MSTRUncheckedException(e);
				Log.logger.logp(Level.INFO, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", "getLastActionTimeBySession", "EXCEPTION", ex);
				throw ex;
			}
			finally
			{
				if (Log.logger.isLoggable(Level.FINE))
				{
					Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
							"getLastActionTimeBySession", "RETURN", resultXml);
				}
			}
		}
		
		Map<IDSSXMLSessionId, ActionTime> result = new HashMap<>();
		// Ids with no returned time are left out of the result; every caller id of an answered
		// session gets its own ActionTime with that time.
		for(Map.Entry<String, SessionIdActionTime> entry : sessionAciontTimeMap.entrySet())
		{
			SessionIdActionTime sessionIdActionTime = entry.getValue();
			if (sessionIdActionTime.mActionTime == null)
				continue;
			for(IDSSXMLSessionId sessionId : sessionIdActionTime.mOriginalSessionIds)
			{
				result.put( sessionId, new ActionTime( sessionId, sessionIdActionTime.mActionTime.mTime ) );
			}
		}
		
		return result; // sid to ActionTime
	}
	
	
	@Override
	public void putApplicationType(int aType)
	{
		// Marks the type as set so that it is sent as "clt"; callers set it on copies to give a
		// new session the master's type.
		applicationType = aType;
		applicationTypeSet = true;
	}

	boolean getApplicationTypeSet()
	{
		return applicationTypeSet;
	}

	@Override
	public int getApplicationType()
	{
		return applicationType;
	}

	@Override
	public IDSSXMLServerAdmin getServerAdmin()
	{
		CDSSXMLServerAdmin serverAdmin = new CDSSXMLServerAdmin();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"getServerAdmin",
				"Property value",
				serverAdmin);

		return serverAdmin;
	}

	@Override
	public IDSSXMLMDXCubeServer getMDXCubeServer()
	{
		IDSSXMLMDXCubeServer server = new CDSSXMLMDXCubeServer();

		return server;
	}

	@Override
	public IDSSXMLSubscriptionServer getSubscriptionServer()
	{
		CDSSXMLSubscriptionServer subServer = new CDSSXMLSubscriptionServer();
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				"getSubscriptionServer",
				"Property value",
				subServer);
		return subServer;
	}

	private static void errorCheck(CDSSMsg resultMsg, String methodName)
		throws MSTRWebAPIException
	{
		// Passes null parameters, so the log record carries none.
		int code = resultMsg.getResultCode();
		if (code < 0)
			handleError(resultMsg, code, methodName, null);
	}

	protected static void handleError(
		CDSSMsg resultMsg,
		int code,
		String methodName,
		String[] params)
		throws MSTRWebAPIException
	{
		// Always throws. The message is the reply's first string, or the localized text for the
		// code when it cannot be unpacked; the log record carries the optional parameters and the
		// exception.
		String msg;
		resultMsg.MsgBegin();
		try
		{
			msg = resultMsg.UnPackString();
		}
		catch(MSTRWebAPIException ex)
		{
			msg = ErrorMsgLib.getAndFormatString(code);
		}
		LogRecord logRecord =
			new LogRecord(
				Level.SEVERE,
				msg,
				"com.ralrerix.webapi.CDSSXMLServerSessionImpl",
				methodName);
		if (params != null)
			logRecord.setParameters(params);
		MSTRWebAPIException ex = new MSTRWebAPIException(msg, code);
		logRecord.setThrown(ex);
		Log.logger.log(logRecord);
		throw ex;
	}
	
	/**
	 * Extracts the REST API URL from a get_rest_url result.
	 *
	 */
	private static class GetRestApiUrlHandler extends AbstractHandler
	{
		private String restApiUrl = "";
		GetRestApiUrlHandler() throws SAXSupportException {
			super();
		}

		@Override
		protected void doStartElement(String uri, String localName, String qName,
									  AttributesXt atts) throws Exception {
		}

		@Override
		protected void doEndElement(String uri, String localName, String qName)
				throws Exception {
			// A later rest_url element overwrites the text taken from an earlier one.
			if (localName.equals("rest_url")) {
				restApiUrl = getText();
			}
		}

		/**
		 * Returns the REST API URL
		 * @return String with the REST API URL
		 */
		public String getRestApiUrl() {
			return restApiUrl;
		}
	}

    @Override
    public IDSSXMLUserProjectPrivilege GetUserAllPrivilege(String s, String projectId,
                                                           boolean inCluster)
                                            throws MSTRWebAPIException {
        CDSSUserProjectPrivilege result = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                            "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                            "GetUserAllPrivilege", "ENTRY", s);
        }
        try {
            // convert to a XMLCommand to execute
            CDSSXMLCommand xmlcmd = new CDSSXMLCommand();
            xmlcmd.OpenCommand();
            // allp=1 asks for the privileges of all projects; pgd narrows the request to one
            // project when given, and in_cluster is sent as the string "1" or "0".
            xmlcmd.OpenTag("guap");
            xmlcmd.SessionID(s);
            xmlcmd.Attribute("allp", 1);
            if (StringUtils.isNotEmpty(projectId)) {
                xmlcmd.Attribute("pgd", projectId, false);
            }
            xmlcmd.Attribute("in_cluster", inCluster ? "1" : "0", false);
            xmlcmd.CloseNodeTag();
            xmlcmd.CloseCommand();
            CDSSMsg msg = CDSSMsg.getInstance();
            xmlcmd.Execute(s, msg, 0);
            int resultCode = msg.getResultCode();
            if (resultCode < 0) {
                msg.MsgBegin();
                String exceptionText = null;
                try {
                    exceptionText = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                  exceptionText = ErrorMsgLib.getAndFormatString(resultCode);
                }
                MSTRWebAPIException e = new MSTRWebAPIException(exceptionText, resultCode);

                Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                                                "GetUserAllPrivilege", "EXCEPTION", e);

                throw e;
            }
            msg.MsgBegin();
            String returnXML = null;
            try {
                // An unreadable reply body leaves returnXML null, and the method then returns null
                // instead of a privilege object.
                returnXML = msg.UnPackString();
            } catch (MSTRWebAPIException e) {
                // do nothing, its ok for the returnXML to be null
            }
            if (StringUtils.isNotEmpty(returnXML)) {
                try {
                    result = new CDSSUserProjectPrivilege();
                    // The handler fills result one project at a time while the reply is parsed.
                    SAXSupport.getInstance().parse(returnXML, new GetUserAllPrivilegeMainHandler(result));
                } catch (SAXSupportException e) {
                    throw new MSTRWebAPIException(e);
                } catch (SAXException e) {
                    throw new MSTRWebAPIException(e);
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                                "GetUserAllPrivilege", "RETURN", result);
            }
        }
        return result;
    }

    @Override
    public String RegisterTrustedWebServer(final String sessionId, final String webServerName)
                                                    throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                            "RegisterTrustedWebServer", "ENTRY", new String[] {sessionId,
                                                                               webServerName});
        }
        try {
            // get twst with registerTrustedWebServer command
            CDSSXMLCommand xmlcmd = new CDSSXMLCommand();
            xmlcmd.OpenCommand();
            xmlcmd.OpenTag("atws");
            xmlcmd.SessionID(sessionId);
            xmlcmd.Attribute("n", webServerName, true);
            xmlcmd.CloseNodeTag();
            xmlcmd.CloseCommand();

          CDSSMsg msg = CDSSMsg.getInstance();
            xmlcmd.Execute(sessionId, msg, 0);
            int resultCode = msg.getResultCode();
            if (resultCode < 0) {
                msg.MsgBegin();
                String exceptionText = null;
                try {
                    exceptionText = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    exceptionText = ErrorMsgLib.getAndFormatString(resultCode);
                }
                MSTRWebAPIException e = new MSTRWebAPIException(exceptionText, resultCode);

                Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                                "RegisterTrustedWebServer", "EXCEPTION", e);

                throw e;
            }
            msg.MsgBegin();
            String twst = msg.UnPackString();
            // Example: "<tws>ABC</tws>" is cut to "ABC", while text not starting with "<tws>" is
            // used whole; the result is then decrypted with the class factory's encryptor.
            if (twst.indexOf("<tws>") == 0) {
                twst = twst.substring("<tws>".length(), twst.length() - "</tws>".length());
            }
            
            return DSSXMLClassFactory.getEncryptorInstance().Decrypt(EndianLib.getReverseEndianConversionConstant(), twst);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                                "RegisterTrustedWebServer", "RETURN");
            }
        }
    }

    @Override
    public void removeTrustedWebServer(final String sessionId,  final String webServerName,
                                                final String key, final boolean removeAll) throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            if (removeAll) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                                "removeTrustedWebServer", "ENTRY");

            } else {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                                "removeTrustedWebServer", "ENTRY", webServerName );
            }
        }
        try {
            // remove one or all trusted web servers with the dtws command
            CDSSXMLCommand xmlcmd = new CDSSXMLCommand();
            xmlcmd.OpenCommand();
            xmlcmd.OpenTag("dtws");
            xmlcmd.SessionID(sessionId);
            // removeAll sends no twst attribute; otherwise the web server name, encrypted with the
            // given key, selects the one to remove.
            if (!removeAll) {
                String encrypted =
                    CDSSXMLCommand.converter.encrypt(webServerName, key, 0);
                xmlcmd.Attribute("twst", encrypted, true);
            }
            xmlcmd.CloseNodeTag();
            xmlcmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            xmlcmd.Execute(sessionId, msg, 0);
            int resultCode = msg.getResultCode();
            if (resultCode < 0) {
                // handle error.
                msg.MsgBegin();
                String exceptionText;
                try {
                    exceptionText = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    exceptionText = ErrorMsgLib.getAndFormatString(resultCode);
                }
                MSTRWebAPIException e = new MSTRWebAPIException(exceptionText, resultCode);
                Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                      "removeTrustedWebServer", "EXCEPTION", e);
                throw e;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                                "removeTrustedWebServer", "RETURN");
            }
        }
    }

    /**
     * @see com.ralrerix.webapi.IDSSXMLServerSession#getClusterAdmin()
     */
    @Override
    public IDSSXMLClusterAdmin getClusterAdmin() {
        // Created once and reused for the life of this instance.
        if (admin == null) {
            admin = new CDSSXMLClusterAdmin();
        }
        return admin;
    }
    
    /**
     *@see IDSSXMLServerSession#GetServerProperties(String)
     */
    @Override
    public String GetServerProperties(String sessionId)throws MSTRWebAPIException {
      // Delegates with a timeout of -1.
      return GetServerProperties(sessionId, -1);
    }
    
    public String GetServerProperties(String sessionId, int timeOutLimit) throws MSTRWebAPIException {
      String xmlOut = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                "GetServerProperties", "ENTRY", String.valueOf(sessionId));
        }
        try {
            CDSSXMLCommand xmlcmd = new CDSSXMLCommand();
            xmlcmd.setCreateNew(mCreateNew);
            xmlcmd.OpenCommand();
            xmlcmd.OpenTag("gsprs");
            // A non-empty session id is sent in the "os" attribute, while the request itself runs
            // sessionless on this instance's server with the given timeout.
            if (!StringUtils.isEmpty(sessionId))
                xmlcmd.Attribute("os", sessionId, true);
            xmlcmd.CloseNodeTag();
            xmlcmd.CloseCommand();
            CDSSMsg msg = CDSSMsg.getInstance();     
            xmlcmd.ExecuteSessionlessJobOnServer(mServerName, mPort, msg, 0, false, true, timeOutLimit);
            int resultCode = msg.getResultCode();
            if (resultCode < 0) {
                msg.MsgBegin();
                String exceptionText = null;
                try {
                    exceptionText = msg.UnPackString();
                } catch (MSTRWebAPIException e) {
                    exceptionText = ErrorMsgLib.getAndFormatString(resultCode);
                }
                // wrap in an MSTRException and throw.
                MSTRWebAPIException e = new MSTRWebAPIException(exceptionText, resultCode);

                Log.logger.logp(Level.SEVERE,
                    "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                    "GetServerProperties", "EXCEPTION", e);

                throw e;
            }
            msg.MsgBegin();
            xmlOut = msg.UnPackString();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE,
                    "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                    "GetServerProperties", "RETURN", xmlOut);
            }
        }
        return xmlOut;
    }
    
    @Override
    public String createProject(String sessionId, String projectName,
                                String initMdPassword, String mdLocation,
                                Locale primaryLocale, Locale[] metadataLocales,
                                int decimalDigits) throws MSTRWebAPIException {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE,
            "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
            "createProject", "ENTRY", new Object[] {projectName, mdLocation,
          primaryLocale, metadataLocales});
      }
      try {
        // Shares the request with CreateProject; this form returns the reply string on success.
        CDSSMsg msg = executeProjectCreationCommand(sessionId, projectName, initMdPassword,
                                                         mdLocation, primaryLocale,
                                                         metadataLocales, decimalDigits);
        
        int resultCode = msg.getResultCode();
        if (resultCode < 0) {
          // Failures are built by the exception helper from the session id, the reply and the
          // code.
          throw apiException(sessionId, msg, resultCode, "createProject");
        } else {
          // the new API returns a string value
          msg.MsgBegin();
          return msg.UnPackString();
        }
      } finally {
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE,
              "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
              "createProject", "RETURN");
        }
      }
    }

    @Override
    public void CreateProject(String sessionId, String projectName,
                              String initMdPassword, Locale primaryLocale,
                              Locale[] metadataLocales)
                                             throws MSTRWebAPIException {
        // Defaults decimalDigits to 1, then the next overload defaults mdLocation to null.
        CreateProject(sessionId, projectName, initMdPassword, primaryLocale,
                      metadataLocales, 1);
    }
    
    @Override
    public void CreateProject(String sessionId, String projectName,
                              String initMdPassword, Locale primaryLocale,
                              Locale[] metadataLocales, int decimalDigits)
                                             throws MSTRWebAPIException {
        CreateProject(sessionId, projectName, initMdPassword, null,
                      primaryLocale, metadataLocales, decimalDigits);
    }
    
    @Override
    public void CreateProject(String sessionId, String projectName,
                              String initMdPassword, String mdLocation,
                              Locale primaryLocale, Locale[] metadataLocales,
                              int decimalDigits) throws MSTRWebAPIException {
      
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,
                "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                "CreateProject", "ENTRY", new Object[] {projectName, mdLocation,
              primaryLocale, metadataLocales});
        }
        try {
          CDSSMsg msg = executeProjectCreationCommand(sessionId, projectName, initMdPassword,
                                                       mdLocation, primaryLocale,
                                                       metadataLocales, decimalDigits);
          
          int resultCode = msg.getResultCode();
          if (resultCode < 0) {
            throw apiException(sessionId, msg, resultCode, "CreateProject");
          }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE,
                    "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                    "CreateProject", "RETURN");
            }
        }
    }
    
    private CDSSMsg executeProjectCreationCommand(String sessionId, String projectName,
                                                  String initMdPassword, String mdLocation,
                                                  Locale primaryLocale, Locale[] metadataLocales,
                                                  int decimalDigits)
                                                      throws MSTRWebAPIException {
      // Returns the raw reply; callers check the result code themselves.
      CDSSXMLCommand xmlcmd = new CDSSXMLCommand();
      xmlcmd.OpenCommand();
      xmlcmd.OpenTag("cp");
      xmlcmd.SessionID(sessionId);
      xmlcmd.Attribute("n", projectName, true);
      // decimalDigits is sent as the "fg" attribute.
      xmlcmd.Attribute("fg", decimalDigits);    
      if (initMdPassword != null) {
          xmlcmd.Attribute("pdes", initMdPassword, true);
      }
      if (mdLocation != null) {
        xmlcmd.Attribute("sp", mdLocation, true);
      }
      if (primaryLocale != null) {
          xmlcmd.Attribute("primary_locale", ErrorMsgLib
                   .convertJavaLocaleToLCID(primaryLocale));
      }
      // Metadata locales go in a "locales" child with a count and one reg_md per locale, so the cp
      // element closes as a node; two locales, for example, give cn=2 and two reg_md entries.
      // Without locales the cp element closes empty.
      if (metadataLocales != null && metadataLocales.length > 0) {
        xmlcmd.CloseTag();
        xmlcmd.OpenTag("locales");
        xmlcmd.Attribute("cn", metadataLocales.length);
        xmlcmd.CloseTag();
        for (Locale locale : metadataLocales) {
          int lcid = ErrorMsgLib.convertJavaLocaleToLCID(locale);
          xmlcmd.OpenTag("reg_md");
          xmlcmd.Attribute("lcl_id", lcid);
          xmlcmd.CloseNodeTag();
        }
        xmlcmd.CloseNode("locales");
        xmlcmd.CloseNode("cp");
      } else {
        xmlcmd.CloseNodeTag();
      }
      xmlcmd.CloseCommand();
      CDSSMsg msg = CDSSMsg.getInstance();
      xmlcmd.Execute(sessionId, msg, 0);
      return msg;
    }

    @Override
    public void deleteProject(String sessionId, String projectId) throws MSTRWebAPIException {
        // Builds the nested command text by hand and sends it through sendXMLCommand, so a
        // negative result is thrown there; the reply and code holders are discarded.
        XMLBuilder builder = new XMLBuilder();
        builder.addChild("st");
        builder.addChild("sst");
        builder.addChild("st");
        builder.addChild("cmd");
        builder.addChild("delproj");
        XMLUtils.appendResolvedSessionId(sessionId, builder);
        builder.addAttribute("fg", 1);
        builder.addAttribute("did", projectId);
        builder.closeAll();
        sendXMLCommand(builder.toString(), sessionId, new IntWrapper(), new StringWrapper());
    }
    
    @Override
    public void modifySession(String sessionId, Integer sessionNotifyFrequency,
                              Integer readWindowSize, Integer sendWindowSize)
                                                        throws MSTRWebAPIException {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE,
            "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
            "modifySession", "ENTRY",
            new Object[] {sessionId, String.valueOf(sessionNotifyFrequency),
                          String.valueOf(readWindowSize),
                          String.valueOf(sendWindowSize)});
      }
      try {
        //A read window size less than 3 is invalid
        if (readWindowSize != null && readWindowSize < 3){
          readWindowSize = 3;
        }
        CDSSXMLCommand xmlcmd = new CDSSXMLCommand();
        xmlcmd.OpenCommand();
        xmlcmd.OpenTag("ms");
        xmlcmd.SessionID(sessionId);
        // Only the values given are sent; a null value leaves that attribute out of the request.
        if (sessionNotifyFrequency != null) {
          xmlcmd.Attribute("snf", sessionNotifyFrequency.intValue());
        }
        if (readWindowSize != null) {
          xmlcmd.Attribute("rws", readWindowSize.intValue());
        }
        if (sendWindowSize != null) {
          xmlcmd.Attribute("sws", sendWindowSize.intValue());
        }
        xmlcmd.CloseNodeTag();
        xmlcmd.CloseCommand();
        CDSSMsg msg = CDSSMsg.getInstance();
        xmlcmd.Execute(sessionId, msg, 0);
        int resultCode = msg.getResultCode();
        if (resultCode < 0) {
          msg.MsgBegin();
          String exceptionText = null;
          try {
            exceptionText = msg.UnPackString();
          } catch (MSTRWebAPIException e) {
            exceptionText = ErrorMsgLib.getAndFormatString(resultCode);
          }
          
          // wrap in an MSTRException and throw.
          MSTRWebAPIException e = new MSTRWebAPIException(exceptionText,
                                                          resultCode);
          Log.logger.logp(Level.SEVERE,
              "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
              "modifySession", "EXCEPTION", e);
          
          throw e;
        }
      } finally {
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE,
              "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
              "modifySession", "RETURN");
        }
      }
      
    }    
    
    /**
     * executes an XML command on the given session without any additional
     * wrappings and returns the server message holding the result.
     */
    private CDSSMsg executeXMLCommandCommon(CDSSXMLCommand xmlCommand, String sessionID,
                                            String method, int timeout, IntWrapper errorCode,
                                            StringWrapper failoverMessageID, IDSSXMLServerSession.FAILOVER allowFailover)
                                                       throws MSTRWebAPIException {
      // issue the command.
      CDSSMsg msg = CDSSMsg.getInstance();
      // A positive timeout selects the Execute form that takes a time limit; 0 or a negative value
      // uses the form without one.
      if (timeout > 0) {
        xmlCommand.Execute(sessionID, msg, 0, false, timeout, allowFailover);
      } else {
        xmlCommand.Execute(sessionID, msg, 0, allowFailover);
      }

      // retrieve the result
      int resultCode = msg.getResultCode();

      // return the failoverMsgID if appropriate
      if (failoverMessageID != null) {
          // The message id and result code are reported to the holders before the error check, so
          // callers still see them when an exception follows.
          failoverMessageID.setString(msg.getMessageID());
      }
      // report the result code to the caller if required.
      if (errorCode != null) {
          errorCode.setInt(resultCode);
      }

      // handle error
      if (resultCode < 0) {
          // retrieve error message and throw an MSTRWebAPIException.
          msg.MsgBegin();
          String errorMsg = null;
          try {
            errorMsg = msg.UnPackString();
          } catch (MSTRWebAPIException e) {
            errorMsg = ErrorMsgLib.getAndFormatString(resultCode);
          }

          // wrap in an MSTRException and throw.
          MSTRWebAPIException e = new MSTRWebAPIException(errorMsg, resultCode);

          // Logs under the given method name only when one is given.
          if (StringUtils.isNotEmpty(method)) {
              Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl",
                            method, "EXCEPTION", e);
          }

          throw e;
      }
      return msg;
    }

    String retrieveStringResultForXMLCommand(CDSSXMLCommand xmlCmd, String sessionID,
                                             String method, IntWrapper errorCode,
                                             StringWrapper failoverMessageID)
                                                 throws MSTRWebAPIException {
      // -1 selects the Execute form without a time limit in executeXMLCommandCommon.
      return retrieveStringResultForXMLCommand(xmlCmd, sessionID, method, -1, errorCode,
                                               failoverMessageID);
    }

    String retrieveStringResultForXMLCommand(CDSSXMLCommand xmlCmd, String sessionID,
                                             String method, int timeout, IntWrapper errorCode,
                                             StringWrapper failoverMessageID)
                                                 throws MSTRWebAPIException {
      // Failover is allowed by default.
      return retrieveStringResultForXMLCommand(xmlCmd, sessionID, method, timeout, errorCode,
                                               failoverMessageID, IDSSXMLServerSession.FAILOVER.ATTEMPT_FAILOVER);
    }

    String retrieveStringResultForXMLCommand(CDSSXMLCommand xmlCmd, String sessionID,
                                             String method, int timeout, IntWrapper errorCode,
                                             StringWrapper failoverMessageID, IDSSXMLServerSession.FAILOVER allowFailover)
                                                 throws MSTRWebAPIException {
        // issue the command.
        CDSSMsg msg = executeXMLCommandCommon(xmlCmd, sessionID, method, timeout, errorCode,
                                              failoverMessageID, allowFailover);

        // retrieve the blob
        msg.MsgBegin();

        // on success unpack the blob or return an empty string if there is no blob
        String xmlOut = "";
        if (msg.isThereData()) {
          xmlOut = msg.UnPackString();
        }
        return xmlOut;
    }

    byte[] retrieveBinaryResultForXMLCommand(CDSSXMLCommand xmlCmd, String sessionID,
                                             String method, IntWrapper errorCode,
                                             StringWrapper failoverMessageID)
                                                 throws MSTRWebAPIException {
        // issue the command.
        CDSSMsg msg = executeXMLCommandCommon(xmlCmd, sessionID, method, -1, errorCode,
                                              failoverMessageID, IDSSXMLServerSession.FAILOVER.ATTEMPT_FAILOVER);

        // retrieve the blob
        msg.MsgBegin();

        // on success unpack the blob or return null if there is no blob
        byte[] xmlOut = null;
        if (msg.isThereData()) {
            xmlOut = msg.UnPackBinary(new IntWrapper());
        }
        return xmlOut;
    }
    
    @Override
    public String sendXMLCommand(String xmlIn, String sessionID, IntWrapper errorCode,
                                 StringWrapper failoverMessageID)
                                                 throws MSTRWebAPIException {
        // Every sendXMLCommand form logs its failures under the name "sendXMLCommand".
        return retrieveStringResultForXMLCommand(getXMLCommandFromString(xmlIn), sessionID,
                                                 "sendXMLCommand", -1, errorCode, failoverMessageID);
    }

    @Override
    public String sendXMLCommand(String xmlIn, String sessionID, InputStream fileIn,
                                 long fileInSize, IntWrapper errorCode,
                                 StringWrapper failoverMessageID) throws MSTRWebAPIException {
        return retrieveStringResultForXMLCommand(getXMLCommandFromStringAndFile(xmlIn, fileIn, fileInSize),
                                                 sessionID, "sendXMLCommand", -1, errorCode, failoverMessageID);
    }
    
    @Override
    public String sendXMLCommand(final String xmlIn, final String sessionID, final InputStream fileIn,
        final long fileInSize, final IntWrapper errorCode,
        final StringWrapper failoverMessageID, final IDSSXMLServerSession.FAILOVER allowFailover) throws MSTRWebAPIException {
            return retrieveStringResultForXMLCommand(getXMLCommandFromStringAndFile(xmlIn, fileIn, fileInSize),
                                                     sessionID, "sendXMLCommand", -1, errorCode, failoverMessageID, allowFailover);
    }

    @Override
    public String sendXMLCommand(String xmlIn, String sessionID, InputStream fileIn,
                                 long fileInSize, int timeoutLimit, IntWrapper errorCode,
                                 StringWrapper failoverMessageID)
                                                 throws MSTRWebAPIException {
        return retrieveStringResultForXMLCommand(getXMLCommandFromStringAndFile(xmlIn, fileIn, fileInSize),
                                                 sessionID, "sendXMLCommand", timeoutLimit, errorCode, failoverMessageID);
    }
    
    @Override
    public String sendXMLCommand(final String xmlIn, final String sessionID, final InputStream fileIn,
        final long fileInSize, final int timeoutLimit, final IntWrapper errorCode,
        final StringWrapper failoverMessageID, final IDSSXMLServerSession.FAILOVER allowFailover) throws MSTRWebAPIException {
            return retrieveStringResultForXMLCommand(getXMLCommandFromStringAndFile(xmlIn, fileIn, fileInSize),
                                                     sessionID, "sendXMLCommand", timeoutLimit, errorCode, failoverMessageID, allowFailover);
    }

    @Override
    public byte[] sendBinaryXMLCommand(String xmlIn, String sessionID, IntWrapper errorCode,
                                       StringWrapper failoverMessageID)
                                                       throws MSTRWebAPIException {
        return retrieveBinaryResultForXMLCommand(getXMLCommandFromString(xmlIn), sessionID,
                                                 "sendXMLCommand", errorCode, failoverMessageID);
    }

    @Override
    public byte[] sendBinaryXMLCommand(String xmlIn, String sessionID, InputStream fileIn,
                                       long fileInSize, IntWrapper errorCode,
                                       StringWrapper failoverMessageID) throws MSTRWebAPIException {
        return retrieveBinaryResultForXMLCommand(getXMLCommandFromStringAndFile(xmlIn, fileIn, fileInSize),
                                                 sessionID, "sendXMLCommand", errorCode, failoverMessageID);
    }

    private CDSSXMLCommand getXMLCommandFromString(String xmlIn) {
        CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
        // The caller's XML is used as the command body as given, without the OpenCommand and
        // CloseCommand framing the other methods add.
        xmlCommand.Node(xmlIn);
        return xmlCommand;
    }

    private CDSSXMLCommand getXMLCommandFromStringAndFile(String xmlIn,
                                                         InputStream fileIn, long fileInSize) {
        CDSSXMLCommand xmlCommand = getXMLCommandFromString(xmlIn);
        // The stream is attached only when it is non-null and its size is positive.
        attachBinaryToCommand(xmlCommand, fileIn, fileInSize);
        return xmlCommand;
    }
    
    protected boolean lookupNameForTempClient() {
        // True only when the system preference lookupNameForTempClient is exactly "1"; missing
        // preferences give false.
        boolean lookupNameForTempClient = false;
        Preferences prefs = null;
        try {
            prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
        } catch (PreferencesException e) {
            
        }
        String value = prefs != null ? prefs.getValue("lookupNameForTempClient") : null;
        lookupNameForTempClient = "1".equals(value);
        return lookupNameForTempClient ;
    }

	/**
	 * @param cmd
	 *            the command to be filled with the outputstream into which the
	 *            contents of "binary"
	 * @param binary
	 *            the data to be written, as an input stream
	 * @param length
	 *            the length of the data to be written
	 */
	static void attachBinaryToCommand(final CDSSXMLCommand cmd, final InputStream binary, final long length) {
		CDSSXMLCommand.Callback callback = null;

		// Nothing is attached for a null stream or a size of 0 or less, so the command is sent
		// without extra data.
		if (binary != null && length > 0) {
			callback = new CDSSXMLCommand.Callback() {
				@Override
				public void beforeSend(CDSSXMLCommand command, Connection conn, CDSSMsg xMsg)
						throws MSTRWebAPIException {
					// Announces the payload size plus 7 bytes: 3 zero bytes and a 4-byte length.
					// Example: 10 bytes of data announce 17.
					xMsg.setExtraLength((int) length + 7);
				}

				@Override
				public void afterSend(CDSSXMLCommand command, Connection conn) throws MSTRWebAPIException {
					// TO DO: Change the signature to accept a long to handle
					// large payload
					validateDataLength((int) length);

					// Written after the command itself: 3 zero bytes, the length in opposite byte
					// order, then the stream in 1000-byte chunks, flushed at the end. The input
					// stream is closed afterwards, even on failure.
					BufferedInputStream bufferedInput = new BufferedInputStream(binary);
					try {
						OutputStream socketOutputStream = conn.getSocket().getOutputStream();
						BufferedOutputStream bufferedOut = new BufferedOutputStream(socketOutputStream);

						attachExtraBytes(bufferedOut);
						bufferedOut.write(EndianLib.intToOppositeEndianBytes((int) length));

						int bytesRead;
						byte[] mybytearray = new byte[1000];
						while ((bytesRead = bufferedInput.read(mybytearray)) > 0) {
							bufferedOut.write(mybytearray, 0, bytesRead);
						}

						bufferedOut.flush();
					} catch (IOException e) {
						throw new MSTRWebAPIException(e);
					} finally {
						try {
							bufferedInput.close();
						} catch (IOException e2) {

						}
					}
				}
			};
		}

		if (callback != null) {
			cmd.setCallback(callback);
		}
	}

	/**
	 * 
	 * <b>Description:</b> Attach wallet information
	 * 
	 * @param command
	 * @param profileWallet
	 * @param binaries
	 * @param sizeEncryptedData
	 */
	static void attachWalletToCommand(final CDSSXMLCommand command, final byte[] profileWallet,
			final List<byte[]> binaries, final int sizeEncryptedData) {
		// send wallet information in the buffer
		if (profileWallet != null && binaries != null) {
			// Set only when both the wallet and the binaries are given; otherwise the command gets
			// no callback.
			CDSSXMLCommand.Callback setMsgSizeCallback = new CDSSXMLCommand.Callback() {
				@Override
				public void beforeSend(CDSSXMLCommand command, Connection connection, CDSSMsg msg)
						throws MSTRWebAPIException {
					// Extra length = 3 zero bytes + 4-byte wallet length + wallet + 4-byte data
					// length + data. Example: a 20-byte wallet and 100 bytes of data announce 131.
					msg.setExtraLength(sizeEncryptedData + 7 + (profileWallet.length + 4));
				}

				@Override
				public void afterSend(CDSSXMLCommand command, Connection connection) throws MSTRWebAPIException {
					validateDataLength(sizeEncryptedData);

					// write to a buffered stream over the socket output
					try {
						OutputStream outputStream = connection.getSocket().getOutputStream();
						BufferedOutputStream bufferedOut = new BufferedOutputStream(outputStream);

						attachExtraBytes(bufferedOut);
						// Write profileWallet info into stream
						bufferedOut.write(EndianLib.intToOppositeEndianBytes(profileWallet.length));
						// The wallet bytes follow their length; attachWalletBinary then writes the
						// data length and data and flushes.
						new ByteArrayInputStream(profileWallet).transferTo(bufferedOut);

						// Invoke attachWalletBinary directly
						attachWalletBinary(bufferedOut, binaries, sizeEncryptedData);
					} catch (IOException e) {
						throw new MSTRWebAPIException(e);
					}
				}
			};

			command.setCallback(setMsgSizeCallback);
		}
	}

	/**
	 * 
	 * @param command
	 * @param binaries
	 * @param sizeEncryptedData
	 */
	static void attachWalletBinaryToCommand(final CDSSXMLCommand command, final List<byte[]> binaries,
			final int sizeEncryptedData) {
		// send wallet information in the buffer
		if (binaries == null) {
			return;
		}

		CDSSXMLCommand.Callback attachBinaryCallback = new CDSSXMLCommand.Callback() {
			@Override
			public void beforeSend(CDSSXMLCommand command, Connection connection, CDSSMsg msg)
					throws MSTRWebAPIException {
				// Extra length is the data plus 7: 3 zero bytes and the 4-byte data length.
				// sizeEncryptedData must equal the summed lengths of the binaries for this to
				// match what is written.
				msg.setExtraLength(sizeEncryptedData + 7);
			}

			@Override
			public void afterSend(CDSSXMLCommand command, Connection connection) throws MSTRWebAPIException {
				validateDataLength(sizeEncryptedData);

				// write to a buffered stream over the socket output
				try {
					OutputStream outputStream = connection.getSocket().getOutputStream();
					BufferedOutputStream bufferedOut = new BufferedOutputStream(outputStream);

					attachExtraBytes(bufferedOut);

					attachWalletBinary(bufferedOut, binaries, sizeEncryptedData);
				} catch (IOException e) {
					throw new MSTRWebAPIException(e);
				}

			}
		};
		command.setCallback(attachBinaryCallback);
	}

	private static void validateDataLength(int sizeEncryptedData) {
		if (sizeEncryptedData > Integer.MAX_VALUE) {
			throw new RuntimeException(
					"Data size is limited to " + Integer.MAX_VALUE + ". Unable to process data of length + "
							+ sizeEncryptedData);
		}
	}

	private static void attachExtraBytes(BufferedOutputStream bufferedOut) throws IOException {
		// Three zero bytes precede every attached payload and are counted in the announced extra
		// length.
		final byte[] extraBytes = new byte[] { 0, 0, 0 };
		bufferedOut.write(extraBytes);
	}

	private static void attachWalletBinary(BufferedOutputStream bufferedOut, final List<byte[]> binaries,
			final int sizeEncryptedData) throws IOException {
		// Write encrypted data sent by ACM
		bufferedOut.write(EndianLib.intToOppositeEndianBytes(sizeEncryptedData));
		// Null or empty arrays are skipped; the rest are written in list order, and the stream is
		// flushed once at the end.
		for (byte[] currentByte : binaries) {
			if (currentByte != null && currentByte.length > 0) {
				try (InputStream inputStream = new ByteArrayInputStream(currentByte);) {
					inputStream.transferTo(bufferedOut);
				}
			}
		}

		bufferedOut.flush();
	}

	/**
	 * 
	 * @param masterSessionId
	 * @param nodesIn
	 * @return
	 * @throws MSTRWebAPIException
	 */
	static SessionCloser createArbitraryEphemeralSession(final IDSSXMLSessionId.IMasterSessionId masterSessionId,
			final Collection<CDSSXMLClusterNode> nodesIn) throws MSTRWebAPIException {
		// Tries the nodes in the given order and returns a closer for the first session created
		// with the master's stored parameters and JWT; the caller must close it to end that
		// session.
		ACMMasterSessionBundle acmBundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle(masterSessionId);

		if (acmBundle == null) {
			throw new MSTRWebAPIException("Cannot create session because the Master Session is not valid.");
		}

		ACMCreateSessionParams acmCSParams = acmBundle.mCSParams;

		MSTRWebAPIException lastExceptionEncountered = null;
		for (CDSSXMLClusterNode currentNode : nodesIn) {
			try {
				CDSSXMLServerSessionImpl xml = (CDSSXMLServerSessionImpl) DSSXMLClassFactory.getServerSessionInstance();
				xml.putServerName(currentNode.getNodeName());
				xml.putPort(currentNode.getPort());
				xml.putApplicationType(acmCSParams.mApplicationType);
				return createEphemeralSession(xml, acmCSParams, acmBundle.mJwt);
			} catch (MSTRWebAPIException e) {
				// Keeps only the latest failure; an empty node list throws a separate error.
				lastExceptionEncountered = e;
			}
		}

		// If we reached here, we failed to create an ephemeral session on any
		// of the nodes.
		// We'll go ahead and throw the last MSTRWebAPIException encountered,
		// or a gentle message if the nodesIn were empty.
		if (lastExceptionEncountered != null) {
			throw lastExceptionEncountered;
		} else {
			throw new MSTRWebAPIException("Cannot create session because the list of available IServers is empty.");
		}
	}

	private static SessionCloser createEphemeralSession(CDSSXMLServerSessionImpl xml, ACMCreateSessionParams acmCSP, final String projectName, final String userName)
			throws MSTRWebAPIException {
		return hCreateEphemeralSession(xml, acmCSP, Optional.ofNullable(projectName), Optional.ofNullable(userName),
				Optional.empty());
	}

	private static SessionCloser createEphemeralSession(CDSSXMLServerSessionImpl xml, 
			ACMCreateSessionParams acmCSP, ACMJwt acmJwt) throws MSTRWebAPIException {
		return hCreateEphemeralSession(xml, acmCSP, Optional.empty(), Optional.empty(), Optional.of(acmJwt));
	}

	private static SessionCloser hCreateEphemeralSession(CDSSXMLServerSessionImpl xml, ACMCreateSessionParams acmCSP,
			final Optional<String> projectNameOpt, final Optional<String> userNameOpt, Optional<ACMJwt> acmJwtOpt) throws MSTRWebAPIException {
		// An absent JWT becomes an empty one, so hCreateSession keeps the stored auth mode unless
		// another rule changes it.
		final ACMJwt acmJwt = acmJwtOpt.orElse(new ACMJwt(""));

		// Created on any node (CONNECT_SPECIFICALLY.NO) without requesting a JWT; the config
		// session it yields is wrapped in a SessionCloser with the stored flags and application
		// type.
		SessionInfo si = xml.hCreateSession(
				Optional.empty(), // no encryption needed here
				acmCSP.mClientVersion,
				acmCSP.mUsherEmail, acmCSP.mUseExt, acmCSP.mL, acmCSP.mUid,
				projectNameOpt.orElse(""), // projectName
				userNameOpt.orElse(""), // userName
				Optional.empty(), // sessionPassword,
				Optional.empty(), // This MUST be empty in order to convert to
									// project session during hCreateSession
				acmCSP.mRegionalOptions, acmCSP.mResolveRegionalOptionsOnly, acmCSP.mLocale, acmCSP.mClientID,
				acmCSP.mAuthMode, acmCSP.mSessionFlags, acmCSP.mExtraParams, acmCSP.mAccessToken,
				null, // appPassword, this does not need to be encrypted any
						// longer.
				null, acmJwt,
				REQUEST_JWT.REQUEST_JWT_NO, CONNECT_SPECIFICALLY.NO);

		return xml.new SessionCloser(si.mConfigSessionId, acmCSP.mSessionFlags, acmCSP.mApplicationType);
	}

	/**
	 * 
	 * <b>Description:</b> Should be called to write to the log of the
	 * ServerSession instance being created
	 * 
	 * @return a newly created Decision log instance.
	 */
	ACMDecisionLog.DecisionForCreateSession.Log createDecisionForCreateSession() {
		// Called once per hCreateSession call, so each creation writes its own decision log at
		// INFO.
		return new ACMDecisionLog.DecisionForCreateSession.Log(ACMDecisionLog.logger, Level.INFO);
	}

	private static MSTRWebAPIException apiException(String className, CDSSMsg argMsg, int code, String exceptionMessage) {
		return EXCEPTION_HELPER.apiException(className, argMsg, code, exceptionMessage);
	}

	/**
	 * Groups ids by their server session id so hCloseSessions closes each underlying session once.
	 * Example: A as a config id, A with P1, and B with P2 and P3 give one close for A's config
	 * session and two for B's project sessions.
	 */
	private static class SessionIdCloseConsolidator {
		final IDSSXMLSessionId mSessionId;
		final HashSet<String> mProjectIds;
		boolean mHasConfig;

		// Hide the constructor so that only the getOrCreateConsolidator()
		// method gets to create this instance.
		private SessionIdCloseConsolidator(final IDSSXMLSessionId sessionId_) {
			mSessionId = sessionId_;
			mProjectIds = new HashSet<>();
			mHasConfig = false;
		}

		private void addConfig() {
			mHasConfig = true;
		}

		private void addProjectId(final String projectId_) {
			mProjectIds.add(projectId_);
		}

		private static SessionIdCloseConsolidator getOrCreateConsolidator(
				HashMap<SessionIdCloseConsolidator, SessionIdCloseConsolidator> consolidationMap,
				IDSSXMLSessionId sessionId) {
			// We need to create a consolidator so that we can do a hash search.
			// If the consolidator is already in the map, then we go ahead and
			// return it.
			// Otherwise, we will add the "transient" consolidator that was
			// created here.
			SessionIdCloseConsolidator temp = new SessionIdCloseConsolidator(sessionId);
			// A temporary consolidator serves only as the lookup key; equals and hashCode look at
			// the server session id alone.
			SessionIdCloseConsolidator consolidator = consolidationMap.get(temp);

			if (consolidator != null) {
				return consolidator;
			}

			consolidationMap.put(temp, temp);
			return temp;
		}

		private static Optional<String> getProjectId(IDSSXMLSessionId sessionId) {
			try {
				if (sessionId.hasProjectId()) {
					return Optional.of(sessionId.getProjectId());
				}
			} catch (MSTRWebAPIException e) {
				// could never happen, it has a project id since we originated
				// from
				// it
			}
			return Optional.empty();
		}

		/**
		 * Given a SessionIdCloseConsolidator that has been appropriately
		 * loaded (May have 1 config and many project sessions), generate a list
		 * of IDSSXMLSessionIds that are applicable to closing.
		 * 
		 * @param sessionIdCloseConsolidator
		 * @return
		 */
		private static List<IDSSXMLSessionId> getSessionIds(SessionIdCloseConsolidator sessionIdCloseConsolidator) {
			try {
				List<IDSSXMLSessionId> sessionIds = new ArrayList<>();

				// A config entry wins: the config session is closed alone and the project ids
				// recorded for that session are not closed separately.
				if (sessionIdCloseConsolidator.mHasConfig) {
					sessionIds.add(IDSSXMLSessionIdParser
							.convertToConfigSessionId(sessionIdCloseConsolidator.mSessionId));
				} else {
					for (String projectId : sessionIdCloseConsolidator.mProjectIds) {
						sessionIds.add(IDSSXMLSessionIdParser
								.convertToProjectSessionId(sessionIdCloseConsolidator.mSessionId, projectId));
					}
				}

				return sessionIds;
			} catch (MSTRWebAPIException e) {
				// This should never happen as long as the sessionId passed in
				// is appropriate and
				// valid semantically.
				// At any rate, we will return an empty list as we do not have
				// enough information
				// to successfully fill in a list, anyway.
				return new ArrayList<>();
			}
		}

		static List<IDSSXMLSessionId> consolidateSessions(Collection<IDSSXMLSessionId> sessionIds) {
			final HashMap<SessionIdCloseConsolidator, SessionIdCloseConsolidator> consolidationMap = new HashMap<>();

			for (IDSSXMLSessionId currentSessionId : sessionIds) {
				SessionIdCloseConsolidator sessionIdCloseConsolidator = getOrCreateConsolidator(consolidationMap,
						currentSessionId);
				Optional<String> projectIdOpt = getProjectId(currentSessionId);

				if (projectIdOpt.isPresent()) {
					sessionIdCloseConsolidator.addProjectId(projectIdOpt.get());
				} else {
					sessionIdCloseConsolidator.addConfig();
				}
			}

			List<IDSSXMLSessionId> retList = new ArrayList<>();

			// The values come in HashMap order, so the close order does not follow the input
			// order.
			for (SessionIdCloseConsolidator currentConsolidator : consolidationMap.values()) {
				for (IDSSXMLSessionId currentId : getSessionIds(currentConsolidator)) {
					retList.add(currentId);
				}
			}

			return retList;
		}

		@Override
		public boolean equals(Object other) {
			// Equality means compareTo returns 0, which compares session ids ignoring case.
			return compareTo(other) == 0;
		}

		@Override
		public int hashCode() {
			// This is necessary because our equals method is overridden.
			// Honestly, this hashCode method isn't going to be hit too often,
			// so as long as we do something reasonable, we're going to be all right.
			return mSessionId.getSessionId().hashCode();
		}

		/**
		 * Orders by session id without regard to case; null and objects of other types compare as
		 * -1.
		 */
		public int compareTo(Object other) {
			if (other == null) {
				return -1;
			}

			if (this == other) {
				return 0;
			}

			if (other instanceof SessionIdCloseConsolidator) {
				SessionIdCloseConsolidator otherSi = (SessionIdCloseConsolidator) other;
				return this.mSessionId.getSessionId().compareToIgnoreCase(otherSi.mSessionId.getSessionId());
			}

			return -1;
		}
	}

	/**
	 * <b>Class:</b> SessionInfo
	 * <p>
	 * <b>Description:</b> A bean type (basically a struct) that holds
	 * information about a Session that we would like to hold on to
	 * 
	 * @custom.do-not-edit
	 */
	public static class SessionInfo {
		/**
		 * The associated ConfigSessionId.
		 */
		public final IDSSXMLSessionId.IConfigSessionId mConfigSessionId;

		/**
		 * If "Navigation to Project" was made
		 */
		public final Optional<IDSSXMLSessionId.IProjectSessionId> mProjectSessionIdOpt;

		/**
		 * The JWT associated with the Config Session.
		 */
		public final ACMJwt mJwt;

		/**
		 * Session timeout information
		 */
		public final int mIServerSessionIdleTimeout;

		/**
		 * MarriedConfigProjectSessionCreator splits the session id into the config id and an
		 * optional project id, guided by the optional string.
		 */
		public SessionInfo(IDSSXMLSessionId sessionId, ACMJwt jwt, final int iServerSessionIdleTimeout,
				final Optional<String> nodeNamePortNumberOpt) throws MSTRWebAPIException {
			mJwt = jwt;

			// The IServerSession timeout (contained in the session info) is
			// what we really need to know: the Session should be "alive" for
			// at least as long as the IServerSession timeout.
			mIServerSessionIdleTimeout = iServerSessionIdleTimeout;

			ACMSessionDistributionHelper.MarriedConfigProjectSessionCreator mcpsc = new ACMSessionDistributionHelper.MarriedConfigProjectSessionCreator(
					sessionId, nodeNamePortNumberOpt);

			mConfigSessionId = mcpsc.mConfigSessionId;
			mProjectSessionIdOpt = mcpsc.mProjectSessionIdOpt;
		}

		public SessionInfo(IDSSXMLSessionId sessionId, ACMJwt jwt, final Optional<String> nodeNamePortNumberOpt)
				throws MSTRWebAPIException {
			// Looks the idle timeout up for the session id when the caller does not supply one.
			this(sessionId, jwt, ACMSDKHelpers.IServerSessionIdleTimeout.getIServerSessionIdleTimeout(sessionId),
					nodeNamePortNumberOpt);
		}
	}

	/**
	 * This enum is the internal regrouping of when a DSSXML Project status is
	 * mapped to OFFLINE.
	 */
	private static enum EnumDSSXMLProjectStatusBitWise {
		/**
		 * The project status 0.
		 */
		DssProjectStatusReservedBitWise(0), DssProjectStatusExecIdleBitWise(1), DssProjectStatusRequestIdleBitWise(
				2), DssProjectStatusWHExecIdleBitWise(4), DssProjectStatusFullIdleBitWise(
						7), DssProjectStatusActiveBitWise(8), DssProjectStatusOfflineBitWise(
								256), DssProjectStatusOfflinePendingBitWise(512), DssProjectStatusErrorStateBitWise(
										256), DssProjectStatusOnlinePendingBitWise(2048);

		/**
		 * The resultant value associated to the name of the status.
		 */
		private final int _flagValue;

		/**
		 * Constructor that sets the value of the project status.
		 * 
		 * @param aFlag the value of the relevant project status name.
		 */
		EnumDSSXMLProjectStatusBitWise(int aFlag) {
			_flagValue = aFlag;
		}

		/**
		 * This method returns the resultant value.
		 * 
		 * @return the value.
		 */
		int getFlagValue() {
			return _flagValue;
		}

		/**
		 * This method maps the project status flag to the corresponding DSSXML
		 * project status bitwise value.
		 * 
		 * @param ia_arrayOfFlag the project status flag (in list format) from
		 *                       the web V2 response.
		 * @return the DSSXML project status bitwise value.
		 */
		static int getStatusFlag(int[] ia_arrayOfFlag) {
			// Starts from 0, the reserved value, and ORs one value per flag. Example: {0, -2}
			// gives 8 | 512 = 520, {5} gives 5, and null gives 0, which getProjects treats as no
			// filter.
			int lvi_ProjectStatusValue = DssProjectStatusReservedBitWise.getFlagValue();
			if (ia_arrayOfFlag == null) {
				return lvi_ProjectStatusValue;
			}

			// Change project status value depending on the received flag.
			// 0 maps to the Active status (8).
			// -1 to -4 map to Offline, Offline Pending, Error state and
			// Online Pending respectively.
			// Any other flag is combined as is.
			for (int lvi_flag : ia_arrayOfFlag) {
				switch (lvi_flag) {
				case 0:
					// Active status
					lvi_ProjectStatusValue |= DssProjectStatusActiveBitWise.getFlagValue();
					break;
				case -1:
					// Offline status, from web V2 response
					lvi_ProjectStatusValue |= DssProjectStatusOfflineBitWise.getFlagValue();
					break;
				case -2:
					// Offline Pending status, from web V2 response
					lvi_ProjectStatusValue |= DssProjectStatusOfflinePendingBitWise.getFlagValue();
					break;
				case -3:
					// Error state status, from web V2 response
					lvi_ProjectStatusValue |= DssProjectStatusErrorStateBitWise.getFlagValue();
					break;
				case -4:
					// Online Pending from web V2 response
					lvi_ProjectStatusValue |= DssProjectStatusOnlinePendingBitWise.getFlagValue();
					break;
				default:
					lvi_ProjectStatusValue |= lvi_flag;
					break;
				}
			}

			return lvi_ProjectStatusValue;
		}
	}

	/*
	 * A wrapper class for internal use only to store the last action result
	 * returned from server.
	 */
	private static class LastActionResult {
		public String mSessionId;
		public Calendar mLastActionTime;
	}

	/**
	 * Parses a last action result XML with elements in the format of, e.g.
	 * <last_action sid='DCC3873545309C1ACF002783F0F0AB3B' ti='2010-6-1 17:12:6.199' />
	 */
	private static class GetLastActionParser {

		Map<String, LastActionResult> mLastActionResults = new HashMap<>();
		
		public GetLastActionParser (String getLastActionResultXML) throws XMLSupportException, ParseException, MSTRWebAPIException {
	        // Numeric fields of the pattern accept fewer digits, so a time such as "17:12:6.199"
	        // parses.
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

			NodeList nodes = DOMSupport.newInstance().parse(getLastActionResultXML).getDocumentElement()
					.getElementsByTagName("last_action");
			
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeName().equals("last_action")) {

					LastActionResult actionResult = new LastActionResult();
					NamedNodeMap lboNamedNodeMap = node.getAttributes();

					Node nSID = lboNamedNodeMap.getNamedItem("sid");
					actionResult.mSessionId = nSID.getNodeValue();

					Node nTI = lboNamedNodeMap.getNamedItem("ti");
					String timeString = nTI.getNodeValue();
					actionResult.mLastActionTime = Calendar.getInstance();

					Date date;
					
					date = sdf.parse(timeString);
					
		            // then add time zone offset
					actionResult.mLastActionTime.setTime(date);
					// The text is parsed in the default time zone and then moved by that zone's
					// offset, so the stored instant is the text read as UTC. Example: in UTC+1,
					// "17:12:06.199" parses to 16:12:06.199 UTC, and adding 3,600,000 ms gives
					// 17:12:06.199 UTC.
					actionResult.mLastActionTime.add(Calendar.MILLISECOND,
					    actionResult.mLastActionTime.getTimeZone().getOffset(actionResult.mLastActionTime.getTimeInMillis()));
					
					// A repeated sid keeps the time of the last element that names it.
					mLastActionResults.put(actionResult.mSessionId, actionResult);
				}
			}
			
		}

	}
	
	
	private static class GetUserAllPrivilegeMainHandler extends AbstractHandler {

		GetUserAllPrivilegeMainHandler(CDSSUserProjectPrivilege privilege)throws SAXSupportException
		{
			this.projectPrivilege = privilege;
		}
		
		CDSSUserProjectPrivilege projectPrivilege;		
		
		String projectId = "";
		
		List<Integer> privilegeMasks;
		
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes) throws Exception 
		{
			// A "pris" element at depth 2 starts a project: its pgd ("0" when missing) and an
			// empty mask list.
			if(this.depth == 2 && "pris".equals(localName))
			{
				projectId = attributes.getStrValue("pgd", "0");
				privilegeMasks = new ArrayList<Integer>();
			}
		}

		protected void doEndElement(String uri, String localName, String qName) throws Exception 
		{
			if(this.depth == 2 && "pris".equals(localName))
			{
				// At the end of the project each int mask becomes 4 bytes, low byte first.
				// Example: 258 (0x102) gives 02 01 00 00.
				int maskSize = privilegeMasks.size();
				byte[] arrayPrivilege = new byte[maskSize * 4];
				int i = 0;
				while( i < maskSize * 4)
				{
					int temp = privilegeMasks.get(i / 4);
					arrayPrivilege[i] = (byte)temp;
					arrayPrivilege[i + 1] = (byte)(temp >>> 8);
					arrayPrivilege[i + 2] = (byte)(temp >>> 16);
					arrayPrivilege[i + 3] = (byte)(temp >>> 24);
					
					i += 4;
				}
				
				projectPrivilege.SetPrivilegeMask(projectId, arrayPrivilege, maskSize * 4);	
			}
			else if(this.depth == 3 && "pri".equals(localName) && this.getText().length() > 0)
			{
				try
				{
					// Non-empty "pri" text at depth 3 is one mask word; text that is not an int is
					// skipped.
					Integer mask = Integer.valueOf(this.getText());
					this.privilegeMasks.add(mask);
				}
				catch(NumberFormatException e)
				{
				}
			}
		}
		
	}

}
