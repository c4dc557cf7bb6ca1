/*
 * Turns object-server requests into single XML commands for the server and returns the decoded
 * replies. Most public methods follow one path. A CDSSXMLCommand is opened, given the session ID,
 * attributes and optional inner XML, and closed. It is executed into a fresh CDSSMsg, a negative
 * result code is turned into an exception, and the reply is then unpacked. Overloads fill in
 * defaults and pass control to one full variant, while the notification, publish and share paths
 * split building a command from running it. Two inner consolidators take a quick search or a
 * user-library request spread over cluster nodes and merge the replies from each node: one merges
 * by score and then pages the result, the other concatenates or merges JSON.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.EnumValueFormatter;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import com.ralrerix.webapi.paramsobject.PushNotification;
import com.ralrerix.webapi.paramsobject.PushNotificationElement;
import com.ralrerix.webapi.paramsobject.PushNotificationPayload;
import com.ralrerix.webapi.paramsobject.SynchronousQuickSearch;
import com.ralrerix.webapi.utils.MergeOrderedLists;
import com.ralrerix.webapi.utils.XMLHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each public method builds one XML command for the session, executes it into a CDSSMsg, treats a
 * negative result code as failure, and otherwise reads the reply as a string. The RETURN log sits
 * in a finally block, so it is also written when an exception leaves, with a null result.
 *
 * Each operation builds one XML command, executes it under the given session, and treats a
 * negative result code as failure.
 *
 * This is a private implementation class of the IDSSXMLObjectServer
 * interface. Each method builds an XML command, executes it against
 * the session given by the session ID and unpacks the result.
 *
 * Most methods here build one XML command, run it for the session, and unpack one string reply. A
 * negative result code is turned into an exception through apiException before any reply is read.
 *
 * Each method builds one XML command in a fixed order: OpenCommand, OpenTag, session ID,
 * attributes, tag close, optional body, CloseNode, CloseCommand. It then executes the command
 * against the same session. A negative result code becomes an exception through apiException, and
 * the reply is unpacked only after that check. Logging is built only when FINE is enabled, because
 * the argument arrays are formatted eagerly.
 */
