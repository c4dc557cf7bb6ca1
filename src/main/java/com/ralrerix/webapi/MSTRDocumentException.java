package com.ralrerix.webapi;

import com.ralrerix.utils.LocalizableMessage;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.xml.sax.SAXException;

/**
 * Document execution error carrying per-report errors parsed from the server's document message.
 * Exceptions built from a LocalizableMessage or an error code have no report errors; getMessage
 * checks for that case.
 */
public class MSTRDocumentException extends MSTRWebAPIException {

	private static final long serialVersionUID = 1L;
	
	private DocumentErrors documentErrors;
	private static final String CLASSNAME = "com.ralrerix.webapi.MSTRDocumentException"; //$NON-NLS-1$

	public MSTRDocumentException(LocalizableMessage l) {
		super(l);
	}
	
	public MSTRDocumentException(LocalizableMessage l, Throwable t) {
		super(l, t);
	}
	
	public MSTRDocumentException(int errorCode, Object[] args, Locale locale) {
		super(errorCode, args, locale);
	}
	
	public MSTRDocumentException(int errorCode, Object[] args, Throwable cause, Locale locale) {
		super(errorCode, args, cause, locale);
	}
	
	/**
	 * The message is parsed as XML here. A parse failure is only logged and leaves no report
	 * errors; nothing is thrown.
	 */
	public MSTRDocumentException(String documentMessage) {
		this(new DocumentErrors(documentMessage));
	}
	
	public MSTRDocumentException(String documentMessage, int errorCode) {
		this(new DocumentErrors(documentMessage), errorCode);
	}
	
	public MSTRDocumentException(String documentMessage, int errorCode, Throwable cause) {
		this(new DocumentErrors(documentMessage), errorCode, cause);
	}
	
	MSTRDocumentException(String documentMessage, int errorCode, int lcId) {
		this(new DocumentErrors(documentMessage), errorCode, lcId);
	}					
	
	MSTRDocumentException(DocumentErrors documentErrors) {
		// The base message is always the same localized document error text; the report details
		// live in documentErrors.
		super(documentErrors.getDetailedErrorMessage());
		this.documentErrors = documentErrors;
	}

	MSTRDocumentException(DocumentErrors documentErrors, int errorCode) {
		super(documentErrors.getDetailedErrorMessage(), errorCode);
		this.documentErrors = documentErrors;
	}

	MSTRDocumentException(DocumentErrors documentErrors, int errorCode, Throwable cause) {
		super(documentErrors.getDetailedErrorMessage(), errorCode, cause);
		this.documentErrors = documentErrors;
	}
	
	MSTRDocumentException(DocumentErrors documentErrors, int errorCode, int lcId) {
		// Same text, localized for the locale converted from lcId.
		super(documentErrors.getDetailedErrorMessage(lcId), errorCode);
		this.documentErrors = documentErrors;
	}	
	
	/**
	 * Gets the report DID of a <code>MSIDocumentException</code>.
	 * @param index the zero index of the report
	 * @return the report ID
	 */
	public String getReportID(int index) {
		return documentErrors.getReportID(index);
	}
	
	/**
	 * Gets the report name of a <code>MSIDocumentException</code>.
	 * @param index the zero index of the report
	 * @return the report name
	 */
	public String getReportName(int index) {
		return documentErrors.getReportName(index);
	}
	
	/**
	 * Gets the list of DBRoles of a report of a <code>MSIDocumentException</code>.
	 *
	 * @param index the zero index of the report
	 * @return the list of DBRoles
	 */
	public List<DBRole> getReportDBRoles(int index) {
		return documentErrors.getReportDBRoles(index);
	}
	
	/**
	 * Gets the report error message of a <code>MSIDocumentException</code>.
	 * @param index the zero index of the report
	 * @return the report error message
	 */
	public String getReportErrorMessage(int index) {
		return documentErrors.getReportErrorMessage(index);
	}
	
	/**
	 * Gets the report error code of a <code>MSIDocumentException</code>.
	 * @param index the zero index of the report
	 * @return the report error code
	 */
	public String getReportErrorCode(int index) {
		return documentErrors.getReportErrorCode(index);
	}
	
	/**
	 * Gets the {@link ReportError} instance of a <code>MSIDocumentException</code>.
	 * @param index the zero index of the report
	 * @return the {@link ReportError} instance
	 */		
	ReportError getReportError(int index) {
		return documentErrors.getReportError(index);
	}
	
	/**
	 * Gets the number of reports which had an report execution error during document execution.
	 * @return the number of reports with report execution errors
	 */	 			
	public int size() {
		return documentErrors.size();
	}

	/**
	 * Gets L10n document execution error message. 	
	 * @return the detailed L10n document execution error message
	 */		
	public String getMessage() {
		// Includes the base message and every report error, separated by newlines.
		return this.getMessage(true, true, StringUtils.NEWLINE);
	}
	
