/*
 * Wraps a parsed session-id string in typed objects. Every accessor and add method forwards to the
 * one ACMSessionIdParser each instance holds, and that parser owns all values and the
 * optional-field flags. The three nested subclasses fix the session type when built from text.
 * Each one's cast methods return the instance for its own type and throw ACMException for the
 * other two. Clone turns the current state, including values added later, back into text and
 * parses it into a new object. Equality and hashing look only at the 32-character session part.
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.webapi.IDSSXMLSessionId;
import com.ralrerix.webapi.IDSSXMLSessionIdParser;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Objects;

public abstract class ACMSessionId implements IDSSXMLSessionId{

	/**
	 * Holds every value; add calls change it in place, so two ids built on the same parser object
	 * see each other's changes.
	 */
	private final ACMSessionIdParser mParser;
	
	public abstract IConfigSessionId castConfigSessionId() throws MSTRWebAPIException;
	public abstract IProjectSessionId castProjectSessionId() throws MSTRWebAPIException;
	public abstract ACMSessionId Clone() throws MSTRWebAPIException;

	/**
	 * Parses input after making sure it carries the given type. A '$' type already in the text
	 * that does not match throws ACMException.
	 */
	public ACMSessionId(String input, TYPE type) throws MSTRWebAPIException {
		mParser = new ACMSessionIdParser(input, type);
	}
	
	/**
	 * Keeps the given parser as is. It must be an ACMSessionIdParser or the cast throws
	 * ClassCastException, and its type is not compared with the subclass.
	 */
	public ACMSessionId(IDSSXMLSessionIdParser parser) throws MSTRWebAPIException {
		mParser = (ACMSessionIdParser) parser;
	}
	
	@Override
	public String getSessionId() {
		return mParser.getSessionId();
	}

	@Override
	public String getIServerNodeName() {
		return mParser.getIServerNodeName();
	}

	@Override
	public int getPort() {
		return mParser.getPort();
	}

	@Override
	public TYPE getType() {
		return mParser.getType();
	}

	/**
	 * Changes the parser in place; the session part, and so equality, stays the same.
	 */
	@Override
	public void addLocale(int locale) throws MSTRWebAPIException {
		mParser.addLocale(locale);
	}

	@Override
	public boolean hasLocale() {
		return mParser.hasLocale();
	}

	@Override
	public int getLocale() throws MSTRWebAPIException {
		return mParser.getLocale();
	}

	@Override
	public void addRetVal(int retVal) throws MSTRWebAPIException {
		mParser.addRetVal(retVal);
	}

	@Override
	public boolean hasRetVal() {
		return mParser.hasRetVal();
	}

	@Override
	public int getRetVal() throws MSTRWebAPIException {
		return mParser.getRetVal();
	}

	@Override
	public void addMessageId(String messageId) throws MSTRWebAPIException {
		mParser.addMessageId(messageId);
	}

	@Override
	public boolean hasMessageId() {
		return mParser.hasMessageId();
	}

	@Override
	public String getMessageId() throws MSTRWebAPIException {
		return mParser.getMessageId();
	}

	@Override
	public void addProjectId(String projectId) throws MSTRWebAPIException {
		mParser.addProjectId(projectId);
	}

	@Override
	public boolean hasProjectId() {
		return mParser.hasProjectId();
	}

	@Override
	public String getProjectId() throws MSTRWebAPIException {
		return mParser.getProjectId();
	}

	@Override
	public String getAugmentedSessionId() {
		return mParser.getAugmentedSessionId();
	}
	
	/**
	 * Only the 32-character session part counts, so ids that differ in node, port, type, locale or
	 * the other optional fields are equal. hashCode uses the same key so the two stay consistent.
	 */
	@Override
	public boolean equals(Object obj) {
	    if (this == obj) return true;
	    if (!(obj instanceof ACMSessionId)) return false;
	    
	    ACMSessionId other = (ACMSessionId) obj;
	    return this.mParser.getSessionId().equals(other.mParser.getSessionId());
	}
	
	@Override
	public int hashCode(){
		return Objects.hash(mParser.getSessionId()); 
	}
	
	public static class ProjectSessionId extends ACMSessionId implements IDSSXMLSessionId.IProjectSessionId {

		public ProjectSessionId(String input) throws MSTRWebAPIException {
			super(input, IDSSXMLSessionId.TYPE.PROJECT_SESSION_ID);
		}
		
		public ProjectSessionId(IDSSXMLSessionIdParser parser) throws MSTRWebAPIException {
			super(parser);
		}

		@Override
		public IDSSXMLSessionId.IMasterSessionId castMasterSessionId() throws MSTRWebAPIException {
			throw new ACMException("Not an Master Session Id");
		}

		@Override
		public IConfigSessionId castConfigSessionId() throws MSTRWebAPIException {
			throw new ACMException("Not a Config Session Id");
		}

		@Override
		public IProjectSessionId castProjectSessionId() throws MSTRWebAPIException {
			return this;
		}

		/**
		 * The rebuilt text ends with the parser's own type, so this throws a type mismatch when
		 * the parser came through the parser constructor from a non-project id.
		 */
		@Override
		public ProjectSessionId Clone() throws MSTRWebAPIException {
			return new ProjectSessionId(this.getAugmentedSessionId());
		}

	}
	
	public static class ConfigSessionId extends ACMSessionId implements IDSSXMLSessionId.IConfigSessionId {

		public ConfigSessionId(String input) throws MSTRWebAPIException {
			super(input, IDSSXMLSessionId.TYPE.CONFIG_SESSION_ID);
		}
		
		public ConfigSessionId(IDSSXMLSessionIdParser parser) throws MSTRWebAPIException {
			super(parser);
		}
		
		@Override
		public IMasterSessionId castMasterSessionId() throws MSTRWebAPIException {
			throw new ACMException("Not a Master Session Id");
		}

		@Override
		public IConfigSessionId castConfigSessionId() throws MSTRWebAPIException {
			return this;
		}

		@Override
		public IProjectSessionId castProjectSessionId() throws MSTRWebAPIException {
			throw new ACMException("Not a Projet Session Id");
		}

		@Override
		public ConfigSessionId Clone() throws MSTRWebAPIException {
			return new ConfigSessionId(this.getAugmentedSessionId());
		}

	}
	
	public static class MasterSessionId extends ACMSessionId implements IDSSXMLSessionId.IMasterSessionId {

		public MasterSessionId(String input) throws MSTRWebAPIException {
			super(input, IDSSXMLSessionId.TYPE.MASTER_SESSION_ID);
		}
		
		public MasterSessionId(IDSSXMLSessionIdParser parser) throws MSTRWebAPIException {
			super(parser);
		}

		@Override
		public IMasterSessionId castMasterSessionId() throws MSTRWebAPIException {
			return this;
		}

		@Override
		public IConfigSessionId castConfigSessionId() throws MSTRWebAPIException {
			throw new ACMException("Not a Csid");
		}

		@Override
		public IProjectSessionId castProjectSessionId() throws MSTRWebAPIException {
			throw new ACMException("Not a Psid");
		}

		@Override
		public MasterSessionId Clone() throws MSTRWebAPIException {
			return new MasterSessionId(this.getAugmentedSessionId());
		}

	}
	
}
