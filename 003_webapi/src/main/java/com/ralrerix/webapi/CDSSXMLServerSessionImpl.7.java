package com.ralrerix.webapi;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.webapi.acm.ACMJwt;
import com.ralrerix.webapi.acm.Log;
import java.io.StringWriter;
import java.util.Optional;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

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
 **/
class CDSSXMLServerSessionImpl extends CDSSXMLServerSession implements IDSSXMLServerSession {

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
     * If mCreateNew is set to true then XML API will currently establish new
     * connection for each request iif no currently established connection is
     * available. If any currently established connection is available it will
     * use it. When set to false XMLAPI will use currently established
     * connection always if available even though it may not be suitable for
     * request. By default it will be false.
     **/
    private boolean mCreateNew;

    /**
     * The mRegularWorkingSetSize variable is a 32-bit signed integer specifying
     * the working set size for regular jobs in bytes.
     **/
    private int mRegularWorkingSetSize = 0;

    /**
     * The mSearchWorkingSetSize variable is a 32-bit signed integer specifying
     * the working set size for search jobs in bytes.
     **/
    private int mSearchWorkingSetSize = 0;
    
	/**
	 * Helper to extract the JWT token
	 * 
	 * @param msg
	 *            CDSSMsg object
	 * @throws MSTRWebAPIException
	 */
	private static ACMJwt getJwt(CDSSMsg msg) throws MSTRWebAPIException {
		// Returns the token from the first "otoken" element below the root that has an "otoken"
		// attribute, and ignores any later matches. If no element has that attribute, control
		// reaches the throw at the end, so a caller never receives null.
		String jwt = null;

		msg.MsgBegin();

		String xml = msg.UnPackString();

		DOMSupport dsp = DOMSupport.newInstance();
		try {
			Document doc = dsp.parse(xml);

			Element otokenElement = doc.getDocumentElement();
			// getElementsByTagName searches descendants only, so an "otoken" attribute on the root
			// element itself is never read.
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

							if (StringUtils.isNotEmpty(jwtExpiryNodeValue)) {

								// The "ti" value must be a decimal integer. Any other text makes
								// the Integer constructor throw NumberFormatException, which is
								// not caught here and goes to the caller as is.
								Integer jwtExpiryTimeInMinutes = new Integer(jwtExpiryNodeValue);

								return new ACMJwt(jwt, jwtExpiryTimeInMinutes);
							} else {
								// An empty "ti" is logged at SEVERE but still yields a token
								// without a lifetime, the same result as when "ti" is absent.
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
		// Reached when the XML parses but no "otoken" element has an "otoken" attribute.
		MSTRWebAPIException mstrWebApiException = new MSTRWebAPIException(
				"An error occurred when processing the security token. Please try the following options:"
						+ " (1) Verify that the metadata is upgraded to the latest version. (2) Verify that the security token is "
						+ "properly configured on the Intelligence Server Governing Settings  --> Security --> "
						+ "\"Token Lifetime (Minutes)" + "\"", -2147025421);
		Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(),
				mstrWebApiException.getLocalizedMessage());
		throw mstrWebApiException;
	}

    /**
     * Parse and unpack failures are logged and turned into an empty Optional rather than thrown.
     * Callers must read empty as "no regional options".
     */
    private static Optional<String> getRegOpt(final CDSSMsg msg) {
        try {
            msg.MsgBegin();
            final String xml = msg.UnPackString();
            final Document document = DOMSupport.newInstance().parse(xml);
            final Element rootElement = document.getDocumentElement();

            // The root test ignores case, but getElementsByTagName below only matches "reg_opt"
            // exactly.
            if (rootElement.getTagName().equalsIgnoreCase("reg_opt")) {
                // When the root matches, the received XML text is returned unchanged rather than
                // serialized again.
                return Optional.of(xml);
            } else {
                final NodeList regOptList = rootElement.getElementsByTagName("reg_opt");
                // The loop body returns on its first pass, so only the first "reg_opt" is used.
                // With none, control falls through to the logged empty result.
                for (int i = 0; i < regOptList.getLength(); i++) {
                    return Optional.of(nodeToString(regOptList.item(i)));
                }
            }
        } catch (XMLSupportException | TransformerException | MSTRWebAPIException e) {
            // Built only to produce the log text and is not thrown.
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
     * Serializes a single DOM node to text through XMLUtils. Used when "reg_opt" is nested below
     * the root.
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
        // Each call returns a new instance, and nothing is cached on this session.
        CDSSXMLDocumentServer result = new CDSSXMLDocumentServer();
        // The level check avoids building the log record when FINE is off.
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
        // A null session sends the request sessionless to mServerName and mPort.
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
            // A null project ID is still sent, as an empty "pgd" attribute.
            String pgd = sProjectID != null ? sProjectID : "";
            cXMLCommand.Attribute("pgd", pgd, false);
            cXMLCommand.CloseNodeTag();

            cXMLCommand.CloseCommand();

            // The same non-empty test decides both whether the session ID is written into the
            // command and whether the command runs in that session. Otherwise it runs sessionless
            // on mServerName and mPort.
            if (StringUtils.isNotEmpty(sEncryptSessionID))
                cXMLCommand.Execute(sEncryptSessionID, msg, 0);
            else
                cXMLCommand.ExecuteSessionlessJobOnServer(mServerName, mPort, msg, 0, false, false);
            // Errors are checked before the body is unpacked as the result string.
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

            // Always sessionless, and unlike getProjects there is no check here that mServerName
            // is set.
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
		// A sessionless list of projects with no status filter.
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
		// The in-cluster variants send "in_cluster" and pass false as the last execute argument.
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

	private String getProjects(final String sEncryptSessionID, final int onlySSOenabled, final boolean isInCluster,
			int[] projectStatus) throws MSTRWebAPIException {
		String returnValue = null;
		String methodName;

		// The name is used only for log records, so each public entry point logs under its own
		// name.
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
			// Rejected before any command is built, because the sessionless call below would have
			// no server to target.
			if (null == mServerName || mServerName.length() == 0) {
				MSTRWebAPIException mstrWebApiException = new MSTRWebAPIException(
						ErrorMsgLib.getAndFormatString(-2147206925),
						-2147206925);

				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", methodName,
						"EXCEPTION", mstrWebApiException);
				throw mstrWebApiException;
			}

			final CDSSXMLCommand cXMLCommand = new CDSSXMLCommand();
			// Passes this session's connection-reuse setting on to the command.
			cXMLCommand.setCreateNew(mCreateNew);
			cXMLCommand.OpenCommand();
			cXMLCommand.OpenTag("gps");

			boolean ignoreInterServerCluster = false;

			if (isInCluster) {
				// Value 1 = in same cluster
				final int IN_SAME_CLUSTER = 1;
				cXMLCommand.Attribute("in_cluster", IN_SAME_CLUSTER);
			} else {
				ignoreInterServerCluster = true;
			}
			cXMLCommand.Attribute("os", onlySSOenabled);

			// "ps_bw" is sent only when the combined status flag differs from the reserved flag
			// value.
			final int statusFlag = EnumDSSXMLProjectStatusBitWise.getStatusFlag(projectStatus);
			if (statusFlag != EnumDSSXMLProjectStatusBitWise.DssProjectStatusReservedBitWise.getFlagValue()) {
				cXMLCommand.Attribute("ps_bw", statusFlag);
			}

			// attach session ID, if it is provided
			if (sEncryptSessionID != null) {
				// With a session, only the start tag is closed, so the packed session ID can sit
				// inside "gps" before the element is ended by name. Without one, the element is
				// closed in a single step.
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

			// Runs sessionless even when a session ID is given, because the session travels inside
			// the command. The last argument is true only for the plain project list and false for
			// the in-cluster variants.
			cXMLCommand.ExecuteSessionlessJobOnServer(mServerName, mPort, msg, 0, false, ignoreInterServerCluster);

			// A negative result code means failure, and the message body then holds the error
			// text. If that text cannot be unpacked, the message registered for the code is used.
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
			MSTRUncheckedException uncheckedException = new MSTRUncheckedException(e);
			Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLServerSessionImpl", methodName, "EXCEPTION",
					uncheckedException);
			throw uncheckedException;

		} finally {
			// On any failure returnValue is still null, so the RETURN record shows null.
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
            // Same server-name guard and error code as in getProjects.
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
            // Same result-code handling as getProjects, but the last argument is always true here.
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

}