	/**
	 * 
	 * Gets formatted document execution error message.
	 * 
	 * @param includeDetailedMessage
	 *            flag used to include/exclude detailed exception message.
	 * 
	 * @param includeReportErrors
	 *            flag used to include/exclude the error of 
	 *            each report.
	 * 
	 * @param itemSeparator
	 *            string used to separate reportMessages.  Can be null.
	 *            
	 * @return the document exception message.
	 */
	public String getMessage(boolean includeDetailedMessage, boolean includeReportErrors, String itemSeparator) {

		StringBuilder messageBuf = new StringBuilder();

		if (includeDetailedMessage) {
			String baseMessage = super.getMessage();
			if (StringUtils.isNotEmpty(baseMessage)) {
				messageBuf.append(baseMessage);
			}
		}
		
		if ( (includeReportErrors) && (documentErrors != null) ){
			// make sure we have a non-null itemSeparator
			if (itemSeparator == null) {
				itemSeparator = StringUtils.NEWLINE;
			} 
 
		
			for (int x = 0; x < this.size(); x++) {

				ReportError err = this.getReportError(x);
				
				// Entries that come back null are skipped, and no separator is written for them.
				if (err != null) {
					// A separator goes only between items, so there is none at the start when the
					// base message is empty. Example: base "B" with reports R1 and R2 gives "B\nR1
					// [id1]: m1\nR2 [id2]: m2".
					if (messageBuf.length() > 0) {
						messageBuf.append(itemSeparator);
					}
					messageBuf.append(err.getName() + " [" + err.getID() + "]: "); //$NON-NLS-1$ //$NON-NLS-2$
					messageBuf.append(err.getErrorMessage());
				}
			}
		}

		return messageBuf.toString();
	}	
	
	
	/*
	* Internal class to store details of the error message sent by the server.
	*/
	private static class ReportError {

		String did;
		String name;
		String errorMessage;
		String errorCode;
		List<DBRole> dbRoles;

		ReportError(String did, String name, String errorMessage) {
			this.did = did;
			this.name = name;
			this.errorMessage = errorMessage;
		}
		ReportError(String did, String name, String errorMessage, String errorCode) {
			this(did, name, errorMessage);
			this.errorCode = errorCode;
		}
		ReportError(String did, String name, String errorMessage, String errorCode, List<DBRole> dbRoles) {
			this(did, name, errorMessage, errorCode);
			this.dbRoles = dbRoles;
		}


		String getName() {
			return name;
		}

		String getErrorMessage() {
			return errorMessage;
		}

		String getID() {
			return did;
		}

		String getErrorCode() {
			return errorCode;
		}
		
		List<DBRole> getDbRoles() {
			return dbRoles;
		}

		void setDbRoles(List<DBRole> dbRoles) {
			this.dbRoles = dbRoles;
		}
	}


	public static class DBRole {

		private String did;
		private String type;
		private Boolean isOAuthDB;
		private String dbms;

		public DBRole(String did, String type, Boolean isOAuthDB, String dbms) {
			this.did = did;
			this.type = type;
			this.isOAuthDB = isOAuthDB;
			this.dbms = dbms;
		}

		public String getID() {
			return did;
		}

		public String getType() {
			return type;
		}

		public Boolean getIsOAuthDB() {
			return isOAuthDB;
		}

		public String getName() {
			return dbms;
		}
	}

	/**
	 * Keeps report errors in the order their closing rwee tags were parsed. The list stays null
	 * until the first report is added; until then size() is 0 and the accessors return null.
	 */
	private static class DocumentErrors {
		
		private static final String CLASSNAME = "com.ralrerix.webapi.MSTRDocumentException$DocumentErrors"; //$NON-NLS-1$
		
		private List<ReportError> documentErrorList;
		
		DocumentErrors(String documentMessage) {
			
			try {
				// Parse documentMessage
				SAXSupport.getInstance().parse(documentMessage, new ErrorMessageHandler());
			}
			catch (Exception e) {
				Log.logger.logp(Level.WARNING, CLASSNAME, "<init>", " Document Message could not be retrieved from Document Exception.", e); //$NON-NLS-1$ 
			}

		}
		
		
		String getDetailedErrorMessage() {
			return ErrorMsgLib.getAndFormatString(-2147205026);
		}
		
		String getDetailedErrorMessage(int lcId) {
			return ErrorMsgLib.getAndFormatString(ErrorMsgLib.convertLCIDToJavaLocale(lcId), -2147205026);
		}
		
		List<ReportError> getDocumentErrorList() {
			if (documentErrorList == null) {
				documentErrorList = new ArrayList<ReportError>();
			}
			return documentErrorList;
		}
		
		/**
		 * Three outcomes: null when no report was parsed, "" for an out-of-range index, otherwise
		 * the stored value, which is null if the attribute was absent.
		 */
		String getReportID(int index) {
			if (this.documentErrorList != null) {
				try {
					return documentErrorList.get(index).getID();
				}
				catch (RuntimeException e) {
					return ""; //$NON-NLS-1$
				}
			}
			return null;
		}
		
