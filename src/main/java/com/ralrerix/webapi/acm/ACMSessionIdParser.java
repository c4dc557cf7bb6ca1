package com.ralrerix.webapi.acm;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.IDSSXMLSessionId;
import com.ralrerix.webapi.IDSSXMLSessionIdParser;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Optional;

/**
 * ACM Session ID parser. <br>
 * A Session ID is a unique String that identifies a specific connection to the
 * Intelligence Server.
 */
public class ACMSessionIdParser extends IDSSXMLSessionIdParser {

	/** The base session string (first 32 characters) */
	private final String mSessionId;

	/** The node name for the Intelligence Server that initiated this Session */
	private final String mIServerNodeName;

	/** Port of the Intelligence Server that initiated this Session */
	private final int mPort;

	/** Type of Session ID that it represents */
	private final IDSSXMLSessionId.TYPE mType;

	/** If this Session ID has a locale */
	private boolean mHasLocale = false;

	/** The locale for this Session */
	private int mLocale = 0;

	/** If this Session ID has a return value */
	private boolean mHasRetVal = false;

	/** The return value for this Session */
	private int mRetVal = 0;

	/** If this Session ID has a message Id */
	private boolean mHasMessageId = false;

	/** The message Id for this Session */
	private String mMessageId = "";

	/** If this Session ID has a Project ID */
	private boolean mHasProjectId = false;

	/** The Project ID for this Session */
	private String mProjectId = "";

	/** If this Session ID has a Self-Service Project ID */
	private boolean mHasSSProjectId = false;

	/** The Self-Service Project ID for this Session */
	private String mSSProjectId = "";

	// Delimiters used in Session ID

	/** The locale delimiter */
	final private static String COLON_DELIMETER = ":";
	/** The return value delimiter */
	final private static String KARAT_DELIMETER = "^";
	/** The message ID delimiter */
	final private static String TILDA_DELIMETER = "~";
	/** The Project ID delimiter */
	final private static String HASH_DELIMETER = "#";
	/** The Intelligence Server Port delimiter */
	final private static String AT_DELIMETER = "@";
	/** The Session type delimiter */
	final private static String DOLLAR_DELIMETER = "$";
	/**
	 * The Self-Service Project ID delimiter
	 */
	static final public String CSIDPIDDELIMITER = "?";

	/**
	 * Any of these seven characters ends a field, so a node name or project ID that contains one
	 * is cut short at that character. Each field is found by its own delimiter, so the fields may
	 * appear in any order in the input.
	 */
	final private static String DELIMITERS = COLON_DELIMETER + KARAT_DELIMETER
			+ TILDA_DELIMETER + HASH_DELIMETER + AT_DELIMETER + DOLLAR_DELIMETER + CSIDPIDDELIMITER;

