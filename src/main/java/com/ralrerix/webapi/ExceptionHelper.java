package com.ralrerix.webapi;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;

/**
 * Builds exceptions from failed server responses. className only labels log records.
 */
class ExceptionHelper {
	private final String className;

	public ExceptionHelper(String className) {
		this.className = className;
	}
	
	/**
	 * create MSTRWebAPIException or MSTRDocumentException from cdssMsg, also logs error message
	 * @param sessionID
	 * @param cdssMsg
	 * @param resultCode
	 * @param methodName
	 * @return - MSTRWebAPIException or MSTRDocumentException
	 */
	public MSTRWebAPIException apiException(final String sessionID,
			final CDSSMsg cdssMsg, final int resultCode, final String methodName)
	{
		// Logs at SEVERE but returns rather than throws, so the caller decides whether to throw.
		MSTRWebAPIException mstrWebAPIException = getException(sessionID, cdssMsg, resultCode);
		Log.logger.logp(Level.SEVERE, className, methodName, "EXCEPTION", mstrWebAPIException);
		return mstrWebAPIException;
	}

	/**
	 * create MSTRWebAPIException or MSTRDocumentException from cdssMsg
	 * @param sessionID
	 * @param cdssMsg
	 * @param resultCode
	 * @return - MSTRWebAPIException or MSTRDocumentException
	 */
	public MSTRWebAPIException getException(final String sessionID,
			final CDSSMsg cdssMsg, final int resultCode)
	{
		String errString = getErrorDescription(cdssMsg, resultCode);
		MSTRWebAPIException mstrWebAPIException = null;

		// Only the row-error code yields MSTRDocumentException, with the session's locale. Every
		// other code yields a plain MSTRWebAPIException.
		if (resultCode == -2147466604 /* row error */) {
			mstrWebAPIException = new MSTRDocumentException(errString, resultCode, 
					IDSSXMLSessionIdParser.getLocale(sessionID));
		} else {
			mstrWebAPIException = new MSTRWebAPIException(errString, resultCode);
		}
		
		return mstrWebAPIException;
	}
	
	/**
	 * Extract an error description from a failed response
	 * @param cdssMsg - the underlying C++ response object
	 * @param resultCode - the failure code from the result
	 * @return the error description
	 */
	public String getErrorDescription(final CDSSMsg cdssMsg, final int resultCode)
	{
		// Call MsgBegin so that UnPack....() calls will work
		cdssMsg.MsgBegin();
		String errString;
		try {
			// Only MSTRWebAPIException is caught here; any other failure from UnPackString
			// propagates.
			errString = cdssMsg.UnPackString();
		}
		catch (MSTRWebAPIException e) 
		{
			// the row error exception needs a row error descriptor
			if (resultCode == -2147466604 /* row error */)
			{
				errString = "<rwee/>";		// create an empty tag of the correct root element for the object
			}
			else 
			{
				// Falls back to a message looked up by resultCode when the response carries no
				// string.
				errString = ErrorMsgLib.getAndFormatString(resultCode);
			}
		}
		return errString;
	}
}
