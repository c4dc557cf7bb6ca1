/*
 * Wraps a session id in one of three typed variants: master, config and project. All of them pass
 * every accessor and add method through to one ACMSessionIdParser held in mParser. Each variant
 * returns itself from its matching cast method and an Optional of itself from its matching getter.
 * The other cast methods log at SEVERE and throw ACMException, and the other getters return empty.
 * Clone builds a fresh instance of the same variant from the augmented session id. Equality,
 * ordering and hashing rest on the plain session id, and equality also checks the SS project id
 * when both sides have one.
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.IDSSXMLSessionId;
import com.ralrerix.webapi.IDSSXMLSessionIdParser;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Objects;
import java.util.Optional;

/**
 * The final mParser field holds all of the state. Subclasses only decide which typed views
 * succeed, so all id data lives in the parser.
 */
public abstract class ACMSessionId implements IDSSXMLSessionId, Comparable<ACMSessionId> {
  /**
   * The parser is built here from the raw string and the type tag. An MSTRWebAPIException from
   * building it propagates, so no instance is created.
   */
  public ACMSessionId(String sessionId, TYPE type) throws MSTRWebAPIException {
    mParser = new ACMSessionIdParser(sessionId, type);
  }

  /**
   * The reference is stored, not rebuilt, so add calls through any holder of the same parser reach
   * the same state. A parser of another implementation fails the cast with ClassCastException.
   * getType then reports the parser's own type, which is not checked against the subclass.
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
   * add methods change the parser state that the getters and getAugmentedSessionId read.
   */
  @Override
  public void addLocale(int locale) throws MSTRWebAPIException {
    mParser.addLocale(locale);
  }

  @Override
  public boolean hasLocale() {
    return mParser.hasLocale();
  }

  /**
   * Throwing form of the locale lookup; getLocaleOpt gives the same value as an Optional, and
   * hasLocale can be checked first.
   */
  @Override
  public int getLocale() throws MSTRWebAPIException {
    return mParser.getLocale();
  }

  @Override
  public Optional<Integer> getLocaleOpt() {
    return mParser.getLocaleOpt();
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
  public Optional<Integer> getRetValOpt() {
    return mParser.getRetValOpt();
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
  public Optional<String> getMessageIdOpt() {
    return mParser.getMessageIdOpt();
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
  public Optional<String> getProjectIdOpt() {
    return mParser.getProjectIdOpt();
  }

  @Override
  public void addSSProjectId(String ssProjectId) throws MSTRWebAPIException {
    mParser.addSSProjectId(ssProjectId);
  }

  @Override
  public boolean hasSSProjectId() {
    return mParser.hasSSProjectId();
  }

  @Override
  public String getSSProjectId() throws MSTRWebAPIException {
    return mParser.getSSProjectId();
  }

  @Override
  public Optional<String> getSSProjectIdOpt() {
    return mParser.getSSProjectIdOpt();
  }

  /**
   * Clone in each variant feeds this value back into the string constructor.
   */
  @Override
  public String getAugmentedSessionId() {
    return mParser.getAugmentedSessionId();
  }

  @Override
  public String getObscuredAugmentedSessionId() {
    return mParser.getObscuredAugmentedSessionId();
  }

  @Override
  public abstract IConfigSessionId castConfigSessionId() throws MSTRWebAPIException;

  @Override
  public abstract IProjectSessionId castProjectSessionId() throws MSTRWebAPIException;

  @Override
  public abstract ACMSessionId Clone() throws MSTRWebAPIException;

  /**
   * Orders by String.compareTo on the plain session ids alone; for example "A1" sorts before "B0"
   * whatever SS project ids either side carries.
   */
  @Override
  public int compareTo(ACMSessionId o) {
    return mParser.getSessionId().compareTo(o.mParser.getSessionId());
  }

  /**
   * Any ACMSessionId subclass can match, so a master and a project id with the same session id and
   * no SS project ids are equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ACMSessionId)) {
      return false;
    }
    ACMSessionId acmObj = (ACMSessionId) obj;

    // When both carry a SS project id, it must match as well as the session id
    if (mParser.hasSSProjectId() && acmObj.mParser.hasSSProjectId()) {
      // getSSProjectId declares MSTRWebAPIException even after hasSSProjectId, so the comparison
      // is guarded.
      try {
        return mParser.getSessionId().equals(acmObj.mParser.getSessionId()) &&
               mParser.getSSProjectId().equals(acmObj.mParser.getSSProjectId());
      } catch (MSTRWebAPIException e) {
        // After logging, control falls through to the session-id-only comparison below rather than
        // returning false.
        Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                        StringUtils.getCurrentMethodName(), e.getLocalizedMessage());
      }
    }
    // Reached when either side lacks an SS project id or the lookup failed; for example "X"
    // carrying an SS project id equals "X" without one.
    return mParser.getSessionId().equals(acmObj.mParser.getSessionId());
  }

  @Override
  public int hashCode() {
    // Hashes the session id alone. Objects that equals accepts always share that id, so equal
    // objects get equal hashes.
    return Objects.hash(mParser.getSessionId());
  }


  /**
   * Master variant: only castMasterSessionId and getMasterSessionId succeed; the config and
   * project views are refused.
   */
  public static class MasterSessionId extends ACMSessionId implements IMasterSessionId {
    public MasterSessionId(String sessionId) throws MSTRWebAPIException {
      super(sessionId, TYPE.MASTER_SESSION_ID);
    }

    public MasterSessionId(IDSSXMLSessionIdParser parser) throws MSTRWebAPIException {
      super(parser);
    }

    /**
     * Re-parses the augmented string as a master id, so the copy gets its own parser instead of
     * sharing this one.
     */
    @Override
    public MasterSessionId Clone() throws MSTRWebAPIException {
      return new MasterSessionId(getAugmentedSessionId());
    }

    @Override
    public IMasterSessionId castMasterSessionId() {
      return this;
    }

    @Override
    public Optional<IMasterSessionId> getMasterSessionId() {
      return Optional.of(this);
    }

    @Override
    public IConfigSessionId castConfigSessionId() throws MSTRWebAPIException {
      String msg =
          "The operation failed because the session used to execute this operation is invalid.";
      Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                      StringUtils.getCurrentMethodName(), msg);
      // A mismatched cast is an error: the message is logged before the ACMException is thrown.
      // Callers wanting a non-throwing check use the Optional getters.
      throw new ACMException(msg, -2147206924);
    }

    @Override
    public Optional<IConfigSessionId> getConfigSessionId() {
      return Optional.empty();
    }

    @Override
    public IProjectSessionId castProjectSessionId() throws MSTRWebAPIException {
      String msg =
          "The operation failed because the session used to execute this operation is invalid.";
      Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                      StringUtils.getCurrentMethodName(), msg);
      throw new ACMException(msg, -2147206924);
    }

    @Override
    public Optional<IProjectSessionId> getProjectSessionId() {
      return Optional.empty();
    }
  }

  /**
   * Config variant: only the config cast and getter succeed; the master and project views are
   * refused.
   */
  public static class ConfigSessionId extends ACMSessionId implements IConfigSessionId {
    public ConfigSessionId(String sessionId) throws MSTRWebAPIException {
      super(sessionId, TYPE.CONFIG_SESSION_ID);
    }

    public ConfigSessionId(IDSSXMLSessionIdParser parser) throws MSTRWebAPIException {
      super(parser);
    }

    @Override
    public ConfigSessionId Clone() throws MSTRWebAPIException {
      // Re-parses the augmented string with the config type tag, giving the copy its own parser.
      return new ConfigSessionId(getAugmentedSessionId());
    }

    @Override
    public IMasterSessionId castMasterSessionId() throws MSTRWebAPIException {
      String msg =
          "The operation failed because the session used to execute this operation is invalid.";
      Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                      StringUtils.getCurrentMethodName(), msg);
      // Same logged ACMException and code as every other mismatched cast in this file.
      throw new ACMException(msg, -2147206924);
    }

    @Override
    public Optional<IMasterSessionId> getMasterSessionId() {
      return Optional.empty();
    }

    @Override
    public IConfigSessionId castConfigSessionId() {
      return this;
    }

    @Override
    public Optional<IConfigSessionId> getConfigSessionId() {
      return Optional.of(this);
    }

    @Override
    public IProjectSessionId castProjectSessionId() throws MSTRWebAPIException {
      String msg =
          "The operation failed because the session used to execute this operation is invalid.";
      Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                      StringUtils.getCurrentMethodName(), msg);
      throw new ACMException(msg, -2147206924);
    }

