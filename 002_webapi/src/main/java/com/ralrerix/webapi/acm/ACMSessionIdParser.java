/*
 * Parses an ACM session-id string into its parts and rebuilds it in a fixed order. The text starts
 * with a 32-character session and an optional node name. Each remaining field follows one
 * delimiter: ':' locale, '^' return value, '~' message id, '#' project id, '@' port, '$' type, and
 * port and type are required. Each helper reads from the first occurrence of its delimiter to the
 * next delimiter of any kind, or to the end, so field order in the input does not matter. Optional
 * fields pair a has-flag with a default, and their getters throw ACMException while the flag is
 * unset.
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.webapi.IDSSXMLSessionId;
import com.ralrerix.webapi.IDSSXMLSessionIdParser;
import com.ralrerix.webapi.MSTRWebAPIException;

public class ACMSessionIdParser extends IDSSXMLSessionIdParser {
	
	private final String mSessionId;
	private final String mIServerNodeName;
	private final int mPort;
	private final IDSSXMLSessionId.TYPE mType;

	/**
	 * Each has-flag tells an absent field from its default 0 or empty string; the getters check
	 * the flag, not the value.
	 */
	private boolean mHasLocale = false;
	private int mLocale = 0;
	
	private boolean mHasRetVal = false;
	private int mRetVal = 0;
	
	private boolean mHasMessageId = false;
	private String mMessageId = "";
	
	private boolean mHasProjectId = false;
	private String mProjectId = "";

	private static final String COLON_DELIMETER = ":";
	private static final String KARAT_DELIMETER = "^";
	private static final String TILDA_DELIMETER = "~";
	private static final String HASH_DELIMETER = "#";
	private static final String AT_DELIMETER = "@";
	private static final String DOLLAR_DELIMETER = "$";
	/**
	 * Any one of these six characters ends the current field; positionOfNextDelimiter matches each
	 * character against this string.
	 */
	private static final String DELIMITERS = COLON_DELIMETER + KARAT_DELIMETER + TILDA_DELIMETER + HASH_DELIMETER + AT_DELIMETER + DOLLAR_DELIMETER;
	
	/**
	 * Input under 32 characters is rejected, and the first 32 are kept verbatim whatever they
	 * contain.
	 */
	private static String extractSession(String input) throws MSTRWebAPIException {
		if(input.length() < 32)
			throw new ACMException("Session ID is invalid. The Intelligence Server session is less than 32 characters");

		return input.substring(0, 32);
	}
	
	/**
	 * Returns the index of the first delimiter at or after position. A field that runs to the end
	 * of the string gives -1, and callers replace it with the length.
	 */
	private static int positionOfNextDelimiter(String input, int position){
		
		for(int i = position; i < input.length(); i++){
			if(DELIMITERS.contains(Character.valueOf(input.charAt(i)).toString()))
				return i;
		}
		
		// There is no next delimeter.
		return -1;
	}
	
	/**
	 * The node name spans from index 32 to the next delimiter. For example, a 32-character session
	 * followed by "node1@34952$MASTER" gives "node1". Exactly 32 characters throws, while a
	 * delimiter at index 32 gives an empty name, returned as null.
	 */
	private static String extractIServerNodeName(String input) throws MSTRWebAPIException {
		if(input.length() <= 32)
			throw new ACMException("Session ID is invalid. The Intelligence Server node name is missing");
		
		int nodeNameEnd = positionOfNextDelimiter(input, 32);
		nodeNameEnd = (nodeNameEnd == -1) ? input.length() : nodeNameEnd;
		
		if(input.substring(32, nodeNameEnd).isEmpty())
			return null;
		
		return input.substring(32, nodeNameEnd);
	}
	
	private static Integer extractPort(String input) throws MSTRWebAPIException {
		// Uses the first '@' in the whole string. An empty or non-numeric port, such as in
		// "@$MASTER", turns the NumberFormatException into ACMException.
		int delimiterStart = input.indexOf(AT_DELIMETER);
		
		if(delimiterStart == -1)
			throw new ACMException("Session ID is invalid. The Intelligence Server port is missing");
		
		int portEnd = positionOfNextDelimiter(input, delimiterStart + 1);
		portEnd = (portEnd == -1) ? input.length() : portEnd;
		String port = input.substring(delimiterStart + 1, portEnd);

		try {
			return Integer.parseInt(port);
		} catch (NumberFormatException e) {
			throw new ACMException("Session ID is invalid. The Intelligence Server port is invalid. " + e.getLocalizedMessage());
		}
	}
	
	private static IDSSXMLSessionId.TYPE extractType(String input) throws MSTRWebAPIException {
		int delimiterStart = input.indexOf(DOLLAR_DELIMETER);
		
		if(delimiterStart == -1)
			throw new ACMException("Session ID is invalid. The session type is missing");
		
		int typeEnd = positionOfNextDelimiter(input, delimiterStart + 1);
		typeEnd = (typeEnd == -1) ? input.length() : typeEnd;
		String typeStr = input.substring(delimiterStart + 1, typeEnd);

		try {
			// The word after the first '$' is matched ignoring case, so "$master" is accepted; any
			// other word throws.
			if(typeStr.equalsIgnoreCase("MASTER"))
				return IDSSXMLSessionId.TYPE.MASTER_SESSION_ID;
			if(typeStr.equalsIgnoreCase("CONFIG"))
				return IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID;
			if(typeStr.equalsIgnoreCase("PROJECT"))
				return IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID;
			throw new ACMException("Session ID is invalid. The session type is invalid");
		} catch (NumberFormatException e) {
			throw new ACMException("Session ID is invalid. The session type is invalid. " + e.getLocalizedMessage());
		}
	}

	private static Integer extractLocale(String input) throws MSTRWebAPIException {
		int delimiterStart = input.indexOf(COLON_DELIMETER);
		
		// A missing ':' yields null, so the constructor leaves the flag unset. A present but empty
		// or non-numeric value throws.
		if(delimiterStart == -1)
			return null;
		
		int localeEnd = positionOfNextDelimiter(input, delimiterStart + 1);
		localeEnd = (localeEnd == -1) ? input.length() : localeEnd;
		String locale = input.substring(delimiterStart + 1, localeEnd);

		try {
			return Integer.parseInt(locale);
		} catch (NumberFormatException e) {
			throw new ACMException("Session ID is invalid. " + e.getLocalizedMessage());
		}
	}

	private static Integer extractRetVal(String input) throws MSTRWebAPIException {
		int delimiterStart = input.indexOf(KARAT_DELIMETER);
		
		// Same rules as the locale, applied to the '^' field.
		if(delimiterStart == -1)
			return null;
		
		int retValEnd = positionOfNextDelimiter(input, delimiterStart + 1);
		retValEnd = (retValEnd == -1) ? input.length() : retValEnd;
		String retVal = input.substring(delimiterStart + 1, retValEnd);

		try {
			return Integer.parseInt(retVal);
		} catch (NumberFormatException e) {
			throw new ACMException("Session ID is invalid. " + e.getLocalizedMessage());
		}
	}

	private static String extractMessageId(String input) throws MSTRWebAPIException {
		int delimiterStart = input.indexOf(TILDA_DELIMETER);
		
		if(delimiterStart == -1)
			return null;
		
		int messageIdEnd = positionOfNextDelimiter(input, delimiterStart + 1);
		messageIdEnd = (messageIdEnd == -1) ? input.length() : messageIdEnd;
		String messageId = input.substring(delimiterStart + 1, messageIdEnd);

		// The message id must be exactly 32 characters, and an empty one is rejected too.
		if(messageId.length() != 32)
			throw new ACMException("Session ID is invalid. ");

		return messageId;
	}

	private static String extractPid(String input) throws MSTRWebAPIException {
		int delimiterStart = input.indexOf(HASH_DELIMETER);
		
		if(delimiterStart == -1)
			return null;
		
		int pidEnd = positionOfNextDelimiter(input, delimiterStart + 1);
		pidEnd = (pidEnd == -1) ? input.length() : pidEnd;

		// The project id has no length or content check. A '#' followed directly by another
		// delimiter gives an empty id that still counts as present.
		return input.substring(delimiterStart + 1, pidEnd);
	}

	public ACMSessionIdParser(String input, IDSSXMLSessionId.TYPE type) throws MSTRWebAPIException {
		this(addType(input, type));
	}

	private static String addType(String sessionId, IDSSXMLSessionId.TYPE type) throws MSTRWebAPIException {

		if(!sessionId.contains(DOLLAR_DELIMETER)) {
			switch(type) {
			case MASTER_SESSION_ID:
				sessionId += "$MASTER";
				break;
			case CONFIG_SESSION_ID:
				sessionId += "$CONFIG";
				break;
			case PROJECT_SESSION_ID:
				sessionId += "$PROJECT";
				break;
			}
		}

		// Whether the tag was just appended or already present, the text must contain the tag for
		// the requested type, otherwise it throws "The types mismatch."
		switch(type) {
		case MASTER_SESSION_ID:
			if(!sessionId.contains("$MASTER"))
				throw new ACMException("The types mismatch.");
			break;
		case CONFIG_SESSION_ID:
			if(!sessionId.contains("$CONFIG"))
				throw new ACMException("The types mismatch.");
			break;
		case PROJECT_SESSION_ID:
			if(!sessionId.contains("$PROJECT"))
				throw new ACMException("The types mismatch.");
			break;
		}

		return sessionId;
	}



	/**
	 * The required parts are extracted first, so a bad session, node name, port or type throws
	 * before any optional field is read.
	 */
	public ACMSessionIdParser(String input) throws MSTRWebAPIException {
		mSessionId = extractSession(input);
		mIServerNodeName = extractIServerNodeName(input);
		mPort = extractPort(input);
		mType = extractType(input);
		
		Integer locale = extractLocale(input);
		if(locale != null) {
			mLocale = locale;
			mHasLocale = true;
		}
		
		Integer retVal = extractRetVal(input);
		if(retVal != null) {
			mRetVal = retVal;
			mHasRetVal = true;
		}
		
		String messageId = extractMessageId(input);
		if(messageId != null) {
			mMessageId = messageId;
			mHasMessageId = true;
		}
		
		String projectId = extractPid(input);
		if(projectId != null) {
			mProjectId = projectId;
			mHasProjectId = true;
		}
		
	}
	
	/**
	 * Rebuilds in a fixed order whatever the input order was: session, node, locale, return value,
	 * message id, project id, port, type. For example, node nodeA, locale 1033 and port 34952 on a
	 * PROJECT id give the session followed by "nodeA:1033@34952$PROJECT".
	 */
	@Override
	public String getAugmentedSessionId() {
		StringBuffer appendedSessionId = new StringBuffer();
		appendedSessionId.append(mSessionId);
		if(mIServerNodeName != null)
			appendedSessionId.append(mIServerNodeName);
		
		if(mHasLocale) {
			appendedSessionId.append(COLON_DELIMETER);
			appendedSessionId.append(Integer.toString(mLocale));
		}
		
		if(mHasRetVal) {
			appendedSessionId.append(KARAT_DELIMETER);
			appendedSessionId.append(Integer.toString(mRetVal));
		}
		
		if(mHasMessageId) {
			appendedSessionId.append(TILDA_DELIMETER);
			appendedSessionId.append(mMessageId);
		}
		
		if(mHasProjectId) {
			appendedSessionId.append(HASH_DELIMETER);
			appendedSessionId.append(mProjectId);
		}
		
		appendedSessionId.append(AT_DELIMETER);
		appendedSessionId.append(Integer.toString(mPort));
		appendedSessionId.append(DOLLAR_DELIMETER);
		
		switch(mType) {
		case MASTER_SESSION_ID:
			appendedSessionId.append("MASTER");
			break;
		case CONFIG_SESSION_ID:
			appendedSessionId.append("CONFIG");
			break;
		case PROJECT_SESSION_ID:
			appendedSessionId.append("PROJECT");
			break;
		}
		
		return appendedSessionId.toString();
	}

	/**
	 * Only the first 32 characters, without node or fields; ACMSessionId compares on this value.
	 */
	@Override
	public String getSessionId() {
		return mSessionId;
	}

	@Override
	public String getIServerNodeName() {
		return mIServerNodeName;
	}

	@Override
	public int getPort() {
		return mPort;
	}

	@Override
	public IDSSXMLSessionId.TYPE getType() {
		return mType;
	}

	/**
	 * Overwrites any parsed or earlier added locale and marks it present.
	 */
	@Override
	public void addLocale(int locale) throws MSTRWebAPIException {
		mLocale = locale;
		mHasLocale = true;
	}

	@Override
	public boolean hasLocale() {
		return mHasLocale;
	}

	@Override
	public int getLocale() throws MSTRWebAPIException {
		// Throws instead of returning the default 0 when no locale was parsed or added; the other
		// optional getters follow the same rule.
		if(!mHasLocale)
			throw new ACMException("There is no locale.");
		return mLocale;
	}

	@Override
	public void addRetVal(int retVal) throws MSTRWebAPIException {
		mRetVal = retVal;
		mHasRetVal = true;
	}

	@Override
	public boolean hasRetVal() {
		return mHasRetVal;
	}

	@Override
	public int getRetVal() throws MSTRWebAPIException {
		if(!mHasRetVal)
			throw new ACMException("There is no return value.");
		return mRetVal;
	}

	/**
	 * No length check here; the 32-character rule applies only when the rebuilt text is parsed
	 * again, as in Clone.
	 */
	@Override
	public void addMessageId(String messageId) throws MSTRWebAPIException {
		mMessageId = messageId;
		mHasMessageId = true;
	}

	@Override
	public boolean hasMessageId() {
		return mHasMessageId;
	}

	@Override
	public String getMessageId() throws MSTRWebAPIException {
		if(!mHasMessageId)
			throw new ACMException("There is no message id.");
		return mMessageId;
	}

	@Override
	public void addProjectId(String projectId) throws MSTRWebAPIException {
		mProjectId = projectId;
		mHasProjectId = true;
	}

	@Override
	public boolean hasProjectId() {
		return mHasProjectId;
	}

	@Override
	public String getProjectId() throws MSTRWebAPIException {
		if(!mHasProjectId)
			throw new ACMException("There is no project id.");
		return mProjectId;
	}

}
