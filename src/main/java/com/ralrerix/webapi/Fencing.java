/*
 * Reads the server's fencing layout and answers which fence group a cluster node belongs to.
 * GetFencing builds a glos command for a session and pgd value, runs it, throws on a negative
 * result code and otherwise hands the returned XML to handleResponce, which fills the
 * node-to-index map. Each nds element opens a new group, raising the index from -1 to 0, 1 and so
 * on, and each nd element inside it maps a node key to the current index. getFenceIndex reads that
 * map and returns -1 for nodes it lacks, while UT_init adds entries directly with no server call.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Class that manage fencing indexes 
 *
 */
class Fencing {
	/**
	 * return a Fencing instance for given sessionID and pgd
	 * @param sessionID
	 * @param pgd
	 * @return the fencing read from the server response
	 * @throws MSTRWebAPIException 
	 */
	static Fencing GetFencing(String sessionID, String pgd) throws MSTRWebAPIException {
		// The instance is created up front but returned only after the response parses; any
		// failure below throws instead.
		Fencing fencing = new Fencing();
		String resultXML = null;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "GetFencing", "ENTRY", new String[]{sessionID, pgd});
		try {
			CDSSXMLCommand command = new CDSSXMLCommand();
			// OpenCommand, OpenTag, the session and attribute calls, CloseNodeTag and CloseCommand
			// build the request in nesting order before Execute sends it.
			command.OpenCommand();
			command.OpenTag ("glos");
			command.SessionID (sessionID);
			command.Attribute ("pgd", pgd, true);
			command.CloseNodeTag();
			command.CloseCommand();

			CDSSMsg cdssMsg = CDSSMsg.getInstance();
			command.Execute(sessionID, cdssMsg, 0);
			int resultCode = cdssMsg.getResultCode();
			MSTRWebAPIException e = null;
			// A negative result code marks failure; the error text is read from the response body,
			// falling back to the localized message for the code when it cannot be unpacked.
			if (resultCode < 0) {
				String errString = null;
				cdssMsg.MsgBegin();
				try {
					errString = cdssMsg.UnPackString();
				}
				catch (MSTRWebAPIException ignore) {
					errString = ErrorMsgLib.getAndFormatString(resultCode);
				}
				e = new MSTRWebAPIException(errString, resultCode);
	    		Log.logger.logp(Level.SEVERE, CLASSNAME, "GetFencing", "EXCEPTION",e);
	    		throw e;
			}
			// MsgBegin must come before UnPackString here too, just as in the error branch.
			cdssMsg.MsgBegin();
			resultXML = cdssMsg.UnPackString();
			try {
				fencing.handleResponce(resultXML);
			} catch (XMLSupportRuntimeException xre) {
				throw new MSTRWebAPIException(xre);
			} catch (SAXException saxe) {
				throw new MSTRWebAPIException(saxe);
			}
		} finally {
			// Logging sits in finally, so RETURN is written even on failure, with resultXML still
			// null if the call failed before unpacking.
			if (Log.logger.isLoggable(Level.FINE))
				Log.logger.logp(Level.FINE, CLASSNAME, "GetFencing", "RETURN", resultXML);
		}
		return fencing;
	}

	/**
	 * 
	 * @param node
	 * @return fencing index for given CDSSXMLClusterNode. If cluster node was not found fencing index = -1
	 */
	int getFenceIndex(CDSSXMLClusterNode node) {
		// A node with no nd entry yields -1; indexes assigned by handleResponce start at 0, so -1
		// never matches a parsed group.
		Integer index = fencing.get(node);
		return index != null ? index.intValue() : -1;
	}
	
	private void handleResponce(final String xml) throws XMLSupportRuntimeException, SAXException {
		// A fresh map replaces the old one, so entries from an earlier parse or from UT_init are
		// dropped.
		fencing = new HashMap<ACMClusterMapKey.Key, Integer>();
    	SAXSupport.getInstance().parse(xml, new AbstractHandler() {
    		
        	/**
        	 * Variable contains current fencing index 
        	 * 
        	 */
        	int index = -1;
    		
    		protected void doStartElement (String namespaceURI, String localName, String qName, AttributesXt atts) throws Exception {
    			// Example: two nds groups holding nodes A and then B give A index 0 and B index 1,
    			// while an nd before any nds would get -1.
    			if ("nds".equals(localName)){ // new fence group
    				index ++;
    			} else if ("nd".equals(localName)) { // add new ClusterNode into fencing group 
    				// The key comes from the n and pot attributes; a node listed again overwrites
    				// its earlier index, so the last group wins.
    				ACMClusterMapKey.ConnectivityKey key = new ACMClusterMapKey.ConnectivityKey(atts.getStrValue("n"), atts.getIntValue("pot"), true);
    				Fencing.this.fencing.put(key,Integer.valueOf(index));
    			}
    		}
    		// End tags need no handling, since the index only grows.
    		protected void doEndElement(String namespaceURI, String localName, String qName) throws Exception { }
    	});

	}
	
	/**
	 * Unlike handleResponce, this keeps existing entries, creates the map only when it is missing,
	 * and lets the caller set any index.
	 */
	void UT_init(String gwn, String hostName, int port, boolean fully_resolved, int fenceIndex) {
		if (fencing == null) {
			fencing = new HashMap<ACMClusterMapKey.Key, Integer>();
		}
		ACMClusterMapKey.ConnectivityKey key = new ACMClusterMapKey.ConnectivityKey(hostName, fully_resolved, gwn, port);
		fencing.put(key,Integer.valueOf(fenceIndex));
	}
	
	private Map<ACMClusterMapKey.Key, Integer> fencing;
	/**
	 * Used only as the source class name in log records.
	 */
	private static final String CLASSNAME = "com.ralrerix.webapi.UserFencing";
}
