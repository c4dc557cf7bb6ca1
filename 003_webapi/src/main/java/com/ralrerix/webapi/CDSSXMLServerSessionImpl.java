package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.acm.ACMGSSCredential;
import com.ralrerix.webapi.acm.ACMLogHelper;
import com.ralrerix.webapi.acm.Log;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import org.xml.sax.SAXException;

class CDSSXMLServerSessionImpl extends CDSSXMLServerSession
      implements IDSSXMLServerSession
{

   /*
    * Reads the "vr" attribute of the "version" element of a server version response
    */
   private static class GetServerVersionHandler extends AbstractHandler
   {
      /**
       * Stays empty, not null, when the reply has no "version" element.
       */
      private String serverVersion = "";

      GetServerVersionHandler() throws SAXSupportException
      {
      }

      protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws Exception
      {
         if ("version".equals(localName))
         {
            // If several "version" elements appear, the last one wins.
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
    * An empty mEx means no exception was raised for that id, which includes skipped hanging or
    * dead nodes.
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


   private static final ExceptionHelper EXCEPTION_HELPER =
         new ExceptionHelper(CLASSNAME);

   // the default method
   private static final String DEFAULT_METHOD_NAME = "sendXMLCommand";

   // server name and port
   private String mServerName = null;
   private int mPort = 0;

   // flag indicating if a session is open
   private boolean mSessionOpen;

   private boolean mCreateNew;

   // Number of objects in regular working set
   private int mRegularWorkingSetSize,

   // Number of objects in search working set
   mSearchWorkingSetSize;

   private String ssoTrustToken;

   private String sessionKey;

   private String LDAPDN;

   // application type sent to the server
   private int applicationType;

   // ApplicationType set flag
   private boolean applicationTypeSet;

   private final ACMGSSCredential mGSSCredential;

   private int serverEncryptionVersion;

   private IDSSXMLClusterAdmin admin = null;

   private IDSSXMLAdmin adm = DSSXMLClassFactory.getAdminInstance();

   private static final String PROP_CLIENT_NAME_LOOKUP = "mstr.clientNameLookup";

   static boolean clientNameLookup;

   // hexadecimal digit characters
   private static final char[] digits;

   private static final String zeroSessionId = "00000000000000000000000000000000";

   /**
    * Defaults to true. Only a non-empty property overrides it, and Boolean.parseBoolean makes
    * anything other than "true" (any case) false. Any exception leaves the value as set so far.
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
      digits = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
   }



   /**
    * serverEncryptionVersion -1 is the state in which ChangePassword may negotiate encryption with
    * the server. applicationType stays at its default with applicationTypeSet false until a caller
    * sets it.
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
         cmd = new CDSSXMLCommand();
         cmd.OpenCommand();
         cmd.OpenTag("rses");

         cmd.SessionID(sessionId);

         cmd.CloseNodeTag();
         cmd.CloseCommand();

         msg = CDSSMsg.getInstance();

         cmd.Execute(sessionId, msg, 0);

         int res = msg.getResultCode();

         // A negative result code is an error. The server's message is preferred, and the
         // localized text for the code is used when no message can be unpacked.
         if (res < 0)
         {
            // Rewinds the reply so the error string is read from its start.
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
         // Both passwords are replaced by null in the logged parameters, so they never reach the
         // log.
         Log.logger.logp(Level.FINE, CLASSNAME, "ChangePassword", "ENTRY", new String[]{sessionId, null, null});
      }

      CDSSXMLCommand cmd = null;
      CDSSMsg msg;

      try
      {

         int encryptionAttr;
         boolean aesMode = adm.getEncryptionMode() == EncryptionMode.AES;
         int encryptionLevel = 0;
         int encryptionProtocol = 0;
         // Encoding key for the user data. It is replaced when the server reports a different one,
         // and that alone forces a resend.
         int skey = ServerEncoding.getUserDataEncoding(mServerName, mPort);

         if (encryptPasswordOnly(aesMode))
         {
            // Starts from the level recorded for this server and port, with protocol 1. In AES
            // mode, or when serverEncryptionVersion is 1, both stay 0 and no job attribute is
            // sent.
            encryptionLevel = UserData.getEncryptionLevel(mServerName, mPort);
            encryptionProtocol = 1;
         }

         // set when the server asks for a different encryption and the request is to be resent
         boolean reencrypt = false;

         do {
            // Checked on every pass, because the level and protocol can rise after negotiation.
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
            if (encryptPasswordOnly(aesMode))
            {
               cmd.Attribute("pwd",
                             cmd.converter.encrypt(password, mServerName, mPort),
                             true); // encrypted

               // prepare IServer-based encryption
               cmd.Attribute("npwd",
                             cmd.converter.encrypt(newPassword, mServerName, mPort),
                             true); // encrypted
               // The job attribute passed to Execute carries the level, protocol and encoding key
               // of this attempt. It must be rebuilt on every pass, because negotiation may have
               // changed any of them.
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

            // On the resend pass the flag is cleared first, so the loop ends unless the server
            // asks again. A failed resend resets serverEncryptionVersion to -1, so negotiation can
            // run again, but it only resends if the server now reports yet another level, protocol
            // or encoding. Otherwise the error is thrown below. A successful resend falls through
            // and the loop exits normally.
            if (reencrypt)
            {
               reencrypt = false;
               if (res < 0)
                  serverEncryptionVersion = -1;
            }
            else if (res >= 0)
               return;

            // Negotiation is tried only outside AES mode and only while serverEncryptionVersion is
            // -1. Setting it to 2 below stops repeated renegotiation until a failed resend resets
            // it.
            if (res == -2147216959
                  && !aesMode // Don't override ALWAYS_TRY_AES decision
                  && serverEncryptionVersion == -1) // Don't attempt again with many different calls to encrypted RPCs
            {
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

                  // A resend is scheduled only if the server's level, protocol or encoding differs
                  // from what was just sent. If all match, reencrypt stays false and the error is
                  // reported below.
                  if (eLevel != encryptionLevel || eProtocol != encryptionProtocol)
                  {
                     encryptionLevel = eLevel;
                     encryptionProtocol = eProtocol;
                     // Any value other than 1 keeps encryptPasswordOnly true, so the resend still
                     // encrypts both password fields.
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
    * False in AES mode or once serverEncryptionVersion is 1. The constructor default of -1 and the
    * negotiated value 2 both mean the password fields are encrypted.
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
      boolean result = false;

      // sVersion is overwritten with this API's version, so any value the caller put in it is not
      // used for the comparison.
      if (sVersion != null)
         sVersion.setString("11.3.1060.00468J");

      String sCurVersion = getServerVersion();
     // Without sUsedVersion the result is always false, even though the server version has already
     // been fetched.
     if (sUsedVersion != null)
     {
        // save server version to output parameter
        sUsedVersion.setString(sCurVersion);

        if (sVersion != null && sVersion.getString() != null)
        {
           if (sVersion.getString().length() > 0)
           {
              // A trailing "J" is ignored when comparing. For example, "11.3.1060.00468J" matches
              // a server reporting "11.3.1060.00468".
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
         // The cache wraps loader failures. The original MSTRWebAPIException is rethrown so the
         // caller keeps its error code.
         if (e.getCause() instanceof MSTRWebAPIException)
         {
            throw (MSTRWebAPIException)e.getCause();
         }
         throw new MSTRWebAPIException(e);
      }
      return serverVersion;
   }

   String loadServerVersion() throws MSTRWebAPIException
   {
      if (Log.logger.isLoggable(Level.FINE))
      {
         Log.logger.logp(Level.FINE, CLASSNAME, "getServerVersion", "ENTRY", new Object[0]);
      }

      String sCurVersion = null;
      try
      {
         // Rejected before any request is built, since no server can be contacted.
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
         // Only the value "1" selects the XML request. Missing preferences, a PreferencesException
         // or any other value fall back to the direct version call.
         useXMLAPI = "1".equalsIgnoreCase(useXMLAPIStr);

         CDSSMsg msg = CDSSMsg.getInstance();
         CDSSXMLCommand cmd = new CDSSXMLCommand();

         if (useXMLAPI)
         {
            cmd.OpenCommand();
            cmd.OpenTag("get_server_version");
            cmd.CloseNodeTag();
            cmd.CloseCommand();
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

         // Rewinds the reply so the string is read from its start.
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
      IDSSXMLSessionId csid = IDSSXMLSessionId.Factory.CreateSessionId(sessionId);

      if (ACMSessionIdResolver.getUseAsymmetricClustering())
      {
         int sessionAppType = this.applicationType;

         Map<IDSSXMLSessionId, Boolean> getIsCloseableSessions = new HashMap<IDSSXMLSessionId, Boolean>();

         // Without a master session, this object's application type is used. The closeability map
         // stays empty, so every session counts as closeable.
         IDSSXMLSessionId.IMasterSessionId masterId = ACMSessionIdResolver.getInstance().getMasterSessionId(sessionId);
         if (masterId != null)
         {
            sessionAppType = ACMSessionIdResolver.getInstance().getApplicationType(masterId);
            getIsCloseableSessions = ACMSessionIdResolver.getInstance().enumIsCloseable(masterId);
         }

         // Only the sessions returned here are considered for closing.
         Collection<IDSSXMLSessionId> sessions = ACMSessionIdResolver.getInstance().removeSessionId(csid);

         Collection<IDSSXMLSessionId> closeableSessions = new ArrayList<IDSSXMLSessionId>();

         for (IDSSXMLSessionId tmpSId : sessions)
         {
            Boolean currentIsCloseable = getIsCloseableSessions.get(tmpSId);
            // A missing entry counts as closeable. Only an explicit false skips the close, and the
            // skip is logged at FINE with the obscured id.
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

         // Per-session failures are collected rather than thrown, so one failure does not stop the
         // remaining closes. They are only logged.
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
         try
         {
            hCloseSession(csid, closeFlag, Optional.of(applicationType));
         }
         catch(MSTRWebAPIException e)
         {
            // Close failures are logged, not rethrown, so CloseSession does not fail on a server
            // error here.
            Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "EXCEPTION", e);
         }
      }
   }



   /*
    * Attempt to close sessions
    */
   Collection<ClosedSession> hCloseSessions(Collection<IDSSXMLSessionId> sessionIds, int closeFlag, Optional<Integer> applicationType)
   {
      Collection<ClosedSession> out = new ArrayList();

      // Closes the consolidated set, so the result has one entry per consolidated id, not one per
      // input id.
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

        // The resolved id is used only for the node checks. The command itself carries the
        // augmented id as given.
        IDSSXMLSessionId resolvedCsid = ACMSessionIdResolver.resolveSessionId(csid.getAugmentedSessionId());
        // A hanging or dead node makes this return without error. hCloseSessions then records the
        // session as closed with no exception, even though no close request was sent.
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
            // The close flag is sent only when non-zero.
            if(0 != closeFlag)
               cmd.Attribute("snf",
                     closeFlag);
            //If the caller didn't provide a client type, use the session's application type
            int sessionType = applicationType;
            // An empty option falls back to this object's application type.
            if (applicationTypeOpt.isPresent())
            {
               sessionType = applicationTypeOpt.get();
            }

            // "prjact" is added only when this process flag is on and
            // shouldCloseOnlyProjectPortion agrees.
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
            // Logged only after the server reported success.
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

}