@SuppressWarnings("deprecation")
class CDSSXMLObjectServer implements IDSSXMLObjectServer {
	/**
	 * Class name used as the source class in log records and handed to the shared ExceptionHelper.
	 * Many methods further down pass the same name as a string literal instead of this constant,
	 * so renaming the class does not update those records.
	 */
	private static final String CLASSNAME = CDSSXMLObjectServer.class.getName();
	/**
	 * One helper shared by every instance and every call. apiException at the end of the class
	 * delegates to it, so any method that reports a failed reply through apiException gets the
	 * same exception construction.
	 */
	private static final ExceptionHelper EXCEPTION_HELPER = new ExceptionHelper(CLASSNAME);

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#CreateFolder(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public String CreateFolder(String sessionId, String name, String parentId, String description) throws MSTRWebAPIException {
		// Creates a folder with one cfd command and returns the reply string. The name and
		// description are passed with the true form of Attribute and the parent ID with the false
		// form. Throughout this class, free text such as names uses true and object IDs use false.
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
			commandBuilder.Attribute("fdn", name, true);
			commandBuilder.Attribute("fdid", parentId, false);
			commandBuilder.Attribute("fdd", description, true);
			// CloseNodeTag ends cfd as an element with no body, so no CloseNode follows. Methods
			// that add child elements or inner XML call CloseTag instead and finish with CloseNode
			// on the same tag name. Mixing the two forms would leave the element open or close it
			// twice.
			commandBuilder.CloseNodeTag();
			commandBuilder.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();
			// The trailing 0 is the form of Execute used by nearly every call in this class. Only
			// GetFolderID and GetServerDef use longer forms that also carry a timeout or a
			// failover choice.
			commandBuilder.Execute(sessionId, msg, 0);

			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionId, msg, errorCode, "CreateFolder");
			}

			// MsgBegin comes after the error check and before UnPackString. This is the order most
			// methods here use when reading reply data.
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
		// Deletes an object with a dobj command carrying its ID and numeric type. Only the result
		// code is looked at: a negative code throws, and any reply data is left unread because the
		// method returns nothing.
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
		// Uses the same dobj command as DeleteObject, with the type fixed at 71 and an added fg of
		// 1. A palette delete therefore differs from a generic delete only in those two attribute
		// values.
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
		// Passes xfgone as false. Every FindObject overload ends in the twelve-argument variant,
		// and each shorter one supplies its own defaults along the way.
		return FindObject(sessionId, objectId, objectType, searchFlags, leaf, browseByChkBoxes, reportChkBoxes, flags, extParam, false);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindObject(java.lang.String, java.lang.String, java.lang.String, int, int, int, int, int, int, java.lang.String)
	 */
	public String FindObject(String sessionId, String docInstanceId, String objectId, int objectType, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes, int flags, String extParam) throws MSTRWebAPIException {
		// Same defaults as the overload above, but this one keeps the document instance ID, so the
		// docmid attribute can still be sent.
		return FindObject(sessionId, docInstanceId, objectId, objectType, searchFlags, leaf, browseByChkBoxes, reportChkBoxes, flags, extParam, false);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindObject(java.lang.String, java.lang.String, int, int, int, int, int, int)
	 */
	public String FindObject(String sessionId, String objectId, int objectType, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes, int flags) throws MSTRWebAPIException {
		// The empty extParam means the full variant adds no extendable_parameter element, and
		// xfgone false with exportImage false means no xfg attribute either.
		return FindObject(sessionId, objectId, objectType, searchFlags, leaf, browseByChkBoxes, reportChkBoxes, flags, "", false);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindObject(java.lang.String, java.lang.String, int, int, int, int, int, int, java.lang.String, boolean)
	 */
	public String FindObject(String sessionId, String objectId, int objectType, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes, int flags, String extParam, boolean xfgone) throws MSTRWebAPIException {
		// An empty docInstanceId makes the full variant skip the docmid attribute, so the go
		// command addresses the object alone.
		return FindObject(sessionId, "", objectId, objectType, searchFlags, leaf, browseByChkBoxes, reportChkBoxes, flags, extParam, xfgone);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindObject(java.lang.String, java.lang.String, java.lang.String, int, int, int, int, int, int, java.lang.String, boolean)
	 */
	public String FindObject(String sessionId, String docInstanceId, String objectId, int objectType, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes, int flags, String extParam, boolean xfgone) throws MSTRWebAPIException {
		// exportImage is set to false, so xfg can only come from xfgone, as the value 1.
		return FindObject(sessionId, docInstanceId, objectId, objectType, searchFlags, leaf, browseByChkBoxes, reportChkBoxes, flags, extParam, xfgone, false);
	}
	
	 /* (non-Javadoc)
     * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindObject(java.lang.String, java.lang.String, java.lang.String, int, int, int, int, int, int, java.lang.String, boolean, boolean)
     */
	public String FindObject(String sessionId, String docInstanceId, String objectId, int objectType, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes, int flags, String extParam, boolean xfgone, boolean exportImage)
			throws MSTRWebAPIException {
		// Builds a go command whose attributes are written in a fixed order. Four are conditional:
		// docmid needs a non-empty document instance ID, fg a non-zero flags value, xfg one of the
		// two booleans, and the extendable_parameter child a non-empty extParam. All others are
		// always sent.
		String result = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			// Only eight arguments reach the ENTRY record. The document instance ID, extParam and
			// the two booleans are left out, so they cannot be recovered from the trace.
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
			// Zero means no fg attribute at all, not fg="0".
			if (flags != 0) {
				commandBuilder.Attribute("fg", flags);
			}

			// xfgone takes precedence over exportImage. With both true, xfg is 1 and 512 is never
			// sent; with only exportImage true, xfg is 512; with both false, no xfg attribute is
			// written.
			if (xfgone) {
				commandBuilder.Attribute("xfg", 1);
			}
			else if (exportImage) {
				commandBuilder.Attribute("xfg", 512);
			}
			commandBuilder.Attribute("lv", leaf);
			commandBuilder.Attribute("bb", browseByChkBoxes);
			commandBuilder.Attribute("bc", reportChkBoxes);
			// CloseTag rather than CloseNodeTag keeps go open, so the optional
			// extendable_parameter child can be written before the closing CloseNode for go.
			commandBuilder.CloseTag();

			// extParam goes in through Node as the content of its own extendable_parameter
			// element. A null or empty string leaves that element out entirely, so the server sees
			// no such child rather than an empty one.
			if (StringUtils.isNotEmpty(extParam)) {
				commandBuilder.OpenTag("extendable_parameter");
				commandBuilder.CloseTag();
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
		// Seven-argument form. Flags of 0 means the later check writes no fg attribute. extParam
		// is empty and both booleans are false, so only the core attributes are sent.
		return FindObject(sessionId, objectId, objectType, searchFlags, leaf, browseByChkBoxes, reportChkBoxes, 0);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindUserObjects(java.lang.String, java.util.List, int)
	 */
	public String FindUserObjects(String sessionId, List<String> objectIds, int searchFlags) throws MSTRWebAPIException {
		// The arguments are kept as an Object array so the ID list is handed to the logger as it
		// is rather than converted to a string first.
		if (Log.logger.isLoggable(Level.FINE)) {
			Object arr[] = { sessionId, objectIds, EnumValueFormatter.getString(searchFlags, "com.ralrerix.webapi.EnumDSSXMLObjectFlags") };
			Log.logger.logp(Level.FINE, CLASSNAME, "FindUserObjects", "ENTRY", arr);
		}

		// Builds a gob command with xfg fixed at 1. It nests an idtypes element holding one oi
		// element for each ID, and every oi carries the fixed type value 34 regardless of the
		// caller.
		String result = null;
		try {
			CDSSXMLCommand commandBuilder = new CDSSXMLCommand();
			commandBuilder.OpenCommand();
			commandBuilder.OpenTag("gob");
			commandBuilder.SessionID(sessionId);
			commandBuilder.Attribute("xfg", 1);
			commandBuilder.Attribute("os", searchFlags);
			commandBuilder.CloseTag();

			commandBuilder.OpenTag("idtypes");
			commandBuilder.CloseTag();

			// A null or empty list is not rejected. It yields an empty idtypes element, so the
			// command still goes to the server, with no IDs in it.
			if (objectIds != null && objectIds.size() > 0) {
				for (String id : objectIds) {
					commandBuilder.OpenTag("oi");
					commandBuilder.Attribute("oid", id, true);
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
			// Here MsgBegin runs before the error check, so it is called on failing replies as
			// well as successful ones before apiException sees the message.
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
		// Passes flags as 0. Unlike FindObject, the full variant always writes gobpf, so a caller
		// of this overload sends gobpf with a value of 0 rather than omitting it.
		return FindObjectByPath(sessionId, objectType, searchFlags, leaf, browseByChkBoxes, reportChkBoxes, path, 0);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#FindObjectByPath(java.lang.String, int, int, int, int, int, java.lang.String, int)
	 */
	public String FindObjectByPath(String sessionId, int objectType, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes, String path, int flags) throws MSTRWebAPIException {
		// Locates an object by its path with one gobp command. Every attribute is written
		// unconditionally, and the path is the only value passed with the true form of Attribute.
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
		// A timeout of -1 ends up sent unchanged by the full variant. Failover is attempted
		// because the middle overload passes true.
		return GetFolderID(sessionId, folderType, -1);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#GetFolderID(java.lang.String, int, int)
	 */
	public String GetFolderID(String sessionId, int folderType, int timeout) throws MSTRWebAPIException {
		// Failover defaults to being attempted, so only callers of the four-argument form can turn
		// it off.
		return GetFolderID(sessionId, folderType, timeout, true);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#GetFolderID(java.lang.String, int, int, boolean)
	 */
	public String GetFolderID(String sessionId, int folderType, int timeout, boolean failover) throws MSTRWebAPIException {
		// Asks gfid for the folder of a given type. Unlike most methods here, it builds and logs
		// its own exception rather than calling apiException, and it chooses which failure codes
		// to log.
		String result = null;
		if (Log.logger.isLoggable(Level.FINE)) {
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
			// A timeout of zero or less becomes -1. For example, GetFolderID(s, t, 0) and
			// GetFolderID(s, t, -5) send the same command as the two-argument overload, while 30
			// is passed as 30. The boolean failover is mapped to the FAILOVER enum of the server
			// session.
			commandBuilder.Execute(sessionId, msg, 0, false,
					timeout > 0 ? timeout : -1,
					failover ? IDSSXMLServerSession.FAILOVER.ATTEMPT_FAILOVER
							: IDSSXMLServerSession.FAILOVER.DO_NOT_ATTEMPT_FAILOVER);

			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				// The server's own error text is preferred. If it cannot be unpacked, ErrorMsgLib
				// formats a message from the numeric code, so a reply with no readable text still
				// produces an exception with a message.
				String errMsg = null;
				msg.MsgBegin();
				try {
					errMsg = msg.UnPackString();
				} catch (MSTRWebAPIException e) {
					errMsg = ErrorMsgLib.getAndFormatString(errorCode);
				}
				MSTRWebAPIException apiExp = new MSTRWebAPIException(errMsg, errorCode);
				// Whatever the code, apiExp is thrown after the switch. The switch only decides
				// whether a SEVERE record is written first, and every code other than the two
				// listed gets one.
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

	/**
	 * propertyFlags travel in fg, and objectIds is written with Node as the body of gopr, not as
	 * an attribute. It is therefore element content, in the same way other methods here place
	 * their XML arguments.
	 */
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

	/**
	 * The plainest form of the pattern: gfps carries nothing but the session ID, and the reply
	 * string is returned as it is.
	 */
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

	/**
	 * Gets the root by calling the seven-argument FindObject with an empty object ID and type 8,
	 * so the reply is whatever go yields for those values. Its own ENTRY and RETURN records wrap
	 * those that FindObject writes.
	 */
	public String getRoot(String sessionId, int searchFlags, int leaf, int browseByChkBoxes, int reportChkBoxes) throws MSTRWebAPIException {
		String result = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			String sArrArgs[] = { sessionId, EnumValueFormatter.getString(searchFlags, "com.ralrerix.webapi.EnumDSSXMLObjectFlags"), String.valueOf(leaf), String.valueOf(browseByChkBoxes),
					String.valueOf(reportChkBoxes) };
			Log.logger.logp(Level.FINE, CLASSNAME, "getRoot", "ENTRY", sArrArgs);
		}

		try {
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
		// Passes flexSearchImport as false, so no bftr attribute is sent. The next overload also
		// passes qsr as -1, which suppresses that attribute too.
		return GetSearchResults(sessionId, searchId, searchFlags, false, browseByFlags, reportChkBoxes, sQuestion, pages);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#GetSearchResults(java.lang.String, java.lang.String, int, boolean, int, int, com.ralrerix.webapi.StringWrapper, com.ralrerix.webapi.IntWrapper)
	 */
	public String GetSearchResults(String sessionId, String searchId, int searchFlags, boolean flexSearchImport, int browseByFlags, int reportChkBoxes, StringWrapper sQuestion, IntWrapper pages) throws MSTRWebAPIException {
		// The flexSearchImport argument is passed on, and qsr is -1, so qsr is not sent from this
		// overload.
		return GetSearchResults(sessionId, searchId, searchFlags, flexSearchImport, browseByFlags, reportChkBoxes, sQuestion, pages, -1);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#GetSearchResults(java.lang.String, java.lang.String, int, boolean, int, int, com.ralrerix.webapi.StringWrapper, com.ralrerix.webapi.IntWrapper, int)
	 */
	public String GetSearchResults(String sessionId, String searchId, int searchFlags, boolean flexSearchImport, int browseByFlags, int reportChkBoxes, StringWrapper sQuestion, IntWrapper pages,
			int qsr) throws MSTRWebAPIException {
		// result starts as an empty string, not null, so a positive result code returns "" and is
		// also what the RETURN record shows.
		String result = "";
		if (Log.logger.isLoggable(Level.FINE)) {
			String sArrArgs[] = { sessionId, searchId, EnumValueFormatter.getString(searchFlags, "com.ralrerix.webapi.EnumDSSXMLObjectFlags"), String.valueOf(browseByFlags), String.valueOf(reportChkBoxes),
					null, null };
			Log.logger.logp(Level.FINE, CLASSNAME, "GetSearchResults", "ENTRY", sArrArgs);
		}

		try {
			// Both wrappers are output slots and are checked before any command is built. A null
			// wrapper fails without contacting the server and is logged at SEVERE first.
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
			// qsr is sent only for values of 0 and above. The -1 supplied by the shorter overloads
			// is the value that suppresses it.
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

			// Any non-negative code is stored in pages as it is, and the question is reset to ""
			// before any reading. Only a code of exactly 0 unpacks data. For example, a code of 3
			// sets pages to 3, leaves sQuestion empty and returns "".
			pages.setInt(errorCode);
			sQuestion.setString("");
			if (errorCode == 0) {
				msg.MsgBegin();

				result = msg.UnPackString();
				// See if there's a next string (the search question); if not, don't throw.
				try {
					sQuestion.setString(msg.UnPackString());
				} catch (MSTRWebAPIException ex) {
					// When the second string is missing, sQuestion is set to the same text as the
					// returned result and a warning is logged. The call still succeeds, so callers
					// never see an exception from this fallback.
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

	/**
	 * Building and running are split. BuildPushNotificationCommand validates the input and
	 * assembles the XML, and ExecuteNotificationCommand runs it and maps a failure code to an
	 * exception. Unlike the finally-based methods, this call writes no RETURN record.
	 */
	public String PushNotification(String sessionId, PushNotification pushNotification) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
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
		// Arguments are passed on by position. cc and from fill BuildSendEmailCommand's
		// commonEmailHeader and commonEmailFooter, recipientsType becomes the tp attribute, and
		// escapeXML lands in isBodyHtml.
		if (Log.logger.isLoggable(Level.FINE)) {
			String sArrArgs[] = { sessionId, String.valueOf(recipients), String.valueOf(recipientsType), subject, content, String.valueOf(escapeXML) };
			Log.logger.logp(Level.FINE, CLASSNAME, "SendEmail", "ENTRY", sArrArgs);
		}

		CDSSXMLCommand commandBuilder = BuildSendEmailCommand(sessionId, recipients, recipientsType, subject, content, cc, from, tagsMap, escapeXML);
		return ExecuteNotificationCommand(commandBuilder, sessionId);
	}

	/**
	 * Overload used by the push-notification builder, which never escapes values. The email
	 * builder calls the three-argument form with true.
	 */
	private static void addTagsFromMap(CDSSXMLCommand commandBuilder, Map<String, String> tagsMap) {
		addTagsFromMap(commandBuilder, tagsMap, false);
	}

	// Adds one value tag per map entry with a non-empty value, optionally XML-escaping the value
	private static void addTagsFromMap(CDSSXMLCommand commandBuilder, Map<String, String> tagsMap, boolean escapeXML) {
		// A null or empty map returns at once. Otherwise tags appear in the map's own iteration
		// order, so with a HashMap the order of sibling tags is not fixed. Entries whose value is
		// null or empty produce no tag at all.
		if (tagsMap == null || tagsMap.size() == 0) {
			return;
		}
		for (Map.Entry<String, String> entry : tagsMap.entrySet()) {
			if (!StringUtils.isEmpty(entry.getValue())) {
				commandBuilder.ValueTag(entry.getKey(), escapeXML ? XMLUtils.escapeString(entry.getValue()) : entry.getValue());
			}
		}
	}

	 /**
	 * Execute the generated command for a push notification 
	 */
	private String ExecuteNotificationCommand(CDSSXMLCommand cmd, String sessionId) throws MSTRWebAPIException {
		// result holds the boxed resultCode as an int for the exception constructor. The test
		// against zero unboxes resultCode, while equals compares it with a boxed int literal, so
		// only an exactly matching value is replaced.
		String res = null;
		int result = -1;
		Integer resultCode;
		CDSSMsg msg = CDSSMsg.getInstance();
		cmd.Execute(sessionId, msg, 0);
		// MsgBegin is called before the result code is read and again inside whichever branch
		// runs, so in both branches the string is unpacked after a fresh MsgBegin.
		msg.MsgBegin();
		resultCode = msg.getResultCode();
		result = resultCode.intValue();

		if (resultCode < 0) 
		{
			msg.MsgBegin();
			res = msg.UnPackString();
			// For that single code the server text is replaced by a fixed message about users
			// missing from the metadata. Every other failure keeps the text the server sent.
			if(resultCode.equals( 0x80070057))
				res = "At least one user was not found in the metadata";
			MSTRWebAPIException e = new MSTRWebAPIException(res, result);
			// This path writes its own SEVERE record for every failure and then throws, without
			// going through apiException.
			Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLObjectServer", "ExecuteNotificationCommand", "EXCEPTION", e);
			throw e;
		} 
		else 
		{
			msg.MsgBegin();
			res = msg.UnPackString();
		}

		return res;
	}
	  /**
	 * Generates the correct XML command for a push notification
	 */
	protected CDSSXMLCommand BuildPushNotificationCommand(String sessionId, PushNotification notification) throws MSTRWebAPIException 
	{

		// Checks run in order. An empty session ID fails first, then notification.validate runs,
		// and any exception it throws, checked or not, is wrapped in MSTRWebAPIException, so
		// callers only see that type.
		if (StringUtils.isEmpty(sessionId))
			throw new MSTRWebAPIException("Empty sessionID, please provide valid sessionID");

		try 
		{
			notification.validate();
		} catch (Exception e) 
		{
			throw  new MSTRWebAPIException(e);
		}
		
		// Shape produced: dossier_comment_notification with delivery_type and an optional
		// background attribute, then a doc element with the object ID. Next comes dsusers, with a
		// count and one u element per recipient. Last comes prs, which holds notification, data
		// and the delivery settings.
		CDSSXMLCommand cmd = new CDSSXMLCommand();
		cmd.OpenCommand();
		cmd.OpenTag("dossier_comment_notification");
		cmd.SessionID(sessionId);
		cmd.Attribute("delivery_type",notification.getDeliveryType());
		if(notification.isBackground())
			cmd.Attribute("background","1",false);
		cmd.CloseTag();
		cmd.OpenTag("doc");
		cmd.Attribute("id",notification.getObjectId(),false);
		cmd.CloseNodeTag();
		cmd.OpenTag("dsusers");
		// cn is the list size, so it always equals the number of u elements written in the loop
		// below, provided the list does not change between the calls.
		cmd.Attribute("cn",notification.getUserOrGroupIds().size());
		cmd.CloseTag();
		for(int i=0;i<notification.getUserOrGroupIds().size();i++)
		{
			cmd.OpenTag("u");
			cmd.Attribute("id",notification.getUserOrGroupIds().get(i),false);
			cmd.CloseNodeTag();
		}
		cmd.CloseNode("dsusers");
		cmd.OpenTag("prs");
		cmd.CloseTag();
		cmd.OpenTag("notification");
		cmd.CloseTag();
		PushNotificationPayload payload = notification.getPushNotificationPayload();
		PushNotificationElement element = notification.getPushNotificationPayload().getPushNotificationElement();
		// title, body and icon go through a HashMap, so their tag order follows the map. A missing
		// field simply drops its tag instead of producing an empty one.
		Map<String, String> notificationPayload = new HashMap<String,String>();
		notificationPayload.put("title", element.getTitle());
		notificationPayload.put("body", element.getBody());
		notificationPayload.put("icon", element.getIcon());
		addTagsFromMap(cmd,notificationPayload);
		// The element's extra properties become more value tags inside notification, after the
		// title, body and icon tags and not escaped.
		addTagsFromMap(cmd,element.getExtraProperties());
		cmd.CloseNode("notification");
		cmd.OpenTag("data");
		cmd.CloseTag();
		// data holds only the payload's data map. An empty or null map leaves an empty data
		// element in place, because the element is opened and closed regardless.
		addTagsFromMap(cmd,notification.getPushNotificationPayload().getData());
		cmd.CloseNode("data");
		// time_to_live, priority and collapse_key sit directly under prs, after the data element
		// and not inside it, followed by the payload's own extra properties. Each is dropped when
		// empty.
		Map<String, String> dataProperties = new HashMap<String,String>();
		dataProperties.put("time_to_live", payload.getTimeToLive());
		dataProperties.put("priority", payload.getPriority());
		dataProperties.put("collapse_key", payload.getCollapseKey());
		addTagsFromMap(cmd,dataProperties);
		addTagsFromMap(cmd,notification.getPushNotificationPayload().getExtraProperties());
		cmd.CloseNode("prs");
		cmd.CloseNode("dossier_comment_notification");
		cmd.CloseCommand();
		return cmd;
	}

	protected CDSSXMLCommand BuildSendEmailCommand(String sessionId, List<String> userIdList, int deliveryMode, String subject, String body, String commonEmailHeader, String commonEmailFooter, Map<String, String> additionalTags, boolean isBodyHtml) throws MSTRWebAPIException 
	{

		// Rejected only when subject, body, header and footer are all empty and there are no extra
		// tags. Any one of them is enough, so a mail with only a footer passes.
		if (StringUtils.isEmpty(sessionId))
			throw new MSTRWebAPIException("Empty sessionID, please provide valid sessionID");
		if (StringUtils.isEmpty(subject) && StringUtils.isEmpty(body) && StringUtils.isEmpty(commonEmailHeader) && StringUtils.isEmpty(commonEmailFooter)&& (additionalTags == null || additionalTags.size() == 0)) 
			throw new MSTRWebAPIException("Please provide at least an email content or subject");
		// userIdList is used without a null check, so a null list ends in a NullPointerException
		// instead of this message, while an empty list gets the message.
		if (userIdList.size() == 0)
			throw new MSTRWebAPIException("Please provide at least one user or group id");

		CDSSXMLCommand cmd = new CDSSXMLCommand();
		cmd.OpenCommand();
		cmd.OpenTag("email_notification");
		cmd.SessionID(sessionId);
		cmd.Attribute("tp",deliveryMode);
		cmd.CloseTag();
		cmd.OpenTag("dsusers");
		cmd.Attribute("cn",userIdList.size());
		cmd.CloseTag();
		for(int i=0;i<userIdList.size();i++)
		{
			// Each u element here gets CloseTag and then CloseNode, an explicit end tag, while the
			// push builder closes its u elements with CloseNodeTag.
			cmd.OpenTag("u");
			cmd.Attribute("id",userIdList.get(i),false);
			cmd.CloseTag();
			cmd.CloseNode("u");
		}
		cmd.CloseNode("dsusers");
		cmd.OpenTag("prs");
		cmd.CloseTag();
		// Subject, body, header and footer are XML-escaped and left out when empty. is_body_html
		// is written on every call, as "true" or "false", because it comes from a primitive.
		if(!StringUtils.isEmpty(subject))
			cmd.ValueTag("subject",XMLUtils.escapeString(subject));
		if(!StringUtils.isEmpty(body))
			cmd.ValueTag("body",XMLUtils.escapeString(body));
		if(!StringUtils.isEmpty(commonEmailHeader))
			cmd.ValueTag("common_email_header",XMLUtils.escapeString(commonEmailHeader));
		if(!StringUtils.isEmpty(commonEmailFooter))
			cmd.ValueTag("common_email_footer",XMLUtils.escapeString(commonEmailFooter));
		cmd.ValueTag("is_body_html", String.valueOf(isBodyHtml));
		// Extra tags come after the fixed ones inside prs and are escaped too, because this call
		// uses the three-argument form with true.
		addTagsFromMap(cmd,additionalTags,true);
		cmd.CloseNode("prs");
		cmd.CloseNode("email_notification");
		cmd.CloseCommand();
		return cmd;
	}

	/**
	 *  Extends the report or document command with the correct tags depending on the publish action
	 */
	private void addFlagsToPublishCommand(CDSSXMLCommand cmd,EnumDSSXMLObjectPublishActions publishflag, List<String> sharedToIds, List<Integer> sharedToFlags) throws MSTRWebAPIException
	{
		// PUBLISH writes publishflag and, when IDs are given, a sharedto list. UNPUBLISH writes
		// only publishflag. Any other constant throws with the value in the message, so new enum
		// members need a case here.
		switch(publishflag)
		{
			case PUBLISH:
				cmd.ValueTag("publishflag", publishflag.getValue());
				if(sharedToIds != null && sharedToIds.size() > 0)
				{
					// Missing flags default to 0 for each ID. For example, three IDs and a null
					// flag list give three u elements, each with sharedtoflag 0. A non-null flag
					// list shorter than the ID list fails at get with IndexOutOfBoundsException.
					if (sharedToFlags == null) {
						sharedToFlags = new ArrayList<Integer>();
						for(int i = 0;i < sharedToIds.size();i ++) {
							sharedToFlags.add(Integer.valueOf(0));
						}
					}
					cmd.OpenTag("sharedto");
					cmd.CloseTag();
					
					for(int i=0;i<sharedToIds.size();i++)
					{
						cmd.OpenTag("u");
						cmd.Attribute("sharedtoflag",sharedToFlags.get(i).intValue());
						cmd.CloseTag();
						// The user or group ID is the text content of u, not an attribute; only
						// the flag is an attribute.
						cmd.Node(sharedToIds.get(i));
						cmd.CloseNode("u");
					}
					cmd.CloseNode("sharedto");
				}
				break;
				
			case UNPUBLISH:
				cmd.ValueTag("publishflag", publishflag.getValue());
				break;
			default :
				throw new MSTRWebAPIException("Incorrect publishFlag provided, consult documentation. " + publishflag);

		}
		
	}
	
	/**
	 * Builds the Command for a Publish request
	 */
	protected CDSSXMLCommand BuildPublishCommand(String sessionId, String publishID,EnumDSSXMLObjectPublishActions publishflag, List<String> sharedToIds, List<Integer> sharedToFlags, boolean objectTargetMessage) throws MSTRWebAPIException
	{
		// Passes objectType as null, which makes the builder below take the document branch
		// whenever objectTargetMessage is false.
		return BuildPublishCommand(sessionId, publishID, publishflag, sharedToIds, sharedToFlags, objectTargetMessage, null);
	}

	protected CDSSXMLCommand BuildPublishCommand(String sessionId, String publishID,EnumDSSXMLObjectPublishActions publishflag, List<String> sharedToIds, List<Integer> sharedToFlags, boolean objectTargetMessage, Integer objectType) throws MSTRWebAPIException
	{
		// With objectTargetMessage true, the ID goes on publishobject as mid and no doc or rpt
		// child is written. Otherwise objectType 3 selects rpt with rid, and any other value,
		// including null, selects doc with doid.
		if (StringUtils.isEmpty(sessionId))
			throw new MSTRWebAPIException("Empty sessionID, please provide valid sessionID");

		if (StringUtils.isEmpty(publishID))
			throw new MSTRWebAPIException("Empty id found, please provide a valid value");
		
		CDSSXMLCommand cmd = new CDSSXMLCommand();
		
		cmd.OpenCommand();
		cmd.OpenTag("publishobject");
		cmd.SessionID(sessionId);
		
		if(objectTargetMessage)
		{
			cmd.Attribute("mid",publishID,false);
			cmd.CloseTag();
		}
		else
		{
			// objectType is unboxed for the comparison, and the null check before it keeps a null
			// from throwing.
			if(objectType != null && objectType == 3)
			{
				cmd.CloseTag();
				cmd.OpenTag("rpt");
				cmd.CloseTag();
				cmd.ValueTag("rid", publishID);
				cmd.CloseNode("rpt");
			}
			else
			{
				cmd.CloseTag();
				cmd.OpenTag("doc");
				cmd.CloseTag();
				cmd.ValueTag("doid", publishID);
				cmd.CloseNode("doc");
			}
		}
		addFlagsToPublishCommand(cmd,publishflag,sharedToIds,sharedToFlags);
		cmd.CloseNode("publishobject");
		cmd.CloseCommand();
		return cmd;
	}

	protected CDSSXMLCommand BuildPublishCollectionCommand(String sessionId,
			List<String> docIds,
			List<String> reportIds,
			EnumDSSXMLObjectPublishActions publishflag,
			List<String> sharedToIds,
			List<Integer> sharedToFlags) throws MSTRWebAPIException {
		
		if (StringUtils.isEmpty(sessionId))
			throw new MSTRWebAPIException("Empty sessionID, please provide a valid sessionID");
		
		// At least one list must hold an ID. Either may be null or empty on its own, and an empty
		// list's element is left out rather than written empty.
		boolean missingDocIds = (docIds == null || docIds.isEmpty());
		boolean missingReportIds = (reportIds == null || reportIds.isEmpty());
		if (missingDocIds && missingReportIds) {
			throw new MSTRWebAPIException("Empty docIds and reportIds. Please provide at least one doc or report ID.");
		}
		
		CDSSXMLCommand cmd = new CDSSXMLCommand();
		cmd.OpenCommand();
		cmd.OpenTag("publishobject");
		cmd.SessionID(sessionId);
		cmd.CloseTag();

		// All document IDs share one doc element, with one doid value tag each, and reports
		// likewise share one rpt element with rid tags. doc always comes before rpt, and the
		// publish flags follow both.
		if (!missingDocIds) {
			cmd.OpenTag("doc");
			cmd.CloseTag();
			for(String docId : docIds)
			{
				cmd.ValueTag("doid", docId);
			}
			cmd.CloseNode("doc");
		}

		if (!missingReportIds) {
			cmd.OpenTag("rpt");
			cmd.CloseTag();
			for(String reportId : reportIds)
			{
				cmd.ValueTag("rid", reportId);
			}
			cmd.CloseNode("rpt");
		}
		
		addFlagsToPublishCommand(cmd,publishflag,sharedToIds,sharedToFlags);
		cmd.CloseNode("publishobject");
		cmd.CloseCommand();
		return cmd;
	}

	/**
	 * Execute the built publish request, parse the result and return it
	 */
	protected String ExecutePublishRequest(CDSSXMLCommand cmd ,String sessionId, EnumDSSXMLObjectPublishActions publishflag) throws MSTRWebAPIException
	{
		// Runs a command built by the publish builders and returns the reply string. Failures are
		// logged at SEVERE here and thrown, without apiException.
		String res = null;
		int result = -1;
		Integer resultCode;
		CDSSMsg msg = CDSSMsg.getInstance();
		cmd.Execute(sessionId, msg, 0);
		resultCode = msg.getResultCode();
		result = resultCode.intValue();

		// On failure the server text is replaced only when the code matches and the action is
		// UNPUBLISH. The same code during PUBLISH keeps the server's own text.
		if (resultCode < 0) {
				msg.MsgBegin();
				res = msg.UnPackString();
				//Unpublish of a never published object
				if(resultCode.equals( 0x80070057)&& publishflag.equals(EnumDSSXMLObjectPublishActions.UNPUBLISH))
					res = "Object not found in the metadata, this object may not have been previously published";
				MSTRWebAPIException e = new MSTRWebAPIException(res, result);
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLObjectServer", "ExecutePublishRequest", "EXCEPTION", e);
				throw e;
		} 
		else {
			msg.MsgBegin();
			res = msg.UnPackString();
		}

		return res;
	}
	
	/**
	 * Send a publish request to an object (report or dossier) rather than instance
	 */
	@Override
	public String PublishObject(String sessionId, String publishID,EnumDSSXMLObjectPublishActions publishflag, List<String> sharedToIds, List<Integer> sharedToFlags) throws MSTRWebAPIException {
		// objectType is null, so the built command uses the doc branch.
		return this.PublishObject(sessionId , publishID,publishflag, sharedToIds, sharedToFlags, null);
	}

	@Override
	public String PublishObject(String sessionId, String publishID,EnumDSSXMLObjectPublishActions publishflag, List<String> sharedToIds, List<Integer> sharedToFlags, Integer objectType) throws MSTRWebAPIException {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "PublishObject", "ENTRY", new String[]{sessionId, publishID, Integer.toString(publishflag.getValue())});

		// objectTargetMessage is false here, so the ID addresses an object and objectType decides
		// between rpt and doc.
		CDSSXMLCommand cmd = BuildPublishCommand(sessionId ,publishID,publishflag, sharedToIds, sharedToFlags,false,objectType);
		return ExecutePublishRequest(cmd,sessionId ,publishflag);
	}

	@Override
	public String PublishObjects(String sessionId,
			List<String> docIds,
			List<String> reportIds,
			EnumDSSXMLObjectPublishActions publishflag,
			List<String> sharedToIds,
			List<Integer> sharedToFlags) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "PublishObjects", "ENTRY", new Object[]{sessionId, docIds, reportIds, Integer.toString(publishflag.getValue())});

		// Several documents and reports go in one publishobject command, and the same flags apply
		// to all of them.
		CDSSXMLCommand cmd = BuildPublishCollectionCommand(sessionId, docIds, reportIds, publishflag, sharedToIds, sharedToFlags);
		return ExecutePublishRequest(cmd, sessionId, publishflag);
	}
	
	/**
	 * Send a publish request to a specific dossier instance
	 */
	@Override
	public String PublishInstance(String sessionId, String messageId,EnumDSSXMLObjectPublishActions publishflag, List<String> sharedToIds) throws MSTRWebAPIException {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "PublishInstance", "ENTRY", new String[]{sessionId, messageId, Integer.toString(publishflag.getValue())});
	
		// objectTargetMessage true puts messageId in mid on publishobject. Passing null flags
		// means every shared user gets flag 0 under PUBLISH.
		CDSSXMLCommand cmd = BuildPublishCommand(sessionId ,messageId,publishflag, sharedToIds, null,true);

		return ExecutePublishRequest(cmd,sessionId ,publishflag);
	}

	@Override
	public String GetPublishInfo(String sessionId, String objectId) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetPublishInfo", "ENTRY", new String[]{sessionId, objectId});

		// Both IDs are checked before anything is built. There is no finally block, so this method
		// writes only an ENTRY record and never a RETURN record.
		if (StringUtils.isEmpty(sessionId))
			throw new MSTRWebAPIException("Empty sessionID, please provide valid sessionID");

		if (StringUtils.isEmpty(objectId))
			throw new MSTRWebAPIException("Empty objectID, please provide valid objectID");

		CDSSXMLCommand cmd = new CDSSXMLCommand();
		cmd.OpenCommand();
		cmd.OpenTag("gdpi");
		cmd.SessionID(sessionId);
		cmd.CloseTag();
		cmd.OpenTag("doc");
		cmd.CloseTag();
		// The object ID goes as a doid value tag inside doc, the same shape the publish builder
		// uses for a document.
		cmd.ValueTag("doid", objectId);
		cmd.CloseNode("doc");
		cmd.CloseNode("gdpi");
		cmd.CloseCommand();

		CDSSMsg msg = CDSSMsg.getInstance();

		cmd.Execute(sessionId, msg, 0);
		Integer resultCode = msg.getResultCode();

		if (resultCode < 0) {
			throw apiException(sessionId, msg, resultCode, "GetPublishInfo");
		}
		else {
			msg.MsgBegin();
			return msg.UnPackString();
		}
	}

	@Override
	public String CertifyObject(String sessionId, String objectID, int objectType, int flag, int recursive) throws MSTRWebAPIException {
		String result = null;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "CertifyObject", "ENTRY", new Object[]{sessionId, objectID, objectType,flag,recursive});
		
		try
		{
			// Sends mcs with recursive as rstf. A collections wrapper holds a single item element
			// with the object ID, its type and flag written as certify.
			CDSSXMLCommand cmd = new CDSSXMLCommand();
			cmd.OpenCommand();
			cmd.OpenTag("mcs");
			cmd.SessionID(sessionId);
			cmd.Attribute("rstf",recursive);
			cmd.CloseTag();
			// Tag opens collections, and the CloseNode for collections after the single item
			// closes it. The item in between is self-closed by CloseNodeTag.
			cmd.Tag("collections");
			cmd.OpenTag("item");
			cmd.Attribute("oid",objectID,false);
			cmd.Attribute("ot",objectType);
			cmd.Attribute("certify",flag);
			cmd.CloseNodeTag();
			cmd.CloseNode("collections");
			cmd.CloseNode("mcs");
			cmd.CloseCommand();
	
			CDSSMsg msg = CDSSMsg.getInstance();
	
			cmd.Execute(sessionId, msg, 0);
			int resultCode = msg.getResultCode();
	
			if (resultCode < 0) {
				throw apiException(sessionId, msg, resultCode, "CertifyObject");
			}
			else {
				msg.MsgBegin();
				result = msg.UnPackString();
			}
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "CertifyObject", "RETURN", result);
		}	
		return result;
	}
	
	@Override
	public String ShareObject(String sessionId, String objectTargetId,EnumDSSXMLObjectShareActions shareflag, EnumDSSXMLObjectSharedToUsersFlags sharedToFlag, String[] sharedToIds) throws MSTRWebAPIException {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "ShareObject", "ENTRY", new String[]{sessionId, objectTargetId, Integer.toString(shareflag.getValue())});

		// Checks run after the ENTRY record is written. The second message speaks of a messageID
		// because the target is sent as mid.
		if (StringUtils.isEmpty(sessionId))
			throw new MSTRWebAPIException("Empty sessionID, please provide valid sessionID");

		if (StringUtils.isEmpty(objectTargetId))
			throw new MSTRWebAPIException("Empty messageID, please provide valid messageID");

		// build the command for SharingObject
		CDSSXMLCommand cmd = new CDSSXMLCommand();
		cmd.OpenCommand();
		cmd.OpenTag("shareobject");
		cmd.SessionID(sessionId);
		cmd.Attribute("mid",objectTargetId,false);
		cmd.CloseTag();
			
		// SHARE gives every ID the same sharedToFlag value, unlike publish, which takes one flag
		// per ID. sharedToFlag is read only when the ID array has at least one entry.
		switch(shareflag)
		{
			case SHARE:
				cmd.ValueTag("shareflag", shareflag.getValue());
				if(sharedToIds != null && sharedToIds.length > 0)
				{
					cmd.OpenTag("sharedto");
					cmd.CloseTag();
					
					for(int i=0;i<sharedToIds.length;i++)
					{
						cmd.OpenTag("u");
						cmd.Attribute("sharedtoflag",sharedToFlag.getValue());
						cmd.CloseTag();
						cmd.Node(sharedToIds[i]);
						cmd.CloseNode("u");
					}
					cmd.CloseNode("sharedto");
				}
				break;
				
			case UNSHARE:
				cmd.ValueTag("shareflag", shareflag.getValue());
				break;
			default :
				throw new MSTRWebAPIException("Incorrect shareFlag provided, consult documentation. " + shareflag);

		}
		cmd.CloseNode("shareobject");

		cmd.CloseCommand();

		String res = null;
		int result = -1;
		Integer resultCode;
		CDSSMsg msg = CDSSMsg.getInstance();
		cmd.Execute(sessionId, msg, 0);
		resultCode = msg.getResultCode();
		result = resultCode.intValue();

		// Same handling as publish. The server text is replaced only for the matching code when
		// the action is UNSHARE; SHARE failures keep the server text.
		if (resultCode < 0) {
				msg.MsgBegin();
				res = msg.UnPackString();
				//Unshare of a never shared object
				if(resultCode.equals( 0x80070057)&& shareflag.equals(EnumDSSXMLObjectShareActions.UNSHARE))
					res = "Object not found in the metadata, this object may not have been previously shared";
				MSTRWebAPIException e = new MSTRWebAPIException(res, result);
				Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLObjectServer", "ShareObject", "EXCEPTION", e);
				throw e;
		} 
		else {
			msg.MsgBegin();
			res = msg.UnPackString();
		}

		return res;
	}
	
	@Override
	public void PurgeSearch(String sessionId, String searchId) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "PurgeSearch", "ENTRY", new String[]{sessionId, searchId});

		try {
			CDSSXMLCommand cmd = new CDSSXMLCommand();
			cmd.OpenCommand();
			cmd.OpenTag("pgs");
			cmd.SessionID(sessionId);
			// Without a search ID no mid attribute is sent, so pgs carries only the session ID.
			if (searchId != null && searchId.length() > 0) cmd.Attribute("mid",searchId,false);
			cmd.CloseNodeTag();
			cmd.CloseCommand();

			CDSSMsg msg = CDSSMsg.getInstance();

			cmd.Execute(sessionId, msg, 0);
			int resultCode = msg.getResultCode();

			if (resultCode < 0) {
				throw apiException(sessionId, msg, resultCode, "PurgeSearch");
			}
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "PurgeSearch", "RETURN");
		}
	}
	
	@Override
	public String GetLinkItems(String sessionId, String xmlContent, int beginNumber, int batchCount, int propertyflag) throws MSTRWebAPIException {
		String result = null;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetLinkItems", "ENTRY", new String[]{sessionId, xmlContent, String.valueOf(beginNumber), String.valueOf(batchCount), EnumValueFormatter.getString(propertyflag, "com.ralrerix.webapi.EnumDSSXMLPropertyFlags")});
		
		try
		{
			// bb and bc carry beginNumber and batchCount, fg carries propertyflag, and xmlContent
			// becomes the body of gli.
			CDSSXMLCommand cmd = new CDSSXMLCommand();
			cmd.OpenCommand();
			cmd.OpenTag("gli");
			cmd.SessionID(sessionId);
			cmd.Attribute("bb",beginNumber);
			cmd.Attribute("bc",batchCount);
			cmd.Attribute("fg", propertyflag);
			cmd.CloseTag();
			cmd.Node(xmlContent);
			cmd.CloseNode("gli");
			cmd.CloseCommand();
	
			CDSSMsg msg = CDSSMsg.getInstance();
	
			cmd.Execute(sessionId, msg, 0);
			int resultCode = msg.getResultCode();
	
			if (resultCode < 0) 
			{
				throw apiException(sessionId, msg, resultCode, "GetLinkItems");
			}
			else 
			{
				msg.MsgBegin();
				result = msg.UnPackString();
			}
		}
		catch (MSTRWebAPIException xpc)
		{
			Log.logger.throwing("com.ralrerix.webapi.CDSSXMLObjectServer", "GetLinkItems", xpc);
			throw xpc;
		}
		catch (RuntimeException xpc)
		{
			Log.logger.throwing("com.ralrerix.webapi.CDSSXMLObjectServer", "GetLinkItems", xpc);
			throw xpc;
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetLinkItems", "RETURN", result);
		}
	
		return result;
	}

    @Override
    public void SetLinkItems ( String sessionID, String stateXML )
            throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "SetLinkItems", "ENTRY", new String []{sessionID,  stateXML});
        }
        // re only relays the caught RuntimeException to the throw. An MSTRWebAPIException from
        // apiException is not a RuntimeException here, so it passes the catch untouched and gets
        // no throwing record.
        RuntimeException re;
        try {
            CDSSXMLCommand cmd;
            CDSSMsg        Msg;
            int            rc;

            cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("sli");
            cmd.SessionID(sessionID);
            cmd.CloseTag();
            // stateXML becomes the body of sli, and the call returns nothing once the result code
            // is not negative.
            cmd.Node( stateXML );
            cmd.CloseNode("sli");
            cmd.CloseCommand();

            Msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, Msg, 0);
            rc = Msg.getResultCode();
            if ( rc < 0 )
                throw apiException(sessionID,Msg,rc, "SetLinkItems");

            return;
        }
        catch (RuntimeException ex) {
            Log.logger.throwing("com.ralrerix.webapi.CDSSXMLObjectServer", "SetLinkItems", ex);
            re = ex;
            throw re;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "SetLinkItems", "RETURN");
            }
        }
    }

    @Override
    public void DeleteLinkItems ( String sessionID, String stateXML )
  		    throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "DeleteLinkItems", "ENTRY", new String []{sessionID,  stateXML});
        }
        // Mirror of SetLinkItems with the dli tag. The same kind of XML goes in the body, and the
        // same logging and rethrow rules apply.
        RuntimeException re;
        try {
            CDSSXMLCommand cmd;
            CDSSMsg        Msg;
            int                rc;

            cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("dli");
            cmd.SessionID(sessionID);
            cmd.CloseTag();
            cmd.Node( stateXML );
            cmd.CloseNode("dli");
            cmd.CloseCommand();

            Msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, Msg, 0);
            rc = Msg.getResultCode();
            if ( rc < 0 )
                throw apiException(sessionID,Msg,rc, "DeleteLinkItems");

            return;
      }
      catch (RuntimeException ex) {
            Log.logger.throwing("com.ralrerix.webapi.CDSSXMLObjectServer", "DeleteLinkItems", ex);
            re = ex;
            throw re;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "DeleteLinkItems", "RETURN");
            }
        }
    }
    
	@Override
	public String SynchronousQuickSearch(String sessionID, int qscmd,
			String displayName, int sto, int cn, int lt, String dsp, int recurisve,
			int imo, int resolveShortcut, String searchFolders,
			String ownerIds, String types, String bctime, String ectime,
			String bmtime, String emtime, int outputType)
			throws MSTRWebAPIException {
		// The builder maps the int switches to booleans, so any non-zero recurisve, imo or
		// resolveShortcut counts as true, and 2 behaves like 1. Fields not set here, such as
		// visibility and mode, are left to the builder.
		SynchronousQuickSearch request = new SynchronousQuickSearch.Builder()
				.sessionID(sessionID).quickSearchCmd(qscmd).namePattern(displayName)
				.startObject(sto).count(cn).searchType(lt)
				.descriptionPattern(dsp).recursive(recurisve != 0)
				.includeManagedObject(imo != 0).resolveShortcut(resolveShortcut != 0)
				.searchFolders(searchFolders).ownerIds(ownerIds).types(types)
				.beginCreateTime(bctime).endCreateTime(ectime)
				.beginModifyTime(bmtime).endModifyTime(emtime)
				.outputType(outputType)
				.build();
			
		return SynchronousQuickSearch(request);
	}

	@Override
	public StringFormatAndErrorData SynchronousQuickSearchEx(SynchronousQuickSearch request) throws MSTRWebAPIException {
		// Hands the request to ACMDistributor.runSession with a QuickSearchConsolidator. The
		// consolidator's remoteCall and addToConsolidation below are the per-node callbacks for
		// that run.
		QuickSearchConsolidator consolidator = new QuickSearchConsolidator(request);
		return ACMDistributor.runSession(request.getSessionID(), consolidator, null);
	}
    
    @Override
    public String SynchronousQuickSearch( SynchronousQuickSearch request )
            throws MSTRWebAPIException {
        
    	// strRet starts as an empty string, so a failing call shows an empty RETURN value rather
    	// than null.
    	String strRet = "";
        String sessionID = request.getSessionID();
        int qscmd = request.getQuickSearchCmd();
        String displayName = request.getNamePattern();
        int sto = request.getStartObject();
        int cn = request.getCount();
        int lt = request.getSearchType();
        String dsp = request.getDescriptionPattern();
        boolean recurisveBool = request.isRecursive();
        boolean imoBool = request.isIncludeManagedObject();
        boolean resolveShortcutBool =  request.isResolveShortcut();
        String searchFolders = request.getSearchFolders();
        String ownerIds = request.getOwnerIds();
        String types =  request.getTypes();
        String bctime =  request.getBeginCreateTime();
        String ectime =  request.getEndCreateTime();
        String bmtime =  request.getBeginModifyTime();
        String emtime =  request.getEndModifyTime();
        int outputType =  request.getOutputType();
        EnumDSSXMLQuickSearchVisibility quickSearchVisibility =  request.getQuickSearchVisibility();
        EnumDSSXMLQuickSearchCertifiedStatus quickSearchCertifiedStatus =  request.getQuickSearchCertifiedStatus();
        boolean isDossierTemplate =  request.isDossierTemplate();
        String sXProjIDs =  request.getsXProjIDs();
        EnumDSSXMLQuickSearchMode quickSearchMode =  request.getQuickSearchMode();
        String sourceObjectId =  request.getSourceObjectId();
        String sourceObjectProjectId =  request.getSourceObjectProjectId();
        String recommendationQueryString = request.getRecommendationQueryString();
        Integer qsFields = request.getQuickSearchFields();
        String docTypes = request.getDocumentTypes();
        EnumDSSXMLQuickSearchEnabledStatus userEnabledStatus = request.getUserEnabledStatus();
        String targetUserGroupId = request.getTargetUserGroupId();



        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer",
                    "SynchronousQuickSearch", "ENTRY", new String[] { sessionID, String.valueOf(qscmd),
                            displayName, String.valueOf(sto), String.valueOf(cn), String.valueOf(lt), dsp,
                            String.valueOf(recurisveBool), String.valueOf(imoBool), String.valueOf(resolveShortcutBool),
                            searchFolders, ownerIds, types, bctime, ectime, bmtime, emtime,
                            String.valueOf(outputType), quickSearchVisibility.toString(),
                            quickSearchCertifiedStatus.getDescription(), String.valueOf(isDossierTemplate), docTypes });
        }
        try {
            CDSSXMLCommand cmd;
            CDSSMsg Msg;
            int rc;

            cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("quick_search");
            cmd.SessionID(sessionID);
            cmd.Attribute("qscmd", qscmd);
            // np is added only for a non-empty name pattern. qsr and outputType are written on
            // every call, and qsr carries the search type.
            if (!StringUtils.isEmpty(displayName)) {
                cmd.Attribute("np", displayName, true);
            }
            cmd.Attribute("qsr", lt);
            cmd.Attribute("outputType", outputType);
            // With sXProjIDs set, paging moves to the caller: sto is forced to 0 and cn covers
            // everything up to the end of the wanted page. For example, sto 20 with cn 10 sends
            // sto 0 and cn 30, while cn -1 is passed unchanged. QuickSearchConsolidator later cuts
            // the merged list with extractPage.
            if (sXProjIDs != null) {
                cmd.Attribute("sXProjIDs", sXProjIDs, false);
                cmd.Attribute("sto", 0);
                if (cn == -1) {
                    cmd.Attribute("cn", cn);
                } else {
                    cmd.Attribute("cn", sto + cn);
                }
            } else {
                cmd.Attribute("sto", sto);
                cmd.Attribute("cn", cn);
            }
            if (!StringUtils.isEmpty(dsp)) {
                cmd.Attribute("dsp", dsp, true);
            }
            // The attribute named recurisve is written, as 0, only when recursion is off. When
            // recursion is on, the attribute is absent.
            if (!recurisveBool) {
                cmd.Attribute("recurisve", 0);
            }
            if (imoBool) {
                cmd.Attribute("imo", 1);
            }
            if (resolveShortcutBool) {
                cmd.Attribute("resolve_shortcut", 1);
            }
            if (!StringUtils.isEmpty(searchFolders)) {
                cmd.Attribute("search_folders", searchFolders, false);
            }
            if (!StringUtils.isEmpty(ownerIds)) {
                cmd.Attribute("owid", ownerIds, false);
            }
            if (!StringUtils.isEmpty(types)) {
                cmd.Attribute("types", types, false);
            }
            if (!StringUtils.isEmpty(bctime)) {
                cmd.Attribute("bctime", bctime, false);
            }
            if (!StringUtils.isEmpty(ectime)) {
                cmd.Attribute("ectime", ectime, false);
            }
            if (!StringUtils.isEmpty(bmtime)) {
                cmd.Attribute("bmtime", bmtime, false);
            }
            if (!StringUtils.isEmpty(emtime)) {
                cmd.Attribute("emtime", emtime, false);
            }

            // A null or DEFAULT visibility leaves hid out, so only a non-default choice reaches
            // the server.
            if (quickSearchVisibility != null && quickSearchVisibility != EnumDSSXMLQuickSearchVisibility.DEFAULT) {
                cmd.Attribute("hid", quickSearchVisibility.getValue());
            }

            // certifystat is sent only for CERTIFIED_ONLY or NOT_CERTIFIED_ONLY. Any other status,
            // including null, sends nothing, because equals on the constant is false for null.
            if (EnumDSSXMLQuickSearchCertifiedStatus.CERTIFIED_ONLY.equals(quickSearchCertifiedStatus)
                    || EnumDSSXMLQuickSearchCertifiedStatus.NOT_CERTIFIED_ONLY.equals(quickSearchCertifiedStatus)) {
                cmd.Attribute("certifystat", quickSearchCertifiedStatus.getValue());
            }

            if (isDossierTemplate) {
                cmd.Attribute("iotpl", 1);
            }

            // As with visibility, a null or DEFAULT mode writes no qsmod attribute.
            if (quickSearchMode != null && quickSearchMode != EnumDSSXMLQuickSearchMode.DEFAULT) {
                cmd.Attribute("qsmod", quickSearchMode.getValue());
            }

            if (qsFields != null) {
                cmd.Attribute("qsfields", qsFields.intValue());
            }

            if (!StringUtils.isEmpty(sourceObjectId)) {
                cmd.Attribute("rec_base_obj_id", sourceObjectId, false);
            }

            if (!StringUtils.isEmpty(sourceObjectProjectId)) {
                cmd.Attribute("rec_base_proj_id", sourceObjectProjectId, false);
            }
            // rec_query is tested for null, not for emptiness, so an empty query string still goes
            // to Attribute. QuickSearchConsolidator supplies this value.
            if(recommendationQueryString != null) {
            	cmd.Attribute("rec_query", recommendationQueryString, false);
            }
            if (StringUtils.isNotEmpty(docTypes)) {
            	cmd.Attribute("vwm", docTypes, false);
            }
            // The user enabled status is sent as qSFilters whenever it is non-null, with no
            // default value excluded.
            if (userEnabledStatus != null) {
                cmd.Attribute("qSFilters", userEnabledStatus.getValue());
            }
            if (!StringUtils.isEmpty(targetUserGroupId)) {
                cmd.Attribute("tusrgrp", targetUserGroupId, false);
            }
            
            cmd.CloseNodeTag();
            cmd.CloseCommand();

            Msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, Msg, 0);
            rc = Msg.getResultCode();
            if (rc < 0)
                throw apiException(sessionID, Msg, rc, "SynchronousQuickSearch");

            Msg.MsgBegin();
            strRet = Msg.UnPackString();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer",
                        "SynchronousQuickSearch", "RETURN", new String[] { strRet });
            }
        }
        return strRet;
    }

	@Override
	@Deprecated
    public String Search ( String sessionID, String nodeXML )
            throws MSTRWebAPIException {
    	// The deprecated form includes the search type with type -1 and fields "name". Because the
    	// type is -1, the check below fails and neither qsr nor fields is sent.
    	return Search( sessionID, nodeXML, true, -1, "name" );
    }

	@Override
    public String Search ( String sessionID, String nodeXML, boolean bIncludeSearchType, int iSearchType, String fields )
            throws MSTRWebAPIException {
    	// folderOption 1 means no fo attribute is written, since only values above 1 send it.
    	return Search( sessionID, nodeXML, bIncludeSearchType, iSearchType, fields, 1 );
    }

	@Override
    public String Search ( String sessionID, String nodeXML, boolean bIncludeSearchType, int iSearchType, String fields, int folderOption )
            throws MSTRWebAPIException {
        String uri = null;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "Search", "ENTRY", new String []{sessionID,  nodeXML});
        }
        try {
	        CDSSXMLCommand cmd;
	        CDSSMsg Msg;
	        int rc;
	
	        cmd = new CDSSXMLCommand();
	        cmd.OpenCommand();
	        cmd.OpenTag( "srch" );
	        cmd.SessionID( sessionID );
	        // qsr and fields are sent together, only when the include flag is set and the type is
	        // not -1.
	        if( bIncludeSearchType && ( iSearchType != -1 ) ){
		        //check if there is search type specified
		        cmd.Attribute("qsr", iSearchType );
		        cmd.Attribute("fields", fields, false );
	        }

		    // fo is sent only for values above 1; 0, 1 and negative values all leave it out.
		    if ( folderOption > 1 ) {
			    cmd.Attribute("fo", folderOption);
		    }

	        cmd.CloseTag();
	        cmd.Node( nodeXML );
            cmd.CloseNode( "srch" );
            cmd.CloseCommand();

	        Msg = CDSSMsg.getInstance();
	        cmd.Execute(sessionID, Msg, 0);
	        rc = Msg.getResultCode();
	        if ( rc < 0 )
	            throw apiException(sessionID,Msg,rc, "Search");
	
	        // The result is the message ID from CDSSMsg rather than an unpacked reply string, and
	        // no MsgBegin call is needed for it.
	        uri = Msg.getMessageID();
	        return uri;
	
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE,
                                "com.ralrerix.webapi.CDSSXMLObjectServer",
                                "Search",
                                "RETURN",
                                uri);
            }
        }
    }

	@Override
    public void SetProperties ( String sessionID, String nodeXML, int flag )
            throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "SetProperties", "ENTRY", new String []{sessionID,  nodeXML,  EnumValueFormatter.getString(flag, "com.ralrerix.webapi.EnumDSSXMLPropertyFlags")});
        }
        try{
	        CDSSXMLCommand cmd;
	        CDSSMsg Msg;
	        int rc;
	
	        // sopr carries flag in fg and nodeXML as its body. No reply data is read, and only a
	        // negative code throws.
	        cmd = new CDSSXMLCommand();
	        cmd.OpenCommand();
	        cmd.OpenTag( "sopr" );
	        cmd.SessionID( sessionID );
	        cmd.Attribute( "fg", flag );
	        cmd.CloseTag();
	        cmd.Node( nodeXML );
	        cmd.CloseNode( "sopr" );
	        cmd.CloseCommand();
	
	        Msg = CDSSMsg.getInstance();
	        cmd.Execute(sessionID, Msg, 0);
	        rc = Msg.getResultCode();
	        if ( rc < 0 )
	            throw apiException(sessionID,Msg,rc, "SetProperties");
	
	        return;
	
        }
        finally{
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "SetProperties", "RETURN");
            }
        }
    }

	@Override
    public String CopyObject ( String sessionID, String objectID, int objType, int bEnableLeverage, String name, String folderID )
            throws MSTRWebAPIException {
    	String strRet = "";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "CopyObject", "ENTRY", new String []{sessionID,
                                objectID,  String.valueOf(objType),
                                EnumValueFormatter.getString(bEnableLeverage, "com.ralrerix.webapi.EnumDSSXMLObjectFlags"),
                                name,  folderID });
        }
        try{
	        CDSSXMLCommand cmd;
	        CDSSMsg Msg;
	        int rc;
	        // ot and fg are turned into strings and passed through the string form of Attribute.
	        // name is the only value passed with the true form.
	        cmd = new CDSSXMLCommand();
	        cmd.OpenCommand();
	        cmd.OpenTag( "copy_object" );
	        cmd.SessionID( sessionID );
	        cmd.Attribute( "oid", objectID, false );
	        cmd.Attribute( "ot", String.valueOf( objType ), false );
	        cmd.Attribute( "fg", String.valueOf( bEnableLeverage ), false );
	        cmd.Attribute( "n", name, true );
	        cmd.Attribute( "fdid", folderID, false );
	        cmd.CloseTag();
	        cmd.CloseNode("copy_object");
	        cmd.CloseCommand();
	
	        Msg = CDSSMsg.getInstance();
	        cmd.Execute(sessionID, Msg, 0);
	        rc = Msg.getResultCode();
	        if ( rc < 0 )
	            throw apiException(sessionID,Msg,rc, "CopyObject");
	
	        strRet = Msg.UnPackString();
	
	        return strRet;
	
        }
        finally{
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "CopyObject", "RETURN", strRet );
            }
        }
    }

	@Override
	public void SaveObject( String sessionID, String objectID, int objType, String objXML, int flag, byte[] infoWallet,
							List<byte[]> walletParts)
			throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "SaveObject", "ENTRY",
					new String[]{sessionID, objectID, String.valueOf(objType), objXML,
							EnumValueFormatter.getString(flag, "com.ralrerix.webapi.EnumDSSXMLObjectFlags")});
		}
		try {
			CDSSXMLCommand cmd;
			CDSSMsg Msg;
			int rc;

			cmd = new CDSSXMLCommand();
			cmd.OpenCommand();
			cmd.OpenTag("save_object");
			cmd.SessionID(sessionID);
			cmd.Attribute("oid", objectID, false);
			cmd.Attribute("ot", String.valueOf(objType), false);
			cmd.Attribute("fg", String.valueOf(flag), false);
			// iw is 1 in every call to this overload. uw is 1 only when infoWallet is non-empty
			// and walletParts holds at least one element; otherwise the wallet element and the
			// binary attachment are both skipped.
			cmd.Attribute("iw", "1", false);
			boolean withWallet = infoWallet != null && infoWallet.length > 0 && walletParts != null && walletParts.size() > 0;
			cmd.Attribute("uw", withWallet ? "1" : "0", false);
			cmd.CloseTag();
			cmd.Node(objXML);
			if (withWallet) {
				// The total adds the lengths of non-null parts, and null entries count as zero.
				// For example, parts of 100, null and 50 bytes give 150. This is the same sum
				// getTotalSizeOfWallet computes.
				int totalFileSize = 0;
				for (int idx = 0; idx < walletParts.size(); ++idx) {
					byte[] part = walletParts.get(idx);
					if (part != null) {
						totalFileSize = totalFileSize + part.length;
					}
				}
				cmd.OpenTag("wallet");
				// info_size is the length of infoWallet and total_file_size the summed part
				// lengths. wallet has no body; it is opened and closed empty.
				cmd.Attribute("info_size", String.valueOf(infoWallet.length), false);
				cmd.Attribute("total_file_size", String.valueOf(totalFileSize), false);
				cmd.CloseTag();
				cmd.CloseNode("wallet");

				// In the wallet branch the XML is fully closed before attachWalletToCommand runs,
				// so the binary data is added to a finished command and before Execute.
				cmd.CloseNode("save_object");
				cmd.CloseCommand();
				CDSSXMLServerSessionImpl.attachWalletToCommand(cmd, infoWallet, walletParts, totalFileSize);
			} else {
				cmd.CloseNode("save_object");
				cmd.CloseCommand();
			}
			Msg = CDSSMsg.getInstance();
			cmd.Execute(sessionID, Msg, 0);
			rc = Msg.getResultCode();
			if (rc < 0)
				throw apiException(sessionID, Msg, rc, "SaveObject");

			return;

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "SaveObject", "RETURN");
			}
		}
	}

	@Override
	public void SaveObject ( String sessionID, String objectID, int objType, String objXML, int flag )
            throws MSTRWebAPIException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "SaveObject", "ENTRY", new String []{sessionID,
                                objectID,  String.valueOf(objType),  objXML,
                                EnumValueFormatter.getString(flag, "com.ralrerix.webapi.EnumDSSXMLObjectFlags")});
        }
        try{
	        CDSSXMLCommand cmd;
	        CDSSMsg Msg;
	        int rc;
	
	        // The same save_object command without iw, uw or any wallet data. flag travels as a
	        // string in fg, and objXML is the body.
	        cmd = new CDSSXMLCommand();
	        cmd.OpenCommand();
	        cmd.OpenTag( "save_object" );
	        cmd.SessionID( sessionID );
	        cmd.Attribute( "oid", objectID, false );
	        cmd.Attribute( "ot", String.valueOf( objType ), false );
	        cmd.Attribute( "fg", String.valueOf(flag), false );
	        cmd.CloseTag();
	        cmd.Node( objXML );
            cmd.CloseNode( "save_object" );
	        cmd.CloseCommand();
	
	        Msg = CDSSMsg.getInstance();
	        cmd.Execute(sessionID, Msg, 0);
	        rc = Msg.getResultCode();
	        if ( rc < 0 )
	            throw apiException(sessionID,Msg,rc, "SaveObject");
	
	        return;
	
        }finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "SaveObject", "RETURN");
            }
        }
    }

	@Override
	public String UploadWallet(String sessionID, String objectID, String infoWallet, String fileName,
							   int executionFlag, int resultflag, List<byte[]> walletParts)
			throws MSTRWebAPIException {
		String strRet = "";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "UploadWallet", "ENTRY",
					new String[]{sessionID, objectID, infoWallet,
							fileName,
							EnumValueFormatter.getString(executionFlag, "com.ralrerix.webapi.EnumDSSXMLExecutionFlags"),
							EnumValueFormatter.getString(resultflag, "com.ralrerix.webapi.EnumDSSXMLResultFlags")
					});
		}
		try {
			CDSSXMLCommand cmd;
			CDSSMsg Msg;
			int rc;

			cmd = new CDSSXMLCommand();
			cmd.OpenCommand();
			cmd.OpenTag("uf");
			cmd.SessionID(sessionID);
			// oid is written only when objectID is non-null and non-empty, so uploads without a
			// target object send no oid.
			if (objectID != null && !objectID.equals("")) {
				cmd.Attribute("oid", objectID, false);
			}
			// db_type 200, fg 0 and bin 1 are fixed for every upload. Only the two execution and
			// result flags vary by caller.
			cmd.Attribute("db_type", 200);
			cmd.Attribute("exef", executionFlag);
			cmd.Attribute("resf", resultflag);
			cmd.Attribute("fg", 0);
			cmd.Attribute("bin", 1);
			cmd.CloseTag();
			cmd.OpenTag("fl");
			cmd.CloseTag();
			cmd.ValueTag("file_name", fileName);
			// infoWallet is written as file_type, and file_size is the summed length of the parts.
			// The same total is handed to the attach call below.
			cmd.ValueTag("file_type", infoWallet);
			final int totalFileSize = getTotalSizeOfWallet(walletParts);
			cmd.ValueTag("file_size", totalFileSize);

			cmd.CloseNode("fl");
			cmd.CloseNode("uf");
			cmd.CloseCommand();

			// The wallet bytes are attached after CloseCommand and before Execute, the same order
			// the wallet SaveObject uses.
			CDSSXMLServerSessionImpl.attachWalletBinaryToCommand(cmd, walletParts, totalFileSize);

			Msg = CDSSMsg.getInstance();
			cmd.Execute(sessionID, Msg, 0);
			rc = Msg.getResultCode();
			if (rc < 0) {
				throw apiException(sessionID, Msg, rc, "UploadWallet");
			}
			Msg.MsgBegin();
			strRet = Msg.UnPackString();
			return strRet;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "UploadWallet", "RETURN", strRet);
			}
		}
	}

	private int getTotalSizeOfWallet(List<byte[]> walletParts) {
		// walletParts must be non-null, while null entries inside it are skipped. The sum is an
		// int, so parts totalling more than Integer.MAX_VALUE bytes wrap to a negative value.
		int totalFileSize = 0;
		for (int idx = 0; idx < walletParts.size(); ++idx) {
			byte[] part = walletParts.get(idx);
			if (part != null) {
				totalFileSize = totalFileSize + part.length;
			}
		}
		return totalFileSize;
	}