	private static String extractSession(String sessionId)
			throws MSTRWebAPIException {
		// First 32 characters: Session ID
		if (sessionId.length() < 32) {
			String errorMessage = "Session ID is less than 32 characters";
			ACMException e = new ACMException("The operation failed because the session used to execute this operation is invalid.");
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					e.getLocalizableMessage() + errorMessage,
					-2147206924);
			throw e;
		} else {
			// The base ID is the first 32 characters whatever they contain. Everything from index
			// 32 on holds the node name and the delimited fields.
			return sessionId.substring(0, 32);
		}
	}

	/**
	 * Returns the index of the first delimiter at or after firstIndex, or -1 when the rest of the
	 * string has none. On -1 the callers take the field up to the end of the string. Example: in
	 * "abc@34952$MASTER", a search from 4 returns 9.
	 */
	private static int positionOfNextDelimiter(String sessionId, int firstIndex) {
		int i = firstIndex;
		while (i < sessionId.length()) {
			if (DELIMITERS.contains(Character.valueOf(sessionId.charAt(i))
					.toString())) {
				return i;
			}
			i++;
		}

		return -1;
	}

	private static String extractIServerNodeName(String sessionId)
			throws MSTRWebAPIException {
		// 33rd - Next Delimiter: Intelligence Server Name
		int lastIndex = 32;
		// At least 33 characters are needed here. A string of exactly 32 passes extractSession but
		// throws at this point.
		if (sessionId.length() <= lastIndex) {
			String errorMessage = "Session ID does not contain the Intelligence Server Name";
			ACMException e = new ACMException("The operation failed because the session used to execute this operation is invalid.");
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					e.getLocalizableMessage() + errorMessage,
					-2147206924);
			throw e;
		} else {
			lastIndex = ACMSessionIdParser.positionOfNextDelimiter(sessionId,
					32);
			if (lastIndex == -1) {
				lastIndex = sessionId.length();
			}
			// A delimiter right at index 32 leaves an empty node name, which is returned as null
			// rather than "".
			if (sessionId.substring(32, lastIndex).isEmpty()) {
				return null;
			} else {
				return sessionId.substring(32, lastIndex);
			}
		}
	}

	private static Integer extractPort(String sessionId)
			throws MSTRWebAPIException {
		// indexOf searches from the start of the string, so the first '@' anywhere is taken,
		// including one inside the base 32 characters. The port is mandatory. Integer.parseInt
		// accepts a leading sign and rejects an empty field, so "@$MASTER" throws. Example:
		// "...@34952$MASTER" gives 34952.
		int firstIndex = sessionId.indexOf(AT_DELIMETER);
		if (firstIndex == -1) {
			String errorMessage = "Session ID does not contain the Intelligence Server Port";
			ACMException e = new ACMException("The operation failed because the session used to execute this operation is invalid.");
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					e.getLocalizableMessage() + errorMessage,
					-2147206924);
			throw e;
		}

		int lastIndex = ACMSessionIdParser.positionOfNextDelimiter(sessionId,
				firstIndex + 1);
		if (lastIndex == -1) {
			lastIndex = sessionId.length();
		}
		String sPort = sessionId.substring(firstIndex + 1, lastIndex);
		try {
			int i = Integer.parseInt(sPort);
			return Integer.valueOf(i);
		} catch (NumberFormatException e) {
			String errorMessage = "Session ID has an invalid Intelligence Server Port";
			ACMException ex = new ACMException("The operation failed because the session used to execute this operation is invalid.");
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					ex.getLocalizableMessage() + errorMessage,
					-2147206924);
			throw ex;
		}
	}

	private static IDSSXMLSessionId.TYPE extractType(String sessionId)
			throws MSTRWebAPIException {
		int firstIndex = sessionId.indexOf(DOLLAR_DELIMETER);
		if (firstIndex == -1) {
			String errorMessage = "Session ID is invalid. The session type is missing.";
			ACMException e = new ACMException("The operation failed because the session used to execute this operation is invalid.");
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					e.getLocalizableMessage() + errorMessage,
					-2147206924);
			throw e;
		}

		int lastIndex = positionOfNextDelimiter(sessionId, firstIndex + 1);
		if (lastIndex == -1) {
			lastIndex = sessionId.length();
		}

		String sType = sessionId.substring(firstIndex + 1, lastIndex);
		try {
			// The comparison ignores case, so "$project" is accepted; getAugmentedSessionId always
			// writes the name in upper case. Any other token throws, including an empty one right
			// after '$'.
			if (sType.equalsIgnoreCase("MASTER")) {
				return IDSSXMLSessionId.TYPE.MASTER_SESSION_ID;
			}
			if (sType.equalsIgnoreCase("CONFIG")) {
				return IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID;
			}
			if (sType.equalsIgnoreCase("PROJECT")) {
				return IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID;
			}
			String errorMessage = "Session ID is invalid. The session type is invalid.";
			ACMException e = new ACMException("The operation failed because the session used to execute this operation is invalid.");
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					e.getLocalizableMessage() + errorMessage,
					-2147206924);
			throw e;
		} catch (NumberFormatException e) {
			String errorMessage = "Session ID is invalid. The session type is invalid.";
			ACMException ex = new ACMException("The operation failed because the session used to execute this operation is invalid.");
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					ex.getLocalizableMessage() + errorMessage,
					-2147206924);
			throw ex;
		}
	}

	private static Integer extractLocale(String sessionId)
			throws MSTRWebAPIException {
		// The locale is optional. When ':' is absent this returns null and the constructor leaves
		// mHasLocale false. When it is present, an empty or non-numeric field throws. Example:
		// ":1033" gives 1033.
		int firstIndex = sessionId.indexOf(COLON_DELIMETER);
		if (firstIndex == -1) {
			return null;
		}

		int lastIndex = positionOfNextDelimiter(sessionId, firstIndex + 1);
		if (lastIndex == -1) {
			lastIndex = sessionId.length();
		}
		String sLocale = sessionId.substring(firstIndex + 1, lastIndex);
		try {
			int i = Integer.parseInt(sLocale);
			return Integer.valueOf(i);
		} catch (NumberFormatException e) {
			String errorMessage = "Session ID is invalid. The locale is invalid.";
			ACMException ex = new ACMException("The operation failed because the session used to execute this operation is invalid.");
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					ex.getLocalizableMessage() + errorMessage,
					-2147206924);
			throw ex;
		}
	}

	private static Integer extractRetVal(String sessionId)
			throws MSTRWebAPIException {
		// '^' follows the same rules as the locale: absent gives null, while empty or non-numeric
		// throws.
		int firstIndex = sessionId.indexOf(KARAT_DELIMETER);
		if (firstIndex == -1) {
			return null;
		}

		int lastIndex = positionOfNextDelimiter(sessionId, firstIndex + 1);
		if (lastIndex == -1) {
			lastIndex = sessionId.length();
		}
		String sRetVal = sessionId.substring(firstIndex + 1, lastIndex);
		try {
			int i = Integer.parseInt(sRetVal);
			return Integer.valueOf(i);
		} catch (NumberFormatException e) {
			String errorMessage = "Session ID is invalid. The locale is invalid.";
			ACMException ex = new ACMException("The operation failed because the session used to execute this operation is invalid.");
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					ex.getLocalizableMessage() + errorMessage,
					-2147206924);
			throw ex;
		}
	}

	private static String extractMessageId(String sessionId)
			throws MSTRWebAPIException {
		// '~' is optional. When it is present the field must pass the length check below, so an
		// empty field after '~' throws instead of being treated as absent.
		int firstIndex = sessionId.indexOf(TILDA_DELIMETER);
		if (firstIndex == -1) {
			return null;
		}

		int lastIndex = ACMSessionIdParser.positionOfNextDelimiter(sessionId,
				firstIndex + 1);
		if (lastIndex == -1) {
			lastIndex = sessionId.length();
		}
		String messageId = sessionId.substring(firstIndex + 1, lastIndex);
		// Message Id must be 32 characters long
		if (messageId.length() != 32) {
			String errorMessage = "Session ID is invalid. The message ID is invalid.";
			ACMException e = new ACMException("The operation failed because the session used to execute this operation is invalid.");
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					e.getLocalizableMessage() + errorMessage,
					-2147206924);
			throw e;
		}
		return messageId;
	}

	private static String extractPid(String sessionId)
			throws MSTRWebAPIException {
		int firstIndex = sessionId.indexOf(HASH_DELIMETER);
		if (firstIndex == -1) {
			return null;
		}

		int lastIndex = ACMSessionIdParser.positionOfNextDelimiter(sessionId,
				firstIndex + 1);
		if (lastIndex == -1) {
			lastIndex = sessionId.length();
		}

		// No check is made here. A '#' followed directly by a delimiter, or at the end of the
		// string, gives "", and the constructor still records that as a present project ID.
		return sessionId.substring(firstIndex + 1, lastIndex);
	}
	
	private static String extractSSPid(String sessionId)
			throws MSTRWebAPIException {
		// Same rules as the project ID: no check, and an empty field still counts as present.
		int firstIndex = sessionId.indexOf(CSIDPIDDELIMITER);
		if (firstIndex == -1) {
			return null;
		}

		int lastIndex = ACMSessionIdParser.positionOfNextDelimiter(sessionId,
				firstIndex + 1);
		if (lastIndex == -1) {
			lastIndex = sessionId.length();
		}

		return sessionId.substring(firstIndex + 1, lastIndex);
	}

	/**
	 * Creates a Parser of ACM Session IDs.
	 * 
	 * @param sessionId
	 *            The Session ID in augmented format, optionally without the
	 *            $MASTER, $CONFIG, or $PROJECT suffix and with optional
	 *            embedded retVal, Locale and MessageID.
	 * @param type
	 *            The type of session to be expected in the session String.
	 */
	public ACMSessionIdParser(String sessionId, IDSSXMLSessionId.TYPE type)
			throws MSTRWebAPIException {
		// addType runs before delegating, so the one-argument constructor always sees a '$'. A
		// null type throws NullPointerException from the switch in addType.
		this(ACMSessionIdParser.addType(sessionId, type));
	}

	private static String addType(String sessionId, IDSSXMLSessionId.TYPE type)
			throws MSTRWebAPIException {
		// The suffix is appended only when no '$' appears anywhere in the string. Input that
		// already carries a '$' is left as it is and must contain the token for the requested
		// type. Example: "...$CONFIG" passed with MASTER_SESSION_ID throws below.
		if (!sessionId.contains(DOLLAR_DELIMETER)) {
			switch (type) {
			case MASTER_SESSION_ID:
				sessionId = sessionId + "$MASTER" ;
				break;
			case CONFIG_SESSION_ID:
				sessionId = sessionId + "$CONFIG" ;
				break;
			case PROJECT_SESSION_ID:
				sessionId = sessionId + "$PROJECT" ;
				break;	
			}
		}
		
		// This is only a substring test; the exact token is parsed later by extractType.
		switch (type) {
		case MASTER_SESSION_ID:
			if (!sessionId.contains("$MASTER")) {
				String errorMessage = "Session ID is invalid. Master Session ID should contain \"\\$MASTER\".";
				ACMException e = new ACMException(
						"The operation failed because the session used to execute this operation is invalid.");
				Log.logger.logp(Level.SEVERE,
						StringUtils.getCurrentClassName(),
						StringUtils.getCurrentMethodName(),
						e.getLocalizableMessage() + errorMessage,
						-2147206924);
				throw e;
			}
			break;
		case CONFIG_SESSION_ID:
			if (!sessionId.contains("$CONFIG")) {
				String errorMessage = "Session ID is invalid. Configuration Session ID should contain \"\\$CONFIG\".";
				ACMException e = new ACMException(
						"The operation failed because the session used to execute this operation is invalid.");
				Log.logger.logp(Level.SEVERE,
						StringUtils.getCurrentClassName(),
						StringUtils.getCurrentMethodName(),
						e.getLocalizableMessage() + errorMessage,
						-2147206924);
				throw e;
			}
			break;
		case PROJECT_SESSION_ID:
			if (!sessionId.contains("$PROJECT")) {
				String errorMessage = "Session ID is invalid. Project Session ID should contain \"\\$PROJECT\".";
				ACMException e = new ACMException(
						"The operation failed because the session used to execute this operation is invalid.");
				Log.logger.logp(Level.SEVERE,
						StringUtils.getCurrentClassName(),
						StringUtils.getCurrentMethodName(),
						e.getLocalizableMessage() + errorMessage,
						-2147206924);
				throw e;
			}
			break;
		}
		return sessionId;
	}

	/**
	 * Creates a Parser of ACM Session IDs.
	 * 
	 * @param sessionId
	 *            The Session ID in augmented format, with the $MASTER,
	 *            $CONFIG, or $PROJECT suffix and with optional embedded retVal,
	 *            Locale and MessageID.
	 */
	public ACMSessionIdParser(String sessionId) throws MSTRWebAPIException {
		// extractSession runs first, so every later step can assume at least 32 characters. Port
		// and type are mandatory and throw when missing. The five optional fields only set their
		// flag when their delimiter is present. The final fields are set once here; the optional
		// ones can still be changed through the add methods.
		super();
		// First 32 characters: Session String
		mSessionId = ACMSessionIdParser.extractSession(sessionId);
		// 33rd - Next Delimiter: Intelligence Server Name
		mIServerNodeName = ACMSessionIdParser.extractIServerNodeName(sessionId);
		// @: from the first @ till the next delimiter: Port
		mPort = ACMSessionIdParser.extractPort(sessionId).intValue();
		// $: from the first $: Session Type
		mType = ACMSessionIdParser.extractType(sessionId);
		// :: from the first : : Locale
		Integer aLocale = ACMSessionIdParser.extractLocale(sessionId);

		if (aLocale != null) {
			mLocale = aLocale.intValue();
			mHasLocale = true;
		}

		// ^: from the first ^ : retVal
		Integer aRetVal = ACMSessionIdParser.extractRetVal(sessionId);
		if (aRetVal != null) {
			mRetVal = aRetVal.intValue();
			mHasRetVal = true;
		}

		// ~: from the first ~ : messageId
		String aMessageId = ACMSessionIdParser.extractMessageId(sessionId);
		if (aMessageId != null) {
			mMessageId = aMessageId;
			mHasMessageId = true;
		}

		String aProjectID = ACMSessionIdParser.extractPid(sessionId);
		if (aProjectID != null) {
			mProjectId = aProjectID;
			mHasProjectId = true;
		}
		
		String aSSProjectID = ACMSessionIdParser.extractSSPid(sessionId);
		if (aSSProjectID != null) {
			mSSProjectId = aSSProjectID;
			mHasSSProjectId = true;
		}
	}

	/**
	 * Gets the augmented Session ID String, including the base Session ID along
	 * with the IServer node name, port, Session ID type, and optional retVal,
	 * messageId and Locale
	 * 
	 * @return the augmented Session ID String
	 */
	@Override
	public String getAugmentedSessionId() {
		return hGetAugmentedSessionId(mSessionId);
	}

	/**
	 * Gets the augmented Session ID String in an obscured form, with just the
	 * first 7 characters of the Session ID followed by "..." to indicate that
	 * the remainder of the Session ID is not available. FOR LOG AND DIAGNOSTIC
	 * OUTPUT ONLY.
	 * 
	 * @return The obscured augmented Session ID String
	 */
	@Override
	public String getObscuredAugmentedSessionId() {
		// mSessionId is always exactly 32 characters, so substring(0, 7) cannot fail. Only the
		// base is shortened; node name, port, type and any optional fields still appear in full.
		return hGetAugmentedSessionId(mSessionId.substring(0, 7) + "...");
	}

	private String hGetAugmentedSessionId(String theSessionId) {
		StringBuilder augmentedSessionId = new StringBuilder();

		augmentedSessionId.append(theSessionId);
		augmentedSessionId.append(mIServerNodeName == null ? "" : mIServerNodeName);

		if (mHasLocale) {
			augmentedSessionId.append(COLON_DELIMETER);
			augmentedSessionId.append(Integer.toString(mLocale));
		}

		if (mHasRetVal) {
			augmentedSessionId.append(KARAT_DELIMETER);
			augmentedSessionId.append(Integer.toString(mRetVal));
		}

		if (mHasMessageId) {
			augmentedSessionId.append(TILDA_DELIMETER);
			augmentedSessionId.append(mMessageId);
		}

		if (mHasProjectId) {
			augmentedSessionId.append(HASH_DELIMETER);
			augmentedSessionId.append(mProjectId);
		}
		
		if (mHasSSProjectId) {
			augmentedSessionId.append(CSIDPIDDELIMITER);
			augmentedSessionId.append(mSSProjectId);
		}

		augmentedSessionId.append(AT_DELIMETER);
		augmentedSessionId.append(Integer.toString(mPort));

		augmentedSessionId.append(DOLLAR_DELIMETER);

		switch (mType) {
		case MASTER_SESSION_ID:
			augmentedSessionId.append("MASTER");
			break;
		case CONFIG_SESSION_ID:
			augmentedSessionId.append("CONFIG");
			break;
		case PROJECT_SESSION_ID:
			augmentedSessionId.append("PROJECT");
			break;
		}

		return augmentedSessionId.toString();
	}

	/**
	 * Gets the base Session ID, without IServer node name, port, type or any
	 * embedded retVal, messageId and Locale.
	 * 
	 * @return the base Session ID String
	 */
	@Override
	public String getSessionId() {
		return mSessionId;
	}

	/**
	 * Gets the node name of the Intelligence Server that created this Session
	 * 
	 * @return the IServer node name
	 */
	@Override
	public String getIServerNodeName() {
		return mIServerNodeName;
	}

	/**
	 * Gets the port number of the Intelligence Server that created this Session
	 * 
	 * @return the IServer port number
	 */
	@Override
	public int getPort() {
		return mPort;
	}

	/**
	 * Gets the type of the Session
	 * 
	 * @return the type of the Session.
	 */
	@Override
	public IDSSXMLSessionId.TYPE getType() {
		return mType;
	}

	/**
	 * Sets the locale associated with the Session.
	 * 
	 * @param theLocale
	 *            The locale to be associated with the Session
	 */
	@Override
	public void addLocale(int theLocale) throws MSTRWebAPIException {

		// Overwrites any parsed locale without validation. The new value appears in the next
		// getAugmentedSessionId result.
		mLocale = theLocale;
		mHasLocale = true;

	}

	/**
	 * Verifies the Session has a locale.
	 * 
	 * @return <code>true</code> if a locale is associated with the Session,
	 *         <code>false</code> otherwise
	 */
	@Override
	public boolean hasLocale() {
		return mHasLocale;
	}

	/**
	 * Gets the locale associated with this Session
	 * 
	 * @return the locale associated with this Session
	 */
	@Override
	public int getLocale() throws MSTRWebAPIException {
		if (!mHasLocale) {
			// The message uses the obscured form, so the full base ID is not included in the log
			// entry.
			String errorMessage = "Failed to get the locale from the Session ID: "
					+ getObscuredAugmentedSessionId();
			ACMException e = new ACMException("The operation failed because the session used to execute this operation is invalid.");
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					e.getLocalizableMessage() + errorMessage,
					-2147206924);
			throw e;
		} else {
			return mLocale;
		}
	}

	/**
	 * Gets the locale associated with this Session
	 * 
	 * @return the locale associated with this Session
	 */
	@Override
	public Optional<Integer> getLocaleOpt() {
		if (!mHasLocale) {
			// Unlike getLocale, an absent locale gives an empty Optional, and nothing is logged or
			// thrown.
			return Optional.empty();
		} else {
			return Optional.of(mLocale);
		}
	}

	/**
	 * Sets the retVal associated with the session
	 * 
	 * @param theRetVal
	 *            The retVal to be associated with the session
	 */
	@Override
	public void addRetVal(int theRetVal) throws MSTRWebAPIException {
		// Overwrites any parsed retVal; the new value appears in the augmented form.
		mRetVal = theRetVal;
		mHasRetVal = true;

	}

	/**
	 * Verifies if the session contains a retVal
	 * 
	 * @return <code>true</code> if a retVal is associated with the Session,
	 *         <code>false</code> otherwise
	 */
	@Override
	public boolean hasRetVal() {
		return mHasRetVal;
	}

	/**
	 * Gets the retVal associated with this Session
	 * 
	 * @return the retVal associated with this Session
	 * @throws MSTRWebAPIException
	 */
	@Override
	public int getRetVal() throws MSTRWebAPIException {
		// Throws when no retVal was parsed or added; getRetValOpt gives an empty Optional instead.
		if (!mHasRetVal) {
			String errorMessage = "Failed to get the retval from the Session ID: "
					+ getObscuredAugmentedSessionId();
			ACMException e = new ACMException("The operation failed because the session used to execute this operation is invalid.");
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					e.getLocalizableMessage() + errorMessage,
					-2147206924);
			throw e;
		} else {
			return mRetVal;
		}
	}

	/**
	 * Gets the retVal associated with this Session
	 * 
	 * @return the retVal associated with this Session
	 */
	@Override
	public Optional<Integer> getRetValOpt() {
		if (!mHasRetVal) {
			return Optional.empty();
		} else {
			return Optional.of(mRetVal);
		}
	}

	/**
	 * Sets the message Id associated with the session
	 * 
	 * @param theheader
	 *            The message id to be associated with the session
	 */
	@Override
	public void addMessageId(String theheader) throws MSTRWebAPIException {
		// Unlike parsing, no 32-character length check is applied to a message ID set here.
		mMessageId = theheader;
		mHasMessageId = true;
	}

	/**
	 * Verifies if the session contains a message Id
	 * 
	 * @return <code>true</code> if a message Id is associated with the Session,
	 *         <code>false</code> otherwise
	 */
	@Override
	public boolean hasMessageId() {
		return mHasMessageId;
	}

	/**
	 * Gets the message Id associated with this Session in augmented form
	 * 
	 * @return the message associated with this Session
	 * @throws MSTRWebAPIException
	 */
	@Override
	public String getMessageId() throws MSTRWebAPIException {
		if (!mHasMessageId) {
			String errorMessage = "Failed to get the Message ID from the Session ID: "
					+ getObscuredAugmentedSessionId();
			ACMException e = new ACMException("The operation failed because the session used to execute this operation is invalid.");
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					e.getLocalizableMessage() + errorMessage,
					-2147206924);
			throw e;
		} else {
			return mMessageId;
		}
	}

	/**
	 * Gets the message Id associated with this Session in augmented form
	 * 
	 * @return the message associated with this Session
	 */
	@Override
	public Optional<String> getMessageIdOpt() {
		if (!mHasMessageId) {
			return Optional.empty();
		} else {
			return Optional.of(mMessageId);
		}
	}

	/**
	 * Sets the Project ID associated with this object in augmented form
	 * 
	 * @param theProjectID
	 *            The Project ID to be augmented to the session
	 * @throws MSTRWebAPIException
	 * 
	 */
	@Override
	public void addProjectId(String theProjectID) throws MSTRWebAPIException {
		mProjectId = theProjectID;
		// The flag follows StringUtils.isNotEmpty on the value, whereas the other add methods set
		// their flag unconditionally. The value is stored either way.
		mHasProjectId = StringUtils.isNotEmpty(theProjectID);
	}

	/**
	 * Verifies if the session contains a Project ID
	 * 
	 * @return <code>true</code> if a Project ID is associated with the Session,
	 *         <code>false</code> otherwise
	 */
	@Override
	public boolean hasProjectId() {
		return mHasProjectId;
	}

	/**
	 * Gets the project id associated with this Session in augmented form.
	 * 
	 * @return the project id associated with this Session
	 * @throws MSTRWebAPIException
	 */
	@Override
	public String getProjectId() throws MSTRWebAPIException {
		// Throws when no project ID was parsed or added; getProjectIdOpt gives an empty Optional
		// instead.
		if (!mHasProjectId) {
			String errorMessage = "Failed to get the project ID from the Session ID: "
					+ getObscuredAugmentedSessionId();
			ACMException e = new ACMException("The operation failed because the session used to execute this operation is invalid.");
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					e.getLocalizableMessage() + errorMessage,
					-2147206924);
			throw e;
		} else {
			return mProjectId;
		}
	}

	/**
	 * Gets the project id associated with this Session in augmented form.
	 * 
	 * @return the optional project id associated with this Session
	 */
	@Override
	public Optional<String> getProjectIdOpt() {
		if (!mHasProjectId) {
			return Optional.empty();
		} else {
			return Optional.of(mProjectId);
		}
	}
	

	
	/**
	 * Sets the Self-Service Project ID associated with this object in augmented form
	 * 
	 * @param theSSProjectID
	 *            The Self-Service Project ID to be augmented to the session
	 * @throws MSTRWebAPIException
	 * 
	 */
	@Override
	public void addSSProjectId(String theSSProjectID) throws MSTRWebAPIException {
		mSSProjectId = theSSProjectID;
		// The flag follows StringUtils.isNotEmpty on the value, as in addProjectId. The value is
		// stored either way.
		mHasSSProjectId = StringUtils.isNotEmpty(theSSProjectID);
	}

	/**
	 * Verifies if the session contains a Self-Service Project ID
	 * 
	 * @return <code>true</code> if a Self-Service Project ID is associated with
	 *         the Session, <code>false</code> otherwise
	 */
	@Override
	public boolean hasSSProjectId() {
		return mHasSSProjectId;
	}

	/**
	 * Gets the Self-Service Project id associated with this Session in augmented form.
	 * 
	 * @return the Self-Service project id associated with this Session
	 * @throws MSTRWebAPIException
	 */
	@Override
	public String getSSProjectId() throws MSTRWebAPIException {
		if (!mHasSSProjectId) {
			String errorMessage = "Failed to get the project ID from the Session ID: "
					+ getObscuredAugmentedSessionId();
			ACMException e = new ACMException("The operation failed because the session used to execute this operation is invalid.");
			Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					e.getLocalizableMessage() + errorMessage,
					-2147206924);
			throw e;
		} else {
			return mSSProjectId;
		}
	}

	/**
	 * Gets the Self-Service project id associated with this Session in augmented form.
	 * 
	 * @return the optional Self-Service project id associated with this Session
	 */
	@Override
	public Optional<String> getSSProjectIdOpt() {
		if (!mHasSSProjectId) {
			return Optional.empty();
		} else {
			return Optional.of(mSSProjectId);
		}
	}

}