		String getReportName(int index) {
			if (this.documentErrorList != null) {
				try {
					return documentErrorList.get(index).getName();
				}
				catch (RuntimeException e) {
					return ""; //$NON-NLS-1$
				}
			}
			return null;
		}
		
		/**
		 * An out-of-range index gives an empty list, but a report with no dbr elements gives null.
		 */
		List<DBRole> getReportDBRoles(int index) {
			if (this.documentErrorList != null) {
				try {
					return documentErrorList.get(index).getDbRoles();
				}
				catch (RuntimeException e) {
					return Collections.emptyList();
				}
			}
			return null;
		}
		
		String getReportErrorMessage(int index) {
			if (this.documentErrorList != null) {
				try {
					return documentErrorList.get(index).getErrorMessage();
				}
				catch (RuntimeException e) {
					return ""; //$NON-NLS-1$
				}
			}
			return null;
		}
		
		String getReportErrorCode(int index) {
			if (this.documentErrorList != null) {
				try {
					return documentErrorList.get(index).getErrorCode();
				}
				catch (RuntimeException e) {
					return ""; //$NON-NLS-1$
				}
			}
			return null;
		}

		/**
		 * An out-of-range index gives null here, which getMessage relies on to skip the entry.
		 */
		ReportError getReportError(int index) {
			if (this.documentErrorList != null) {
				try {
					return documentErrorList.get(index);
				}
				catch (RuntimeException e) {
					return null;
				}
			}
			return null;
		}
		
		int size() {
			return (documentErrorList != null ? documentErrorList.size(): 0);
		}
		
		private class ErrorMessageHandler extends AbstractHandler {

			private final static String CLASSNAME = "com.ralrerix.webapi.MSTRDocumentException$DocumentErrors$ErrorMessageHandler"; //$NON-NLS-1$

			private ReportError reportError = null;
			

			public ErrorMessageHandler() {
				super();
			}

			protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
				// emsg is itself an XML string, read by a second handler; if that parse fails the
				// report message stays "".
				if ("rwee".equals(localName)) { //$NON-NLS-1$
					// Reference Element <rwee did="" n="" er="" emsg="">
					String reportMessage = attrs.getValue("emsg"); //$NON-NLS-1$
					String reportMessageFromXML = ""; //$NON-NLS-1$
					
					// Get the Report Message from Report Error Message
					IndividualReportMessageHandler indivReportMessageHandler = new IndividualReportMessageHandler();
					try {
						SAXSupport.getInstance().parse(reportMessage, indivReportMessageHandler);
						reportMessageFromXML = indivReportMessageHandler.getReportMessage();
					}
					catch (Exception e) {
						Log.logger.logp(Level.WARNING, CLASSNAME, "doStartElement", " Report Message could not be retrieved from Document Exception.", e); //$NON-NLS-1$ //$NON-NLS-2$
					}
					
					// The report is stored only at the matching end tag; a second rwee start
					// before that replaces the pending one.
					reportError = new ReportError(attrs.getValue("did"), attrs.getValue("n"), reportMessageFromXML, attrs.getValue("er")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					
				}
				else if ("dbr".equals(localName)) { // DBRole //$NON-NLS-1$
					// Reference Element <dbr did="" n="" is_oauthdb="" dbms="">
					if (reportError != null) {
						// Reached only while an rwee is open; the role list is created at the
						// first dbr.
						if (reportError.getDbRoles() == null) {
							reportError.setDbRoles(new ArrayList<DBRole>());
						}
						// isOAuthDB is true only for the value "1"; the type comes from the n
						// attribute and getName returns dbms.
						DBRole dbr = new DBRole(attrs.getValue("did"), //$NON-NLS-1$
											attrs.getValue("n"), //$NON-NLS-1$
											"1".equals(attrs.getValue("is_oauthdb")), //$NON-NLS-1$ //$NON-NLS-2$
											attrs.getValue("dbms")); //$NON-NLS-1$
						reportError.getDbRoles().add(dbr);
					}
				}
			}
			
			protected void doEndElement(String uri, String localName, String qName) throws SAXException {
				if ("rwee".equals(localName)) { //$NON-NLS-1$
					// Reference End Element </rwee>
					// Save ReportError for current reference
					if (reportError != null) {
						// Reset after adding, so a dbr that follows a closed rwee is ignored.
						getDocumentErrorList().add(reportError);
						reportError = null;
					}
				}
			}
			
		}

		
		private static class IndividualReportMessageHandler extends AbstractHandler {
			
			private String reportMessage = null;
			
			IndividualReportMessageHandler() {
				super();
			}
			
			protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
				// With several er elements the last esr wins; it stays null when none appears.
				if ("er".equals(localName)) { //$NON-NLS-1$
					reportMessage = attrs.getValue("esr"); //$NON-NLS-1$
				}
			}

			String getReportMessage() {
				return reportMessage;
			}

			protected void doEndElement(String uri, String localName, String qName) throws SAXException {
				// Do Nothing

			}
		}		
	}
}
