package com.ralrerix.webapi;

import com.ralrerix.utils.EnumValueFormatter;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import java.util.Arrays;
import java.util.Map;
import java.util.OptionalInt;
import java.util.stream.Collectors;

/**
 * Most methods here build one XML command, run it for the session, and unpack one string reply. A
 * negative result code is turned into an exception through apiException before any reply is read.
 */
class CDSSXMLObjectServer implements IDSSXMLObjectServer
{
	/**
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#GetConfiguredDSNs(java.lang.String)
	 */
	@Override
	public String GetConfiguredDSNs(String sSessionID) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetConfiguredDSNs", "ENTRY",
					new String[]{sSessionID});
		}
		// Starts as null so that the RETURN trace in finally logs null when the command or the
		// result check throws.
		String DSN = null;
		try {
			// Create an CDSSXMLCommand object
			CDSSXMLCommand XMLCommand = new CDSSXMLCommand();
			// Start command XML

			XMLCommand.OpenCommand();

			// build the XML string for this command
			XMLCommand.OpenTag("gdsns");
			XMLCommand.SessionID(sSessionID);
			XMLCommand.CloseNodeTag();

			// end command XML
			XMLCommand.CloseCommand();

			// Execute the command
			CDSSMsg msg = CDSSMsg.getInstance();
			XMLCommand.Execute(sSessionID, msg, 0);
			
			
			int resultCode = msg.getResultCode();
			// Check the result code before MsgBegin, so that an error reply is never unpacked as
			// data.
			if (resultCode < 0) {
				throw (apiException(sSessionID, msg, resultCode, "GetConfiguredDSNs"));
			}

			msg.MsgBegin();
			// An unpack failure becomes an empty string instead of an error, so callers cannot
			// tell an empty reply from a failed unpack.
			try {
				DSN = msg.UnPackString();
			} catch (MSTRWebAPIException e) {
				DSN = "";
			}
			

			return DSN;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetConfiguredDSNs", "RETURN", DSN);
			}
		}

	}

	/*****************************************************************************
	 * Get transaction report XML from intelligence server directly.
	 * 
	 * @param sSessionID
	 * @param sTRMapId
	 * @return RptXML: Transaction report xml
	 * @throws MSTRWebAPIException
	 *****************************************************************************/

	@Override
	public String GetTransactionReportXML(String sSessionID, String sTRMapId) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetTransactionReportXML",
					"ENTRY", new String[]{sSessionID});
		}
		String RptXML = null;
		try {
			// Create an CDSSXMLCommand object
			CDSSXMLCommand XMLCommand = new CDSSXMLCommand();

			// build request XML string
			XMLCommand.OpenCommand();
			// add the root node & session ID
			XMLCommand.OpenTag("grpttmaps");
			XMLCommand.SessionID(sSessionID);
			// add the target node
			XMLCommand.Attribute("did", sTRMapId, false);
			XMLCommand.CloseNodeTag();
			XMLCommand.CloseCommand();
	
			// make the call
			CDSSMsg msg = CDSSMsg.getInstance();
			XMLCommand.Execute(sSessionID, msg, 0);
			
			// check the results
			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				throw (apiException(sSessionID, msg, resultCode, "GetTransactionReportXML"));
			}
	
			// process the results
			msg.MsgBegin();
			// Unlike GetConfiguredDSNs, an unpack failure here reaches the caller.
			RptXML = msg.UnPackString();
	
			return RptXML;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetTransactionReportXML", "RETURN", RptXML);
			}
		}

	}

	/****************************************************************************************
	 * Parse a metric on the Intelligence Server.
	 * 
	 * @param sSessionID: Web session ID.
	 * @param sObjectID: Object ID.
	 * @param sValue: First node sent after the format node.
	 * @param sParserString: Last node sent.
	 * @param sFormatID: First node sent.
	 * @param iAccess: Access flags.
	 * @param iFlags: Parse flags.
	 * @param sFolderID: The folder ID of object's location.
	 * @return the parse result XML.
	 * @throws MSTRWebAPIException
	 *****************************************************************************************/

	@Override
	public String ParseMetric(String sSessionID, String sObjectID, String sValue, String sParserString,
			String sFormatID, int iAccess, int iFlags, String sFolderID) throws MSTRWebAPIException {
		// Delegates with a null metric ID. That argument is the only difference between the two
		// overloads.
		return ParseMetric(sSessionID, null, sObjectID, sValue, sParserString, sFormatID, iAccess, iFlags, sFolderID);

	}

	@Override
	public String ParseMetric(String sSessionID, String sMetricID, String sObjectID, String sValue,
			String sParserString, String sFormatID, int iAccess, int iFlags, String sFolderID)
			throws MSTRWebAPIException {
		// 4 is the object type sent for a metric
		return ParseMetricAndAttribute(sSessionID, sMetricID, sObjectID, 4, sValue, sParserString, sFormatID, iAccess, iFlags, sFolderID, null);

	}

	@Override
	public String ParseMetricAndAttribute(String sSessionID, String sMetricID, String sObjectID, int enumObjectType,
			String sValue, String sParserString, String sFormatID, int iAccess, int iFlags, String sFolderID,
			String sFrameID) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "ParseMetricAndAttribute",
					"ENTRY", new String[]{sSessionID});
		}
		String xmlResult = null;
		try {
			// Create an CDSSXMLCommand object
			CDSSXMLCommand XMLCommand = new CDSSXMLCommand();
			// Start command XML

			XMLCommand.OpenCommand();

			// Start the node for the metric parse command
			XMLCommand.OpenTag("pm");
			XMLCommand.SessionID(sSessionID);
			// "mid" is written on every call, even when null. oid, fdid and frmid below are left
			// out when null or empty.
			XMLCommand.Attribute("mid", sMetricID, false);
			
			if(StringUtils.isNotEmpty(sObjectID)) {
				XMLCommand.Attribute("oid", sObjectID, false);
			}
			XMLCommand.Attribute("ot", enumObjectType);
			XMLCommand.Attribute("ac", iAccess);
			XMLCommand.Attribute("fg", iFlags);
			
			if(StringUtils.isNotEmpty(sFolderID)) {
				XMLCommand.Attribute("fdid", sFolderID, false);
			}
			
			if(StringUtils.isNotEmpty(sFrameID)) {
				XMLCommand.Attribute("frmid", sFrameID, false);
			}

			// CloseTag leaves "pm" open so the three child nodes can follow. CloseNode("pm") ends
			// it.
			XMLCommand.CloseTag();
			// add the attributes to pass to the server
			XMLCommand.Node(sFormatID);
			XMLCommand.Node(sValue);
			XMLCommand.Node(sParserString);
			XMLCommand.CloseNode("pm");
			
			// end command XML
			XMLCommand.CloseCommand();

			// Execute the command
			CDSSMsg msg = CDSSMsg.getInstance();
			XMLCommand.Execute(sSessionID, msg, 0);
			

			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				throw (apiException(sSessionID, msg, resultCode, "ParseMetricAndAttribute"));
			}

			msg.MsgBegin();
			xmlResult = msg.UnPackString();

			return xmlResult;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "ParseMetricAndAttribute", "RETURN", xmlResult);
			}
		}

	}

	@Override
	public String ParseModel(String sSessionID, String oid, int enumObjectType, OptionalInt destinationId,
			String sXPath, String sStringValue, String sMFID, int iAccess, int iFlags) throws MSTRWebAPIException {
		// Delegates with a null metric ID, which takes the "ttp" branch below.
		return ParseModel(sSessionID, oid, enumObjectType, destinationId, sXPath, sStringValue, sMFID, iAccess, iFlags, null);
	}

	/**
	 * destinationId must be non-null because isPresent is called on it. An empty OptionalInt just
	 * leaves out "dst".
	 */
	@Override
	public String ParseModel(String sSessionID, String oid, int enumObjectType, OptionalInt destinationId,
			String sXPath, String sStringValue, String sMFID, int iAccess, int iFlags, String mid)
			throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "ParseModel", "ENTRY",
					new String[]{sSessionID});
		}
		String xmlResult = null;
		
		try {
			// Create an CDSSXMLCommand object
			CDSSXMLCommand XMLCommand = new CDSSXMLCommand();
			// Start command XML

			XMLCommand.OpenCommand();

			// Start the node for the model parse command
			XMLCommand.OpenTag("pm");
			XMLCommand.SessionID(sSessionID);

			if (oid != null && oid.length() > 0) {
				XMLCommand.Attribute("oid", oid, false);
			}

			XMLCommand.Attribute("ac", iAccess);

			XMLCommand.Attribute("fg", iFlags);

			//placement
			if(destinationId.isPresent()) {
				XMLCommand.Attribute("dst", destinationId.getAsInt());
			}
			
			// metric Id - use if we have it only
			if (StringUtils.isNotEmpty(mid)) {
				//got a bad mid
				if (!XMLUtils.isValidGUID(mid)) {
					// A non-empty mid that is not a GUID fails here, before any command is sent.
					throw new MSTRWebAPIException("The attribute `mid` is not a valid GUID.");
				}
				XMLCommand.Attribute("mid", mid, false);
				// The same object type argument goes out as "ot" when a metric ID is given and as
				// "ttp" when it is not.
				XMLCommand.Attribute("ot", enumObjectType);
			} else {
				XMLCommand.Attribute("ttp", enumObjectType);
			}
			

			XMLCommand.CloseTag();

			// add the attributes to pass to the server
			if(StringUtils.isNotEmpty(sMFID)) {
				// sMFID is a child node only when non-empty. Without it, the XPath node becomes
				// the first child.
				XMLCommand.Node(sMFID);
			}
			
			XMLCommand.Node(sXPath);
			XMLCommand.Node(sStringValue);
			XMLCommand.CloseNode("pm");

			// end command XML
			XMLCommand.CloseCommand();

			// Execute the command
			CDSSMsg msg = CDSSMsg.getInstance();
			XMLCommand.Execute(sSessionID, msg, 0);
			

			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				throw (apiException(sSessionID, msg, resultCode, "ParseModel"));
			}

			msg.MsgBegin();
			xmlResult = msg.UnPackString();

			return xmlResult;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "ParseModel", "RETURN", xmlResult);
			}
		}

	}
	
	//searches
	@Override
	public String GetSearchSuggestions(String sSessionID, String sKey, int iNumOfSuggestions, int iLocale)
			throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetSearchSuggestions", "ENTRY",
					new String[]{sSessionID, sKey});
		}
		String xml = null;
		try {
			// Create an CDSSXMLCommand object
			CDSSXMLCommand XMLCommand = new CDSSXMLCommand();
			// Start command XML

			XMLCommand.OpenCommand();

			// Start the node for the search suggestions command
			XMLCommand.OpenTag("gsgs");
			XMLCommand.SessionID(sSessionID);
			XMLCommand.Attribute("key", sKey, true);
			XMLCommand.Attribute("bc", iNumOfSuggestions);
			XMLCommand.Attribute("lcl", iLocale);

			XMLCommand.CloseNodeTag();
			XMLCommand.CloseCommand();

			// Execute the command
			CDSSMsg msg = CDSSMsg.getInstance();
			XMLCommand.Execute(sSessionID, msg, 0);
			
			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				throw (apiException(sSessionID, msg, resultCode, "GetSearchSuggestions"));
			}

			msg.MsgBegin();
			xml = msg.UnPackString();

			return xml;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetSearchSuggestions", "RETURN", xml);
			}
		}

	}

	@Override
	public String GetQuickSearchStatus(String sSessionID, int lCommandType) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetQuickSearchStatus", "ENTRY",
					sSessionID);
		}
		String xml = null;
		try {
			// Create an CDSSXMLCommand object
			CDSSXMLCommand XMLCommand = new CDSSXMLCommand();
			// Start command XML

			XMLCommand.OpenCommand();

			// Start the node for the quick search command
			XMLCommand.OpenTag("quick_search");
			XMLCommand.SessionID(sSessionID);

			XMLCommand.Attribute("qscmd", lCommandType);
			XMLCommand.CloseNodeTag();
			XMLCommand.CloseCommand();

			// Execute the command
			CDSSMsg msg = CDSSMsg.getInstance();
			XMLCommand.Execute(sSessionID, msg, 0);
			
			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				throw (apiException(sSessionID, msg, resultCode, "GetQuickSearchStatus"));
			}

			msg.MsgBegin();
			xml = msg.UnPackString();

			return xml;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetQuickSearchStatus", "RETURN", xml);
			}
		}
	}

	/****************************************************************************************
	 * Journaling functions.
	 * 
	 * @param sSessionID - Web session ID.
	 * @param lCommandType - Command type
	 * @param cbParseResults - Command payload.
	 * @return the command result XML
	 * 
	 * @throws MSTRWebAPIException
	 ****************************************************************************************/
	@Override
	public String ChangeJournalCommon(String sSessionID, int lCommandType, String cbParseResults)
			throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "ChangeJournalCommon", "ENTRY",
					sSessionID);
		}
		// Left uninitialized because the RETURN trace below does not log the result.
		String JobCmdXml;
		try {
			// Create an CDSSXMLCommand object
			CDSSXMLCommand XMLCommand = new CDSSXMLCommand();
			// Start the top-level XML command node
			XMLCommand.OpenCommand();

			// Start the node for the journal command
			XMLCommand.OpenTag("cjcmd");
			XMLCommand.SessionID(sSessionID);
			XMLCommand.Attribute("cjcmdtp", lCommandType);
			XMLCommand.CloseTag();
			// add the attributes to pass to the server, if any
			if (cbParseResults != null && cbParseResults.length() > 0) {
				XMLCommand.Node(cbParseResults);
			}
			XMLCommand.CloseNode("cjcmd");

			// write the end tag for the top-level node
			XMLCommand.CloseCommand();

			// Execute the command
			CDSSMsg msg = CDSSMsg.getInstance();
			XMLCommand.Execute(sSessionID, msg, 0);
			

			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				throw (apiException(sSessionID, msg, resultCode, "ChangeJournalCommon"));
			}

			msg.MsgBegin();
			JobCmdXml = msg.UnPackString();

			return JobCmdXml;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "ChangeJournalCommon", "RETURN");
			}
		}
	}

	@Override
	public String ChangeObjectID(String sSessionID, String sCurrentID, int lObjectType, String sNewID)
			throws MSTRWebAPIException {
		String ret = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "ChangeObjectID", "ENTRY",
					new String[]{sSessionID, sCurrentID, sNewID});
		}
		try {
			CDSSXMLCommand XMLCommand = new CDSSXMLCommand();
			// Start command XML
			XMLCommand.OpenCommand();

			// build the XML string for this command
			XMLCommand.OpenTag("change_objid");
			XMLCommand.SessionID(sSessionID);

			// Both IDs are written without an emptiness check.
			XMLCommand.Attribute("oid", sCurrentID, false);
			XMLCommand.Attribute("noid", sNewID, false);
			XMLCommand.Attribute("ot", lObjectType);

			XMLCommand.CloseNodeTag();

			// end command XML
			XMLCommand.CloseCommand();
			// Execute the command
			CDSSMsg msg = CDSSMsg.getInstance();
			XMLCommand.Execute(sSessionID, msg, 0);
			

			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				throw (apiException(sSessionID, msg, resultCode, "ChangeObjectID"));
			}

			msg.MsgBegin();
			ret = msg.UnPackString();
			return ret;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "ChangeObjectID", "RETURN", ret);
			}
		}
	}
	// get palettes
	@Override
	public String getAllPalettes(String sSessionID) throws MSTRWebAPIException {
		// This method has no ENTRY or RETURN trace and no finally block, so failures propagate
		// untraced.
		String xmlResult = null;

		CDSSXMLCommand XMLCommand = new CDSSXMLCommand();
		// Start command XML

		XMLCommand.OpenCommand();

		XMLCommand.OpenTag("get_palettes");
		XMLCommand.SessionID(sSessionID);
		XMLCommand.Attribute("xfg", 0x40000002);

		XMLCommand.CloseNodeTag();
		XMLCommand.CloseCommand();

		CDSSMsg msg = CDSSMsg.getInstance();
		XMLCommand.Execute(sSessionID, msg, 0);
		
		int resultCode = msg.getResultCode();
		if (resultCode < 0) {
			throw (apiException(sSessionID, msg, resultCode, "getAllPalettes"));
		}

		msg.MsgBegin();
		xmlResult = msg.UnPackString();

		return xmlResult;
	}
	
	/**
	 * update theme
	 * @throws MSTRWebAPIException
	 */
	@Override
	public void UpdateTheme(String sSessionID, String sDashboard, String Dplt, String[] dids, int lFlag)
			throws MSTRWebAPIException {
		// dids must be non-null. Arrays.toString accepts null for the trace, but dids.length below
		// throws on it.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "UpdateTheme", "ENTRY",
					new String[]{sSessionID, sDashboard, Arrays.toString(dids)});
		}
		try {
			CDSSXMLCommand XMLCommand = new CDSSXMLCommand();
			XMLCommand.OpenCommand();
			XMLCommand.OpenTag("update_theme");
			XMLCommand.SessionID(sSessionID);
			XMLCommand.Attribute("oid", sDashboard, true);
			XMLCommand.CloseTag();
			XMLCommand.OpenTag("thm");
			// dplt is left out when null or empty. fg is always sent.
			if (StringUtils.isNotEmpty(Dplt)) {
				XMLCommand.Attribute("dplt", Dplt, true);
			}
			XMLCommand.Attribute("fg", lFlag);
			XMLCommand.CloseTag();

			// Each ID becomes a self-closed "e" child of "thm". An empty array sends none.
			if (dids.length > 0) {
				for (String eid : dids) {
					XMLCommand.OpenTag("e");
					XMLCommand.Attribute("did", eid, true);
					XMLCommand.CloseNodeTag();
				}
			}

			XMLCommand.CloseNode("thm");
			XMLCommand.CloseNode("update_theme");
			
			// end command XML
			XMLCommand.CloseCommand();

			// Execute the command
			CDSSMsg msg = CDSSMsg.getInstance();
			XMLCommand.Execute(sSessionID, msg, 0);
			
			// Only failure is checked. The reply body is never unpacked, since the method returns
			// nothing.
			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				throw (apiException(sSessionID, msg, resultCode, "UpdateTheme"));
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "UpdateTheme", "RETURN");
			}
		}
	}

	@Override
	public String GetUserDICubeInfo(String sSessionID, String[] ffs, int Offset) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetUserDICubeInfo", "ENTRY",
					new String[]{sSessionID, Arrays.toString(ffs)});
		}
		// ffs must be non-null because the loop reads its length. An empty array still sends an
		// empty "ffs" element.
		String GetUserDICubeInfoXMLResult = null;
		try {
			// Create an CDSSXMLCommand object
			CDSSXMLCommand XMLCommand = new CDSSXMLCommand();

			// build request XML string
			// start the top-level XML command node
			XMLCommand.OpenCommand();

			// add the root node & session ID
			XMLCommand.OpenTag("gudici");
			XMLCommand.Attribute("os", Offset);
			XMLCommand.SessionID(sSessionID);

			XMLCommand.CloseTag();

			// "ffs" is opened here and closed after the loop, so every "ff" nests inside it.
			XMLCommand.OpenTag("ffs");
			XMLCommand.CloseTag();

			// add the target nodes
			for (int i = 0; i < ffs.length; i++) {

				XMLCommand.OpenTag("ff");
				XMLCommand.Attribute("v", ffs[i], false);
				XMLCommand.CloseTag();

				XMLCommand.CloseNode("ff");
			}
			XMLCommand.CloseNode("ffs");

			XMLCommand.CloseNode("gudici");

			// write the end tag for the top-level node
			XMLCommand.CloseCommand();

			// make the call
			CDSSMsg msg = CDSSMsg.getInstance();
			XMLCommand.Execute(sSessionID, msg, 0);
			
			// check the results
			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				throw (apiException(sSessionID, msg, resultCode, "GetUserDICubeInfo"));
			}

			// process the results
			msg.MsgBegin();
			GetUserDICubeInfoXMLResult = msg.UnPackString();

			return GetUserDICubeInfoXMLResult;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetUserDICubeInfo", "RETURN", GetUserDICubeInfoXMLResult);
			}
		}
	}

	@Override
	public String getExternalSourceInfo(String sSessionID, int flags, String sourceID, int sourceType)
			throws MSTRWebAPIException {
		// There is no ENTRY trace, and the RETURN trace leaves out the reply.
		String xl = null; 
		
		try {
			CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
			xmlCommand.OpenCommand();
			
			xmlCommand.OpenTag("gsrcinf");
			xmlCommand.SessionID(sSessionID);
			xmlCommand.Attribute("fg", flags);
			xmlCommand.CloseTag();
			
			// "oasrc" is a child of "gsrcinf", which CloseTag above left open.
			xmlCommand.OpenTag("oasrc");
			xmlCommand.Attribute("srcid", sourceID, true);
			xmlCommand.Attribute("srct", sourceType);
			xmlCommand.CloseTag();
			
			xmlCommand.CloseNode("oasrc");
			xmlCommand.CloseNode("gsrcinf");
			
			xmlCommand.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			xmlCommand.Execute(sSessionID, msg, 0);
			
			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				throw (apiException(sSessionID, msg, resultCode, "getExternalSourceInfo"));
			}
			msg.MsgBegin();
			xl = msg.UnPackString();
			return xl;
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "getExternalSourceInfo", "RETURN");
			}
		}
	}		

	@Override
	public String getAndSetExternalSourceInfo(String sSessionID, int flags, String sourceID, int sourceType,
			String user, String label, Map<String, String> authTokens) throws MSTRWebAPIException {
		String xl = null; 
		
		try {
			CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
			xmlCommand.OpenCommand();
			
			xmlCommand.OpenTag("gsrcinf");
			xmlCommand.SessionID(sSessionID);
			xmlCommand.Attribute("fg", flags);
			xmlCommand.CloseTag();
			xmlCommand.OpenTag("oasrc");
			xmlCommand.Attribute("srcid", sourceID, true);
			xmlCommand.Attribute("srct", sourceType);
			xmlCommand.CloseTag();

			
			xmlCommand.OpenTag("sinf");
			
			if (StringUtils.isNotEmpty(user)) {
				xmlCommand.Attribute("un", user, true);
			}
			if (StringUtils.isNotEmpty(label)) {
				xmlCommand.Attribute("lcldn", label, true);
			}
			// "cn" must equal the number of "stkn" children written below. Both come from the same
			// map, giving 0 and no children when it is null. The map must not change between the
			// size read and the loop.
			xmlCommand.Attribute("cn", authTokens != null ? authTokens.size() : 0);
			xmlCommand.CloseTag();
			
			if(authTokens != null) {
				for (String key : authTokens.keySet()) {
					xmlCommand.OpenTag("stkn");
					xmlCommand.Attribute("n",key, true);
					// Token values go into the command but appear in no trace. The RETURN trace
					// also leaves out the reply.
					xmlCommand.Attribute("v", authTokens.get(key), true);
					xmlCommand.CloseNodeTag();
				}
			}
			
			xmlCommand.CloseNode("sinf");
			
			xmlCommand.CloseNode("oasrc");
			xmlCommand.CloseNode("gsrcinf");
			
			xmlCommand.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			xmlCommand.Execute(sSessionID, msg, 0);
			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				throw (apiException(sSessionID, msg, resultCode, "getAndSetExternalSourceInfo"));
			}
			msg.MsgBegin();
			xl = msg.UnPackString();
			return xl;
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "getAndSetExternalSourceInfo", "RETURN");
			}
		}
	}
	
	@Override
	public String getAndSetExternalDatasourceInfo(String sSessionID, int flags, String datasourceID,
			Map<String, String> authTokens) throws MSTRWebAPIException {
		// The trace drops every token value, and also drops the key name "CODE" itself.
		if (Log.logger.isLoggable(Level.FINE)) {
			// only the token names are traced, never their values
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer",
					"getAndSetExternalDatasourceInfo", "ENTRY",
					new String[]{sSessionID, String.valueOf(flags), datasourceID,
					authTokens == null ? "null" : authTokens.keySet().stream().filter(key -> !"CODE".equals(key))
					.collect(Collectors.joining(", ", "{", "}"))});
		}
		String xl = null; 

		try {
			CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
			xmlCommand.OpenCommand();

			xmlCommand.OpenTag("gsrcinf");
			xmlCommand.SessionID(sSessionID);
			xmlCommand.Attribute("fg", flags);
			xmlCommand.CloseTag();
			xmlCommand.OpenTag("oasrc");
			// The datasource is identified by "dbrid" alone, with no "srct" type as in
			// getAndSetExternalSourceInfo.
			xmlCommand.Attribute("dbrid", datasourceID, true);
			xmlCommand.CloseTag();
			xmlCommand.OpenTag("sinf");
			// Same rule as above: "cn" must match the number of "stkn" children, and is 0 for a
			// null map.
			xmlCommand.Attribute("cn", authTokens != null ? authTokens.size() : 0);
			xmlCommand.CloseTag();
			if(authTokens != null) {
				for (String key : authTokens.keySet()) {
					xmlCommand.OpenTag("stkn");
					xmlCommand.Attribute("n",key, true);
					xmlCommand.Attribute("v", authTokens.get(key), true);
					xmlCommand.CloseNodeTag();
				}
			}			
			xmlCommand.CloseNode("sinf");
			xmlCommand.CloseNode("oasrc");
			xmlCommand.CloseNode("gsrcinf");
			xmlCommand.CloseCommand();
			CDSSMsg msg = CDSSMsg.getInstance();
			xmlCommand.Execute(sSessionID, msg, 0);
			int resultCode = msg.getResultCode();
			if (resultCode < 0) {
				throw (apiException(sSessionID, msg, resultCode, "getAndSetExternalDatasourceInfo"));
			}
			msg.MsgBegin();
			xl = msg.UnPackString();
			return xl;
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "getAndSetExternalDatasourceInfo", "RETURN");
			}
		}
	}

	/**
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#createLocale(java.lang.String, java.lang.String, int, int,
	 *      java.lang.String, int)
	 */
	@Override
	public String createLocale(String sSessionID, String name, int id, int localeFlags, String description,
			int objectFlags) throws MSTRWebAPIException {
		// The flags pass through EnumValueFormatter only for the trace. The raw ints go to the
		// command.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "createLocale", "ENTRY",
					new String[]{sSessionID, name, String.valueOf(id),
					EnumValueFormatter.getString(localeFlags, "com.ralrerix.webapi.EnumDSSXMLLocaleFlags"), description,
					EnumValueFormatter.getString(objectFlags, "com.ralrerix.webapi.EnumDSSXMLObjectFlags")});
		}
		// Passes null as the fourth argument. No RETURN trace is written by this method.
		return buildCreateLocaleXMLCommand(sSessionID, name, id, null, localeFlags, description, objectFlags);
	}

	
}
