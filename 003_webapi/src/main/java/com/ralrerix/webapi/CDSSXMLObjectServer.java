package com.ralrerix.webapi;

import com.ralrerix.utils.EnumValueFormatter;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.webapi.paramsobject.PushNotification;
import java.util.List;
import java.util.Map;

/**
 * Each public method builds one XML command for the session, executes it into a CDSSMsg, treats a
 * negative result code as failure, and otherwise reads the reply as a string. The RETURN log sits
 * in a finally block, so it is also written when an exception leaves, with a null result.
 */
class CDSSXMLObjectServer implements IDSSXMLObjectServer {
	private static final String CLASSNAME = CDSSXMLObjectServer.class.getName();
	private static final ExceptionHelper EXCEPTION_HELPER = new ExceptionHelper(CLASSNAME);

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#CreateFolder(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public String CreateFolder(String sessionId, String name, String parentId, String description) throws MSTRWebAPIException {
		// Stays null if the call throws, which is what the RETURN log then shows.
		String result = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			String arr[] = { sessionId, name, parentId, description };
			Log.logger.logp(Level.FINE, CLASSNAME, "CreateFolder", "ENTRY", arr);
		}

		try {
			CDSSXMLCommand commandBuilder = new CDSSXMLCommand();
			commandBuilder.OpenCommand();
			commandBuilder.OpenTag("cfd");
			commandBuilder.SessionID(sessionId);
			// The folder name is required as an attribute, while the parent id and description go
			// alongside it; all three travel as attributes of one self-closing cfd element.
			commandBuilder.Attribute("fdn", name, true);
			commandBuilder.Attribute("fdid", parentId, false);
			commandBuilder.Attribute("fdd", description, true);
			commandBuilder.CloseNodeTag();
			commandBuilder.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			commandBuilder.Execute(sessionId, msg, 0);

			int errorCode = msg.getResultCode();
			// Only negative codes are failures. Zero and positive codes fall through to reading
			// the reply string.
			if (errorCode < 0) {
				throw apiException(sessionId, msg, errorCode, "CreateFolder");
			}

			// The reply must be rewound before the first UnPackString, or the string is not read
			// from the start.
			msg.MsgBegin();
			result = msg.UnPackString();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "CreateFolder", "RETURN", result);
			}
		}
		return result;
	}

	
	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#DeleteObject(java.lang.String, java.lang.String, int)
	 */
	public void DeleteObject(String sessionId, String objectId, int objectType) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
			String arr[] = { sessionId, objectId, String.valueOf(objectType) };
			Log.logger.logp(Level.FINE, CLASSNAME, "DeleteObject", "ENTRY", arr);
		}

		try {
			CDSSXMLCommand commandBuilder = new CDSSXMLCommand();
			commandBuilder.OpenCommand();
			commandBuilder.OpenTag("dobj");
			commandBuilder.SessionID(sessionId);
			commandBuilder.Attribute("oid", objectId, false);
			commandBuilder.Attribute("ot", objectType);
			commandBuilder.CloseNodeTag();
			commandBuilder.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			commandBuilder.Execute(sessionId, msg, 0);

			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionId, msg, errorCode, "DeleteObject");
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "DeleteObject", "RETURN");
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#DeletePalette(java.lang.String, java.lang.String)
	 */
	public void DeletePalette(String sessionId, String paletteId) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
			String[] arr = { sessionId, paletteId };
			Log.logger.logp(Level.FINE, CLASSNAME, "DeletePalette", "ENTRY", arr);
		}

		try {
			CDSSXMLCommand commandBuilder = new CDSSXMLCommand();
			commandBuilder.OpenCommand();
			commandBuilder.OpenTag("dobj");
			commandBuilder.SessionID(sessionId);
			commandBuilder.Attribute("oid", paletteId, false);
			// This is the same dobj command as DeleteObject, but with the object type fixed to 71
			// and an fg attribute of 1 that DeleteObject never sends.
			commandBuilder.Attribute("ot", 71);
			commandBuilder.Attribute("fg", 1);
			commandBuilder.CloseNodeTag();
			commandBuilder.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			commandBuilder.Execute(sessionId, msg, 0);

			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionId, msg, errorCode, "DeletePalette");
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "DeletePalette", "RETURN");
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindObject(java.lang.String, java.lang.String, int, int, int, int, int, int, java.lang.String)
	 */
	public String FindObject(String sessionId, String objectId, int objectType, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes, int flags, String extParam) throws MSTRWebAPIException {
		return FindObject(sessionId, objectId, objectType, searchFlags, leaf, browseByChkBoxes, reportChkBoxes, flags, extParam, false);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindObject(java.lang.String, java.lang.String, java.lang.String, int, int, int, int, int, int, java.lang.String)
	 */
	public String FindObject(String sessionId, String docInstanceId, String objectId, int objectType, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes, int flags, String extParam) throws MSTRWebAPIException {
		return FindObject(sessionId, docInstanceId, objectId, objectType, searchFlags, leaf, browseByChkBoxes, reportChkBoxes, flags, extParam, false);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindObject(java.lang.String, java.lang.String, int, int, int, int, int, int)
	 */
	public String FindObject(String sessionId, String objectId, int objectType, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes, int flags) throws MSTRWebAPIException {
		// flags is not passed on; this overload always searches without extra flags
		return FindObject(sessionId, objectId, objectType, searchFlags, leaf, browseByChkBoxes, reportChkBoxes, 0, "", false);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindObject(java.lang.String, java.lang.String, int, int, int, int, int, int, java.lang.String, boolean)
	 */
	public String FindObject(String sessionId, String objectId, int objectType, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes, int flags, String extParam, boolean xfgone) throws MSTRWebAPIException {
		return FindObject(sessionId, "", objectId, objectType, searchFlags, leaf, browseByChkBoxes, reportChkBoxes, flags, extParam, xfgone);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindObject(java.lang.String, java.lang.String, java.lang.String, int, int, int, int, int, int, java.lang.String, boolean)
	 */
	public String FindObject(String sessionId, String docInstanceId, String objectId, int objectType, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes, int flags, String extParam, boolean xfgone) throws MSTRWebAPIException {
		return FindObject(sessionId, docInstanceId, objectId, objectType, searchFlags, leaf, browseByChkBoxes, reportChkBoxes, flags, extParam, xfgone, false);
	}
	
	 /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindObject(java.lang.String, java.lang.String, java.lang.String, int, int, int, int, int, int, java.lang.String, boolean, boolean)
     */
	public String FindObject(String sessionId, String docInstanceId, String objectId, int objectType, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes, int flags, String extParam, boolean xfgone, boolean exportImage)
			throws MSTRWebAPIException {
		String result = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			// The entry log leaves out docInstanceId, extParam, xfgone and exportImage, so those
			// do not appear in FINE traces.
			String[] arr = { sessionId, objectId, String.valueOf(objectType), EnumValueFormatter.getString(searchFlags, "com.ralrerix.webapi.EnumDSSXMLObjectFlags"), String.valueOf(leaf),
					String.valueOf(browseByChkBoxes),
					String.valueOf(reportChkBoxes),
					String.valueOf(flags) };
			Log.logger.logp(Level.FINE, CLASSNAME, "FindObject", "ENTRY", arr);
		}

		try {
			CDSSXMLCommand commandBuilder = new CDSSXMLCommand();
			commandBuilder.OpenCommand();
			commandBuilder.OpenTag("go");
			commandBuilder.SessionID(sessionId);

			// Add document instance id if it exists
			if (StringUtils.isNotEmpty(docInstanceId)) {
				commandBuilder.Attribute("docmid", docInstanceId, false);
			}

			commandBuilder.Attribute("oid", objectId, false);
			commandBuilder.Attribute("ot", objectType);
			commandBuilder.Attribute("os", searchFlags);
			// Zero means no fg attribute at all, not fg="0". Every overload that drops flags ends
			// up here with 0.
			if (flags != 0) {
				commandBuilder.Attribute("fg", flags);
			}

			// xfgone wins over exportImage. If both are true, only xfg=1 is sent; if both are
			// false, no xfg attribute is sent.
			if (xfgone) {
				commandBuilder.Attribute("xfg", 1);
			}
			else if (exportImage) {
				commandBuilder.Attribute("xfg", 512);
			}
			commandBuilder.Attribute("lv", leaf);
			commandBuilder.Attribute("bb", browseByChkBoxes);
			commandBuilder.Attribute("bc", reportChkBoxes);
			// CloseTag ends only the start tag, so the optional extendable_parameter element below
			// becomes a child of go. The element is closed explicitly with CloseNode("go").
			commandBuilder.CloseTag();

			if (StringUtils.isNotEmpty(extParam)) {
				commandBuilder.OpenTag("extendable_parameter");
				commandBuilder.CloseTag();
				// extParam is written as the element body, not as an attribute value.
				commandBuilder.Node(extParam);
				commandBuilder.CloseNode("extendable_parameter");
			}

			commandBuilder.CloseNode("go");
			commandBuilder.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			commandBuilder.Execute(sessionId, msg, 0);

			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionId, msg, errorCode, "FindObject");
			}

			msg.MsgBegin();
			result = msg.UnPackString();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "FindObject", "RETURN", result);
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindObject(java.lang.String, java.lang.String, int, int, int, int, int)
	 */
	public String FindObject(String sessionId, String objectId, int objectType, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes) throws MSTRWebAPIException {
		// With flags 0, the 8-argument overload also drops extParam. The request then carries no
		// fg, xfg, docmid or extendable_parameter.
		return FindObject(sessionId, objectId, objectType, searchFlags, leaf, browseByChkBoxes, reportChkBoxes, 0);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindUserObjects(java.lang.String, java.util.List, int)
	 */
	public String FindUserObjects(String sessionId, List<String> objectIds, int searchFlags) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Object arr[] = { sessionId, objectIds, EnumValueFormatter.getString(searchFlags, "com.ralrerix.webapi.EnumDSSXMLObjectFlags") };
			Log.logger.logp(Level.FINE, CLASSNAME, "FindUserObjects", "ENTRY", arr);
		}

		String result = null;
		try {
			CDSSXMLCommand commandBuilder = new CDSSXMLCommand();
			commandBuilder.OpenCommand();
			commandBuilder.OpenTag("gob");
			commandBuilder.SessionID(sessionId);
			// xfg is always 1 here, whatever the caller passes in searchFlags.
			commandBuilder.Attribute("xfg", 1);
			commandBuilder.Attribute("os", searchFlags);
			commandBuilder.CloseTag();

			// A null or empty list still sends an empty idtypes element, rather than skipping the
			// request.
			commandBuilder.OpenTag("idtypes");
			commandBuilder.CloseTag();

			if (objectIds != null && objectIds.size() > 0) {
				for (String id : objectIds) {
					commandBuilder.OpenTag("oi");
					commandBuilder.Attribute("oid", id, true);
					// Every id is sent with the fixed type 34, so this request only looks up
					// objects of that one type.
					commandBuilder.Attribute("ot", 34);
					commandBuilder.CloseNodeTag();
				}
			}

			commandBuilder.CloseNode("idtypes");
			commandBuilder.CloseNode("gob");
			commandBuilder.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			commandBuilder.Execute(sessionId, msg, 0);

			int errorCode = msg.getResultCode();
			// Unlike the other methods, the reply is rewound before the error check, so
			// apiException receives an already rewound message.
			msg.MsgBegin();
			if (errorCode < 0) {
				throw apiException(sessionId, msg, errorCode, "FindUserObjects");
			}

			result = msg.UnPackString();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "FindUserObjects", "RETURN", result);
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindObjectByPath(java.lang.String, int, int, int, int, int, java.lang.String)
	 */
	public String FindObjectByPath(String sessionId, int objectType, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes, String path) throws MSTRWebAPIException {
		return FindObjectByPath(sessionId, objectType, searchFlags, leaf, browseByChkBoxes, reportChkBoxes, path, 0);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindObjectByPath(java.lang.String, int, int, int, int, int, java.lang.String, int)
	 */
	public String FindObjectByPath(String sessionId, int objectType, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes, String path, int flags) throws MSTRWebAPIException {
		String result = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			String arr[] = { sessionId, String.valueOf(objectType), EnumValueFormatter.getString(searchFlags, "com.ralrerix.webapi.EnumDSSXMLObjectFlags"), String.valueOf(leaf), String.valueOf(browseByChkBoxes), String.valueOf(reportChkBoxes), path,
					String.valueOf(flags) };
			Log.logger.logp(Level.FINE, CLASSNAME, "FindObjectByPath", "ENTRY", arr);
		}

		try {
			CDSSXMLCommand commandBuilder = new CDSSXMLCommand();
			commandBuilder.OpenCommand();
			commandBuilder.OpenTag("gobp");
			commandBuilder.SessionID(sessionId);
			commandBuilder.Attribute("objp", path, true);
			commandBuilder.Attribute("ot", objectType);
			commandBuilder.Attribute("os", searchFlags);
			commandBuilder.Attribute("lv", leaf);
			commandBuilder.Attribute("bb", browseByChkBoxes);
			commandBuilder.Attribute("bc", reportChkBoxes);
			// gobpf is always sent, even when flags is 0. FindObject leaves its fg out in that
			// case.
			commandBuilder.Attribute("gobpf", flags);
			commandBuilder.CloseNodeTag();
			commandBuilder.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			commandBuilder.Execute(sessionId, msg, 0);

			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionId, msg, errorCode, "FindObjectByPath");
			}

			msg.MsgBegin();

			result = msg.UnPackString();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "FindObjectByPath", "RETURN", result);
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#GetFolderID(java.lang.String, int)
	 */
	public String GetFolderID(String sessionId, int folderType) throws MSTRWebAPIException {
		// -1 is a sentinel for the default timeout. Any timeout that is not positive is sent as -1
		// below.
		return GetFolderID(sessionId, folderType, -1);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#GetFolderID(java.lang.String, int, int)
	 */
	public String GetFolderID(String sessionId, int folderType, int timeout) throws MSTRWebAPIException {
		// Failover is attempted unless the 4-argument overload is called with false.
		return GetFolderID(sessionId, folderType, timeout, true);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#GetFolderID(java.lang.String, int, int, boolean)
	 */
	public String GetFolderID(String sessionId, int folderType, int timeout, boolean failover) throws MSTRWebAPIException {
		String result = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			// Only the session and folder type are logged. The timeout and failover choice are
			// left out.
			String arr[] = { sessionId, String.valueOf(folderType) };
			Log.logger.logp(Level.FINE, CLASSNAME, "GetFolderID", "ENTRY", arr);
		}

		try {
			CDSSXMLCommand commandBuilder = new CDSSXMLCommand();
			commandBuilder.OpenCommand();
			commandBuilder.OpenTag("gfid");
			commandBuilder.SessionID(sessionId);
			commandBuilder.Attribute("fdn", folderType);
			commandBuilder.CloseNodeTag();

			commandBuilder.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			// A timeout of 0 or below becomes -1. For example, 0 and -5 both go out as -1, while
			// 30 goes out unchanged.
			commandBuilder.Execute(sessionId, msg, 0, false,
					timeout > 0 ? timeout : -1,
					failover ? IDSSXMLServerSession.FAILOVER.ATTEMPT_FAILOVER
							: IDSSXMLServerSession.FAILOVER.DO_NOT_ATTEMPT_FAILOVER);

			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				String errMsg = null;
				msg.MsgBegin();
				// The server's own error text is preferred. If the reply holds no string, the
				// localized text for the error code is used instead.
				try {
					errMsg = msg.UnPackString();
				} catch (MSTRWebAPIException e) {
					errMsg = ErrorMsgLib.getAndFormatString(errorCode);
				}
				MSTRWebAPIException apiExp = new MSTRWebAPIException(errMsg, errorCode);
				// Every error is thrown, but the two listed codes skip the SEVERE log entry.
				switch (errorCode) {
				// these errors are rethrown without being logged
				case -2147209051:
				case -2147008845:
					break;
				default: {
					Log.logger.logp(Level.SEVERE, CLASSNAME, "GetFolderID", "EXCEPTION", apiExp);
				}
				}
				throw apiExp;
			} else {
				msg.MsgBegin();
				result = msg.UnPackString();
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "GetFolderID", "RETURN", result);
			}
		}
		return result;
	}

	public String GetProperties(String sessionId, String objectIds, int propertyFlags) throws MSTRWebAPIException {
		String result = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			String arr[] = { sessionId, objectIds, EnumValueFormatter.getString(propertyFlags, "com.ralrerix.webapi.EnumDSSXMLPropertyFlags") };
			Log.logger.logp(Level.FINE, CLASSNAME, "GetProperties", "ENTRY", arr);
		}

		try {
			CDSSXMLCommand commandBuilder = new CDSSXMLCommand();
			commandBuilder.OpenCommand();
			commandBuilder.OpenTag("gopr");
			commandBuilder.SessionID(sessionId);
			commandBuilder.Attribute("fg", propertyFlags);

			commandBuilder.CloseTag();

			// objectIds becomes the body of the gopr element as given, so it must already be in
			// the form the server expects inside that element.
			commandBuilder.Node(objectIds);

			commandBuilder.CloseNode("gopr");
			commandBuilder.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			commandBuilder.Execute(sessionId, msg, 0);

			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionId, msg, errorCode, "GetProperties");
			}

			msg.MsgBegin();
			result = msg.UnPackString();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "GetProperties", "RETURN", result);
			}
		}
		return result;
	}

	public String GetFlexProperties(String sessionId) throws MSTRWebAPIException {
		String result = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			String sArrArgs[] = { sessionId };
			Log.logger.logp(Level.FINE, CLASSNAME, "GetFlexProperties", "ENTRY", sArrArgs);
		}

		try {
			CDSSXMLCommand commandBuilder = new CDSSXMLCommand();
			commandBuilder.OpenCommand();
			commandBuilder.OpenTag("gfps");
			commandBuilder.SessionID(sessionId);
			commandBuilder.CloseNodeTag();
			commandBuilder.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			commandBuilder.Execute(sessionId, msg, 0);

			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionId, msg, errorCode, "GetFlexProperties");
			}

			msg.MsgBegin();
			result = msg.UnPackString();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "GetFlexProperties", "RETURN", result);
			}
		}
		return result;
	}

	public String getRoot(String sessionId, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes) throws MSTRWebAPIException {
		String result = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			String sArrArgs[] = { sessionId, EnumValueFormatter.getString(searchFlags, "com.ralrerix.webapi.EnumDSSXMLObjectFlags"), String.valueOf(leaf), String.valueOf(browseByChkBoxes),
					String.valueOf(reportChkBoxes) };
			Log.logger.logp(Level.FINE, CLASSNAME, "getRoot", "ENTRY", sArrArgs);
		}

		try {
			// Calls the 7-argument FindObject with an empty object id and type 8, so no docmid,
			// fg, xfg or extendable_parameter is sent.
			result = FindObject(sessionId, "", 8, searchFlags, leaf, browseByChkBoxes, reportChkBoxes);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getRoot", "RETURN", result);
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#GetSearchResults(java.lang.String, java.lang.String, int, int, int, com.ralrerix.webapi.StringWrapper, com.ralrerix.webapi.IntWrapper)
	 */
	public String GetSearchResults(String sessionId, String searchId, int searchFlags, int browseByFlags, int reportChkBoxes, StringWrapper sQuestion, IntWrapper pages) throws MSTRWebAPIException {
		return GetSearchResults(sessionId, searchId, searchFlags, false, browseByFlags, reportChkBoxes, sQuestion, pages);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#GetSearchResults(java.lang.String, java.lang.String, int, boolean, int, int, com.ralrerix.webapi.StringWrapper, com.ralrerix.webapi.IntWrapper)
	 */
	public String GetSearchResults(String sessionId, String searchId, int searchFlags, boolean flexSearchImport, int browseByFlags, int reportChkBoxes, StringWrapper sQuestion, IntWrapper pages) throws MSTRWebAPIException {
		// The flexSearchImport argument is replaced by false here, and qsr is -1, so neither bftr
		// nor qsr is sent from this overload.
		return GetSearchResults(sessionId, searchId, searchFlags, false, browseByFlags, reportChkBoxes, sQuestion, pages, -1);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#GetSearchResults(java.lang.String, java.lang.String, int, boolean, int, int, com.ralrerix.webapi.StringWrapper, com.ralrerix.webapi.IntWrapper, int)
	 */
	public String GetSearchResults(String sessionId, String searchId, int searchFlags, boolean flexSearchImport, int browseByFlags, int reportChkBoxes, StringWrapper sQuestion, IntWrapper pages,
			int qsr) throws MSTRWebAPIException {
		// Starts as "" rather than null, so a non-zero non-negative result code returns an empty
		// string.
		String result = "";
		if (Log.logger.isLoggable(Level.FINE)) {
			String sArrArgs[] = { sessionId, searchId, EnumValueFormatter.getString(searchFlags, "com.ralrerix.webapi.EnumDSSXMLObjectFlags"), String.valueOf(browseByFlags), String.valueOf(reportChkBoxes),
					null, null };
			Log.logger.logp(Level.FINE, CLASSNAME, "GetSearchResults", "ENTRY", sArrArgs);
		}

		try {
			// Both wrappers are checked before any command is built, so a null wrapper never
			// reaches the server.
			if (pages == null || sQuestion == null) {
				MSTRWebAPIException apiExp = new MSTRWebAPIException("Null wrapper object passed to GetSearchResults function.");
				Log.logger.logp(Level.SEVERE, CLASSNAME, "GetSearchResults", "EXCEPTION", apiExp);
				throw apiExp;
			}

			CDSSXMLCommand commandBuilder = new CDSSXMLCommand();
			commandBuilder.OpenCommand();
			commandBuilder.OpenTag("gsr");
			commandBuilder.SessionID(sessionId);
			commandBuilder.Attribute("mid", searchId, true);
			commandBuilder.Attribute("fg", searchFlags);
			commandBuilder.Attribute("bb", browseByFlags);
			commandBuilder.Attribute("bc", reportChkBoxes);
			// qsr is sent only when it is 0 or more. The default of -1 omits it.
			if (qsr > -1) {
				commandBuilder.Attribute("qsr", qsr);
			}
			if (flexSearchImport) {
				commandBuilder.Attribute("bftr", 1);
			}
			commandBuilder.CloseNodeTag();

			commandBuilder.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			commandBuilder.Execute(sessionId, msg, 0);

			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionId, msg, errorCode, "GetSearchResults");
			}

			// The non-negative result code is handed back through pages. The reply strings are
			// read only when that code is exactly 0; for example, a code of 3 sets pages to 3 and
			// returns "" with an empty question.
			pages.setInt(errorCode);
			// The question is cleared first, so a positive code never leaves a caller's old value
			// in the wrapper.
			sQuestion.setString("");
			if (errorCode == 0) {
				msg.MsgBegin();

				result = msg.UnPackString();
				// See if there's a next string (the search question); if not, don't throw.
				try {
					sQuestion.setString(msg.UnPackString());
				} catch (MSTRWebAPIException ex) {
					// If there is no second string in the reply, the question falls back to the
					// result XML itself. Only a WARNING is logged, and the call still succeeds.
					sQuestion.setString(result);
					Log.logger.logp(Level.WARNING, CLASSNAME, "GetSearchResults", "Search Question XML not found.  Earlier version of server assumed.");
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "GetSearchResults", "RETURN", new Object[] { sQuestion, pages, result });
			}
		}
		return result;
	}

	public String PushNotification(String sessionId, PushNotification pushNotification) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
			// No RETURN log is written for this method. Building and executing the command are
			// delegated to other methods.
			String sArrArgs[] = { sessionId, pushNotification.toString() };
			Log.logger.logp(Level.FINE, CLASSNAME, "PushNotification", "ENTRY", sArrArgs);
		}

		return ExecuteNotificationCommand(BuildPushNotificationCommand(sessionId, pushNotification), sessionId);
	}

	
	/* (non-Javadoc)
	 *
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#SendEmail(java.lang.String, java.util.List, int, java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String, java.util.Map, boolean) */
	public String SendEmail(String sessionId, List<String> recipients, int recipientsType, String subject, String content, String cc, String from, Map<String, String> tagsMap, boolean escapeXML)
			throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
			// cc, from and tagsMap are not part of the entry log.
			String sArrArgs[] = { sessionId, String.valueOf(recipients), String.valueOf(recipientsType), subject, content, String.valueOf(escapeXML) };
			Log.logger.logp(Level.FINE, CLASSNAME, "SendEmail", "ENTRY", sArrArgs);
		}

		CDSSXMLCommand commandBuilder = BuildSendEmailCommand(sessionId, recipients, recipientsType, subject, content, cc, from, tagsMap, escapeXML);
		return ExecuteNotificationCommand(commandBuilder, sessionId);
	}

	private static void addTagsFromMap(CDSSXMLCommand commandBuilder, Map<String, String> tagsMap) {
		// This overload never escapes values, so callers must pass map values that are already
		// valid inside the tag.
		addTagsFromMap(commandBuilder, tagsMap, false);
	}

	// Adds one value tag per map entry with a non-empty value, optionally XML-escaping the value
	private static void addTagsFromMap(CDSSXMLCommand commandBuilder, Map<String, String> tagsMap, boolean escapeXML) {
		// A null or empty map adds nothing and is not an error.
		if (tagsMap == null || tagsMap.size() == 0) {
			return;
		}
		for (Map.Entry<String, String> entry : tagsMap.entrySet()) {
			// Entries whose value is null or empty are skipped, so no empty tag is written for
			// them. Tags appear in the map's own iteration order.
			if (!StringUtils.isEmpty(entry.getValue())) {
				commandBuilder.ValueTag(entry.getKey(), escapeXML ? XMLUtils.escapeString(entry.getValue()) : entry.getValue());
			}
		}
	}

}
