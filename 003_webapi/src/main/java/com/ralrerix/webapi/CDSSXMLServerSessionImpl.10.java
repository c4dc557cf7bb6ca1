package com.ralrerix.webapi;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.acm.Log;
import java.io.InputStream;
import java.util.Locale;
import org.xml.sax.SAXException;

/**
 * Implements server-session calls by building an XML command, running it and reading the reply
 * from a CDSSMsg. Every method treats a negative result code as failure and turns it into an
 * MSTRWebAPIException that carries the server's text. If that text cannot be unpacked, the
 * localized message for the code is used instead.
 */
class CDSSXMLServerSessionImpl extends CDSSXMLServerSession implements
    IDSSXMLServerSession {
    private String mServerName = null;
    private int mPort = 0;
    private boolean mCreateNew;
    private IDSSXMLClusterAdmin admin = null;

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
            xmlcmd.OpenTag("guap");
            xmlcmd.SessionID(s);
            xmlcmd.Attribute("allp", 1);
            // pgd is sent only for a non-empty project id, while in_cluster is always sent as "1"
            // or "0".
            if (StringUtils.isNotEmpty(projectId)) {
                xmlcmd.Attribute("pgd", projectId, false);
            }
            xmlcmd.Attribute("in_cluster", inCluster ? "1" : "0", false);
            xmlcmd.CloseNodeTag();
            xmlcmd.CloseCommand();
            CDSSMsg msg = CDSSMsg.getInstance();
            xmlcmd.Execute(s, msg, 0);
            int resultCode = msg.getResultCode();
            // A negative code is failure; zero and positive codes are treated as success.
            if (resultCode < 0) {
                msg.MsgBegin();
                String exceptionText = null;
                // The server's error text is preferred, and the localized text for the code is
                // used only if unpacking fails.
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
                returnXML = msg.UnPackString();
            } catch (MSTRWebAPIException e) {
                // do nothing, its ok for the returnXML to be null
            }
            // result stays null when the reply holds no XML.
            if (StringUtils.isNotEmpty(returnXML)) {
                try {
                    // The handler fills this object during parsing, so it is created before the
                    // parse starts.
                    result = new CDSSUserProjectPrivilege();
                    SAXSupport.getInstance().parse(returnXML, new GetUserAllPrivilegeMainHandler(result));
                } catch (SAXSupportException e) {
                } catch (SAXException e) {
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
            // The <tws> wrapper is stripped only when the reply starts with it. The end is then
            // cut by the length of "</tws>", so such a reply must also end with that tag. For
            // example, "<tws>AB12</tws>" has length 15, substring(5, 9) gives "AB12", and only
            // that inner token is decrypted.
            if (twst.indexOf("<tws>") == 0) {
                twst = twst.substring("<tws>".length(), twst.length() - "</tws>".length());
            }
            
            // The caller receives the decrypted token, not the raw reply.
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
        // When all servers are removed no name is logged, because none is used.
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
            if (!removeAll) {
                // The server name is encrypted with the caller's key only when a single server is
                // removed. With removeAll the command carries just the session, and webServerName
                // and key are not used.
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
        // Created on the first call and then reused by this instance.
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
      // Delegates with a timeout limit of -1, which takes the untimed path.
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
            // mCreateNew is applied only to this command; the other commands here run with the
            // default.
            xmlcmd.setCreateNew(mCreateNew);
            xmlcmd.OpenCommand();
            xmlcmd.OpenTag("gsprs");
            // The os attribute is omitted for a null or empty session id.
            if (!StringUtils.isEmpty(sessionId))
                xmlcmd.Attribute("os", sessionId, true);
            xmlcmd.CloseNodeTag();
            xmlcmd.CloseCommand();
            CDSSMsg msg = CDSSMsg.getInstance();     
            // Server properties are fetched as a sessionless job against mServerName and mPort,
            // not through a session. The sessionId, if one is given, travels only in the os
            // attribute.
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
        // Shares the command building and execution with CreateProject. This variant also returns
        // the string unpacked from a successful reply.
        CDSSMsg msg = executeProjectCreationCommand(sessionId, projectName, initMdPassword,
                                                         mdLocation, primaryLocale,
                                                         metadataLocales, decimalDigits);
        
        int resultCode = msg.getResultCode();
        if (resultCode < 0) {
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
        // decimalDigits defaults to 1 when the caller gives none.
        CreateProject(sessionId, projectName, initMdPassword, primaryLocale,
                      metadataLocales, 1);
    }
    
    @Override
    public void CreateProject(String sessionId, String projectName,
                              String initMdPassword, Locale primaryLocale,
                              Locale[] metadataLocales, int decimalDigits)
                                             throws MSTRWebAPIException {
        // mdLocation is null here, so no sp attribute is sent.
        CreateProject(sessionId, projectName, null, initMdPassword,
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
          // Any string the server returns on success is not read here.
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
      CDSSXMLCommand xmlcmd = new CDSSXMLCommand();
      xmlcmd.OpenCommand();
      xmlcmd.OpenTag("cp");
      xmlcmd.SessionID(sessionId);
      xmlcmd.Attribute("n", projectName, true);
      xmlcmd.Attribute("fg", decimalDigits);    
      // Password and metadata location are optional. Null leaves the attribute out, while an empty
      // string is still sent.
      if (initMdPassword != null) {
          xmlcmd.Attribute("pdes", initMdPassword, true);
      }
      if (mdLocation != null) {
        xmlcmd.Attribute("sp", mdLocation, true);
      }
      // The primary locale is sent as its LCID, not as a Java locale string.
      if (primaryLocale != null) {
          xmlcmd.Attribute("primary_locale", ErrorMsgLib
                   .convertJavaLocaleToLCID(primaryLocale));
      }
      // With metadata locales, cp is closed as an open element so that locales can nest inside it.
      // cn holds the count, followed by one reg_md child per locale, and then locales and cp are
      // closed in that order. Two locales, for example, give cn="2" and two reg_md children. With
      // no locales, or a null array, cp is closed as an empty element instead.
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
        // The delete command is built as raw XML inside st/sst/st/cmd elements and sent through
        // sendXMLCommand. Errors are therefore still thrown as MSTRWebAPIException. The wrappers
        // passed for the result code and message ID are new and are not read afterwards.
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
      // Only a positive timeout selects the timed Execute overload. Zero and the -1 passed by the
      // shorter overloads both use the untimed call, and both still pass the failover choice.
      if (timeout > 0) {
        xmlCommand.Execute(sessionID, msg, 0, false, timeout, allowFailover);
      } else {
        xmlCommand.Execute(sessionID, msg, 0, allowFailover);
      }

      // retrieve the result
      int resultCode = msg.getResultCode();

      // return the failoverMsgID if appropriate
      if (failoverMessageID != null) {
          // The failover message ID and the result code are handed back before the error check.
          // Callers therefore receive them even when this method goes on to throw.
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

          // A null or empty method name only skips the SEVERE log entry; the exception is thrown
          // either way.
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
      // Uses a timeout of -1, so the command runs untimed.
      return retrieveStringResultForXMLCommand(xmlCmd, sessionID, method, -1, errorCode,
                                               failoverMessageID);
    }

    String retrieveStringResultForXMLCommand(CDSSXMLCommand xmlCmd, String sessionID,
                                             String method, int timeout, IntWrapper errorCode,
                                             StringWrapper failoverMessageID)
                                                 throws MSTRWebAPIException {
      // Failover is attempted unless the caller passes its own choice.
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
        // When the reply has no data the result is an empty string, never null. The binary variant
        // below returns null in that case.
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
        // Returns null when the reply has no data. The IntWrapper passed here is not read
        // afterwards.
        if (msg.isThereData()) {
            xmlOut = msg.UnPackBinary(new IntWrapper());
        }
        return xmlOut;
    }
    
    @Override
    public String sendXMLCommand(String xmlIn, String sessionID, IntWrapper errorCode,
                                 StringWrapper failoverMessageID)
                                                 throws MSTRWebAPIException {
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
        // Binary results are logged under the sendXMLCommand method name as well.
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
        // No OpenCommand or CloseCommand is added around xmlIn. Unlike the typed methods in this
        // class, the caller must supply the complete command text.
        xmlCommand.Node(xmlIn);
        return xmlCommand;
    }

    private CDSSXMLCommand getXMLCommandFromStringAndFile(String xmlIn,
                                                         InputStream fileIn, long fileInSize) {
        CDSSXMLCommand xmlCommand = getXMLCommandFromString(xmlIn);
        // The file stream is attached to the same command object, so the XML and the file are sent
        // as one command.
        attachBinaryToCommand(xmlCommand, fileIn, fileInSize);
        return xmlCommand;
    }
    
    /**
     * Returns true only when the system default preferences can be read and
     * lookupNameForTempClient equals "1". A read failure, a missing value or any other value gives
     * false.
     */
    protected boolean lookupNameForTempClient() {
        boolean lookupNameForTempClient = false;
        Preferences prefs = null;
        try {
            prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
        } catch (PreferencesException e) {
            
        }
        // prefs stays null when the preferences lookup threw, and then value is null.
        String value = prefs != null ? prefs.getValue("lookupNameForTempClient") : null;
        lookupNameForTempClient = "1".equals(value);
        return lookupNameForTempClient ;
    }
}
