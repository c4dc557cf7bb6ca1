package com.ralrerix.webapi;

/**
 * Builds XML commands used to access cached results.
 */
class ResultHelper {
	
	private static final ResultHelper document = new ResultHelper();
	/**
	 * The report helper adds the personalization XML as a child node; the document helper writes
	 * nothing there.
	 */
	private static final ResultHelper report = new ResultHelper() {
		@Override
		protected void appendGetJsonResCommandChildren(CDSSXMLCommand command, String childXml) {
			super.appendGetJsonResCommandChildren(command, childXml);
			// Reports add the personalization XML as a child node of the command.
			command.Node(childXml);
		}
	}; 
	
	/**
	 * Returns the helper used for documents.
	 * @return the document helper.
	 */
	public static ResultHelper document() {
		return document;
	}
	
	/**
	 * Returns the helper used for reports.
	 * @return the report helper.
	 */
	public static ResultHelper report() {
		return report;
	}
	
	CDSSXMLCommand getGetJsonResCommand(String sessionId, String mid, int resf, int fg, String personalization, int stid, String node, int version) throws MSTRWebAPIException {
		// A gjsVersion of 1 means no version attribute is written.
		return getGetJsonResCommand(sessionId, mid, resf, fg, personalization, stid, node, version, 1);
	}
	

	/**
	 * Creates a command to get a result from the cache via the <code>/gjs</code> command.
	 * @return a new command.
	 */
	CDSSXMLCommand getGetJsonResCommand(String sessionId, String mid, int resf, int fg, String personalization, int stid, String node, int version, int gjsVersion) throws MSTRWebAPIException {
		CDSSXMLCommand command = new CDSSXMLCommand();
		
		command.OpenCommand();
		final String elementName = "gjs";
		
		command.OpenTag(elementName);
		command.SessionID(sessionId);
		
		command.Attribute("mid", mid, false);
		
		command.Attribute("resf", resf);
		
		command.Attribute("fg", fg);
		
		command.Attribute("stid", stid);
		
		// The version attribute is written only for gjsVersion 2 or higher.
		if (gjsVersion >= 2) {
			command.Attribute("version", gjsVersion);
		}

		// connection through a gateway
		if (version == 2) {
			// This is the connection version, separate from gjsVersion; only the value 2 adds
			// gateway="1".
			command.Attribute("gateway", 1);
		}
		
		command.CloseTag();
		
		// Children go after the start tag is closed and before the node, so a report command puts
		// personalization ahead of the node.
		appendGetJsonResCommandChildren(command, personalization);

		// A null or empty node is left out.
		if (node != null && node.length() > 0) {
			command.Node(node);
		}

		command.CloseNode(elementName);
		command.CloseCommand();
		
		return command;
	}

	protected void appendGetJsonResCommandChildren(CDSSXMLCommand command, String personalization) {
	}
}