    @Override
    public Optional<IProjectSessionId> getProjectSessionId() {
      return Optional.empty();
    }
  }

  /**
   * Project variant: only the project cast and getter succeed; the master and config views are
   * refused.
   */
  public static class ProjectSessionId extends ACMSessionId implements IProjectSessionId {
    public ProjectSessionId(String sessionId) throws MSTRWebAPIException {
      super(sessionId, TYPE.PROJECT_SESSION_ID);
    }

    public ProjectSessionId(IDSSXMLSessionIdParser parser) throws MSTRWebAPIException {
      super(parser);
    }

    @Override
    public ProjectSessionId Clone() throws MSTRWebAPIException {
      // Re-parses the augmented string with the project type tag, giving the copy its own parser.
      return new ProjectSessionId(getAugmentedSessionId());
    }

    @Override
    public IMasterSessionId castMasterSessionId() throws MSTRWebAPIException {
      String msg =
          "The operation failed because the session used to execute this operation is invalid.";
      Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                      StringUtils.getCurrentMethodName(), msg);
      throw new ACMException(msg, -2147206924);
    }

    @Override
    public Optional<IMasterSessionId> getMasterSessionId() {
      return Optional.empty();
    }

    @Override
    public IConfigSessionId castConfigSessionId() throws MSTRWebAPIException {
      String msg =
          "The operation failed because the session used to execute this operation is invalid.";
      Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                      StringUtils.getCurrentMethodName(), msg);
      // The config view is refused for project ids in the same way as the master view above.
      throw new ACMException(msg, -2147206924);
    }

    @Override
    public Optional<IConfigSessionId> getConfigSessionId() {
      return Optional.empty();
    }

    @Override
    public IProjectSessionId castProjectSessionId() {
      return this;
    }

    @Override
    public Optional<IProjectSessionId> getProjectSessionId() {
      // Optional.of is safe here because this is never null.
      return Optional.of(this);
    }
  }

  /* Member vars */
  private final ACMSessionIdParser mParser;
}