// Server calls that build an XML command, run it, check the result code and return the unpacked reply,
// with logging on entry and exit.

    @Override
    public String PropagateToChildren(String serverSession, String objectID, int enumPropagateFlags) throws com.ralrerix.webapi.MSTRWebAPIException
    {
		String result="";
		
		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"PropagateToChildren",
				"ENTRY",
				new String[] { 
					serverSession,
					objectID,
					com.ralrerix.utils.EnumValueFormatter.getString(
						enumPropagateFlags,
						"com.ralrerix.webapi.EnumDSSXMLObjectFlags"
					)
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("ppgacl");
            cmd.SessionID(serverSession);
            // ppgacl carries the object ID as did and the propagate flags as fg, and has no body.
            cmd.Attribute("did", objectID, false);
            cmd.Attribute("fg", enumPropagateFlags);
            cmd.CloseTag();
            cmd.CloseNode("ppgacl");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "PropagateToChildren");
			}
            result = msg.UnPackString();

            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "PropagateToChildren",
                    "RETURN", 
                    result
                );
            }
        }
    }

	@Override
	public void ExecuteBulkSave(String serverSession, String saveObjectsXMLString) throws com.ralrerix.webapi.MSTRWebAPIException
    {
		// The caller's XML becomes the body of save_objects. The ENTRY record carries no arguments
		// at all, and only the result code is checked, since nothing is returned.
		String result="";

        if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"ExecuteBulkSave",
				"ENTRY");
	    }

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("save_objects");
            cmd.SessionID(serverSession);
            cmd.CloseTag();

            cmd.Node( saveObjectsXMLString );
            cmd.CloseNode("save_objects");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "ExecuteBulkSave");
			}

        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "ExecuteBulkSave",
                    "RETURN"
                );
            }
        }
    }

	@Override
	public String SaveAsObject(
        String serverSession, 
        String newObjectName, 
        int objectType, 
        String newFolderID, 
        String objectXmlString, 
        int flags,
        int extraFlags
    ) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		// Sends saveas_object with the new name, type, folder, flags and the object XML as its
		// body. Type and flags travel through the string form of Attribute.
		// buildCreateLocaleXMLCommand sends the same tag, with locale-specific attributes.
		String result="";
		
		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"SaveAsObject",
				"ENTRY",
				new String[] { 
					serverSession,
					newObjectName,
					String.valueOf(objectType),
					newFolderID,
					objectXmlString,
					com.ralrerix.utils.EnumValueFormatter.getString(
						flags,
						"com.ralrerix.webapi.EnumDSSXMLObjectFlags"
					)
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("saveas_object");
            cmd.SessionID(serverSession);
            cmd.Attribute("n", newObjectName, true);
            cmd.Attribute("ot", String.valueOf(objectType), false);
            cmd.Attribute("fdid", newFolderID, false);
            cmd.Attribute("fg", String.valueOf(flags), false);
            // xfg is added only for non-zero extraFlags, so a 0 leaves the attribute out instead
            // of sending xfg="0".
            if (0 != extraFlags) {
                cmd.Attribute("xfg",String.valueOf(extraFlags), false);
            }
            cmd.CloseTag();

            cmd.Node( objectXmlString );
            cmd.CloseNode("saveas_object");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "SaveAsObject");
			}

            result = msg.UnPackString();

            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "SaveAsObject",
                    "RETURN", 
                    result
                );
            }
        }
	}
	
	@Override
	public String MoveObject(
        String serverSession, 
        String objectId, 
        int objectType, 
        int flags,
        String newName,
        String newFolderID
    ) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		// sendNotification is false, so the full variant writes no snc attribute.
		return MoveObject(serverSession, objectId, objectType, flags, newName, newFolderID, false);
	}

	@Override
	public String MoveObject(
        String serverSession, 
        String objectId, 
        int objectType, 
        int flags, 
        String newName,
        String newFolderID,
        boolean sendNotification
    ) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		String result="";
		
		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"MoveObject",
				"ENTRY",
				new String[] { 
					serverSession,
					objectId,
					String.valueOf(objectType),
					com.ralrerix.utils.EnumValueFormatter.getString(
						flags,
						"com.ralrerix.webapi.EnumDSSXMLObjectFlags"
					),
					newName,
					newFolderID
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("move_object");
            cmd.SessionID(serverSession);
            cmd.Attribute("oid",objectId, false);
            cmd.Attribute("ot",String.valueOf(objectType), false);
            cmd.Attribute("fg",String.valueOf(flags), false);
            cmd.Attribute("n",newName, true);
            cmd.Attribute("fdid",newFolderID, false);
			
			// snc="1" is the only effect of sendNotification; false sends nothing.
			if (sendNotification)
				cmd.Attribute("snc", "1", false);

            cmd.CloseTag();
            cmd.CloseNode("move_object");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "MoveObject");
			}

            result = msg.UnPackString();

            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE,
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "MoveObject",
                    "RETURN",
                    result
                );
            }
        }
	}

	@Override
	public String GetServerDefID(String serverSession) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		// gsdid carries only the session ID, and the reply string is returned after MsgBegin.
		String result=null;

		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"GetServerDefID",
				"ENTRY",
				new String[] { 
					serverSession
				});
		}
		
        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("gsdid");
            cmd.SessionID(serverSession);
            cmd.CloseNodeTag();
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "GetServerDefID");
			}
            msg.MsgBegin();
            result = msg.UnPackString();

            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "GetServerDefID",
                    "RETURN",
                    result
                );
            }
        }
	}

	@Override
	public String GetServerDef(String serverSession) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		// isDataSource defaults to false, so no isd attribute is sent.
		return GetServerDef(serverSession, Boolean.valueOf(false));
	}
	
	@Override
	public String GetServerDef(String serverSession, Boolean isDataSource) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		// Failover is attempted by default, and the third overload below is the only one that lets
		// callers choose.
		return GetServerDef(serverSession, isDataSource, IDSSXMLServerSession.FAILOVER.ATTEMPT_FAILOVER);
	}
	
	public String GetServerDef(String serverSession, Boolean isDataSource, IDSSXMLServerSession.FAILOVER failover) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		String result=null;

		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"GetServerDef",
				"ENTRY");
		}
		
        // No SessionID call is made. get_svrdef_settings carries at most isd, and the session
        // reaches the server only through Execute.
        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("get_svrdef_settings");
            // isDataSource is a Boolean and is unboxed here, so a null argument throws
            // NullPointerException before anything is sent.
            if(isDataSource)
            cmd.Attribute("isd",1);
            cmd.CloseNodeTag();
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0, failover);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "GetServerDef");
			}
            msg.MsgBegin();
            result = msg.UnPackString();
            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "GetServerDef",
                    "RETURN",
                    result
                );
            }
        }
	}

	@Override
	public void ApplyRuntimeSettings(String serverSession) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"ApplyRuntimeSettings",
				"ENTRY",
				new String[] { 
					serverSession
				});
		}
		
        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            // arts carries only the session ID. No reply data is read, and only a negative code
            // throws.
            cmd.OpenTag("arts");
            cmd.SessionID(serverSession);
            cmd.CloseNodeTag();
            cmd.CloseCommand();
            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "ApplyRuntimeSettings");
			}
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "ApplyRuntimeSettings",
                    "RETURN"
                );
            }
        }
	}
	
	@Override
	public String GetSystemLinkID(
        String serverSession,
        String projectID,
        int linkType
    ) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		String result=null;
		
		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"GetSystemLinkID",
				"ENTRY",
				new String[] { 
					serverSession,
					projectID,
					String.valueOf(linkType)
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("gslid");
            cmd.SessionID(serverSession);
            // pgd carries the project ID and slnk the link type, and the reply string is returned.
            cmd.Attribute("pgd",projectID, false);
            cmd.Attribute("slnk",linkType);

            cmd.CloseNodeTag();
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "GetSystemLinkID");
			}
            msg.MsgBegin();
            result = msg.UnPackString();

            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "GetSystemLinkID",
                    "RETURN", 
                    result
                );
                // At FINEST an extra EXCEPTION record holding a freshly made RuntimeException is
                // written on every exit, success or failure. It puts the caller's stack in the log
                // and does not report a real failure.
                if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINEST)) {
                    com.ralrerix.webapi.Log.logger.logp(
                        Level.FINEST, 
                        "com.ralrerix.webapi.CDSSXMLObjectServer",
		                "GetSystemLinkID",
                        "EXCEPTION", 
                        new RuntimeException()
                    );
                }
            }
        }
	}
	
	@Override
	public String ManipulateUserAnswer(String serverSession, String answer) throws com.ralrerix.webapi.MSTRWebAPIException 
    {
        // flags 0 means the full variant writes no fg attribute.
        return ManipulateUserAnswer(serverSession, answer, 0);
    }

    @Override
    public String ManipulateUserAnswer ( String serverSession, String answer, int flags ) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		String result=null;
		
		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"ManipulateUserAnswer",
				"ENTRY",
				new String[] { 
					serverSession,
					answer
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("manipulate_user_answers");
            cmd.SessionID(serverSession);
            // fg is added only for non-zero flags, and the answer XML follows as the body of
            // manipulate_user_answers.
            if(0 != flags) {
                cmd.Attribute("fg",flags );
            }
            cmd.CloseTag();

            cmd.Node( answer );
            cmd.CloseNode("manipulate_user_answers");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "ManipulateUserAnswer");
			}
            msg.MsgBegin();
            result = msg.UnPackString();

            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "ManipulateUserAnswer",
                    "RETURN", 
                    result
                );
                if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINEST)) {
                    com.ralrerix.webapi.Log.logger.logp(
                        Level.FINEST, 
                        "com.ralrerix.webapi.CDSSXMLObjectServer",
		                "ManipulateUserAnswer",
                        "EXCEPTION",
                        new RuntimeException()
                    );
                }
            }
        }
	}

	@Override
	public String GetSystemFunctions(String serverSession, int flags) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"GetSystemFunctions",
				"ENTRY",
				new String[] { 
					serverSession, 
					String.valueOf(flags)
				});
		}
		
		String result = null;

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("gsfns");
            cmd.SessionID(serverSession);
            // flags is sent as a string through the string form of Attribute.
            cmd.Attribute("fg", String.valueOf(flags), false);
            cmd.CloseNodeTag();
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "GetSystemFunctions");
			}
            msg.MsgBegin();
            try {
                result = msg.UnPackString();
            }
            catch (com.ralrerix.webapi.MSTRWebAPIException e){
                // an unreadable reply is treated as an empty list of functions
                result = "";
            }

            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "GetSystemFunctions",
                    "RETURN", 
                    result
                );
            }
        }
	}

	@Override
	public String ObjectLock(String serverSession, String objectIXL) throws com.ralrerix.webapi.MSTRWebAPIException
	{
		String result=null;
		
		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"ObjectLock",
				"ENTRY",
				new String[] { 
					serverSession,
					objectIXL
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("objlk");
            cmd.SessionID(serverSession);
            cmd.CloseTag();

            // objectIXL becomes the body of objlk. The same FINEST stack record as GetSystemLinkID
            // follows the RETURN record.
            cmd.Node( objectIXL );
            cmd.CloseNode("objlk");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "ObjectLock");
			}
            msg.MsgBegin();
            result = msg.UnPackString();

            return result;
        }
        finally {
            if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
                com.ralrerix.webapi.Log.logger.logp(
                    Level.FINE, 
                    "com.ralrerix.webapi.CDSSXMLObjectServer",
		            "ObjectLock",
                    "RETURN",
                    result
                );
                if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINEST)) {
                    com.ralrerix.webapi.Log.logger.logp(
                        Level.FINEST, 
                        "com.ralrerix.webapi.CDSSXMLObjectServer",
		                "ObjectLock",
                        "EXCEPTION",
                        new RuntimeException()
                    );
                }
            }
        }
	}
   
    @Override
    public String InvokeSourceManipulator(String serverSession, String ixl) throws com.ralrerix.webapi.MSTRWebAPIException {
		String result = null;

		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"InvokeSourceManipulator",
				"ENTRY",
				new String[] { 
					serverSession,
					ixl
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            // Sends ism with the ixl as its body and returns the reply as a string.
            // GetSourceManipulatorDelta sends the identical command but reads binary data from the
            // reply.
            cmd.OpenTag("ism");
            cmd.SessionID(serverSession);
            cmd.CloseTag();

            cmd.Node( ixl );
            cmd.CloseNode("ism");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(serverSession, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(serverSession, msg, resultCode, "InvokeSourceManipulator");
			}
            msg.MsgBegin();
            result = msg.UnPackString();

            return result;
		}
		finally {
			if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
				com.ralrerix.webapi.Log.logger.logp(
					Level.FINE, 
					"com.ralrerix.webapi.CDSSXMLObjectServer",
					"InvokeSourceManipulator",
					"RETURN" );
			}
		}    
    }

    @Override
    public byte[] GetSourceManipulatorDelta (String sessionID, String ixl) throws MSTRWebAPIException {
		byte[] result = null;

		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"GetSourceManipulatorDelta",
				"ENTRY",
				new String[] { 
					sessionID,
					ixl
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("ism");
            cmd.SessionID(sessionID);
            cmd.CloseTag();

            cmd.Node( ixl );
            cmd.CloseNode("ism");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(sessionID, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(sessionID, msg, resultCode, "GetSourceManipulatorDelta");
			}
            msg.MsgBegin();
            
            // A reply with no data returns null rather than an empty array. The IntWrapper handed
            // to UnPackBinary is created and discarded, so any length it receives is not kept.
            result = null;
            if(msg.isThereData())
                result = msg.UnPackBinary(new IntWrapper());

            return result;
		}
		finally {
			if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
				com.ralrerix.webapi.Log.logger.logp(
					Level.FINE, 
					"com.ralrerix.webapi.CDSSXMLObjectServer",
					"GetSourceManipulatorDelta",
					"RETURN" );
			}
		}
    }

    @Override
    public String GetFilterExpression(String sessionID, String ixl) throws com.ralrerix.webapi.MSTRWebAPIException {
		String result = null;

		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"GetFilterExpression",
				"ENTRY",
				new String[] { 
					sessionID,
					ixl
				});
		}

        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            // FilterExp takes the ixl as its body, and its reply string is returned.
            cmd.OpenTag("FilterExp");
            cmd.SessionID(sessionID);
            cmd.CloseTag();

            cmd.Node( ixl );
            cmd.CloseNode("FilterExp");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(sessionID, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(sessionID, msg, resultCode, "GetFilterExpression");
			}
            msg.MsgBegin();
            
            result = msg.UnPackString(); 
            return result;
		}
		finally {
			if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
				com.ralrerix.webapi.Log.logger.logp(
					Level.FINE, 
					"com.ralrerix.webapi.CDSSXMLObjectServer",
					"GetFilterExpression",
					"RETURN",
					result
				);
			}
		}
    }	

    @Override
    public String GetRootExpression(String sessionID, String did) throws com.ralrerix.webapi.MSTRWebAPIException {
		String result = null;

		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"GetRootExpression",
				"ENTRY",
				new String[] { 
					sessionID,
					did
				});
		}
		
        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("get_root_exp");
            cmd.SessionID(sessionID);
            // The root expression is requested by did alone, and the element has no body.
            cmd.Attribute("did", did, false);
            cmd.CloseNodeTag();
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(sessionID, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(sessionID, msg, resultCode, "GetRootExpression");
			}
            msg.MsgBegin();
            
            result = msg.UnPackString();
            return result;
		}
		finally {
			if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
				com.ralrerix.webapi.Log.logger.logp(
					Level.FINE, 
					"com.ralrerix.webapi.CDSSXMLObjectServer",
					"GetRootExpression",
					"RETURN",
					result);
			}
		}
    }	
	
	@Override
	public String GetDimensionAttributeLock(String sessionID, String dmId) throws com.ralrerix.webapi.MSTRWebAPIException {
	    String result = null;

		if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
			com.ralrerix.webapi.Log.logger.logp(
				Level.FINE,
				"com.ralrerix.webapi.CDSSXMLObjectServer",
				"GetDimensionAttributeLock",
				"ENTRY",
				new String[] { 
					sessionID,
					dmId
				});
		}
		
        try {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("gdmatlk");
            cmd.SessionID(sessionID);
            // The dimension ID goes as dmid, and the reply string is returned.
            cmd.Attribute("dmid", dmId, false);
            cmd.CloseNodeTag();
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();

            cmd.Execute(sessionID, msg, 0);

			int resultCode = msg.getResultCode();
			if ( resultCode < 0 ) {
			    throw apiException(sessionID, msg, resultCode, "GetDimensionAttributeLock");
			}
            msg.MsgBegin();
            
            result = msg.UnPackString();
            return result;
		}
		finally {
			if(com.ralrerix.webapi.Log.logger.isLoggable(Level.FINE)) {
				com.ralrerix.webapi.Log.logger.logp(
					Level.FINE, 
					"com.ralrerix.webapi.CDSSXMLObjectServer",
					"GetDimensionAttributeLock",
					"RETURN",
					result);
			}
		}
    }

	/**
	 * @see com.ralrerix.webapi.IDSSXMLObjectServer#GetConfiguredDSNs(java.lang.String)
	 */
	@Override
	public String GetConfiguredDSNs(String sSessionID) throws MSTRWebAPIException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetConfiguredDSNs", "ENTRY",
					new String[]{sSessionID});
		}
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
			if (resultCode < 0) {
				throw (apiException(sSessionID, msg, resultCode, "GetConfiguredDSNs"));
			}

			msg.MsgBegin();
			// If the reply string cannot be unpacked, an empty string is returned instead of an
			// exception, the same fallback GetSystemFunctions uses.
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
		// sTRMapId is sent as did on grpttmaps. Only the session ID appears in the ENTRY record.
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
		// Passes null as sMetricID, and the full method writes the mid attribute for every call
		// without a check.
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
			// mid is written on every call, while oid, fdid and frmid are added only when
			// non-empty. Type, access and flags are always sent.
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
		// mid is null, so the full variant takes the ttp branch and skips the GUID check.
		return ParseModel(sSessionID, oid, enumObjectType, destinationId, sXPath, sStringValue, sMFID, iAccess, iFlags, null);
	}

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

			// oid is written only when it is non-null and non-empty, and ac and fg are always
			// sent.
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
					throw new MSTRWebAPIException("The attribute `mid` is not a valid GUID.");
				}
				XMLCommand.Attribute("mid", mid, false);
				XMLCommand.Attribute("ot", enumObjectType);
			} else {
				XMLCommand.Attribute("ttp", enumObjectType);
			}
			

			XMLCommand.CloseTag();

			// add the attributes to pass to the server
			if(StringUtils.isNotEmpty(sMFID)) {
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
			// The key is passed with the true form of Attribute, bc holds the number of
			// suggestions and lcl the locale.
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

			// Only qscmd is sent. SynchronousQuickSearch and SearchIndexCommon use the same
			// quick_search tag, and the command value tells them apart.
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
		// JobCmdXml has no initial value, so the RETURN record omits it. The command type travels
		// as cjcmdtp.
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

			// The current ID goes as oid and the new one as noid, and the object type as ot.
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
		// No log records and no try/finally block. xfg is a fixed flag value, and failures still
		// throw through apiException.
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
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "UpdateTheme", "ENTRY",
					new String[]{sSessionID, sDashboard, Arrays.toString(dids)});
		}
		try {
			CDSSXMLCommand XMLCommand = new CDSSXMLCommand();
			XMLCommand.OpenCommand();
			XMLCommand.OpenTag("update_theme");
			XMLCommand.SessionID(sSessionID);
			// The dashboard ID goes as oid with the true form. A thm child then holds the optional
			// dplt, fg and one e element per ID.
			XMLCommand.Attribute("oid", sDashboard, true);
			XMLCommand.CloseTag();
			XMLCommand.OpenTag("thm");
			if (StringUtils.isNotEmpty(Dplt)) {
				XMLCommand.Attribute("dplt", Dplt, true);
			}
			XMLCommand.Attribute("fg", lFlag);
			XMLCommand.CloseTag();

			// dids is read for its length, so a null array throws NullPointerException, and an
			// empty array yields a thm element with no e children.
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
		String GetUserDICubeInfoXMLResult = null;
		try {
			// Create an CDSSXMLCommand object
			CDSSXMLCommand XMLCommand = new CDSSXMLCommand();

			// build request XML string
			// start the top-level XML command node
			XMLCommand.OpenCommand();

			// add the root node & session ID
			XMLCommand.OpenTag("gudici");
			// os carries Offset and is written before SessionID here, the reverse of the order the
			// other builders use.
			XMLCommand.Attribute("os", Offset);
			XMLCommand.SessionID(sSessionID);

			XMLCommand.CloseTag();

			XMLCommand.OpenTag("ffs");
			XMLCommand.CloseTag();

			// add the target nodes
			for (int i = 0; i < ffs.length; i++) {

				// Each ff element carries one entry in v and is closed with an explicit end tag.
				// An empty array gives an empty ffs element.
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
		// No ENTRY record is written; the finally block writes only a RETURN record, without the
		// result.
		String xl = null; 
		
		try {
			CDSSXMLCommand xmlCommand = new CDSSXMLCommand();
			xmlCommand.OpenCommand();
			
			xmlCommand.OpenTag("gsrcinf");
			xmlCommand.SessionID(sSessionID);
			xmlCommand.Attribute("fg", flags);
			xmlCommand.CloseTag();
			
			// oasrc names the source by srcid with the true form and by srct as a number, and has
			// no body.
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

			
			// sinf carries an optional un and lcldn, and cn equals the number of stkn elements, 0
			// for a null map.
			xmlCommand.OpenTag("sinf");
			
			if (StringUtils.isNotEmpty(user)) {
				xmlCommand.Attribute("un", user, true);
			}
			if (StringUtils.isNotEmpty(label)) {
				xmlCommand.Attribute("lcldn", label, true);
			}
			xmlCommand.Attribute("cn", authTokens != null ? authTokens.size() : 0);
			xmlCommand.CloseTag();
			
			if(authTokens != null) {
				// Each token becomes a self-closed stkn element with its name and value, both
				// written with the true form.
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
			// The source is named by dbrid instead of srcid and srct, and sinf carries only the
			// count and the tokens, with no user or label.
			xmlCommand.Attribute("dbrid", datasourceID, true);
			xmlCommand.CloseTag();
			xmlCommand.OpenTag("sinf");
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
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "createLocale", "ENTRY",
					new String[]{sSessionID, name, String.valueOf(id),
					EnumValueFormatter.getString(localeFlags, "com.ralrerix.webapi.EnumDSSXMLLocaleFlags"), description,
					EnumValueFormatter.getString(objectFlags, "com.ralrerix.webapi.EnumDSSXMLObjectFlags")});
		}
		// The description argument fills the folderID slot, so it is sent as fdid.
		// interfaceLanguage is null, so no ilang attribute is written.
		return buildCreateLocaleXMLCommand(sSessionID, name, id, null, localeFlags, description, objectFlags);
	}

    @Override
    public String manipulateLocaleLinkedToInterfaceLanguage (String sessionID,
                        				String name,
                                                int locale,
                        				String interfaceLanguage,
                                                int localeFlags,
                                                String folderID,
                        				int objectFlags) throws MSTRWebAPIException {
        if ( Log.logger.isLoggable(Level.FINE)) {
             Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "manipulateLocaleLinkedToInterfaceLanguage", "ENTRY",
                      new String[] {sessionID,name,String.valueOf(locale),
                      EnumValueFormatter.getString(localeFlags, "com.ralrerix.webapi.EnumDSSXMLLocaleFlags"),folderID,
                      EnumValueFormatter.getString(objectFlags, "com.ralrerix.webapi.EnumDSSXMLObjectFlags")});
        }
        // All values pass through by position. folderID becomes fdid, and a non-empty
        // interfaceLanguage adds ilang.
        return buildCreateLocaleXMLCommand(sessionID,name,locale,interfaceLanguage,
                              localeFlags,folderID,objectFlags);
    }
    
    private String buildCreateLocaleXMLCommand(String sessionID, String name, int locale
     							, String interfaceLanguage, int localeFlag, String folderID
     							, int objectFlag) throws MSTRWebAPIException{
        // Builds, runs and unpacks in one place and returns the reply. Both callers write their
        // own ENTRY record first, so each call produces two ENTRY records.
        if ( Log.logger.isLoggable(Level.FINE)) {
             Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "buildCreateLocaleXMLCommand", "ENTRY"
                      ,new String[] {sessionID,name,String.valueOf(locale),
                      EnumValueFormatter.getString(localeFlag, "com.ralrerix.webapi.EnumDSSXMLLocaleFlags"),folderID,
                      EnumValueFormatter.getString(objectFlag, "com.ralrerix.webapi.EnumDSSXMLObjectFlags")});
        }
        String temp = null;
        try{
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("saveas_object");
            cmd.SessionID(sessionID);
            //n
            cmd.Attribute("n", name, true);
            // ot (locale object type)
            cmd.Attribute("ot", 45);
            // lcl
            cmd.Attribute("lcl", locale);
            //lclfor
            cmd.Attribute("lclfor", localeFlag);
            // fdid
            cmd.Attribute("fdid", folderID, false);
            // ilang
            if (StringUtils.isNotEmpty(interfaceLanguage)) 
                cmd.Attribute("ilang", interfaceLanguage, false); 
            // fg
            cmd.Attribute("fg", objectFlag);
            
            cmd.CloseNodeTag();
            cmd.CloseCommand();
            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionID, msg, 0);
            int errorCode = msg.getResultCode();
            if (errorCode < 0) {
        	throw apiException(sessionID, msg, errorCode,"buildCreateLocaleXMLCommand");
            }
            // The reply is read directly after the error check, and its string is what both locale
            // methods return.
            temp = msg.UnPackString();
        } finally {
            if ( Log.logger.isLoggable(Level.FINE)) {
                 Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "buildCreateLocaleXMLCommand", "RETURN", temp);
            }
        }
        return temp;
    }

    @Override
    public String updateTranslations(String sessionID, String objectID,
			int objectType, String xml) throws MSTRWebAPIException {
		if ( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "updateTranslations", "ENTRY",
                        new String[] {sessionID,objectID,
                        EnumValueFormatter.getString(objectType, "com.ralrerix.webapi.EnumDSSXMLObjectTypes"),xml});
		}
		String output = null;
		try{
			// The object ID and type are attributes, and the translation XML becomes the body of
			// update_translations.
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			// Open the "update_translations" tag
			command.OpenTag("update_translations");
			// sessionid
			command.SessionID(sessionID);
			// oid
			command.Attribute("oid", objectID, false);
			// ot
			command.Attribute("ot", objectType);
			 
			command.CloseTag();
			
			command.Node(xml);
			
			command.CloseNode("update_translations");
            command.CloseCommand();
			
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			
			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionID, msg, errorCode,"updateTranslations");
			}
			
			output = msg.UnPackString();
			
		}finally {
			if ( Log.logger.isLoggable(Level.FINE) ) {
				Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "updateTranslations", "RETURN", output);
			}
		}
		return output;
	}
	
	@Override
	public String listTranslations(String sessionID, String xml) throws MSTRWebAPIException {
		if ( Log.logger.isLoggable(Level.FINE) ) {
			Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "listTranslations", "ENTRY",
                        new String[] {sessionID,xml});
		}
		String output = null;
		try{
			// list_translations carries only the session ID and the caller's XML as its body.
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			// Open the "list_translations" tag
			command.OpenTag("list_translations");
			// sessionid
			command.SessionID(sessionID);
			
			command.CloseTag();
			
			command.Node(xml);
			
			command.CloseNode("list_translations");
            command.CloseCommand();
			
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			
			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionID, msg, errorCode,"listTranslations");
			}
			
			output = msg.UnPackString();
			
		}finally {
			if ( Log.logger.isLoggable(Level.FINE) ) {
				Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "listTranslations", "RETURN", output);
			}
		}
		return output;
	}
	
    // Sends one quick search command, selected by QsCmd
    @Override
    public String SearchIndexCommon(String sessionID, int QsCmd, String pgd, String v)
        throws MSTRWebAPIException 
    {
        if ( Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "SearchIndexCommon", "ENTRY",sessionID);
        }
        String retVal = null;
        try {
            CDSSXMLCommand command = new CDSSXMLCommand();
            command.OpenCommand();
            command.OpenTag("quick_search");
            command.SessionID(sessionID);
            
            command.Attribute("qscmd", QsCmd);
            // pgd and v are each added only when non-null and non-empty, so qscmd alone picks the
            // operation.
            if((pgd != null) && (pgd.length() > 0)) {
              command.Attribute("pgd", pgd, false);
            }
            if((v != null) && (v.length() > 0)) {
              command.Attribute("v", v, false);
            }

            command.CloseTag();
            command.CloseNode("quick_search");
            command.CloseCommand();
			
            CDSSMsg msg = CDSSMsg.getInstance();
            command.Execute(sessionID, msg, 0); 
            int errorCode = msg.getResultCode();
            if (errorCode < 0) {
        	  throw apiException(sessionID, msg, errorCode, "SearchIndexCommon");
            }
            
            msg.MsgBegin();
            retVal = msg.UnPackString(); 
            
        } finally {
            if ( Log.logger.isLoggable(Level.FINE)) {
                 Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "SearchIndexCommon","RETURN");
            }
        }
        return retVal;
    }
    @Override
    public void SaveSearchEngineProperties (String sessionID, String AutoStartQuickSearch, String IndexLocation, String IDS)
    throws MSTRWebAPIException 
    {
        if ( Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "SaveSearchEngineProperties", "ENTRY",sessionID);
        }
        try {
            CDSSXMLCommand command = new CDSSXMLCommand();
            command.OpenCommand();
            command.OpenTag("quick_search");
    		command.SessionID(sessionID);
    		
    		// qscmd (save search engine properties)
    		command.Attribute("qscmd", 16);
    		
    		// AutoStartQuickSearch
            command.Attribute("AutoStartQuickSearch",AutoStartQuickSearch , false); 
            // IndexLocation
            command.Attribute("IndexLocation",IndexLocation , false); 
            
            command.CloseTag();
            // IDS becomes the body, while the two property strings are attributes written with the
            // false form.
            command.Node(IDS);
            command.CloseNode("quick_search");
            command.CloseCommand();
			
            CDSSMsg msg = CDSSMsg.getInstance();
            command.Execute(sessionID, msg, 0); 
            int errorCode = msg.getResultCode();
            if (errorCode < 0) {
        	  throw apiException(sessionID, msg, errorCode, "SaveSearchEngineProperties");
            }
        } finally {
            if ( Log.logger.isLoggable(Level.FINE)) {
                 Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "SaveSearchEngineProperties","RETURN");
            }
        }
    }
    @Override
    public String ChangeJournalSearch(String sessionID, int mode, String inXML)
    throws MSTRWebAPIException
    {
        // Returns the message ID of the reply, as Search does, rather than unpacked data. The mode
        // travels as mxe.
        String msgID = null;
        if ( Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "ChangeJournalSearch","ENTRY",new String[] {sessionID,inXML});
        }
        try{
	        CDSSXMLCommand command = new CDSSXMLCommand();
	        command.OpenCommand();
	        command.OpenTag("cjsrch");
	        
	        //sessionid
	        command.SessionID(sessionID);
			
	        //mode
	        command.Attribute("mxe", mode);
	        
	        command.CloseTag();
	        
	        command.Node(inXML);
	
	        command.CloseNode("cjsrch");
	        command.CloseCommand();
	        
	        CDSSMsg msg = CDSSMsg.getInstance();
	        command.Execute(sessionID, msg, 0);
	        
	        int errorCode = msg.getResultCode();
	        if (errorCode < 0) {
	        	throw apiException(sessionID, msg, errorCode, "ChangeJournalSearch");
	        }
	        //if msg not error
	        msgID = msg.getMessageID();
        }finally{
        	if ( Log.logger.isLoggable(Level.FINE)) {
	        	Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "ChangeJournalSearch","RETURN",msgID);
	        }
        }
		return msgID;
	}
    //Change Journal Search
	@Override
	public String GetChangeJournalSearchResults(String sessionID, String mid, IntWrapper totalCount, int bb, int bc)
    throws MSTRWebAPIException
    {
		String result = "";
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "GetChangeJournalSearchResults","ENTRY",new String[] {sessionID,mid,String.valueOf(bb),String.valueOf(bc)});
        }
		try{
			CDSSXMLCommand command = new CDSSXMLCommand();
	        command.OpenCommand();
	        command.OpenTag("gcjsr");
	        //sessionid
	        command.SessionID(sessionID);
	        //mid
	        command.Attribute("mid", mid, false);
	        //bb
	        command.Attribute("bb", bb);
	        //bc
	        command.Attribute("bc", bc);
	        command.CloseTag();
	        
	        command.CloseNode("gcjsr");
	        command.CloseCommand();
	        
	        CDSSMsg msg = CDSSMsg.getInstance();
	        command.Execute(sessionID, msg, 0);
	        
	        int errorCode = msg.getResultCode();
	        if (errorCode < 0) {
	        	throw apiException(sessionID, msg, errorCode, "GetChangeJournalSearchResults");
	        }
			//if msg not error
			totalCount.setInt(errorCode);
			// the results are unpacked only for a zero result code
			if (errorCode == 0) {
				msg.MsgBegin();
	    		result = msg.UnPackString();
			} 
		} finally {
            
            if ( Log.logger.isLoggable(Level.FINE) ) {
            	Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "GetChangeJournalSearchResults",
                		"RETURN", new Object[] {result});
            }
        }
        return result;
	}
    
    @Override
    public String GetDependencies ( String sessionID, String id, int type, int subType, int detailFlag)
    throws MSTRWebAPIException
    {
        String rslt = "";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "GetDependencies", "ENTRY",new String[] {sessionID,id,
                          String.valueOf(type),String.valueOf(subType),String.valueOf(detailFlag)});
        }
        
        try {
            CDSSXMLCommand command = new CDSSXMLCommand();
            command.OpenCommand();
            command.OpenTag("find_ds_dependents");
            //sessionid
            command.SessionID(sessionID);
            //id
            command.Attribute("id", id, false);
            //tp
            command.Attribute("tp", type);
            //stp
            command.Attribute("stp", subType);
            //fdd_searchflag
            command.Attribute("fdd_searchflag", 15);
            //fdd_returnflag
            command.Attribute("fdd_returnflag", 15);
            //fdd_detailflag
            command.Attribute("fdd_detailflag", detailFlag);
            
            command.CloseTag();
            
            command.CloseNode("find_ds_dependents");
            command.CloseCommand();
            
            CDSSMsg msg = CDSSMsg.getInstance();
            command.Execute(sessionID, msg, 0);
            
            int errorCode = msg.getResultCode();
            if (errorCode < 0) {
            	throw apiException(sessionID, msg, errorCode,"GetDependencies");
            } 
            msg.MsgBegin();
	    	rslt = msg.UnPackString();
     
        }   finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "GetDependencies","RETURN");
            }
        }
        return rslt;
    }
    
    @Override
    public IDSSXMLObjectServer.StringFormatAndErrorData GetUserLibraryEx(String sessionID, List<EnumDSSXMLLibraryOutputFlag> outputFlags) throws MSTRWebAPIException {
		// Both overloads hand a GULConsolidator to ACMDistributor.runSession. The second also
		// passes a category, which the consolidator sends as the app attribute.
		return ACMDistributor.runSession(sessionID, new GULConsolidator(outputFlags), null);
	}
    
    @Override
    public IDSSXMLObjectServer.StringFormatAndErrorData GetUserLibraryEx(String sessionID, List<EnumDSSXMLLibraryOutputFlag> outputFlags, String category) throws MSTRWebAPIException {
		return ACMDistributor.runSession(sessionID, new GULConsolidator(outputFlags, category), null);
	}
    
    @Override
    public String GetUserLibrary(String sessionId)
    throws MSTRWebAPIException
    {
    	// null output flags mean no fg attribute is written.
    	return GetUserLibrary(sessionId,null);
    }

    @Override
    public String GetUserLibrary(String sessionID,
            List<EnumDSSXMLLibraryOutputFlag> outputFlags)
    throws MSTRWebAPIException
    {
    	// Makes one gul call on the configuration session derived from sessionID instead of going
    	// through ACMDistributor. The empty list is passed where remoteCall takes project IDs, so
    	// no pjN attributes are written and the reply is not merged.
    	GULConsolidator consolidator = new GULConsolidator(outputFlags);
    	ArrayList<String> errors = new ArrayList<String>();
    	return consolidator.remoteCall(IDSSXMLSessionId.Factory.CreateSessionId(sessionID).castConfigSessionId(), errors, outputFlags);
    }
    
    @Override
    public boolean isFeatureFlagExisted(String sessionID, String featureName)
    {
    	// Passed by position into FindObject: the feature name becomes oid, 74 becomes ot, 2
    	// becomes os, -1 becomes lv, 1 becomes bb and -1 becomes bc. fg is omitted because flags
    	// is 0, extParam is empty, and xfgone false with exportImage true gives xfg 512.
    	final String objectIDs = "";
    	final String searchName = featureName;
    	final int featureType = 74;
    	final int task = 2;
    	final int domain = -1;
    	final int scope = 1;
    	final int resultFlags = -1;
    	final int resultThreshold = 0;
    	final String messageID = "";
    	final boolean async = false;
    	final boolean cache = true;
    	
        try {
        	FindObject(sessionID, objectIDs, searchName, featureType, task, domain
        			, scope, resultFlags, resultThreshold, messageID, async, cache);
        	return true;
		}catch(MSTRWebAPIException e){
			// Every MSTRWebAPIException ends in false, whatever its code: the listed code returns
			// inside the switch and any other falls through to the return below. Runtime
			// exceptions are not caught.
			switch(e.getErrorCode()){
			// feature object not found
			case -2147216373:
				return false;
			}
		}
		return false;
    }
    
    @Override
    public boolean IsFeatureEnabled(String sessionID,String featureName) throws MSTRWebAPIException {
        try {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "IsFeatureEnabled", "ENTRY",new String[] {sessionID, featureName});
            }
                    
            CDSSXMLCommand command = new CDSSXMLCommand();
            command.OpenCommand();
            // finm carries the feature name. The reply is read as an int, and any non-zero value
            // means enabled.
            command.OpenTag("ife");
            //sessionid
            command.SessionID(sessionID);
            //finm
            command.Attribute("finm",featureName,false);
            command.CloseNodeTag();
            command.CloseCommand();
            
            CDSSMsg msg = CDSSMsg.getInstance();
            command.Execute(sessionID, msg, 0);
            
            int errorCode = msg.getResultCode();
            if (errorCode < 0) {
            	throw apiException(sessionID, msg, errorCode, "IsFeatureEnabled");
            } 
            // Now unpack the return value 
            msg.MsgBegin();
            return (msg.UnPackInt() != 0);
        }finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "IsFeatureEnabled", "RETURN");
            }
        }
    }

    @Override
    public String GetFeatureInfos(String sessionID) throws MSTRWebAPIException {
		String output = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "GetFeatureInfos", "ENTRY",new String[] {sessionID});
	        }
        
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			// gfi carries only the session ID, and its reply string is returned.
			command.OpenTag("gfi");
			//sessionid
			command.SessionID(sessionID);
       	
			command.CloseNodeTag();
			command.CloseCommand();
       	
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
       	
			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionID, msg, errorCode, "GetFeatureInfos");
			}
       	
			// Now unpack the return
			msg.MsgBegin();
			output = msg.UnPackString();
       	
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "GetFeatureInfos", "RETURN");
			}
		}
		return output;
	}

    @Override
    public String ChangeFeatureStatus(String sessionID, String xmlDocument) throws MSTRWebAPIException {
		String output = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
	            Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "ChangeFeatureStatus", "ENTRY",new String[] {sessionID, xmlDocument});
	        }
		
	        CDSSXMLCommand command = new CDSSXMLCommand();
	        command.OpenCommand();
	        // cfs wraps the caller's XML describing the feature changes as its body.
	        command.OpenTag("cfs");
	        //sessionid
	        command.SessionID(sessionID);
	        command.CloseTag();

	        //Add the information of the features to be changed
	        command.Node(xmlDocument);
    	
	        command.CloseNode("cfs");
	        command.CloseCommand();
    	
	        CDSSMsg msg = CDSSMsg.getInstance();
	        command.Execute(sessionID, msg, 0);
    	
	        int errorCode = msg.getResultCode();
	        if (errorCode < 0) {
	            throw apiException(sessionID, msg, errorCode, "ChangeFeatureStatus");
	        }	
    	
	        // Now unpack the return
	        msg.MsgBegin();
	        output = msg.UnPackString();
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "ChangeFeatureStatus", "RETURN");
			}
		}
		return output;
    }

    @Override
    public String GetCubeSecurityFilters(String sessionID, String userID, String cubeID) throws MSTRWebAPIException {
		String output = "";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "GetCubeSecurityFilters", "ENTRY",new String[] {sessionID, userID, cubeID});
		}
		try {
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("gsfs");
			//sessionid
			command.SessionID(sessionID);
			//uid
			if(StringUtils.isNotEmpty(userID)) {
				command.Attribute("uid", userID, false);
			}
			//cube_id
			if(StringUtils.isNotEmpty(cubeID)) {
				command.Attribute("cube_id", cubeID, false);
			}
			
			command.CloseNodeTag();
			command.CloseCommand();
			
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			
			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionID, msg, errorCode, "GetCubeSecurityFilters");
			}
			
			// Without reply data the method returns "" rather than null.
			if (msg.isThereData()) {
				msg.MsgBegin();
				output = msg.UnPackString();
			}
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				// The RETURN record repeats the input arguments rather than the output.
				Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "GetCubeSecurityFilters", "RETURN", new String[] {sessionID, userID, cubeID});
			}
		}
		return output;
    }

    @Override
    public String UpdateCubeSecurityFilters(String sessionID, String cubeID, Map<String, String> userIDToFilter) throws MSTRWebAPIException {
		String output = "";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "UpdateCubeSecurityFilters", "ENTRY",new Object[] {sessionID, cubeID, userIDToFilter});
		}
		try {
			CDSSXMLCommand command = new CDSSXMLCommand();
			command.OpenCommand();
			command.OpenTag("ssfs");
			//sessionid
			command.SessionID(sessionID);
			//cube_id
			command.Attribute("cube_id", cubeID, false);
			command.CloseTag();
			// One u element per map entry, with fg fixed at 3. The filter text is added with
			// PackCommand and false rather than Node. A null map throws NullPointerException, and
			// an empty one sends ssfs with no users.
			for(Map.Entry<String, String> entry : userIDToFilter.entrySet()) {
				command.OpenTag("u");
				command.Attribute("uid", entry.getKey(), false);
				command.Attribute("fg", 3);
				command.CloseTag();
				command.PackCommand(entry.getValue(), false);
				command.CloseNode("u");
			}
			command.CloseNode("ssfs");
			command.CloseCommand();
			
			CDSSMsg msg = CDSSMsg.getInstance();
			command.Execute(sessionID, msg, 0);
			
			int errorCode = msg.getResultCode();
			if (errorCode < 0) {
				throw apiException(sessionID, msg, errorCode, "UpdateCubeSecurityFilters");
			}
			
			if (msg.isThereData()) {
				msg.MsgBegin();
				output = msg.UnPackString();
			}
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE,"com.ralrerix.webapi.CDSSXMLObjectServer", "UpdateCubeSecurityFilters", "RETURN",new Object[] {sessionID, cubeID, userIDToFilter});
			}
		}
		return output;
    }

    @Override
    public String GetVLDBInheritedValuesAsJSON(String sessionId, String objId, int objectType, String masterId, String pps, List<Integer> pri) throws MSTRWebAPIException {
        // pri is flattened to a comma-joined string, so [1, 5, 2] becomes "1,5,2". A null list
        // throws before anything is logged.
        String[] priInStr = new String[pri.size()];
        for (int i = 0; i < pri.size(); i++) {
            priInStr[i] = String.valueOf(pri.get(i));
        }
        String priorities = StringUtils.join(priInStr,",");
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetVLDBInheritedValuesAsJSON", "ENTRY", new String[] {sessionId, objId, pps});
        }

        try
        {
            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("gvps");
            cmd.SessionID(sessionId);
            cmd.Attribute("ot", objectType);
            // masterId takes precedence. When it is non-empty it is sent as mid, and objId is not
            // sent at all.
            if (StringUtils.isEmpty(masterId)) {
                cmd.Attribute("oid", objId, false);
            } else {
                cmd.Attribute("mid", masterId, false);
            }
            cmd.Attribute("pps", pps, false);
            cmd.Attribute("pri", priorities, false);
            cmd.CloseNodeTag();
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(sessionId, msg, 0);
            int rc = msg.getResultCode();
            if (rc < 0) {
                throw apiException(sessionId, msg, rc, "GetVLDBInheritedValuesAsJSON");
            }
            String sTotals = "";
            // With no reply data the result is "".
            if (msg.isThereData()) {
                msg.MsgBegin();
                sTotals = msg.UnPackString();
            }
            return sTotals;
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetVLDBInheritedValuesAsJSON", "ENTRY", new String[] {sessionId, objId, pps});
            }
        }
    }

    @Override
    public String GetSourceInfo(String session, int types, String objId) throws MSTRWebAPIException {
        String retStr = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetSourceInfo", "ENTRY", new String[] {
                        session, objId});
            }
            int rc;

            CDSSXMLCommand cmd = new CDSSXMLCommand();
            cmd.OpenCommand();
            cmd.OpenTag("gsrcinf");
            cmd.SessionID(session);
            // types is an attribute and objId goes in as the body through Node.
            cmd.Attribute("types", types);
            cmd.CloseTag();
            cmd.Node(objId);
            cmd.CloseNode("gsrcinf");
            cmd.CloseCommand();

            CDSSMsg msg = CDSSMsg.getInstance();
            cmd.Execute(session, msg, 0);
            rc = msg.getResultCode();
            if (rc < 0) {
                throw apiException(session, msg, rc, "GetSourceInfo");
            }

            msg.MsgBegin();
            retStr = msg.UnPackString();
        }
        finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "GetSourceInfo", "ENTRY", new String[] {
                        session, objId});
            }
        }
        return retStr;
    }

    /**
     * Methods that report failures through this helper pass their own name as fun. GetFolderID and
     * the notification, publish and share paths build their exceptions directly instead.
     */
    private static MSTRWebAPIException apiException(String session, CDSSMsg msg,  int rc, String fun)
    {
        return EXCEPTION_HELPER.apiException(session, msg, rc, fun);
    }

    /**
     * Merges a quick search run over several cluster nodes. Node choices arrive through
     * notifyClusterNodeChoices, and each node's reply is parsed into a ResultXml and merged.
     * extractPage trims the merged list to the requested window, and getConsolidatedStringData
     * writes the final XML.
     */
    public class QuickSearchConsolidator implements ACMConsolidator<ACMDestination.SessionDestination, ACMDestination.SessionTargetDestination> {
        private static final String CONFIGURATION_PROJECT_ID = "38A062302D4411d28E71006008960167";
        /**
         * Running merge of every node's reply. It starts as an empty result, so cc is 0 and the
         * list is empty until the first reply is added.
         */
        private ResultXml mResultXml;
        private final SynchronousQuickSearch mSynchronousQuickSearch;
        /**
         * mStartObject and mEndIndex are set in remoteCall and read by extractPage. extractPage
         * only gives the intended window after at least one remoteCall has run.
         */
        private int mStartObject;
        private int mEndIndex;
        /**
         * Node-to-project map filled by notifyClusterNodeChoices. It is read when choosing a node
         * for the recommendation query.
         */
        private Map<IDSSXMLClusterNode, Collection<String>> mNodes;
        private IDSSXMLSessionId.IMasterSessionId mMasterSessionID;
        private String mRecommendationQueryString;
        private static final String PROJECT_DELIMITER = " ";

        public QuickSearchConsolidator(SynchronousQuickSearch synchronousQuickSearch) throws MSTRWebAPIException {
            this.mSynchronousQuickSearch = synchronousQuickSearch;
            this.mResultXml = new ResultXml("");
            this.mNodes = new HashMap();
            this.mRecommendationQueryString = null;
        }

        /**
         * Appends each string and a delimiter, then deletes the last character. The whole
         * delimiter goes only because it is one character long. For example, ["A","B"] with " "
         * gives "A B " and then "A B". Null or empty input gives null, not "".
         */
        private String stringListToStringDelimited(Collection<String> stringList, String delimiter) {
            if (stringList != null && stringList.isEmpty() == false) {
                StringBuilder stringBuilder = new StringBuilder();
                Iterator<String> iterator = stringList.iterator();

                while(iterator.hasNext()) {
                    String s = iterator.next();
                    stringBuilder.append(s).append(delimiter);
                }

                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                return stringBuilder.toString();
            } else {
                return null;
            }
        }

        private Map<IDSSXMLClusterNode, Collection<String>> getNodesLoadedWithBaseProject() throws MSTRWebAPIException {
            Map<IDSSXMLClusterNode, Collection<String>> nodesLoadedWithBaseProject = new HashMap();
            // Outside RECOMMENDATION mode the result is empty, which makes
            // getRecommendationQueryString return null. In that mode an empty base project throws
            // instead.
            if (this.mSynchronousQuickSearch.getQuickSearchMode() != EnumDSSXMLQuickSearchMode.RECOMMENDATION) {
                return nodesLoadedWithBaseProject;
            } else {
                String baseProject = this.mSynchronousQuickSearch.getSourceObjectProjectId();
                if (StringUtils.isEmpty(baseProject)) {
                    throw new MSTRWebAPIException("base project cannot be empty to do recommendation");
                } else {
                    Iterator<Entry<IDSSXMLClusterNode, Collection<String>>> nodeIterator = this.mNodes.entrySet().iterator();

                    while(nodeIterator.hasNext()) {
                        Entry<IDSSXMLClusterNode, Collection<String>> nodeToProjectList = nodeIterator.next();
                        IDSSXMLClusterNode key = nodeToProjectList.getKey();
                        Collection<String> projectList = nodeToProjectList.getValue();
                        Iterator<String> projectIterator = projectList.iterator();

                        while(projectIterator.hasNext()) {
                            String projectId = projectIterator.next();
                            // Project IDs are compared ignoring case. The first match adds that
                            // node's whole project list and stops the scan of that node.
                            if (projectId.equalsIgnoreCase(baseProject)) {
                                nodesLoadedWithBaseProject.put(key, projectList);
                                break;
                            }
                        }
                    }

                    return nodesLoadedWithBaseProject;
                }
            }
        }

        private String getRecommendationQueryString(IDSSXMLSessionId.IMasterSessionId masterSessionID) throws MSTRWebAPIException {
            Map<IDSSXMLClusterNode, Collection<String>> nodesLoadedWithBaseProject = this.getNodesLoadedWithBaseProject();
            // No query string is fetched when no node has the base project, or when every node has
            // it (size check below). A query string is fetched only when some nodes lack the base
            // project.
            if (nodesLoadedWithBaseProject.isEmpty()) {
                return null;
            } else {
                ACMMasterSessionBundle sessionBundle = ACMSessionIdResolver.getInstance().getMasterSessionBundle(masterSessionID);
                if (nodesLoadedWithBaseProject.size() >= this.mNodes.size()) {
                    return null;
                } else {
                    // Find a configuration session opened on a node that has the base project loaded.
                    IDSSXMLSessionId configSessionId = null;
                    for (Entry<IDSSXMLClusterNode, Collection<String>> nodeToprojects : nodesLoadedWithBaseProject.entrySet()) {
                        IDSSXMLClusterNode nodesLoadedWithBaseProjectCandidate = nodeToprojects.getKey();
                        boolean found = false;

                        // The configuration session must sit on the same host, port and cluster as
                        // a node holding the base project. The first such match ends both loops,
                        // and no match at all throws.
                        for (ACMSessionIdResolver.ConfigSessionInfo configSessionInfo : ACMSessionIdResolver.getInstance().getConfigSessionInfos(masterSessionID)) {
                            ACMClusterInfo clusterInfo = configSessionInfo.mSidBundle.mClusterInfo;
                            ACMClusterInfo requiredClusterInfo = new ACMClusterInfo(nodesLoadedWithBaseProjectCandidate.getNodeName(), nodesLoadedWithBaseProjectCandidate.getPort(), sessionBundle.mClusterName, 0);
                            if (requiredClusterInfo.equals(clusterInfo)) {
                                configSessionId = configSessionInfo.getSessionId();
                                found = true;
                                break;
                            }
                        }

                        if (found) {
                            break;
                        }
                    }

                    if (configSessionId == null) {
                        throw new MSTRWebAPIException("Cannot find the node loaded with the base project with a configuration session");
                    } else {
                        // The original request is copied with the configuration session and qscmd
                        // 18. The reply is parsed as JSON, must report status 200, and its
                        // rec_query value becomes the string remoteCall sends to every node.
                        SynchronousQuickSearch qtParams = (new SynchronousQuickSearch.Builder(this.mSynchronousQuickSearch)).sessionID(configSessionId.getAugmentedSessionId()).quickSearchCmd(18).build();

                        String xmlResultString = CDSSXMLObjectServer.this.SynchronousQuickSearch(qtParams);

                        try {
                            JSONObject qtResultJSON = new JSONObject(xmlResultString);
                            int status = qtResultJSON.getInt("status");
                            if (status != 200) {
                                throw new MSTRWebAPIException("Cannot get Recommendation Query String");
                            } else {
                                return qtResultJSON.getString("rec_query");
                            }
                        } catch (JSONException e) {
                            throw new MSTRWebAPIException("Error to parse the recommendation query string");
                        }
                    }
                }
            }
        }

        @Override
        public <TClusterNode extends IDSSXMLClusterNode> Map<TClusterNode, Collection<String>> overrideClusterNodes(ACMDistSessionMode<ACMDestination.SessionDestination, ACMDestination.SessionTargetDestination> distSessionMode, List<CDSSXMLClusterNode> listOfValidNodes, List<CDSSXMLClusterNode> listOfInvalidatedNodes, Collection<String> filteredByProjectIds) throws MSTRWebAPIException {
            Map<TClusterNode, Collection<String>> result = distSessionMode.getClusterNodes(listOfValidNodes, listOfInvalidatedNodes, filteredByProjectIds);
            // When the request names types and StringUtils.isEmpty treats the mode as empty, the
            // configuration project ID is added to any one node's collection. That collection must
            // accept add.
            if (!StringUtils.isEmpty(this.mSynchronousQuickSearch.getTypes()) && StringUtils.isEmpty(this.mSynchronousQuickSearch.getQuickSearchMode())) {
                // Add the configuration project to one of the chosen nodes.
                Optional<Entry<TClusterNode, Collection<String>>> configNodeOptional = result.entrySet().stream().findAny();
                if (configNodeOptional.isPresent()) {
                    ((Collection)((Entry)configNodeOptional.get()).getValue()).add("38A062302D4411d28E71006008960167");
                }
            }

            return result;
        }

        @Override
        public String remoteCall(ACMDestination.SessionTargetDestination target, Collection<String> sessionedProjectIds) throws MSTRWebAPIException {
            // Each call resets the start index from the request, so every node in a run sees the
            // same values.
            this.mStartObject = this.mSynchronousQuickSearch.getStartObject();
            String xProjIDs;
            if (StringUtils.isNotEmpty(this.mSynchronousQuickSearch.getsXProjIDs())) {
                // The requested IDs are split on single spaces and intersected with the projects
                // of this session, keeping the session's order. For example, a request of "P1 P3"
                // with session projects [P1, P2, P3] gives "P1 P3".
                Set<String> specifiedProjectIds = new HashSet(Arrays.asList(this.mSynchronousQuickSearch.getsXProjIDs().split(" ")));
                xProjIDs = sessionedProjectIds.stream().filter(specifiedProjectIds::contains).collect(Collectors.joining(" "));
            } else {
                xProjIDs = this.stringListToStringDelimited(sessionedProjectIds, " ");
            }

            // With project IDs sent, the end index is count plus start, or -1 when count is -1;
            // without them it is count alone. For example, start 20 and count 10 give 30.
            if (StringUtils.isNotEmpty(xProjIDs)) {
                if (this.mSynchronousQuickSearch.getCount() == -1) {
                    this.mEndIndex = this.mSynchronousQuickSearch.getCount();
                } else {
                    this.mEndIndex = this.mSynchronousQuickSearch.getCount() + this.mStartObject;
                }
            } else {
                this.mEndIndex = this.mSynchronousQuickSearch.getCount();
            }

            // IDs were requested but none of them is served by this session, so "" is returned.
            // Its ResultXml is empty and adds nothing to the merge.
            if (StringUtils.isNotEmpty(this.mSynchronousQuickSearch.getsXProjIDs()) && StringUtils.isEmpty(xProjIDs)) {
                return "";
            } else {
                // Each node gets the caller's original start and count plus the project list.
                // SynchronousQuickSearch widens them when sXProjIDs is set, and extractPage trims
                // the merged list afterwards.
                SynchronousQuickSearch qtParams = (new SynchronousQuickSearch.Builder(this.mSynchronousQuickSearch)).sessionID(target.getSessionId().getAugmentedSessionId()).startObject(this.mStartObject).count(this.mSynchronousQuickSearch.getCount()).sXProjIDs(xProjIDs).recommendationQueryString(this.mRecommendationQueryString).build();
                return CDSSXMLObjectServer.this.SynchronousQuickSearch(qtParams);
            }
        }

        @Override
        public <TClusterNode extends IDSSXMLClusterNode> void notifyClusterNodeChoices(Map<TClusterNode, Collection<String>> map, ACMDestination.SessionDestination destination) throws MSTRWebAPIException {
            // Maps are added to mNodes rather than replacing it. The recommendation query is
            // computed here, so it must run before remoteCall if the query is to be sent at all.
            this.mNodes.putAll(map);
            this.mMasterSessionID = destination.getMasterSessionId();
            this.mRecommendationQueryString = this.getRecommendationQueryString(destination.getMasterSessionId());
        }

        @Override
        public void addToConsolidation(String dataString) throws MSTRWebAPIException {
            // Each node reply is parsed, its cc added to the total, and its objects lists merged
            // into the running result.
            ResultXml resultXml = new ResultXml(dataString);
            this.mResultXml.merge(resultXml);
        }

        @Override
        public void setTime(long time) {
            // The search time is overwritten, not summed, so only the last value passed is written
            // out.
            this.mResultXml.setTime(time);
        }

        @Override
        public void extractPage() {
            // Uses the window stored by remoteCall, and an end of -1 leaves the list whole.
            this.mResultXml.extractPage(this.mStartObject, this.mEndIndex);
        }

        @Override
        public String getConsolidatedStringData() throws MSTRWebAPIException {
            return this.mResultXml.generateXml();
        }

        @Override
        public ACMConsolidator.SESSION_MODE getSessionMode() {
            return ACMConsolidator.SESSION_MODE.USE_CONFIG_SESSIONS;
        }

        @Override
        public ACMConsolidator.STRING_DATA_FORMAT getResultStringDataFormat() {
            return ACMConsolidator.STRING_DATA_FORMAT.XML;
        }

        /**
         * Wraps one objects element and caches its score at construction, so later sorting does
         * not touch the DOM again.
         */
        private class ScoreNode implements Comparable<ScoreNode> {
            private final Node mNode;
            private final double mScore;

            public ScoreNode(Node node) {
                this.mNode = node;
                this.mScore = this.getScore();
            }

            /**
             * Reads the first score descendant. A missing score counts as -1.0, which sorts below
             * any score of 0 or more. Non-numeric text throws NumberFormatException from
             * parseDouble.
             */
            private double getScore() {
                double score = -1.0D;
                Element element = (Element)this.mNode;
                NodeList scoresNodeList = element.getElementsByTagName("score");
                if (scoresNodeList.getLength() > 0) {
                    String scoreStr = scoresNodeList.item(0).getTextContent();
                    if (scoreStr != null) {
                        score = Double.parseDouble(scoreStr);
                    }
                }

                return score;
            }

            // Higher scores sort first.
            @Override
            public int compareTo(ScoreNode other) {
                // Equal scores compare as 0. For example, scores 0.9 and 0.4 put the 0.9 node
                // first, and two nodes without scores tie at -1.0.
                if (this.mScore < other.mScore) {
                    return 1;
                } else {
                    return this.mScore > other.mScore ? -1 : 0;
                }
            }
        }

        /**
         * Parsed form of one reply: the total hit count, a search time, and the objects elements
         * ranked by score.
         */
        private class ResultXml {
            private long mCc = 0L;
            private long mSearchTime = 0L;
            private List<ScoreNode> mObjectsNodes = new ArrayList();

            public ResultXml(String xmlStr) throws MSTRWebAPIException {
                DOMSupport domSupport = DOMSupport.newInstance();
                // An empty string skips parsing and leaves cc at 0 with no objects. The
                // consolidator starts from such an empty result.
                if (!"".equalsIgnoreCase(xmlStr)) {
                    try {
                        Document xmlDocument = domSupport.parse(xmlStr);
                        Element root = xmlDocument.getDocumentElement();
                        // Only the first cc element counts. Text that is not a number throws
                        // NumberFormatException, which is not wrapped.
                        NodeList ccNodes = root.getElementsByTagName("cc");
                        if (ccNodes.getLength() > 0) {
                            String ccStr = ccNodes.item(0).getTextContent();
                            if (ccStr != null) {
                                this.mCc = Long.parseLong(ccStr);
                            }
                        }

                        // Every objects element under the root is collected, in document order, at
                        // any depth.
                        NodeList objectsNode = root.getElementsByTagName("objects");

                        for (int i = 0; i < objectsNode.getLength(); ++i) {
                            Node objItem = objectsNode.item(i);
                            ScoreNode scoreNode = new ScoreNode(objItem);
                            this.mObjectsNodes.add(scoreNode);
                        }
                    } catch (XMLSupportException e) {
                        throw new MSTRWebAPIException("Cannot parse XML" + e.getLocalizedMessage());
                    }
                }
            }

            /**
             * Counts add up: replies with cc 40 and 25 give 65. The node lists go to
             * MergeOrderedLists.merge, and ScoreNode ranks higher scores first.
             */
            public void merge(ResultXml resultXml) {
                this.mCc += resultXml.mCc;
                this.mObjectsNodes = MergeOrderedLists.merge(this.mObjectsNodes, resultXml.mObjectsNodes);
            }

            public void setTime(long searchTime) {
                this.mSearchTime = searchTime;
            }

            /**
             * Keeps positions from startIndex up to but not including endIndex. For example, 35
             * merged items with the window 20 to 30 keep items 20 through 29. A negative end
             * leaves the list as it is.
             */
            public void extractPage(int startIndex, int endIndex) {
                if (endIndex >= 0) {
                    List<ScoreNode> page = new ArrayList();
                    int i = 0;

                    for (ScoreNode scoreNode : this.mObjectsNodes) {
                        if (i >= endIndex) {
                            break;
                        }

                        if (i >= startIndex) {
                            page.add(scoreNode);
                        }
                        ++i;
                    }

                    this.mObjectsNodes = page;
                }
            }

            /**
             * Builds a new document whose root holds cc (the summed total), search_time, cn (the
             * count left after paging) and copies of each kept objects element. For example, cc 65
             * with a page of 10 gives cn 10.
             */
            public String generateXml() throws MSTRWebAPIException {
                try {
                    DocumentBuilderFactory documentBuilderFactory = XMLUtils.newDocumentBuilderFactory();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document newDocument = documentBuilder.newDocument();
                    Element root = newDocument.createElement("searchResultJson");
                    Element ccElement = newDocument.createElement("cc");
                    ccElement.appendChild(newDocument.createTextNode(Long.toString(this.mCc)));
                    root.appendChild(ccElement);
                    Element searchTimeElement = newDocument.createElement("search_time");
                    searchTimeElement.appendChild(newDocument.createTextNode(Long.toString(this.mSearchTime)));
                    root.appendChild(searchTimeElement);
                    Element countElement = newDocument.createElement("cn");
                    countElement.appendChild(newDocument.createTextNode(Long.toString((long)this.mObjectsNodes.size())));
                    root.appendChild(countElement);
                    Iterator<ScoreNode> it = this.mObjectsNodes.iterator();

                    while(it.hasNext()) {
                        ScoreNode item = it.next();
                        XMLHelpers.addNodeFromOtherDocument(item.mNode, root);
                    }

                    newDocument.appendChild(root);
                    String xmlStr = XMLHelpers.TransformDOMDocumentToString(newDocument);
                    return xmlStr;
                } catch (ParserConfigurationException e) {
                    throw new MSTRWebAPIException(e);
                }
            }
        }
    }

    /**
     * Merges user-library replies. Without content-bundle flags each reply is a JSON array whose
     * objects are concatenated. With them, each reply is an object whose document and report lists
     * are concatenated and whose bundles are merged by id.
     */
    public class GULConsolidator implements ACMConsolidator<ACMDestination.SessionDestination, ACMDestination.SessionTargetDestination> {
        /**
         * mFullJson collects the array-form replies, while the next four fields hold the object
         * form built when bundles or content groups are requested.
         */
        JSONArray mFullJson = new JSONArray();
        JSONArray mDocumentContents = new JSONArray();
        JSONArray mReportContents = new JSONArray();
        JSONArray mContentBundles = new JSONArray();
        Map<String, JSONObject> mContentBundleMap = new HashMap<>();
        private static final String DOCUMENT_CONTENTS = "documentContents";
        private static final String REPORT_CONTENTS = "reportContents";
        private static final String CONTENT_BUNDLES = "contentBundles";
        private static final String CONTENT_BUNDLE_ID = "id";
        private static final String CONTENTS = "contents";
        /**
         * Flags decide both the fg attribute sent to the server and which JSON shape the replies
         * are parsed as.
         */
        private final List<EnumDSSXMLLibraryOutputFlag> mFlag;
        private String mApplicationId;

        public GULConsolidator(List<EnumDSSXMLLibraryOutputFlag> flag) {
            this.mFlag = flag;
        }

        public GULConsolidator(List<EnumDSSXMLLibraryOutputFlag> flag, String applicationId) {
            this.mFlag = flag;
            this.mApplicationId = applicationId;
        }

        @Override
        public String remoteCall(ACMDestination.SessionTargetDestination target, Collection<String> sessionedProjectIds) throws MSTRWebAPIException {
            // Uses the flags and application ID given at construction, and the projects this
            // session covers.
            return this.remoteCall(target.getSessionId(), sessionedProjectIds, this.mFlag, this.mApplicationId);
        }

        public String remoteCall(IDSSXMLSessionId sessionId, Collection<String> projectIdList, List<EnumDSSXMLLibraryOutputFlag> flag) throws MSTRWebAPIException {
            return remoteCall(sessionId, projectIdList, flag, null);
        }

        public String remoteCall(IDSSXMLSessionId sessionId, Collection<String> projectIdList, List<EnumDSSXMLLibraryOutputFlag> flag, String applicationId) throws MSTRWebAPIException {
            String defReturnValue = null;

            try {
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "remoteCall", "ENTRY", new String[] { sessionId.getAugmentedSessionId() });
                }

                int rc;
                CDSSXMLCommand cmd = new CDSSXMLCommand();
                cmd.OpenCommand();
                cmd.OpenTag("gul");
                cmd.SessionID(sessionId.getAugmentedSessionId());
                // Project IDs become numbered attributes pj0, pj1 and so on, in iteration order.
                // An empty collection writes none.
                int i = 0;
                for (String oneProjectId : projectIdList) {
                    String attrName = "pj" + Integer.toString(i);
                    cmd.Attribute(attrName, oneProjectId, false);
                    i++;
                }
                // The chosen flags are ORed into one fg value; for example, flags worth 1 and 4
                // would give 5. A null or empty list writes no fg.
                if (flag != null && !flag.isEmpty()) {
                    int flagValue = 0;
                    for (EnumDSSXMLLibraryOutputFlag oneFlag : flag) {
                        flagValue = oneFlag.getValue() | flagValue;
                    }
                    cmd.Attribute("fg", flagValue);
                }
                if (StringUtils.isNotEmpty(applicationId)) {
                    cmd.Attribute("app", applicationId, false);
                }
                cmd.CloseNodeTag();
                cmd.CloseCommand();

                CDSSMsg msg = CDSSMsg.getInstance();
                cmd.Execute(sessionId.getAugmentedSessionId(), msg, 0);
                rc = msg.getResultCode();
                if (rc < 0) {
                    throw apiException(sessionId.getAugmentedSessionId(), msg, rc, "remoteCall");
                }

                msg.MsgBegin();
                defReturnValue = msg.UnPackString();
            } finally {
                if (Log.logger.isLoggable(Level.FINE)) {
                    Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLObjectServer", "remoteCall", "RETURN");
                }
            }
            return defReturnValue;
        }

        public void startConsolidation(String jsonString) throws MSTRWebAPIException {
            try {
                // A reply that does not match the expected shape throws JSONException, which is
                // rethrown wrapped in MSTRWebAPIException.
                if (isContentBundleIncluded() == true) {
                    handleLibraryContentJson(jsonString);
                } else {
                    JSONArray jsonArray = new JSONArray(jsonString);
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        mFullJson.put(jsonArray.getJSONObject(i));
                    }
                }
            } catch (JSONException jsonException) {
                throw new MSTRWebAPIException(jsonException);
            }
        }

        private boolean isContentBundleIncluded() {
            if (mFlag == null) {
                return false;
            }
            // Either of the two flags switches to the object-shaped reply, and null flags mean the
            // array shape.
            return mFlag.contains(EnumDSSXMLLibraryOutputFlag.INCLUDE_CONTENT_GROUPS) || mFlag.contains(EnumDSSXMLLibraryOutputFlag.INCLUDE_BUNDLES);
        }

        private void handleLibraryContentJson(String jsonString) {
            JSONObject jsonObject = new JSONObject(jsonString);
            // handle document contents
            JSONArray jsonDocumentContents = jsonObject.getJSONArray(DOCUMENT_CONTENTS);
            for (int i = 0; i < jsonDocumentContents.length(); ++i) {
                mDocumentContents.put(jsonDocumentContents.getJSONObject(i));
            }
            // handle report contents if exists
            if (jsonObject.has(REPORT_CONTENTS)) {
                JSONArray jsonReportContents = jsonObject.getJSONArray(REPORT_CONTENTS);
                for (int i = 0; i < jsonReportContents.length(); ++i) {
                    mReportContents.put(jsonReportContents.getJSONObject(i));
                }
            }
            // handle bundle contents
            JSONArray jsonContentBundleArray = jsonObject.getJSONArray(CONTENT_BUNDLES);
            for (int i = 0; i < jsonContentBundleArray.length(); i++) {
                JSONObject jsonContentBundleObject = jsonContentBundleArray.getJSONObject(i);
                String id = jsonContentBundleObject.getString(CONTENT_BUNDLE_ID);
                // A bundle id seen before keeps its earlier contents: they are appended to the new
                // object, which then replaces the stored one. For example, node A's bundle X with
                // [a] and then node B's X with [b] end as X with [b, a].
                if (mContentBundleMap.containsKey(id) && mContentBundleMap.get(id).has(CONTENTS)) {
                    JSONArray contents = mContentBundleMap.get(id).getJSONArray(CONTENTS);
                    for (int j = 0; j < contents.length(); j++) {
                        jsonContentBundleObject.append(CONTENTS, contents.getJSONObject(j));
                    }
                }
                mContentBundleMap.put(id, jsonContentBundleObject);
            }
        }

        @Override
        public void addToConsolidation(String dataString) throws MSTRWebAPIException {
            startConsolidation(dataString);
        }

        @Override
        public String getConsolidatedStringData() throws MSTRWebAPIException {
            // In bundle mode the stored bundles are copied into mContentBundles here, after all
            // replies have been added, and the three lists form one object. Otherwise the
            // concatenated array is returned.
            if (isContentBundleIncluded() == true) {
                JSONObject libraryContents = new JSONObject();
                for (JSONObject contentBundle : mContentBundleMap.values()) {
                    mContentBundles.put(contentBundle);
                }
                libraryContents.put(DOCUMENT_CONTENTS, mDocumentContents);
                libraryContents.put(REPORT_CONTENTS, mReportContents);
                libraryContents.put(CONTENT_BUNDLES, mContentBundles);
                return libraryContents.toString();
            } else {
                return mFullJson.toString();
            }
        }

        @Override
        public ACMConsolidator.SESSION_MODE getSessionMode() {
            return ACMConsolidator.SESSION_MODE.USE_CONFIG_SESSIONS;
        }

        @Override
        public ACMConsolidator.STRING_DATA_FORMAT getResultStringDataFormat() {
            return ACMConsolidator.STRING_DATA_FORMAT.JSON;
        }

    }

}
