/*
 * Keeps one process-wide registry that links each master session id to its config session ids and
 * project session ids. For each of these it also keeps a TTL bundle, a preferred config session, a
 * remember-me token and a per-user mapping, and it resolves incoming session id strings to the
 * live session that should serve them. The static initializer creates one instance, which callers
 * reach through getInstance. Most public methods delegate to the private Maps class, which guards
 * every map with one shared RWLock. Resolution runs from resolveSessionId into hResolveSessionId,
 * which looks the string up and, for a master id, returns or creates a project session or a
 * preferred config session. SimultaneousSessionCreationManager makes threads that want the same
 * new session wait for one creator, and the remove and clear methods return the ids that still
 * have to be closed.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.IDSSXMLSessionId.IConfigSessionId;
import com.ralrerix.webapi.IDSSXMLSessionId.IMasterSessionId;
import com.ralrerix.webapi.IDSSXMLSessionId.IProjectSessionId;
import com.ralrerix.webapi.IDSSXMLSessionId.TYPE;
import com.ralrerix.webapi.acm.ACMClusterInfo;
import com.ralrerix.webapi.acm.ACMCreateSessionParams;
import com.ralrerix.webapi.acm.ACMGSSCredential;
import com.ralrerix.webapi.acm.ACMJwt;
import com.ralrerix.webapi.acm.ACMMasterSessionBundle;
import com.ralrerix.webapi.acm.ACMSeamlessSessionMaps;
import com.ralrerix.webapi.acm.ACMSessionBundle;
import com.ralrerix.webapi.acm.ACMSessionIdParser;
import com.ralrerix.webapi.acm.ACMTimeToLive;
import com.ralrerix.webapi.utils.BiMap;
import com.ralrerix.webapi.utils.RWLock;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;

/**
 * Instances come only from the static initializer and the deprecated start, because the
 * constructor is private. close() stops both background workers and then closes every session that
 * clearing the maps reports.
 */
public class ACMSessionIdResolver implements AutoCloseable {
  /**
   * Used as the logger source name when a wait in SimultaneousSessionCreationManager is
   * interrupted.
   */
  private static final String CLASSNAME = "com.ralrerix.webapi.ACMSessionIdResolver";

  /**
   * Holds all session state. Inner classes reach it through ACMSessionIdResolver.this, so each
   * reconstructor and SeamlessSession works on the maps of the resolver that created it.
   */
  private final Maps mMaps;
  /**
   * Created with sPeriodOfTimerMinutes in the constructor. It is closed by both stopThread() and
   * close().
   */
  private final ACMRefreshThread mRefreshThread;
  /**
   * Closed only by close(), after the refresh thread. stopThread() leaves it running.
   */
  private final ACMRCMTimer mRCMTimer;
  /**
   * Read only when an instance is constructed, so changing it later does not affect a thread that
   * already exists.
   */
  private static int sPeriodOfTimerMinutes = 1;

  /**
   * Holds the shared instance. stop() sets it to null, and the deprecated start refills it, so
   * getInstance can return null between the two.
   */
  private static AtomicReference<ACMSessionIdResolver> sSessionIdResolver = new AtomicReference<>();

  /**
   * Constant true, reported through getUseAsymmetricClustering.
   */
  private static final boolean sUseAsymmetricClustering = true;

  /**
   * Current user-affinity setting, shared by all instances. It is written only through
   * setUserAffinity.
   */
  private static AtomicBoolean sUserAffinity = new AtomicBoolean(false);
  /**
   * Starts true, so the first call to getNeedReadUserAffinity after class load returns true.
   */
  private static AtomicBoolean sNeedReadUserAffinity = new AtomicBoolean(true);

  /**
   * Don't change userAffinity usually. Force to read userAffinity if this time interval exceed this
   * time.
   */
  private static AtomicLong sLastCurrentTimeMS = new AtomicLong(System.currentTimeMillis());
  /**
   * 10 * 60 * 1000 = 600000 ms, which is ten minutes. getNeedReadUserAffinity compares the time
   * elapsed since the last setUserAffinity against this value.
   */
  private static final int sNeedReadUserAffinityTime = 10 * 60 * 1000;

  /**
   * Each process flag is a separate single bit, so any combination can be OR-ed into sProcessFlags
   * and tested with isProcessFlagOn.
   */
  public static final long RECONSTRUCT_SESSIONS = 0x00000002;
  public static final long COMPARE_PORTS = 0x00000004;
  public static final long ONLY_RECONSTRUCT_CONFIG_SESSION = 0x00000008;
  public static final long NO_FAILOVER = 0x00000010;
  public static final long CLOSE_PARTIAL_SESSION = 0x00000020;

  /**
   * Static, so a call to setProcessFlags on any instance changes the flags seen by every instance.
   */
  private static AtomicLong sProcessFlags = new AtomicLong();

  static {
    // Creates the instance eagerly at class load, so getInstance returns non-null until stop()
    // runs.
    sSessionIdResolver.set(new ACMSessionIdResolver());
  }

  /**
   * @return value of the process flags which determine the way to resolve sid
   */
  public long getProcessFlags() {
    return sProcessFlags.get();
  }

  /**
   * @param lProcessFlags the long value to process
   * @return true if the process flag is turned on, false if the process flag is turned off
   */
  public boolean isProcessFlagOn(long lProcessFlags) {
    // True when any bit of the argument is set. For example, with flags RECONSTRUCT_SESSIONS |
    // NO_FAILOVER = 0x12, asking for COMPARE_PORTS gives 0x12 & 0x04 = 0, which is false, while
    // asking for 0x14 gives 0x10, which is true.
    if ((sProcessFlags.get() & lProcessFlags) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Set new value to the processFlags to determine the way to
   * resolve sid.
   *
   * @param dwProcessFlags the new value that need to set to processFlags
   */
  public void setProcessFlags(long dwProcessFlags) {
    // Replaces the whole flag word rather than OR-ing into it. To turn one flag on, a caller must
    // combine it with getProcessFlags() first.
    sProcessFlags.set(dwProcessFlags);
  }

  /**
   * Records which finish call SeamlessSession.close must make on the seamless session maps.
   */
  private enum STATE {
    STATE_USED_CACHE, STATE_CREATE_NEW, STATE_FAILED
  }

  /**
   * Wraps one start/finish round on ACMSeamlessSessionMaps for use in try-with-resources. The
   * constructor starts the round, and close reports the outcome exactly once through
   * finishUseCache, finishSuccess or finishFail.
   */
  public class SeamlessSession implements AutoCloseable {
    private final IDSSXMLSessionId mRemoteSessionId;
    private IMasterSessionId mLocalMasterSessionId;
    private STATE mState;

    public SeamlessSession(IDSSXMLSessionId remoteSessionId) throws MSTRWebAPIException {
      mRemoteSessionId = remoteSessionId;
      // start returns a cached local master id for this remote id, or null when none is cached.
      mLocalMasterSessionId = ACMSessionIdResolver.this.mMaps.mACMSeamlessSessionMaps.start(remoteSessionId);
      // With no cached id the state is FAILED, so close calls finishFail unless setMasterSessionId
      // supplies a new id first.
      mState = mLocalMasterSessionId == null ? STATE.STATE_FAILED : STATE.STATE_USED_CACHE;
    }

    public IMasterSessionId getMasterSessionId() {
      return mLocalMasterSessionId;
    }

    /**
     * Storing a newly created master id moves the state to CREATE_NEW, so close reports it through
     * finishSuccess together with the remote id.
     */
    public void setMasterSessionId(IMasterSessionId localMasterSessionId) {
      mLocalMasterSessionId = localMasterSessionId;
      mState = STATE.STATE_CREATE_NEW;
    }

    @Override
    public void close() {
      switch (mState) {
        case STATE_USED_CACHE:
          ACMSessionIdResolver.this.mMaps.mACMSeamlessSessionMaps.finishUseCache(mRemoteSessionId,
              mLocalMasterSessionId);
          break;
        case STATE_CREATE_NEW:
          ACMSessionIdResolver.this.mMaps.mACMSeamlessSessionMaps.finishSuccess(mRemoteSessionId,
              mLocalMasterSessionId);
          break;
        case STATE_FAILED:
          ACMSessionIdResolver.this.mMaps.mACMSeamlessSessionMaps.finishFail(mRemoteSessionId);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Reconstructor that passes true to the base constructor. When the incoming id is a config
   * session id, it reuses that id as the master's config session instead of the one returned with
   * the JWT.
   */
  class AsymmetricReuseSessionReconstructor extends ACMSessionReconstructor {
    private IMasterSessionId mMasterSessionId;

    protected AsymmetricReuseSessionReconstructor(IDSSXMLServerSession ss,
        IDSSXMLSessionId sessionId, String usernameLogin, ACMGSSCredential cred,
        ACMCreateSessionParams params, ACMClusterInfo clusterInfo) throws MSTRWebAPIException {
      super(ss, sessionId, usernameLogin, cred, params, clusterInfo, true);
    }

    @Override
    public IConfigSessionId getConfigSession(CDSSXMLServerSessionImpl.GetJwtReturn getJwtRet)
        throws MSTRWebAPIException {
      // For an incoming config session id, the caller's id is returned in place of the JWT's
      // config session, so the new master is built on the session the caller already holds.
      if (mSessionId.getType() == TYPE.CONFIG_SESSION_ID) {
        if (isConfigSessionCloseable()) {
          mServerSession.CloseSession(getJwtRet.mConfigSessionId.getAugmentedSessionId(), 0);
        }
        // We're reusing the config session as the master session id, so
        // force it to remain open.
        return mSessionId.castConfigSessionId();
      }
      // Any other id type uses the config session that came back with the JWT.
      return getJwtRet.mConfigSessionId;
    }

    /**
     * See getConfigSession()
     */
    @Override
    public boolean isConfigSessionCloseable() {
      // The reused config session is reported as not closeable, so the base class keeps it open.
      if (mSessionId.getType() == TYPE.CONFIG_SESSION_ID) {
        return false;
      }
      return true;
    }

    @Override
    public void createMasterSessionIdIfNeeded(IConfigSessionId configSessionId,
        Optional<String> projectIdName, ACMJwt jwt, ACMGSSCredential cred,
        ACMCreateSessionParams params, int idleTimeoutSec, boolean closeable)
        throws MSTRWebAPIException {
      // The helper's config session id and optional project session id are passed straight into
      // the shared maps when the master is registered.
      ACMSessionDistributionHelper.MarriedConfigProjectSessionCreator helper =
          new ACMSessionDistributionHelper.MarriedConfigProjectSessionCreator(configSessionId,
              projectIdName);
      // Maps.createMasterSessionId returns the existing master if this config session is already
      // mapped, so repeated reconstruction on the same config session gives back the same master
      // id.
      mMasterSessionId = ACMSessionIdResolver.this.mMaps.createMasterSessionId(helper.mConfigSessionId,
          helper.mProjectSessionIdOpt, projectIdName, jwt, cred, params, mClusterInfo,
          idleTimeoutSec, closeable);
    }

    @Override
    public void createProjectSessionIfNeeded(IConfigSessionId configSessionId,
        ACMGSSCredential cred, ACMCreateSessionParams params, ACMJwt jwt)
        throws MSTRWebAPIException {
      // Only project session ids that carry a project id need a project entry under the new
      // master.
      if (mSessionId.getType() == TYPE.PROJECT_SESSION_ID) {
        if (mProjectIdOpt.isPresent()) {
          // This checks to make sure the TTL exists for this session
          IProjectSessionId tempPsid =
              ACMSessionIdResolver.this.mMaps.getProjectSessionId(mMasterSessionId, mProjectIdOpt.get());
          if (tempPsid == null) {
            // Registers the caller's existing project session id under the new master, without
            // asking the server for a new one. Passing false makes its bundle non-closeable, so
            // removing it does not report it for closing.
            ACMSessionIdResolver.this.mMaps.createProjectSessionId(mMasterSessionId, mProjectIdOpt.get(),
                mSessionId.castProjectSessionId(), mClusterInfo, false);
          }
        }
      }
    }

    @Override
    public IDSSXMLSessionId getSessionId() {
      return mMasterSessionId;
    }
  }

  /**
   * Reconstructor that passes false to the base constructor. It always uses the JWT's config
   * session and asks the server for a missing project session instead of reusing the incoming id.
   */
  class AsymmetricNewSessionReconstructor extends ACMSessionReconstructor {
    private IMasterSessionId mMasterSessionId;

    protected AsymmetricNewSessionReconstructor(IDSSXMLServerSession ss, IDSSXMLSessionId sessionId,
        String usernameLogin, ACMGSSCredential cred, ACMCreateSessionParams params,
        ACMClusterInfo clusterInfo) throws MSTRWebAPIException {
      super(ss, sessionId, usernameLogin, cred, params, clusterInfo, false);
    }

    @Override
    public IConfigSessionId getConfigSession(CDSSXMLServerSessionImpl.GetJwtReturn getJwtRet)
        throws MSTRWebAPIException {
      // The JWT's config session is always the one used, and isConfigSessionCloseable reports it
      // as closeable.
      return getJwtRet.mConfigSessionId;
    }

    /**
     * See getConfigSession()
     */
    @Override
    public boolean isConfigSessionCloseable() {
      return true;
    }

    @Override
    public void createMasterSessionIdIfNeeded(IConfigSessionId configSessionId,
        Optional<String> projectIdName, ACMJwt jwt, ACMGSSCredential cred,
        ACMCreateSessionParams params, int idleTimeoutSec, boolean closeable)
        throws MSTRWebAPIException {
      ACMSessionDistributionHelper.MarriedConfigProjectSessionCreator helper =
          new ACMSessionDistributionHelper.MarriedConfigProjectSessionCreator(configSessionId,
              projectIdName);
      mMasterSessionId = ACMSessionIdResolver.this.mMaps.createMasterSessionId(helper.mConfigSessionId,
          helper.mProjectSessionIdOpt, projectIdName, jwt, cred, params, mClusterInfo,
          idleTimeoutSec, closeable);
    }

    @Override
    public void createProjectSessionIfNeeded(IConfigSessionId configSessionId,
        ACMGSSCredential cred, ACMCreateSessionParams params, ACMJwt jwt)
        throws MSTRWebAPIException {
      if (mSessionId.getType() == TYPE.PROJECT_SESSION_ID) {
        if (mProjectIdOpt.isPresent()) {
          // This checks to make sure the TTL exists for this session
          IProjectSessionId tempPsid =
              ACMSessionIdResolver.this.mMaps.getProjectSessionId(mMasterSessionId, mProjectIdOpt.get());
          // A project session the maps do not know yet is created on the server for the new
          // master, rather than the caller's id being adopted as the reuse variant does.
          if (tempPsid == null) {
            mServerSession.CreateProjectSession(mMasterSessionId, mProjectIdOpt.get(),
                Optional.empty());
          }
        }
      }
    }

    @Override
    public IDSSXMLSessionId getSessionId() {
      return mMasterSessionId;
    }
  }

  /**
   * Common read view over config and project entries: the session id plus its TTL/cluster bundle.
   */
  public interface SessionIdInfo {
    public IDSSXMLSessionId getSessionId();

    public ACMSessionBundle getSidBundle();
  }

  /**
   * Snapshot entry for one config session. A null id is rejected with InvalidParameterException,
   * while a null bundle is accepted as given.
   */
  public static class ConfigSessionInfo implements SessionIdInfo {
    public final IConfigSessionId mConfigSessionId;
    public final ACMSessionBundle mSidBundle;

    public ConfigSessionInfo(IConfigSessionId configSessionId, ACMSessionBundle sidBundle) {
      if (configSessionId == null) {
        throw new InvalidParameterException();
      }
      mConfigSessionId = configSessionId;
      mSidBundle = sidBundle;
    }

    @Override
    public IDSSXMLSessionId getSessionId() {
      return mConfigSessionId;
    }

    @Override
    public ACMSessionBundle getSidBundle() {
      return mSidBundle;
    }
  }

  /**
   * Snapshot entry for one project session, keeping the project id next to its session id and
   * bundle. No argument is checked.
   */
  public static class ProjectSessionInfo implements SessionIdInfo {
    public final IProjectSessionId mProjectSessionId;
    public final String mProjectId;
    public final ACMSessionBundle mSidBundle;

    public ProjectSessionInfo(IProjectSessionId projectSessionId, String projectId,
        ACMSessionBundle sidBundle) {
      mProjectSessionId = projectSessionId;
      mProjectId = projectId;
      mSidBundle = sidBundle;
    }

    @Override
    public IDSSXMLSessionId getSessionId() {
      return mProjectSessionId;
    }

    @Override
    public ACMSessionBundle getSidBundle() {
      return mSidBundle;
    }
  }

  /**
   * Per-master snapshot built by enumSids. Its two maps are new HashMaps, so adding to them does
   * not change the resolver's maps, but the bundles inside are the stored objects.
   */
  public static class MasterSessionInfo {
    public final ACMMasterSessionBundle mSessionBundle;
    public final Map<IConfigSessionId, ConfigSessionInfo> mCSidInfo;
    public final Map<IProjectSessionId, ProjectSessionInfo> mPSidInfo;

    public MasterSessionInfo(ACMMasterSessionBundle sessionBundle) {
      mSessionBundle = sessionBundle;
      mCSidInfo = new HashMap<>();
      mPSidInfo = new HashMap<>();
    }
  }

  /**
   * Result of enumSids, keyed by master id.
   */
  public static class EnumInfo {
    public final Map<IMasterSessionId, MasterSessionInfo> mMasterSessionInfo;

    public EnumInfo() {
      mMasterSessionInfo = new HashMap<>();
    }
  }

  /**
   * Result of getAllProjectsToConnect: the master id and the requested project ids that have no
   * project session under it yet.
   */
  public static class ProjectsToConnect {
    public final IMasterSessionId mMasterSessionId;
    public final ArrayList<String> mPids;

    public ProjectsToConnect(IMasterSessionId masterSessionId) {
      mMasterSessionId = masterSessionId;
      mPids = new ArrayList<>();
    }
  }

  /**
   * Pairs the session ids released by removing a master with that master's bundle, which close()
   * needs to close them.
   */
  public static class ClearInfo {
    public final Collection<IDSSXMLSessionId> mSessionIds;
    public final ACMMasterSessionBundle mMasterSessionBundle;

    public ClearInfo(Collection<IDSSXMLSessionId> sessionIds,
        ACMMasterSessionBundle masterSessionBundle) {
      mSessionIds = sessionIds;
      mMasterSessionBundle = masterSessionBundle;
    }
  }

  /**
   * Stops only the refresh thread. The RCM timer and all maps stay as they are.
   */
  public void stopThread() {
    mRefreshThread.close();
  }

  /**
   * Exposes the shared lock, so a caller can hold it across several calls that must see one
   * consistent state.
   */
  public RWLock getLock() {
    return mMaps.getLock();
  }

  public Map<IDSSXMLSessionId, Boolean> enumIsCloseable(IMasterSessionId mid) {
    return mMaps.enumIsCloseable(mid);
  }

  public EnumInfo enumSids() {
    return mMaps.enumSids();
  }

  public ACMMasterSessionBundle getMasterSessionBundle(IDSSXMLSessionId sid)
      throws MSTRWebAPIException {
    return mMaps.getMasterSessionBundle(sid);
  }

  public ACMMasterSessionBundle getMasterSessionBundle(IMasterSessionId mid) {
    return mMaps.getMasterSessionBundle(mid);
  }

  public String resolveClusterName(String machineName, int port) throws MSTRWebAPIException {
    // Looks up the cluster the node belongs to in the global cluster map and returns its name.
    return ACMClusterMap.getInstance().getCluster(machineName, port).getClusterName();
  }

  public ACMTimeToLive getTtl(IDSSXMLSessionId sid) throws MSTRWebAPIException {
    return mMaps.getSessionIdTtl(sid);
  }

  public ACMSessionBundle getSessionBundle(IDSSXMLSessionId sid) throws MSTRWebAPIException {
    return mMaps.getSessionBundle(sid);
  }

  public IMasterSessionId createMasterSessionId(IConfigSessionId csid,
      Optional<IProjectSessionId> psidOpt, Optional<String> projectIdOpt, ACMJwt jwt,
      ACMGSSCredential cred, ACMCreateSessionParams params, ACMClusterInfo cluster,
      int idleTimeoutSec, boolean closeable) throws MSTRWebAPIException {

    return mMaps.createMasterSessionId(csid, psidOpt, projectIdOpt, jwt, cred, params, cluster,
        idleTimeoutSec, closeable);
  }

  public void createConfigSessionId(IMasterSessionId mid, IConfigSessionId csid,
      ACMClusterInfo clusterInfo, boolean closeable) throws MSTRWebAPIException {
    mMaps.createConfigSessionId(mid, csid, clusterInfo, closeable);
  }

  public List<ProjectSessionInfo> getProjectSessionInfos(IMasterSessionId masterSessionId) {
    return mMaps.getProjectSessionInfos(masterSessionId);
  }

  public Collection<ConfigSessionInfo> getConfigSessionInfos(IMasterSessionId masterSessionId) {
    return mMaps.getConfigSessionInfos(masterSessionId);
  }

  public String getProjectId(IProjectSessionId psid) throws MSTRWebAPIException {
    return mMaps.getProjectId(psid);
  }

  public ProjectsToConnect getAllProjectsToConnect(IMasterSessionId mid,
      Collection<String> pidsWeNeedAccessTo) throws MSTRWebAPIException {
    return mMaps.getAllProjectsToConnect(mid, pidsWeNeedAccessTo);
  }

  /**
   * Dispatches on the id's type to the matching Maps removal and returns the ids the caller should
   * close. A null id is logged and gives an empty list. A checked API failure gives an empty list
   * silently, and any other exception is logged at SEVERE before an empty list is returned.
   */
  public Collection<IDSSXMLSessionId> removeSessionId(IDSSXMLSessionId sid) {
    if (sid == null) {
      Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
          StringUtils.getCurrentMethodName(), "Try to remove session Id null");
      return new ArrayList<>();
    }
    try {
      switch (sid.getType()) {
        case MASTER_SESSION_ID:
          return mMaps.removeMasterSessionId(sid.castMasterSessionId());
        case CONFIG_SESSION_ID:
          return mMaps.removeCsid(sid.castConfigSessionId());
        case PROJECT_SESSION_ID:
          return mMaps.removePsid(sid.castProjectSessionId());
        default:
          break;
      }
      // Any type outside the three cases is cast to a project session id. If that cast throws, the
      // catch below returns an empty list.
      return mMaps.removePsid(sid.castProjectSessionId());
    } catch (MSTRWebAPIException e) {
      return new ArrayList<>();
    } catch (Exception e) {
      String msg =
          "Remove session Id: " + sid + " throws exception " + e.getLocalizedMessage();
      Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
          StringUtils.getCurrentMethodName(), msg);
      return new ArrayList<>();
    }
  }

  public Collection<IDSSXMLSessionId> removeSessionIds(
      Collection<IConfigSessionId> configSessionIds) {
    // Removes a batch of config sessions under one write lock and returns everything the caller
    // must close.
    return mMaps.removeCsids(configSessionIds);
  }

  /**
   * Empties every map and returns, per master, the ids to close and the master bundle needed to
   * close them.
   */
  public Map<IMasterSessionId, ClearInfo> clear() {
    return mMaps.clear();
  }

  public String printContents() {
    return mMaps.printContents();
  }

  public IDSSXMLSessionId getSessionId(String augmentedSid) {
    return mMaps.getSessionId(augmentedSid);
  }

  /**
   * Checks the live maps first and then the dead-session map, so a recently removed config or
   * project id can still be traced to its master.
   */
  public Optional<IMasterSessionId> convertToMasterSessionId(IDSSXMLSessionId sessionId) {
    if (sessionId == null) {
      return Optional.empty();
    }
    Optional<IMasterSessionId> result = mMaps.convertToMasterSessionId(sessionId);
    if (result.isPresent()) {
      return result;
    }
    return mMaps.mDeadSessionMap.convertToMasterSessionIdFromDead(sessionId);
  }

  public IMasterSessionId getMasterSessionId(String augmentedSid) throws MSTRWebAPIException {
    return mMaps.getMasterSessionId(augmentedSid);
  }

  /**
   * Returns the JWT lifetime in seconds, or -1 for an unknown master.
   */
  public int getRememberMeTimeoutByMasterSessionId(IMasterSessionId masterSessionId) {
    return mMaps.getRememberMeTimeoutByMasterSessionId(masterSessionId);
  }

  public String getRememberMeTokenByMasterSessionId(IMasterSessionId masterSessionId) {
    return mMaps.getRememberMeTokenByMasterSessionId(masterSessionId);
  }

  /**
   * Rotates the token only when the caller presents the current, updatable token. Otherwise it
   * returns the token now stored. See Maps.updateRememberMeToken.
   */
  public String updateRememberMeToken(String rememberMeToken, String augmentedMasterSessionId) {
    return mMaps.updateRememberMeToken(rememberMeToken, augmentedMasterSessionId);
  }

  /**
   * Also accepts a token that was replaced but not yet cleared by cleanUpReplacedRememberMeCookie.
   */
  public IMasterSessionId getMasterSessionIdByRememberMeToken(String rememberMeToken) {
    return mMaps.getMasterSessionIdByRememberMeToken(rememberMeToken);
  }

  /**
   * Forgets replaced tokens whose grace period, counted from their first recorded access, has
   * passed.
   */
  public void cleanUpReplacedRememberMeCookie(long graceTimeMillis) {
    mMaps.cleanUpReplacedRememberMeCookie(graceTimeMillis);
  }

  /**
   * @deprecated This function is deprecated,please use
   *             {@link #extendTtlsByIdleTimeoutEx(IDSSXMLSessionId)}
   */
  @Deprecated
  public void extendTtlsByIdleTimeout(IDSSXMLSessionId sessionId) throws MSTRWebAPIException {
    // Kept only for callers of the older signature. It forwards to the Ex variant, which declares
    // no checked exception.
    extendTtlsByIdleTimeoutEx(sessionId);
  }

  /**
   * Holds the write lock across both steps, so the session bundle and the master bundle are
   * extended together and no reader sees one without the other.
   */
  public void extendTtlsByIdleTimeoutEx(IDSSXMLSessionId sessionId) {
    try (RWLock.Lock lock = getLock().GetWriteLock()) {
      // One timestamp is shared by every bundle touched, so all extended TTLs are computed from
      // the same instant.
      Calendar now = Calendar.getInstance();
      // Extends only config or project bundles. For a master id this call changes nothing, because
      // the primary branch handles only those two types.
      mMaps.extendTtlByIdleTimeout(sessionId, now, true);
      IDSSXMLSessionId.TYPE type = sessionId.getType();
      // A master id that carries a project id is handled like a project session, so its master TTL
      // is extended in the switch below.
      if (type == TYPE.MASTER_SESSION_ID && sessionId.hasProjectId()) {
        type = TYPE.PROJECT_SESSION_ID;
      }
      // A plain master id takes the MASTER case and stops. Config and project ids, and master ids
      // carrying a project id, also extend the master TTL found through getMasterSessionId.
      switch (type) {
        case MASTER_SESSION_ID:
          break;
        case CONFIG_SESSION_ID:
        case PROJECT_SESSION_ID:
        default:
          mMaps.extendMasterSessionTtlByIdleTimeout(sessionId, now);
      }
    }
  }

  /**
   * Sets TTLs instead of extending them. It follows the same rule as extendTtlsByIdleTimeoutEx for
   * which ids also move the master TTL.
   */
  public void setTtls(IDSSXMLSessionId sessionId, Calendar time) throws MSTRWebAPIException {
    try (RWLock.Lock lock = getLock().GetWriteLock()) {
      // Maps.setTtl goes through getSessionBundle, which returns null for master ids, so only a
      // config or project bundle is set here.
      mMaps.setTtl(sessionId, time);
      IDSSXMLSessionId.TYPE type = sessionId.getType();
      if (type == TYPE.MASTER_SESSION_ID && sessionId.hasProjectId()) {
        type = TYPE.PROJECT_SESSION_ID;
      }
      switch (type) {
        case MASTER_SESSION_ID:
          break;
        case CONFIG_SESSION_ID:
        case PROJECT_SESSION_ID:
        default:
          mMaps.setMasterSessionTtl(sessionId, time);
      }
    }
  }

  public IConfigSessionId getConfigSessionId(IMasterSessionId id, String machineName, int port) {
    // Finds the config session registered for the given node and port under this master, or null.
    return mMaps.getConfigSessionId(id, machineName, port);
  }

  /**
   * The flag named force works as a no-creation switch. When set, a missing preferred session
   * gives null instead of a new session, and hResolveSessionId passes its noCreation value here.
   */
  public IConfigSessionId getPreferredConfigSessionId(IMasterSessionId id,
      Optional<HashSet<ACMClusterMapKey.Key>> keysToBeSkipArray, boolean force)
      throws MSTRWebAPIException {
    // Maps.getPreferredConfigSessionId may itself pick another live config session, or derive one
    // from a cached project session, before creation is needed.
    IConfigSessionId preferredCsid = mMaps.getPreferredConfigSessionId(id);
    if (preferredCsid != null) {
      return preferredCsid;
    }
    if (force) {
      return null;
    }
    // The master bundle supplies the cluster name for the new session's cluster info, so a missing
    // bundle stops the call before any server work.
    ACMMasterSessionBundle masterSession = mMaps.getMasterSessionBundle(id);
    if (masterSession == null) {
      throw new MSTRWebAPIException(
          "Cannot find " + id + " in the maps");
    }
    // try-with-resources makes sure close() runs on every path. That removes the manager from the
    // shared map and wakes any threads waiting on it, even when creation throws.
    try (SimultaneousSessionCreationManager<IConfigSessionId> ssMgr =
             startCreatePreferredConfigSessionId(id)) {

      try {
        // A non-null id here means the maps already held one or another thread created it while
        // this one waited. Only the thread that registered the manager sees null and goes on to
        // create.
        IConfigSessionId sessionId = ssMgr.getSessionId();
        if (sessionId != null) {
          return sessionId;
        }
        sessionId = createNewConfigSessionId(id, keysToBeSkipArray);
        // finish records the new id as the preferred config session. The true passed here ends up
        // as the closeable flag of its stored bundle, so a later removal reports this session for
        // closing.
        ssMgr.finish(sessionId, new ACMClusterInfo(sessionId.getIServerNodeName(), sessionId.getPort(),
            masterSession.mClusterName, getApplicationType(id)), true);
        return sessionId;
      } catch (Throwable e) {
        // Stores the failure before close() wakes the waiters, so their getSessionId rethrows it
        // instead of returning null. The original throwable is then rethrown to this caller.
        ssMgr.setError(new MSTRWebAPIException(e));
        throw e;
      }
    }
  }

  /**
   * Reads the application type from the master bundle, or throws when the master is unknown.
   * Callers use it to configure server sessions and cluster info.
   */
  public int getApplicationType(IMasterSessionId sessionId) throws MSTRWebAPIException {
    ACMMasterSessionBundle masterSession = mMaps.getMasterSessionBundle(sessionId);
    if (masterSession != null) {
      return masterSession.mCSParams.mApplicationType;
    }
    throw new MSTRWebAPIException(
        "Cannot find " + sessionId + " in the maps");
  }

  public IProjectSessionId getProjectSessionId(IMasterSessionId id, String projectId) {
    return mMaps.getProjectSessionId(id, projectId);
  }

  public void addCrossProjectCache(IMasterSessionId id, IConfigSessionId configId,
      Collection<String> projectIds) {
    // Replaces the cached project id set for this master and config session. An empty or null
    // collection removes the entry instead.
    mMaps.mCrossProjectCache.add(id, configId, projectIds);
  }

  public void removeCrossProjectCache(IMasterSessionId id) {
    mMaps.mCrossProjectCache.remove(id);
  }

  public Set<String> getCrossProjectCache(IMasterSessionId id, IConfigSessionId configId) {
    // Always returns a new set, which is empty when nothing is cached.
    return mMaps.mCrossProjectCache.get(id, configId);
  }

  public Collection<ACMClusterInfo> getMachinesWithConfigSessions(String userL, String clusterName,
      ACMUserMaps.FILTER filter) throws MSTRWebAPIException {
    return mMaps.mUserMaps.getMachinesWithConfigSessions(userL, clusterName, filter);
  }

  public String getUserLogin(IMasterSessionId id) throws MSTRWebAPIException {
    return mMaps.mUserMaps.getUserLogin(id);
  }

  public ACMProjectFenceTierCache getProjectFenceTierCache() {
    return mMaps.mProjectFenceTierCache;
  }

  public SimultaneousSessionCreationManager<IProjectSessionId> startCreateProjectSessionId(
      IMasterSessionId id, String projectId) {
    SSCMProjectSessionInfo projectInfo = new SSCMProjectSessionInfo(mMaps, projectId);
    return mMaps.startCreateSessionId(id, projectInfo);
  }

  public SimultaneousSessionCreationManager<IConfigSessionId> startCreateConfigSessionId(
      IMasterSessionId id, String machineName, int port) {
    SSCMConfigSessionInfo configInfo = new SSCMConfigSessionInfo(mMaps, machineName, port);
    return mMaps.startCreateSessionId(id, configInfo);
  }

  public SimultaneousSessionCreationManager<IConfigSessionId> startCreatePreferredConfigSessionId(
      IMasterSessionId id) {
    SSCMPreferredConfigSessionInfo preferredInfo = new SSCMPreferredConfigSessionInfo(mMaps);
    return mMaps.startCreateSessionId(id, preferredInfo);
  }

  @Override
  public void close() {
    // The background workers are stopped before the maps are cleared, so they do not act on
    // sessions while clear() removes them.
    mRefreshThread.close();
    mRCMTimer.close();
    for (Map.Entry<IMasterSessionId, ClearInfo> entry : clear().entrySet()) {
      ClearInfo clearInfo = entry.getValue();
      for (IDSSXMLSessionId sid : clearInfo.mSessionIds) {
        // Each close is attempted separately and its failure ignored, so one failing session does
        // not stop the rest from being closed.
        try {
          ACMSDKHelpers.close(sid, clearInfo.mMasterSessionBundle, null);
        } catch (Throwable ignored) {
        }
      }
    }
  }

  /**
   * Private, so instances are made only by the static initializer and the deprecated start.
   */
  private ACMSessionIdResolver() {
    mMaps = new Maps();
    mRefreshThread = new ACMRefreshThread(sPeriodOfTimerMinutes);
    mRCMTimer = new ACMRCMTimer();
  }

  /**
   * Creates a config session for the master on some cluster node and returns it without
   * registering it in the maps. Each candidate node is tried in order, and the first node that
   * succeeds wins.
   */
  public IConfigSessionId createNewConfigSessionId(IMasterSessionId masterSessionId,
      Optional<HashSet<ACMClusterMapKey.Key>> keysToBeSkip) throws MSTRWebAPIException {

    CDSSXMLServerSessionImpl cdssxmlServerSession =
        (CDSSXMLServerSessionImpl) DSSXMLClassFactory.getServerSessionInstance();
    // Starts from the master's own node and application type. Inside the loop, server name and
    // port are repointed at each candidate node.
    cdssxmlServerSession.putServerName(masterSessionId.getIServerNodeName());
    cdssxmlServerSession.putPort(masterSessionId.getPort());
    // getApplicationType throws for an unknown master, so the call fails here before the bundle
    // check below is reached.
    cdssxmlServerSession.putApplicationType(getApplicationType(masterSessionId));
    ACMMasterSessionBundle masterSession = getMasterSessionBundle(masterSessionId);
    if (masterSession == null) {
      throw new MSTRWebAPIException(
          "Cannot create Config Session because the Master Session Id is invalid");
    }
    List<CDSSXMLClusterNode> cdssxmlClusterNodes = new ArrayList<>();
    // When bit 0x200 is set in the master's session flags, only the master's own node is tried,
    // and only if the cluster map lists it as active.
    if ((masterSession.mCSParams.mSessionFlags & 0x200) != 0) {
      CDSSXMLClusterNode node = ACMClusterMap.getInstance().getClusterNode(
          masterSessionId.getIServerNodeName(), masterSessionId.getPort(),
          ACMClusterMap.ACTIVE_MODES.ACTIVE);
      if (node != null) {
        cdssxmlClusterNodes.add(node);
      }
    }

    // Otherwise, or when that node is not active, the candidate nodes come from the server
    // session's list of nodes to connect to for a config session.
    if (cdssxmlClusterNodes.isEmpty()) {
      cdssxmlClusterNodes.addAll(cdssxmlServerSession.getNodesToConnectForConfig(masterSessionId,
          masterSessionId.getIServerNodeName(), masterSessionId.getPort()));
    }

    Optional<MSTRWebAPIException> result = Optional.empty();
    for (CDSSXMLClusterNode cdssxmlClusterNode : cdssxmlClusterNodes) {
      // Nodes found in the optional skip set are passed over.
      if (keysToBeSkip.isPresent() && keysToBeSkip.get().contains(cdssxmlClusterNode)) {
        continue;
      }
      try {
        cdssxmlServerSession.putServerName(cdssxmlClusterNode.getNodeName());
        cdssxmlServerSession.putPort(cdssxmlClusterNode.getPort());
        return cdssxmlServerSession.CreateConfigSession(masterSessionId,
            cdssxmlClusterNode.getNodeName(), cdssxmlClusterNode.getPort(), false);
      } catch (MSTRWebAPIException e) {
        result = Optional.of(e);
        continue;
      } catch (Throwable e) {
        // Non-API throwables are wrapped, so the caller always receives the checked API exception.
        result = Optional.of(new MSTRWebAPIException(e));
        continue;
      }
    }
    // No node was tried at all, because the list was empty or every node was skipped, so a generic
    // error is thrown instead.
    if (!result.isPresent()) {
      result = Optional.of(new MSTRWebAPIException(
          "Cannot create a configuration session because there are no nodes in the cluster"));
    }
    throw result.get();
  }

  /**
   * Creates the project session on the master's node. The result is returned without being
   * registered in the maps.
   */
  private IProjectSessionId createNewProjectSessionId(IMasterSessionId id, String projectId)
      throws MSTRWebAPIException {
    CDSSXMLServerSessionImpl cdssxmlServerSession =
        (CDSSXMLServerSessionImpl) DSSXMLClassFactory.getServerSessionInstance();
    cdssxmlServerSession.putServerName(id.getIServerNodeName());
    cdssxmlServerSession.putPort(id.getPort());
    cdssxmlServerSession.putApplicationType(getApplicationType(id));
    return cdssxmlServerSession.CreateProjectSession(id, projectId, Optional.empty());
  }

  /**
   * The argument is ignored. A new instance is made only after stop() has cleared the previous
   * one. Synchronizing on the class object shares the monitor that stop() locks.
   */
  @Deprecated
  public static synchronized void start(boolean useShortClusterInfo) {
    if (sSessionIdResolver.get() == null) {
      sSessionIdResolver.set(new ACMSessionIdResolver());
    }
  }

  /**
   * Closes the shared resolver instance and clears it.
   */
  public static void stop() {
    // The unsynchronized check avoids taking the lock when already stopped. The check is repeated
    // under the lock so that two concurrent calls close the instance only once.
    if (sSessionIdResolver.get() != null) {
      synchronized (ACMSessionIdResolver.class) {
        if (sSessionIdResolver.get() != null) {
          // The instance is closed before the reference is cleared, so getInstance keeps returning
          // it while its sessions are being closed.
          sSessionIdResolver.get().close();
          sSessionIdResolver.set(null);
        }
      }
    }
  }

  /**
   * Returns true at most once for each time the flag is set, because getAndSet clears it. When the
   * flag is already clear, more than ten minutes since setUserAffinity re-arms the flag for the
   * next call. For example, after setUserAffinity at t=0, a call at 11 minutes re-arms and returns
   * false, and the following call returns true.
   */
  public boolean getNeedReadUserAffinity() {
    if (Boolean.TRUE == sNeedReadUserAffinity.getAndSet(false)) {
      return true;
    }
    long currentTime = System.currentTimeMillis();
    // sLastCurrentTimeMS changes only in setUserAffinity, so once ten minutes have passed, calls
    // alternate between re-arming and returning true until setUserAffinity runs again.
    if (currentTime - sLastCurrentTimeMS.get() > sNeedReadUserAffinityTime) {
      sNeedReadUserAffinity.set(true);
    }
    return false;
  }

  public boolean getUserAffinity() {
    return sUserAffinity.get();
  }

  public void setUserAffinity(boolean enable) {
    // The timestamp is stored before the value, and it restarts the ten-minute window checked by
    // getNeedReadUserAffinity.
    sLastCurrentTimeMS.set(System.currentTimeMillis());
    sUserAffinity.set(enable);
  }

  public static boolean getUseAsymmetricClustering() {
    return sUseAsymmetricClustering;
  }

  public static ACMSessionIdResolver getInstance() {
    // Null after stop() until start() runs again.
    return sSessionIdResolver.get();
  }

  /**
   * Maps the augmented id to its master id, checks that the node is in the cluster, and creates a
   * new config session there for that master. The new session is not registered in the maps by
   * this method.
   */
  public static IConfigSessionId resolveSessionId(String augmentedSessionId,
      String serverNodeName, int port) throws MSTRWebAPIException {
    CDSSXMLServerSessionImpl cdssxmlServerSession =
        (CDSSXMLServerSessionImpl) DSSXMLClassFactory.getServerSessionInstance();
    IMasterSessionId masterSessionId =
        getInstance().getMasterSessionId(augmentedSessionId);

    CDSSXMLClusterNode need =
        CDSSXMLAdmin.FindDSSXMLClusterNode(serverNodeName, port, false);
    // A node outside the cluster is reported as an error before any session is created.
    if (need == null) {
      throw new MSTRWebAPIException("Server name: " + serverNodeName + " is not in the cluster");
    }

    return cdssxmlServerSession.CreateConfigSession(masterSessionId, need.getNodeName(),
        need.getPort(), false);
  }

  public static IDSSXMLSessionId resolveSessionId(String sid) throws MSTRWebAPIException {
    // Creating variant: an id the maps do not know is parsed into a new, unregistered session id
    // object.
    return resolveSessionId(sid, false);
  }

  /**
   * @param sid the original sid
   * @return null if can't find in maps
   */
  public static IDSSXMLSessionId resolveSessionIdNoCreation(String sid) {
    // Lookup-only variant. An unknown id, or any checked failure while resolving, gives null.
    try {
      return resolveSessionId(sid, true);
    } catch (MSTRWebAPIException e) {
      return null;
    }
  }

  @SuppressWarnings("java:S3776")
  private static IDSSXMLSessionId resolveSessionId(String sid, boolean noCreation)
      throws MSTRWebAPIException {
    // An empty or null id is logged and gives null rather than an exception, even in the creating
    // variant.
    if (StringUtils.isEmpty(sid)) {
      MSTRWebAPIException e =
          new MSTRWebAPIException("Failed to resolve the session. The sessionID is null or empty.");
      Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
          StringUtils.getCurrentMethodName(), "EXCEPTION", e.getLocalizedMessage());
      return null;
    }

    ACMSessionIdResolver sessionIdResolver = getInstance();
    // The normal path, taken while an instance exists, resolves against the maps.
    if (sessionIdResolver != null) {
      return sessionIdResolver.hResolveSessionId(sid, Optional.empty(), noCreation);
    }

    // This is if the ACMSessionIdResolver is down temporarily
    try {
      // Without an instance the string is only parsed, so no lookup or creation happens.
      return IDSSXMLSessionId.Factory.CreateSessionId(sid);
    } catch (MSTRWebAPIException e) {
      // A string that fails to parse is retried using at most its first 32 characters as a project
      // session id. Math.min keeps a shorter string whole instead of failing the substring.
      String strippedSid = sid.substring(0, Math.min(32, sid.length()));
      try {
        return IDSSXMLSessionId.Factory.CreateSessionId(strippedSid).castProjectSessionId();
      } catch (MSTRWebAPIException e1) {
        Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
            StringUtils.getCurrentMethodName(), "EXCEPTION", e1);
        return null;
      }
    }
  }

  /**
   * Resolves an id string in four ways: unknown ids are returned parsed or as null; a master id
   * with a project id gets that project's session, created if needed; any other master id gets its
   * preferred config session; a known config or project id is returned as registered.
   */
  @SuppressWarnings({"java:S3776", "java:S135"})
  private IDSSXMLSessionId hResolveSessionId(String sid,
      Optional<HashSet<ACMClusterMapKey.Key>> keysToBeSkip, boolean noCreation)
      throws MSTRWebAPIException {
    String callingFunctionName = "";
    // The caller's method name is found only for the INFO trace entries below. When the frame two
    // levels up is named SessionID, the name stays empty and every trace entry is skipped.
    StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
    if (!stackTraceElements[2].getMethodName().equals("SessionID")) {
      callingFunctionName = Thread.currentThread().getStackTrace()[3].getMethodName();
      int index = 4;
      // Frames named Execute are passed over, so the trace names the first caller further up the
      // stack.
      while (callingFunctionName.equals("Execute")) {
        callingFunctionName = Thread.currentThread().getStackTrace()[index].getMethodName();
        ++index;
      }
    }

    // Returns the id only when the maps know it. For a master id, this means a bundle exists.
    IDSSXMLSessionId origSid = getSessionId(sid);
    if (origSid == null) {
      if (!callingFunctionName.isEmpty()) {
        StringBuffer sb = new StringBuffer();
        sb.append("<Call Method=\"").append(callingFunctionName).append("\">\r\n")
            .append("\t<InitialSid>").append(sid).append("</InitialSid>\r\n")
            .append("\t<ResolveSid>").append("same").append("</ResolveSid>\r\n")
            .append("</Call>\r\n");
        Log.logger.logp(Level.INFO, getClass().getName(), "resolveSessionId", sb.toString());
      }
      // An unknown id gives null under noCreation. Otherwise a freshly parsed id is returned,
      // which is not registered anywhere.
      if (noCreation) {
        return null;
      }
      return IDSSXMLSessionId.Factory.CreateSessionId(sid);
    } else if (origSid.getType() == TYPE.MASTER_SESSION_ID) {
      // A master id that carries a project id resolves to that project's session under the master.
      if (origSid.hasProjectId()) {
        IMasterSessionId origMsid = origSid.castMasterSessionId();
        IProjectSessionId projectId = getProjectSessionId(origMsid, origMsid.getProjectId());
        if (projectId != null && !callingFunctionName.isEmpty()) {
          StringBuffer sb = new StringBuffer();
          sb.append("<Call Method=\"").append(callingFunctionName).append("\">\r\n")
              .append("\t<InitialSid>").append(sid).append("</InitialSid>\r\n")
              .append("\t<ResolveSid>").append(projectId.getObscuredAugmentedSessionId())
              .append("</ResolveSid>\r\n").append("</Call>\r\n");
          Log.logger.logp(Level.INFO, getClass().getName(), "resolveSessionId", sb.toString());
        }
        if (projectId == null) {
          if (noCreation) {
            return null;
          }
          // A missing project session is created on the master's node. It is returned but not
          // added to the maps here.
          projectId = createNewProjectSessionId(origMsid, origMsid.getProjectId());
        }
        return projectId;
      }

      // A master id without a project id resolves to its preferred config session. noCreation is
      // passed as the force flag, so no session is created in lookup-only mode.
      return getPreferredConfigSessionId(origSid.castMasterSessionId(), keysToBeSkip, noCreation);
    }

    if (!callingFunctionName.isEmpty()) {
      StringBuffer sb = new StringBuffer();
      sb.append("<Call Method=\"").append(callingFunctionName).append("\">\r\n")
          .append("\t<InitialSid>").append(sid).append("</InitialSid>\r\n")
          .append("\t<ResolveSid>").append(origSid.getAugmentedSessionId())
          .append("</ResolveSid>\r\n").append("</Call>\r\n");
      Log.logger.logp(Level.INFO, getClass().getName(), "resolveSessionId", sb.toString());
    }
    // A registered config or project id resolves to itself.
    return origSid;
  }

  /**
   * This AutoCloseable is designed so that a manager can specify that he wants to create a session,
   * but wants other threads queued up because they desire to create the same session. Then, when
   * the original thread is done, it can set the session so the waiting threads get the object.
   */
  public static class SimultaneousSessionCreationManager <T extends IDSSXMLSessionId>
      implements AutoCloseable {
    private IDSSXMLSessionId.IMasterSessionId mMasterSessionId;
    /**
     * Package-visible, so Maps.printContents can read the connectivity info. It supplies the map
     * key, the lookup in the maps and the finish step for one kind of session.
     */
    SSCMSessionTypeInfo<T> mSSCMSessionTypeInfo;
    private MSTRWebAPIException mEx;
    /**
     * Written by the creating thread through finish or setError, and read by waiters in
     * waitUntilSessionIsReady.
     */
    private ReadyState mSessionIsReady = ReadyState.STILL_EXECUTING;
    private final Maps mMaps;
    /**
     * Set by close(). Waiters read it under this object's monitor before calling wait(), and
     * close() calls notifyAll under the same monitor, so a close that happens before a waiter
     * starts waiting is still seen.
     */
    private final AtomicBoolean mFinished = new AtomicBoolean(false);

    public SimultaneousSessionCreationManager(Maps maps,
        IDSSXMLSessionId.IMasterSessionId masterSessionId, SSCMSessionTypeInfo<T> sessionTypeInfo) {
      mMasterSessionId = masterSessionId;
      mSSCMSessionTypeInfo = sessionTypeInfo;
      mEx = null;
      mMaps = maps;
    }

    public String createMapKey() {
      // Uses the same key formula as Maps.startCreateSessionId, so removeSimultaneousSession
      // removes the entry that was registered for this target.
      return mSSCMSessionTypeInfo.createMapKey(mMasterSessionId);
    }

    public String getSpecificConnectivityInfo() {
      return mSSCMSessionTypeInfo.getSpecificConnectivityInfo();
    }

    /**
     * Leaves once the state is no longer STILL_EXECUTING or once close() has run. If interrupted,
     * it restores the thread's interrupt status, logs, and checks again.
     */
    public void waitUntilSessionIsReady() {
      // Waits until the creating thread has closed its manager.
      while (mSessionIsReady == ReadyState.STILL_EXECUTING) {
        synchronized (this) {
          try {
            if (!mFinished.get()) {
              wait();
            } else {
              break;
            }
          } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            String msg = "InterruptedException by Object.wait";
            Log.logger.logp(Level.SEVERE, CLASSNAME, "waitUntilSessionIsReady", msg);
          }
        }
      }
    }

    public void finish(T sessionId, ACMClusterInfo info, boolean alreadyCheckedLoad)
        throws MSTRWebAPIException {
      // Records the id in the maps through the type info first. If that throws, the state stays
      // STILL_EXECUTING and the caller's catch marks the error.
      mSSCMSessionTypeInfo.finish(mMasterSessionId, sessionId, info, alreadyCheckedLoad);
      mSessionIsReady = ReadyState.FINISHED_WITH_SUCCESS;
    }

    public void setError(MSTRWebAPIException ex) {
      mEx = ex;
      mSessionIsReady = ReadyState.FINISHED_WITH_ERROR;
    }

    /**
     * A recorded failure takes priority, so every waiter of a failed creation receives the
     * creator's exception. Otherwise the id from the type info is returned, which is null for the
     * thread that must create it.
     */
    public T getSessionId() throws MSTRWebAPIException {
      if (mEx != null) {
        throw mEx;
      }
      return mSSCMSessionTypeInfo.getSessionId();
    }

    @Override
    public void close() {
      // The order matters: the finished flag is set, then the entry is removed from the shared map
      // under the write lock, then waiters are woken. A later start for the same key then either
      // finds the session in the maps or begins a new creation.
      mFinished.set(true);
      mMaps.removeSimultaneousSession(this);
      synchronized (this) {
        notifyAll();
      }
    }

    /**
     * States of the creation as seen by waiters and by printContents.
     */
    enum ReadyState {
      STILL_EXECUTING, FINISHED_WITH_SUCCESS, FINISHED_WITH_ERROR
    }
  }

  /**
   * Strategy for one kind of target (project, config on a node, or preferred config): how to build
   * its creation key, find it in the maps, and record a newly created id.
   */
  public interface SSCMSessionTypeInfo <T extends IDSSXMLSessionId> {
    public String createMapKey(IMasterSessionId id);

    public T getSessionId();

    public void setSessionId(T sessionId);

    public T getSessionIdFromMaps(IMasterSessionId id);

    public String getSpecificConnectivityInfo();

    public void finish(IMasterSessionId id, T sessionId, ACMClusterInfo clusterInfo, boolean alreadyCheckedLoad)
        throws MSTRWebAPIException;
  }

  /**
   * Project target, identified by master id plus project id.
   */
  public static class SSCMProjectSessionInfo
      implements SSCMSessionTypeInfo<IProjectSessionId> {
    private final Maps mMaps;
    private IProjectSessionId mProjectSessionId;
    private String mProjectId;

    public SSCMProjectSessionInfo(Maps maps, String projectId) {
      mMaps = maps;
      mProjectSessionId = null;
      mProjectId = projectId;
    }

    @Override
    public String createMapKey(IMasterSessionId id) {
      // For example, master session id M1 and project P1 give the key "M1:P1".
      return id.getSessionId() + ":" + mProjectId;
    }

    @Override
    public IProjectSessionId getSessionId() {
      return mProjectSessionId;
    }

    @Override
    public void setSessionId(IProjectSessionId projectSessionId) {
      mProjectSessionId = projectSessionId;
    }

    @Override
    public IProjectSessionId getSessionIdFromMaps(IMasterSessionId id) {
      // Finds the project session registered under this master for the project id, or null.
      return mMaps.getProjectSessionId(id, mProjectId);
    }

    @Override
    public String getSpecificConnectivityInfo() {
      return mProjectId;
    }

    @Override
    public void finish(IMasterSessionId masterSessionId, IProjectSessionId sessionId,
        ACMClusterInfo info, boolean alreadyCheckedLoad) throws MSTRWebAPIException {
      // The session is stored in the maps before it is cached here. The last argument becomes the
      // closeable flag of the project bundle.
      mMaps.createProjectSessionId(masterSessionId, mProjectId, sessionId, info,
          alreadyCheckedLoad);
      mProjectSessionId = sessionId;
    }

  }

  /**
   * Config target on a specific node, identified by master id, machine name and port.
   */
  public static class SSCMConfigSessionInfo
      implements SSCMSessionTypeInfo<IConfigSessionId> {
    private final Maps mMaps;
    private IConfigSessionId mConfigSessionId;
    private String mMachineName;
    private int mPort;

    public SSCMConfigSessionInfo(Maps maps, String machineName, int port) {
      mMaps = maps;
      mConfigSessionId = null;
      mMachineName = machineName;
      mPort = port;
    }

    @Override
    public String createMapKey(IMasterSessionId id) {
      // For example, master session id M1 on machine n1 port 1234 gives "M1:n1:1234".
      return id.getSessionId() + ":" + mMachineName + ":" + Integer.toString(mPort);
    }

    @Override
    public IConfigSessionId getSessionId() {
      return mConfigSessionId;
    }

    @Override
    public void setSessionId(IConfigSessionId configSessionId) {
      mConfigSessionId = configSessionId;
    }

    @Override
    public IConfigSessionId getSessionIdFromMaps(IMasterSessionId id) {
      return mMaps.getConfigSessionId(id, mMachineName, mPort);
    }

    @Override
    public String getSpecificConnectivityInfo() {
      return mMachineName + ":" + Integer.toString(mPort);
    }

    @Override
    public void finish(IMasterSessionId masterSessionId, IConfigSessionId sessionId,
        ACMClusterInfo info, boolean alreadyCheckedLoad) throws MSTRWebAPIException {
      // The last argument becomes the closeable flag of the config bundle.
      mMaps.createConfigSessionId(masterSessionId, sessionId, info, alreadyCheckedLoad);
      mConfigSessionId = sessionId;
    }

  }

  /**
   * Preferred config target, identified only by the master, so any node may serve it.
   */
  public static class SSCMPreferredConfigSessionInfo
      implements SSCMSessionTypeInfo<IConfigSessionId> {
    private final Maps mMaps;
    private IConfigSessionId mConfigSessionId;

    public SSCMPreferredConfigSessionInfo(Maps maps) {
      mMaps = maps;
      mConfigSessionId = null;
    }

    @Override
    public String createMapKey(IMasterSessionId id) {
      // For example, master session id M1 gives "M1:PreferredConfigSession", which is one key per
      // master whatever node is picked.
      return id.getSessionId() + ":PreferredConfigSession";
    }

    @Override
    public IConfigSessionId getSessionId() {
      return mConfigSessionId;
    }

    @Override
    public void setSessionId(IConfigSessionId configSessionId) {
      mConfigSessionId = configSessionId;
    }

    @Override
    public IConfigSessionId getSessionIdFromMaps(IMasterSessionId id) {
      // Goes through Maps.getPreferredConfigSessionId, which may pick or derive a live config
      // session as a side effect of the lookup.
      return mMaps.getPreferredConfigSessionId(id);
    }

    @Override
    public String getSpecificConnectivityInfo() {
      // Built from the stored id, so it needs setSessionId or finish to have run first.
      return mConfigSessionId.getIServerNodeName() + ":" + mConfigSessionId.getPort();
    }

    @Override
    public void finish(IMasterSessionId masterSessionId, IConfigSessionId sessionId,
        ACMClusterInfo info, boolean alreadyCheckedLoad) throws MSTRWebAPIException {
      // Marks the session as preferred and also registers it as a config session under the master.
      // The last argument becomes its closeable flag.
      mMaps.setPreferredConfigSessionId(masterSessionId, sessionId, info, alreadyCheckedLoad);
      mConfigSessionId = sessionId;
    }

  }

  /**
   * Per-master project index. A BiMap links project id and project session id both ways, and a
   * HashMap keyed by project id holds each bundle. add and the remove methods change both maps
   * together so they stay in step.
   */
  private static class PidPsid {
    /**
     * Value object with no equals or hashCode of its own, so a HashSet of entries never merges two
     * of them.
     */
    public class Entry {
      public final String mProjectId;
      public final IProjectSessionId mProjectSessionId;
      public final ACMSessionBundle mSidBundle;

      public Entry(String pid, IProjectSessionId psid, ACMSessionBundle sidBundle) {
        mProjectId = pid;
        mProjectSessionId = psid;
        mSidBundle = sidBundle;
      }
    }

    BiMap<String, IProjectSessionId> mMsidPidPsid;
    Map<String, ACMSessionBundle> mSidBundle;

    public PidPsid() {
      mMsidPidPsid = new BiMap<>();
      mSidBundle = new HashMap<>();
    }

    /**
     * Gives null unless both the session id and the bundle exist for the project.
     */
    public Entry get(String projectId) {
      IProjectSessionId psid = mMsidPidPsid.getByT1(projectId);
      ACMSessionBundle sidBundle = mSidBundle.get(projectId);
      if (psid == null || sidBundle == null) {
        return null;
      }
      return new Entry(projectId, mMsidPidPsid.getByT1(projectId), mSidBundle.get(projectId));
    }

    /**
     * Reverse lookup from the project session id to its project id, which then keys the bundle.
     */
    public Entry get(IProjectSessionId psid) {
      String projectId = mMsidPidPsid.getByT2(psid);
      if (projectId == null) {
        return null;
      }
      ACMSessionBundle sidBundle = mSidBundle.get(projectId);
      if (sidBundle == null) {
        return null;
      }
      return new Entry(projectId, psid, sidBundle);
    }

    /**
     * Removes from both maps even when one of them lacks the project. It returns null in that
     * case, so a null result does not mean nothing was removed.
     */
    public Entry removeByPid(String projectId) {
      Map.Entry<String, IProjectSessionId> entry = mMsidPidPsid.removeByT1(projectId);
      ACMSessionBundle sidBundle = mSidBundle.remove(projectId);
      if (entry == null || sidBundle == null) {
        return null;
      }
      return new Entry(entry.getKey(), entry.getValue(), sidBundle);
    }

    /**
     * When the session id is unknown, the bundle map is left untouched.
     */
    public Entry removeByPsid(IProjectSessionId psid) {
      Map.Entry<String, IProjectSessionId> entry = mMsidPidPsid.removeByT2(psid);
      if (entry == null) {
        return null;
      }
      ACMSessionBundle sidBundle = mSidBundle.remove(entry.getKey());
      if (sidBundle == null) {
        return null;
      }

      return new Entry(entry.getKey(), entry.getValue(), sidBundle);
    }

    /**
     * The HashMap put replaces any older bundle stored for the same project id.
     */
    public void add(String projectId, IProjectSessionId psid, ACMSessionBundle sidBundle) {
      mMsidPidPsid.addT1(projectId, psid);
      mSidBundle.put(projectId, sidBundle);
    }

    /**
     * Builds a new set on each call, so callers may iterate it while the index changes. The bundle
     * in an entry may be null if the two maps have drifted apart.
     */
    public Set<Entry> entrySet() {
      Set<Entry> out = new HashSet<>();
      for (Map.Entry<String, IProjectSessionId> entry : mMsidPidPsid.entrySet()) {
        String projectId = entry.getKey();
        ACMSessionBundle sidBundle = mSidBundle.get(projectId);
        out.add(new Entry(projectId, entry.getValue(), sidBundle));
      }
      return out;
    }
  }

  /**
   * Owns all resolver state. Forward maps go from master to config bundles, preferred config,
   * project index and bundle, reverse maps go from config and project ids back to the master, and
   * there is a token map for remember-me. Every map is guarded by one RWLock. The class also
   * serves as the ConfigInfoResolver that the user maps call back into.
   */
  private static class Maps implements ACMUserMaps.ConfigInfoResolver {
    private final ACMUserMaps mUserMaps;
    private final ACMProjectFenceTierCache mProjectFenceTierCache;
    /**
     * One master bundle per live master. Holding a bundle is what makes a master id count as
     * known.
     */
    private final Map<IMasterSessionId, ACMMasterSessionBundle> mMsidBundles;
    /**
     * Per master, a BiMap between config session id and its bundle. The reverse side lets
     * getConfigSessionId find a csid from an equal probe bundle.
     */
    private final Map<IMasterSessionId, BiMap<IConfigSessionId, ACMSessionBundle>> mMsidCsid;
    /**
     * A BiMap, so removeCsid can drop a preferred entry knowing only the config session id.
     */
    private final BiMap<IMasterSessionId, IConfigSessionId> mMsidPreferredCsid;
    /**
     * Reverse of mMsidCsid, kept in step by createConfigSessionId and the removal methods.
     */
    private final Map<IConfigSessionId, IMasterSessionId> mCsidMsid;
    private final Map<IMasterSessionId, PidPsid> mMsidPidPsid;
    /**
     * Reverse of the project indexes, used to resolve a project session id to its master.
     */
    private final Map<IProjectSessionId, IMasterSessionId> mPsidMsid;
    private final ACMSeamlessSessionMaps mACMSeamlessSessionMaps;
    private final CrossProjectCache mCrossProjectCache;
    /**
     * Creation managers currently in progress, keyed by SSCMSessionTypeInfo.createMapKey.
     */
    private final Map<String, SimultaneousSessionCreationManager<?>> mSimultaneousCreateMap;
    /**
     * Shared with the user maps, the fence tier cache and the dead-session map. Methods here take
     * it again while already holding it; for example, createMasterSessionId calls
     * setPreferredConfigSessionId under its write lock.
     */
    private final RWLock mLock;
    private final ACMDeadSessionMap mDeadSessionMap;

    private Maps() {
      // Created first because the user maps, fence tier cache and dead-session map constructors
      // all receive it.
      mLock = new RWLock();
      mUserMaps = new ACMUserMaps(this, mLock);
      mProjectFenceTierCache = new ACMProjectFenceTierCache(mLock);
      mMsidBundles = new HashMap<>();
      mMsidCsid = new HashMap<>();
      mMsidPreferredCsid = new BiMap<>();
      mCsidMsid = new HashMap<>();
      mMsidPidPsid = new HashMap<>();
      mPsidMsid = new HashMap<>();
      mACMSeamlessSessionMaps = new ACMSeamlessSessionMaps();
      mCrossProjectCache = new CrossProjectCache();
      mSimultaneousCreateMap = new HashMap<>();
      // The token map is declared at the end of the class but must be set here like the other
      // final fields.
      mTokenMsid = new BiMap<>();
      mDeadSessionMap = new ACMDeadSessionMap(mLock);
    }

    private RWLock getLock() {
      return mLock;
    }

    /**
     * Builds a log fragment with an empty element named after the reason, for example
     * <enumIsCloseable><sid>…</sid><isNotInTheMsidCsidMap/></enumIsCloseable>.
     */
    private String hEnumIsCloseableLogHelper(IDSSXMLSessionId sessionId,
        Optional<String> projectId, String reason) {
      StringBuilder sb = new StringBuilder();
      sb.append("<enumIsCloseable>");
      sb.append("<sid>").append(sessionId.getObscuredAugmentedSessionId()).append("</sid>");
      if (projectId.isPresent()) {
        sb.append("<pid>").append(projectId.get()).append("</pid>");
      }
      sb.append("<").append(reason).append("/>");
      sb.append("</enumIsCloseable>");
      return sb.toString();
    }

    /**
     * Collects, for one master, whether each of its config and project session ids may be closed.
     * Inconsistencies are logged, and for a project session its own flag wins.
     */
    private Map<IDSSXMLSessionId, Boolean> enumIsCloseable(IMasterSessionId masterSessionId) {
      Map<IDSSXMLSessionId, Boolean> out = new HashMap<>();
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        BiMap<IConfigSessionId, ACMSessionBundle> biMap = mMsidCsid.get(masterSessionId);
        if (biMap != null) {
          for (Map.Entry<IConfigSessionId, ACMSessionBundle> configSessionIdACMSessionBundleEntry : biMap
              .entrySet()) {
            out.put(configSessionIdACMSessionBundleEntry.getKey(),
                configSessionIdACMSessionBundleEntry.getValue().mIsCloseable);
          }
        }
        IConfigSessionId preferredCsid = mMsidPreferredCsid.getByT1(masterSessionId);
        if (preferredCsid != null && !out.containsKey(preferredCsid)) {
          String msg = hEnumIsCloseableLogHelper(preferredCsid, Optional.empty(),
              "isNotInTheMsidCsidMap");
          ACMRefreshThreadLog.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
              StringUtils.getCurrentMethodName(), msg);
          // A preferred config session missing from the config map gets the opposite of the
          // reuse-restored-session preference as its closeable flag.
          out.put(preferredCsid, !ACMPreferenceReader.getReuseRestoredSession());
        }
        PidPsid pidPsid = mMsidPidPsid.get(masterSessionId);
        if (pidPsid != null) {
          for (PidPsid.Entry entry : pidPsid.entrySet()) {
            // Looks for a flag already recorded for the same id, so a project session that also
            // appears among the config entries can be compared with it.
            Boolean config = out.get(entry.mProjectSessionId);
            if (config == null) {
              String msg = hEnumIsCloseableLogHelper(entry.mProjectSessionId,
                  Optional.of(entry.mProjectId), "sessionIsOnlyInProjectMap");
              ACMRefreshThreadLog.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                  StringUtils.getCurrentMethodName(), msg);
            } else if (entry.mSidBundle.mIsCloseable != config) {
              String msg = hEnumIsCloseableLogHelper(entry.mProjectSessionId,
                  Optional.of(entry.mProjectId), "isCloseableInProjectDoesNotMatchConfig");
              ACMRefreshThreadLog.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
                  StringUtils.getCurrentMethodName(), msg);
            }
            // The project bundle's flag is written in every case and overwrites any earlier value
            // for the same id.
            out.put(entry.mProjectSessionId, entry.mSidBundle.mIsCloseable);
          }
        }
      }
      return out;
    }

    /**
     * Builds a snapshot under the read lock. Each info object holds the stored bundle itself, so
     * TTL changes made through it reach the live state.
     */
    private EnumInfo enumSids() {
      EnumInfo out = new EnumInfo();
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        for (Map.Entry<IMasterSessionId, ACMMasterSessionBundle> entry : mMsidBundles.entrySet()) {
          IMasterSessionId msid = entry.getKey();
          ACMMasterSessionBundle bundle = entry.getValue();
          MasterSessionInfo msidInfo = new MasterSessionInfo(bundle);
          out.mMasterSessionInfo.put(msid, msidInfo);

          BiMap<IConfigSessionId, ACMSessionBundle> map = mMsidCsid.get(msid);
          if (map != null) {
            for (Map.Entry<IConfigSessionId, ACMSessionBundle> e : map.entrySet()) {
              IConfigSessionId csid = e.getKey();
              ACMSessionBundle b = e.getValue();
              ConfigSessionInfo info = new ConfigSessionInfo(csid, b);
              msidInfo.mCSidInfo.put(csid, info);
            }
          }

          PidPsid pidPsid = mMsidPidPsid.get(msid);
          if (pidPsid != null) {
            for (PidPsid.Entry pidPsidEntry : pidPsid.entrySet()) {
              ProjectSessionInfo info = new ProjectSessionInfo(pidPsidEntry.mProjectSessionId,
                  pidPsidEntry.mProjectId, pidPsidEntry.mSidBundle);
              msidInfo.mPSidInfo.put(pidPsidEntry.mProjectSessionId, info);
            }
          }
        }
      }
      return out;
    }

    /**
     * When the user maps report that the last master for this user and cluster is gone, the fence
     * tier cache entry for that pair is dropped too.
     */
    private void removeUserLoginMasterIds(String userL, String clusterName,
        IMasterSessionId masterSessionId) {
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        ACMUserMaps.LAST_REMOVED lastRemovedStatus =
            mUserMaps.removeUserLoginMasterIds(userL, clusterName, masterSessionId);
        if (lastRemovedStatus == ACMUserMaps.LAST_REMOVED.YES) {
          mProjectFenceTierCache.remove(userL, clusterName);
        }
      }
    }

    /**
     * Throwing variant: every way of failing to find a bundle ends in the same exception rather
     * than null.
     */
    private ACMMasterSessionBundle getMasterSessionBundle(IDSSXMLSessionId sessionId)
        throws MSTRWebAPIException {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        if (sessionId.getType() == TYPE.MASTER_SESSION_ID) {
          ACMMasterSessionBundle masterBundle =
              getMasterSessionBundle(sessionId.castMasterSessionId());
          if (masterBundle == null) {
            throw new MSTRWebAPIException(
                "Cannot find the master session bundle for the master session id");
          }
          return masterBundle;
        }
        // Config and project ids reach their master through the reverse maps.
        Optional<IMasterSessionId> masterSessionIdOpt = getMasterSessionId(sessionId);
        if (!masterSessionIdOpt.isPresent()) {
          throw new MSTRWebAPIException(
              "Cannot find the master session bundle for the master session id");
        }
        ACMMasterSessionBundle masterBundle = mMsidBundles.get(masterSessionIdOpt.get());
        if (masterBundle == null) {
          throw new MSTRWebAPIException(
              "Cannot find the master session bundle for the master session id");
        }
        return masterBundle;
      }
    }

    /**
     * Gives null for an unknown master.
     */
    private ACMMasterSessionBundle getMasterSessionBundle(IMasterSessionId id) {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        return mMsidBundles.get(id);
      }
    }

    /**
     * Looks up the master session id for a config, project or master session id.
     */
    private Optional<IMasterSessionId> getMasterSessionId(IDSSXMLSessionId sessionId) {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        switch (sessionId.getType()) {
          case CONFIG_SESSION_ID:
            try {
              IConfigSessionId configSessionId = sessionId.castConfigSessionId();
              if (configSessionId == null) {
                return Optional.empty();
              }
              return Optional.ofNullable(mCsidMsid.get(configSessionId));
            } catch (MSTRWebAPIException e) {
              return Optional.empty();
            }
          case PROJECT_SESSION_ID:
            try {
              IProjectSessionId projectSessionId = sessionId.castProjectSessionId();
              if (projectSessionId == null) {
                return Optional.empty();
              }
              return Optional.ofNullable(mPsidMsid.get(projectSessionId));
            } catch (MSTRWebAPIException e) {
              return Optional.empty();
            }

          default:
            break;
        }

        try {
          ACMMasterSessionBundle bundle = mMsidBundles.get(sessionId.castMasterSessionId());
          if (bundle == null) {
            return Optional.empty();
          }
          // Returns the caller's object rather than the stored key.
          return Optional.ofNullable(sessionId.castMasterSessionId());
        } catch (MSTRWebAPIException e) {
          return Optional.empty();
        }
      }
    }

    /*
     * This is the stronger version that also converts project session to master session.
     * It will also handle null.
     */
    private Optional<IMasterSessionId> convertToMasterSessionId(IDSSXMLSessionId sessionId) {
      // Check Null
      if (sessionId == null) {
        return Optional.empty();
      }

      // Convert it to a master session Id
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        switch (sessionId.getType()) {
          case CONFIG_SESSION_ID:
            try {
              IConfigSessionId configSessionId = sessionId.castConfigSessionId();
              if (configSessionId == null) {
                return Optional.empty();
              }
              return Optional.ofNullable(mCsidMsid.get(configSessionId));
            } catch (MSTRWebAPIException e) {
              return Optional.empty();
            }
          case PROJECT_SESSION_ID:
            try {
              IProjectSessionId projectSessionId = sessionId.castProjectSessionId();
              IMasterSessionId masterSessionId = mPsidMsid.get(projectSessionId);
              if (masterSessionId != null) {
                // The project id is added to the object returned by Clone, rather than to the
                // master id stored as a map key.
                IMasterSessionId msid = masterSessionId.Clone();
                PidPsid pidPsid = mMsidPidPsid.get(msid);
                if (pidPsid != null) {
                  PidPsid.Entry entry = pidPsid.get(projectSessionId);
                  // A psid whose reverse mapping exists but which is missing from the project
                  // index gives empty.
                  if (entry != null) {
                    msid.addProjectId(entry.mProjectId);
                    return Optional.of(msid);
                  }
                }
              }
              return Optional.empty();
            } catch (MSTRWebAPIException e) {
              return Optional.empty();
            }
          default:
            break;
        }

        try {
          ACMMasterSessionBundle bundle = mMsidBundles.get(sessionId.castMasterSessionId());
          if (bundle == null) {
            return Optional.empty();
          }
          return Optional.ofNullable(sessionId.castMasterSessionId());
        } catch (MSTRWebAPIException e) {
          return Optional.empty();
        }
      }
    }


    /**
     * This is a function used when the times should be quickly retrieved in order to reset the idle
     * timeout. { @link RWLock#Lock GetReadLock() read lock} is thus safe and appropriate.
     */
    private ACMTimeToLive getSessionIdTtl(IDSSXMLSessionId id) {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        switch (id.getType()) {
          case CONFIG_SESSION_ID:
          case PROJECT_SESSION_ID:
            ACMSessionBundle sessionBundle = getSessionBundle(id);
            return sessionBundle == null ? null : sessionBundle.mTtl;
          default:
            ACMMasterSessionBundle masterSession = mMsidBundles.get(id);
            return masterSession == null ? null : masterSession.mTtl;
        }
      }
    }

    /**
     * Resolves the master first, so an id that is not registered gives null before any
     * type-specific lookup. Master ids always give null.
     */
    private ACMSessionBundle getSessionBundle(IDSSXMLSessionId id) {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        Optional<IMasterSessionId> midOpt = getMasterSessionId(id);
        if (!midOpt.isPresent()) {
          return null;
        }
        switch (id.getType()) {
          case CONFIG_SESSION_ID:
            try {
              BiMap<IConfigSessionId, ACMSessionBundle> map = mMsidCsid.get(midOpt.get());
              return map == null ? null : map.getByT1(id.castConfigSessionId());
            } catch (MSTRWebAPIException e) {
              return null;
            }
          case PROJECT_SESSION_ID:
            PidPsid pidPsid = mMsidPidPsid.get(midOpt.get());
            if (pidPsid == null) {
              return null;
            }
            try {
              PidPsid.Entry entry = pidPsid.get(id.castProjectSessionId());
              return entry == null ? null : entry.mSidBundle;
            } catch (MSTRWebAPIException e) {
              return null;
            }
          default:
            break;
        }
        return null;
      }
    }

    /**
     * This is designed to quickly get the remember me timeout for a master session Id.
     *
     * @param id: master session id
     * @return: the remember me timeout in seconds
     */
    private int getRememberMeTimeoutByMasterSessionId(IDSSXMLSessionId.IMasterSessionId id) {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        ACMMasterSessionBundle masterSession = mMsidBundles.get(id);
        if (masterSession == null) {
          return -1;
        }
        int timeoutMinutes = masterSession.mJwt.getTokenLifetimeMinutes();
        int secondsTimeout = timeoutMinutes * 60;
        return secondsTimeout;
      }
    }

    private String getRememberMeTokenByMasterSessionId(IDSSXMLSessionId.IMasterSessionId id) {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        // Null when no token has been issued for this master.
        TokenAccessCount tokenAccessCount = mTokenMsid.getByT1(id);
        if (tokenAccessCount != null) {
          return tokenAccessCount.getToken();
        }
        return null;
      }
    }

    /**
     * Finds the master for a token. A probe entry equal by token string is used for the reverse
     * BiMap lookup, and each hit increments the entry's access count. When the current tokens have
     * no match, replaced tokens still within their grace period are accepted without changing any
     * count.
     */
    private IDSSXMLSessionId.IMasterSessionId getMasterSessionIdByRememberMeToken(
        String rememberMeToken) {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        TokenAccessCount tokenAccessCount = new TokenAccessCount(rememberMeToken);
        IDSSXMLSessionId.IMasterSessionId masterSessionId =
            mTokenMsid.getByT2(tokenAccessCount);
        if (masterSessionId != null) {
          TokenAccessCount tac = mTokenMsid.getByT1(masterSessionId);
          if (tac == null) {
            Log.logger.logp(Level.FINE, "ACMSessionIdResolver", "getMasterSessionIdByRememberMeToken",
                "Cannot find the token using the master session Id.");
            return null;
          }
          // The first access after a token is issued or rotated makes the token eligible for
          // rotation and starts the grace clock used by cleanUpReplacedRememberMeCookie.
          if (tac.getCurrentAccess() == 0) {
            tac.setUpdated(true);
            tac.setFirstAccess(System.currentTimeMillis());
          }
          // Every successful lookup by current token counts as one use. updateRememberMeToken
          // later gives one back.
          tac.increaseByOne();
          String msg = "return master session id using token.";
          Log.logger.logp(Level.SEVERE, "ACMSessionIdResolver", "getMasterSessionIdByRememberMeToken", msg);
          return masterSessionId;
        }
        // Also accept the replaced token while it is still remembered.
        for (Map.Entry<IMasterSessionId, TokenAccessCount> entry : mTokenMsid.entrySet()) {
          TokenAccessCount tac = entry.getValue();
          if (tac != null) {
            String replacedToken = tac.getReplacedToken();
            if (StringUtils.isNotEmpty(replacedToken) && replacedToken.equals(rememberMeToken)) {
              String msg = "return master session Id using replaced token.";
              Log.logger.logp(Level.SEVERE, "ACMSessionIdResolver", "getMasterSessionIdByRememberMeToken", msg);
              return entry.getKey();
            }
          }
        }
        return null;
      }
    }

    /**
     * Rotates a remember-me token. Only the caller holding the current, updatable token gets a new
     * one; every other caller gets back the stored token and releases one use. For example, with
     * token T used by two callers (count 2, updatable), the first update with T returns new token
     * N (count 1, replaced T, not updatable), and the second update with T finds N, drops the
     * count to 0 and returns N.
     */
    private String updateRememberMeToken(String originalToken, String augmentedMasterSessionId) {
      //if the inputs are empty, will not generate new token, return same token.
      if (StringUtils.isEmpty(augmentedMasterSessionId) || StringUtils.isEmpty(originalToken)) {
        String msg = "input token or master session id is null.";
        Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
            StringUtils.getCurrentMethodName(), msg);
        return originalToken;
      }

      IMasterSessionId msid = null;
      try {
        IDSSXMLSessionId sid = IDSSXMLSessionId.Factory.CreateSessionId(
            augmentedMasterSessionId);
        // Any non-master id leaves msid null, which the emptiness check below turns into an early
        // return of the original token.
        if (sid instanceof IMasterSessionId) {
          msid = sid.castMasterSessionId();
        }
      } catch (MSTRWebAPIException e) {
        String msg = "Failed to create the master session Id object from master session Id " +
            "string. Exception: " + e.getLocalizedMessage();
        Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
            StringUtils.getCurrentMethodName(), msg);
        return originalToken;
      }
      if (StringUtils.isEmpty(msid)) {
        String msg =
            "Failed to create the master session Id object from master session Id string.";
        Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
            StringUtils.getCurrentMethodName(), msg);
        return originalToken;
      }

      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        TokenAccessCount tac = mTokenMsid.getByT1(msid);
        if (tac == null) {
          String msg = "Cannot find the token by the master session Id.";
          Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
              StringUtils.getCurrentMethodName(), msg);
          return originalToken;
        }
        String token = tac.getToken();
        // return old token and decrease current access by 1 when
        // there are still other jobs using this token,
        if (!token.equals(originalToken) || !tac.getUpdated()) {
          tac.decreaseByOne();
          Log.logger.logp(Level.SEVERE, "ACMSessionIdResolver", "updateRememberMeToken",
              "return token in the map.");
          return token;
        }

        // generate new token and update the maps
        mTokenMsid.removeByT1(msid);
        String newToken = ACMSDKHelpers.GenerateGUID();
        TokenAccessCount newTac = new TokenAccessCount(newToken);
        // The new entry carries the remaining use count, the old token for the grace-period
        // fallback, and the original first access time. It starts as not updatable, so no second
        // rotation happens until its first access is recorded.
        newTac.setCurrentAccess(tac.getCurrentAccess() - 1);
        newTac.setReplacedToken(originalToken);
        newTac.setUpdated(false);
        newTac.setFirstAccess(tac.getFirstAccess());
        mTokenMsid.addT1(msid, newTac);
        Log.logger.logp(Level.SEVERE, "ACMSessionIdResolver", "updateRememberMeToken",
            "update token in the map.");
        return newToken;
      }
    }

    /* when the refresh thread cleans the cookies and letting the map to forget
     * which token does the msid have once the grace period is ended.
     */
    private void cleanUpReplacedRememberMeCookie(long graceTimePeriod) {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        for (Map.Entry<IMasterSessionId, TokenAccessCount> entry : mTokenMsid.entrySet()) {
          TokenAccessCount tac = entry.getValue();
          if (tac == null) {
            return;
          }

          //get the replaced token and check if it exceeds grace time period.
          if (StringUtils.isNotEmpty(tac.getReplacedToken())) {
            Long firstAccess = tac.getFirstAccess();
            Long currentTime = System.currentTimeMillis();
            Long endTime = firstAccess + graceTimePeriod;
            // A first access of 0 means none was recorded, so such entries keep their replaced
            // token.
            if (firstAccess > 0 && currentTime >= endTime) {
              String msg = "clean up the replaced token.";
              Log.logger.logp(Level.SEVERE, "ACMSessionIdResolver", "cleanUpReplacedRememberMeCookie", msg);
              tac.setReplacedToken(null);
            }
          }
        }
      }
    }

    /**
     * Registers a new master built on the given config session and returns it. A config session
     * that is already mapped returns its existing master. Any failure during registration undoes
     * every map entry written and rethrows.
     */
    private IMasterSessionId createMasterSessionId(IConfigSessionId csid,
        Optional<IProjectSessionId> psidOpt, Optional<String> projectIdOpt, ACMJwt jwt,
        ACMGSSCredential cred, ACMCreateSessionParams params, ACMClusterInfo clusterInfo,
        int idleTimeoutSec, boolean closeable) throws MSTRWebAPIException {

      try (RWLock.Lock lock = mLock.GetWriteLock()) {

        IMasterSessionId existingMid = mCsidMsid.get(csid);
        if (existingMid != null) {
          return existingMid;
        }

        // The new master id gets a fresh GUID on the config session's node and port.
        IMasterSessionId mid =
            IDSSXMLSessionId.Factory
                .CreateSessionId(IDSSXMLSessionIdParser.builder(ACMSDKHelpers.GenerateGUID(),
                    csid.getIServerNodeName(), csid.getPort(), TYPE.MASTER_SESSION_ID))
                .castMasterSessionId();
        if (csid.hasLocale()) {
          mid.addLocale(csid.getLocale());
        }

        try {
          // The master TTL takes the idle timeout for both of its timeout arguments and the JWT
          // token lifetime in minutes.
          ACMTimeToLive.MasterSessionTTL masterTtl = new ACMTimeToLive.MasterSessionTTL(
              Calendar.getInstance(), idleTimeoutSec, idleTimeoutSec, jwt.getTokenLifetimeMinutes());
          mMsidBundles.put(mid, new ACMMasterSessionBundle(mid, jwt, cred, params, masterTtl,
              clusterInfo.mClusterName));
          ACMTimeToLive.RealSessionTTL configTtl =
              new ACMTimeToLive.RealSessionTTL(Calendar.getInstance(), idleTimeoutSec);
          BiMap<IConfigSessionId, ACMSessionBundle> csidMap = new BiMap<>();
          // The first config bundle's closeable flag is the caller's closeable argument.
          csidMap.addT1(csid, new ACMSessionBundle(configTtl, clusterInfo, closeable));
          // Track node load for load balancing
          ACMClusterMap.getInstance().rectifyLoad(csid, ACMClusterMap.SESSION_ACTION.CREATED);
          mMsidCsid.put(mid, csidMap);
          StringBuilder sb = new StringBuilder();

          //Format a decision completion message
          sb.append("<SaveDecisionConfigCache ");
          // The finally block makes sure the decision log entry is closed and written even if
          // building its body throws.
          try {
            sb.append("User=\"").append(params.mL).append("\" ").append("Msid=\"")
                .append(mid.getObscuredAugmentedSessionId()).append("\" ");
            if (projectIdOpt.isPresent()) {
              sb.append("ProjectId=\"").append(projectIdOpt.get()).append("\" ");
            }
            sb.append(">").append("<NodeName>").append(csid.getIServerNodeName())
                .append("</NodeName>");
          } finally {
            sb.append("</SaveDecisionConfigCache>");
            // Record a Completion.
            ACMDecisionLog.logger.logp(Level.FINE, StringUtils.getCurrentClassName(),
                StringUtils.getCurrentMethodName(), sb.toString());
          }

          // Besides marking the preferred config session, this re-registers the csid through
          // createConfigSessionId, which replaces its bundle with one whose TTL uses the master
          // TTL's idle timeout.
          setPreferredConfigSessionId(mid, csid, clusterInfo, closeable);
          mCsidMsid.put(csid, mid);
          // A project session is registered only when both the session and its project id were
          // supplied.
          if (psidOpt.isPresent() && projectIdOpt.isPresent()) {
            createProjectSessionId(mid, projectIdOpt.get(), psidOpt.get(), clusterInfo, closeable);
          }

          // Every new master starts with a fresh remember-me token that has never been accessed.
          TokenAccessCount tac = new TokenAccessCount(ACMSDKHelpers.GenerateGUID());
          mTokenMsid.addT1(mid, tac);
          CDSSXMLClusterNode myCluster = ACMClusterMap.getInstance().getClusterNode(
              csid.getIServerNodeName(), csid.getPort(), ACMClusterMap.ACTIVE_MODES.ACTIVE);
          // The config session's node must be active in the cluster map. Otherwise the whole
          // registration is undone by the catch below.
          if (myCluster == null) {
            throw new MSTRWebAPIException("Failed to create master session");
          }

          // Auth modes 8, 2 and 256 are tracked under a generated id instead of a login
          String userID = null;
          if (params.mAuthMode != 8
              && params.mAuthMode != 2
              && params.mAuthMode != 256) {
            // Falls back to the GSS principal's name when no login was supplied.
            if (params.mL != null) {
              userID = params.mL;
            } else {
              userID = getUserFromGSSCredential(cred);
            }
          } else {
            userID = ACMSDKHelpers.GenerateGUID();
          }
          mUserMaps.setUserLoginMasterIds(userID, clusterInfo.mClusterName, mid);
          return mid;
        } catch (Throwable e) {
          mMsidBundles.remove(mid);
          mMsidCsid.remove(mid);
          mMsidPreferredCsid.removeByT1(mid);
          mCsidMsid.remove(csid);
          if (psidOpt.isPresent() && projectIdOpt.isPresent()) {
            mPsidMsid.remove(psidOpt.get());
          }
          mTokenMsid.removeByT1(mid);
          if (params.mL != null) {
            removeUserLoginMasterIds(params.mL, clusterInfo.mClusterName, mid);
          }
          throw e;
        }
      }
    }

    /**
     * Creates the per-master BiMap on first use. An existing entry for the csid is removed first,
     * so the new bundle replaces the old one.
     */
    private void putToMsidCsid(IMasterSessionId mid, IConfigSessionId cid,
        ACMSessionBundle sessionBundle) {
      BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> map = mMsidCsid.get(mid);
      if (map == null) {
        map = new BiMap<>();
        mMsidCsid.put(mid, map);
      }
      if (map.containsT1(cid)) {
        map.removeByT1(cid);
      }
      map.addT1(cid, sessionBundle);
    }

    private void removeFromMsidCsid(IMasterSessionId mid, IConfigSessionId cid) {
      BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> map = mMsidCsid.get(mid);
      if (map != null) {
        map.removeByT1(cid);
      }
    }

    /**
     * Registers a config session under an existing master, with a fresh TTL that uses the master's
     * idle timeout. An unknown master, or any other failure, ends the call without registering
     * anything and without reporting an error.
     */
    private void createConfigSessionId(IMasterSessionId mid, IConfigSessionId cid,
        ACMClusterInfo clusterInfo, boolean closeable) {
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        try {
          BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> map = mMsidCsid.get(mid);
          if (map == null) {
            throw new MSTRWebAPIException("Msid does not exist");
          }
          ACMTimeToLive tempInfo = getSessionIdTtl(mid);
          if (tempInfo == null) {
            throw new MSTRWebAPIException("Msid does not exist");
          }
          // The idle timeout is inherited from the master TTL, so every config session of a master
          // times out at the same idle interval.
          ACMTimeToLive.RealSessionTTL cSessionTtl = new ACMTimeToLive.RealSessionTTL(
              Calendar.getInstance(), tempInfo.getIdleTimeout());
          createConfigSessionId(mid, cid, new ACMSessionBundle(cSessionTtl, clusterInfo, closeable));
        } catch (Throwable ignored) {
        }
      }
    }

    /**
     * Writes the forward and reverse entries and counts the session in the node load. If any step
     * throws, both map entries are removed again.
     */
    private void createConfigSessionId(IMasterSessionId mid, IConfigSessionId cid,
        ACMSessionBundle sessionBundle) {
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        try {
          putToMsidCsid(mid, cid, sessionBundle);
          mCsidMsid.put(cid, mid);
          // Track node load for load balancing
          ACMClusterMap.getInstance().rectifyLoad(cid, ACMClusterMap.SESSION_ACTION.CREATED);
        } catch (Throwable e) {
          removeFromMsidCsid(mid, cid);
          mCsidMsid.remove(cid);
        }
      }
    }

    /**
     * Registers a project session under a master, creating the master's project index on first
     * use. The bundle is added only when the master has a TTL. On any exception the index and
     * reverse entries are removed again, and the exception continues to the caller.
     */
    private void createProjectSessionId(IMasterSessionId mid, String projectId,
        IProjectSessionId psid, ACMClusterInfo clusterInfo, boolean closeable) {
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        boolean success = false;
        try {
          PidPsid pidPsid = mMsidPidPsid.get(mid);
          if (pidPsid == null) {
            pidPsid = new PidPsid();
            mMsidPidPsid.put(mid, pidPsid);
          }

          ACMTimeToLive tempInfo = getSessionIdTtl(mid);
          if (tempInfo != null) {
            ACMTimeToLive.RealSessionTTL pSessionTtl = new ACMTimeToLive.RealSessionTTL(
                Calendar.getInstance(), tempInfo.getIdleTimeout());
            pidPsid.add(projectId, psid, new ACMSessionBundle(pSessionTtl, clusterInfo, closeable));
          }
          // Used only for the decision log. An unknown login is logged as an empty string.
          String userL = "";
          try {
            userL = mUserMaps.getUserLogin(mid);
          } catch (MSTRWebAPIException e) {
            // ignore
          }
          final String machineName = psid.getIServerNodeName();
          StringBuilder sb = new StringBuilder();
          sb.append("<ProjectDecisionSavingCache ").append("User=\"").append(userL)
              .append("\" ").append("ProjectId=\"").append(projectId).append("\">")
              .append(machineName).append("</ProjectDecisionSavingCache>");
          ACMDecisionLog.logger.logp(Level.INFO, StringUtils.getCurrentClassName(),
              StringUtils.getCurrentMethodName(), sb.toString());

          mPsidMsid.put(psid, mid);

          // Track node load for load balancing
          ACMClusterMap.getInstance().rectifyLoad(psid, ACMClusterMap.SESSION_ACTION.CREATED);
          // Set only after every step has succeeded, so the finally block undoes partial work
          // whenever an exception escapes.
          success = true;

        } finally {
          if (!success) {
            PidPsid pidPsid = mMsidPidPsid.get(mid);
            if (pidPsid != null) {
              pidPsid.removeByPid(projectId);
            }
            mPsidMsid.remove(psid);
          }
        }
      }
    }

    /**
     * Formats seconds as hh:mm:ss. For example, 3725 gives hours 1, minutes 62 − 60 = 2, seconds
     * 3725 − 3600 − 120 = 5, so "01:02:05". Values of 100 hours or more print more than two hour
     * digits.
     */
    private static String toHoursMinutesSeconds(int tempSeconds) {
      int hours = tempSeconds / 3600;
      int minutes = (tempSeconds / 60) - (hours * 60);
      String out = String.format("%02d", hours) + ":" + String.format("%02d", minutes);
      return out + ":" + String.format("%02d", tempSeconds - (hours * 3600) - (minutes * 60));
    }

    /**
     * For example, 3725 gives "01:02:05 (3725)".
     */
    private static String formatTTL(int tempSeconds) {
      return toHoursMinutesSeconds(tempSeconds) + " (" + tempSeconds + ")";
    }

    /**
     * Builds an XML-like dump of every map for diagnostics. Session ids are obscured and the JWT
     * is masked as ***. Everything up to and including the cross-project cache is read under the
     * read lock; the fence tier section is read after the lock is released.
     */
    private String printContents() {
      StringBuffer out = new StringBuffer();
      out.append("<State>");
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        out.append("<MsidBundles>");
        for (Map.Entry<IMasterSessionId, ACMMasterSessionBundle> entry : mMsidBundles.entrySet()) {
          IDSSXMLSessionId sid = entry.getKey();
          ACMMasterSessionBundle bundle = entry.getValue();
          // The TTL is shown as the value of getSecsSinceMidnight, formatted as a time of day
          // followed by the raw number.
          out.append("<Msid Sid=\"").append(sid.getObscuredAugmentedSessionId()).append("\">")
              .append("<Jwt>").append("***").append("</Jwt>").append("<Login>")
              .append(bundle.mCSParams.mL).append("</Login>").append("<IServerTTL>")
              .append(formatTTL(bundle.mTtl.getSecsSinceMidnight())).append("</IServerTTL>")
              .append("</Msid>");
        }
        out.append("</MsidBundles>");
        out.append("<Main>");
        for (Map.Entry<IMasterSessionId, ACMMasterSessionBundle> entry : mMsidBundles.entrySet()) {
          IMasterSessionId msid = entry.getKey();
          out.append("<Msid Sid=\"").append(msid.getObscuredAugmentedSessionId()).append("\">");
          BiMap<IConfigSessionId, ACMSessionBundle> csidMap = mMsidCsid.get(msid);
          if (csidMap != null) {
            for (Map.Entry<IConfigSessionId, ACMSessionBundle> e : csidMap.entrySet()) {
              IConfigSessionId csid = e.getKey();
              ACMSessionBundle bundle = e.getValue();
              out.append("<Csid Sid=\"").append(csid.getObscuredAugmentedSessionId()).append("\">")
                  .append("<IServerTTL>")
                  .append(formatTTL(bundle.mTtl.getSecsSinceMidnight())).append("</IServerTTL>")
                  .append("</Csid>");
            }
          }
          PidPsid pidPsid = mMsidPidPsid.get(msid);
          if (pidPsid != null) {
            for (PidPsid.Entry entry1 : pidPsid.entrySet()) {
              out.append("<Psid Sid=\"")
                  .append(entry1.mProjectSessionId.getObscuredAugmentedSessionId()).append("\">")
                  .append("<Pid Pid=\"").append(entry1.mProjectId).append("\"/>")
                  .append("<IServerTTL>")
                  .append(formatTTL(entry1.mSidBundle.mTtl.getSecsSinceMidnight()))
                  .append("</IServerTTL>").append("</Psid>");
            }
          }
          out.append("</Msid>");
        }
        out.append("</Main>");
        out.append("<ReverseMain>");
        for (Map.Entry<IConfigSessionId, IMasterSessionId> entry : mCsidMsid.entrySet()) {
          IConfigSessionId csid = entry.getKey();
          IMasterSessionId msid = entry.getValue();
          out.append("<Csid Sid=\"").append(csid.getObscuredAugmentedSessionId()).append("\">");
          out.append("<Msid Sid=\"").append(msid.getObscuredAugmentedSessionId()).append("\"/>");
          out.append("</Csid>");
        }
        for (Map.Entry<IProjectSessionId, IMasterSessionId> entry : mPsidMsid.entrySet()) {
          IProjectSessionId psid = entry.getKey();
          IMasterSessionId msid = entry.getValue();
          out.append("<Psid Sid=\"").append(psid.getObscuredAugmentedSessionId()).append("\">");
          out.append("<Msid Sid=\"").append(msid.getObscuredAugmentedSessionId()).append("\"/>");
          out.append("</Psid>");
        }
        out.append("</ReverseMain>");
        // Creation managers and seamless sessions are printed only when at least one exists.
        if (mSimultaneousCreateMap.size() > 0) {
          out.append("<SimultaneousCreateMap>");
          for (Map.Entry<String, SimultaneousSessionCreationManager<?>> entry : mSimultaneousCreateMap
              .entrySet()) {
            SimultaneousSessionCreationManager<?> manager = entry.getValue();

            out.append("<Msid Sid=\"")
                .append(manager.mMasterSessionId.getObscuredAugmentedSessionId())
                .append("\">");
            out.append("<ConnInfo>").append(manager.getSpecificConnectivityInfo()).append("</ConnInfo>");
            out.append("<State>").append(manager.mSessionIsReady.toString()).append("</State>");
            out.append("</Msid>");
          }

          out.append("</SimultaneousCreateMap>");
        }
        Map<IDSSXMLSessionId, IMasterSessionId> seamlessSessions =
            mACMSeamlessSessionMaps.getSeamlessSessions();
        if (seamlessSessions.size() > 0) {
          out.append("<SeamlessSessionsMap>");
          for (Map.Entry<IDSSXMLSessionId, IMasterSessionId> entry : seamlessSessions.entrySet()) {
            IDSSXMLSessionId sid = entry.getKey();
            IMasterSessionId id = entry.getValue();
            out.append("<Sid Sid=\"").append(sid.getObscuredAugmentedSessionId()).append("\">");
            out.append("<Msid Sid=\"").append(id.getObscuredAugmentedSessionId()).append("\"/>");
            out.append("</Sid>");
          }

          out.append("</SeamlessSessionsMap>");
        }

      out.append("<CrossProjectCache>");
      for (Map.Entry<IMasterSessionId, Map<IConfigSessionId, HashSet<String>>> mapEntry : mCrossProjectCache.mCsidPids
          .entrySet()) {
        IMasterSessionId mid = mapEntry.getKey();
        out.append("<Msid Sid=\"").append(mid.getObscuredAugmentedSessionId()).append("\">");
        for (Map.Entry<IConfigSessionId, HashSet<String>> setEntry : mapEntry.getValue()
            .entrySet()) {
          IConfigSessionId csid = setEntry.getKey();
          out.append("<Csid Sid=\"").append(csid.getAugmentedSessionId()).append("\">");
          for (String pid : setEntry.getValue()) {
            out.append("<Pid Pid=\"").append(pid).append("\"/>");
          }
          out.append("</Csid>");
        }
        out.append("</Msid>");
      }
      out.append("</CrossProjectCache>");
      }
      out.append("<ProjectFenceTierCache>");
      Map<ACMProjectFenceTierCache.Key, ACMProjectFenceTierCache.ProjectFenceTiers> map =
          mProjectFenceTierCache.getUserProjectFenceTiers();
      for (Map.Entry<ACMProjectFenceTierCache.Key, ACMProjectFenceTierCache.ProjectFenceTiers> entry : map
          .entrySet()) {
        ACMProjectFenceTierCache.Key key = entry.getKey();
        out.append("<UserCluster")
            .append(" User=\"").append(key.getUserL()).append("\"")
            .append(" Cluster=\"").append(key.getClusterName()).append("\">");
        ACMProjectFenceTierCache.ProjectFenceTiers projectFenceTiers = entry.getValue();
        out.append("<Tiers>");
        for (ACMProjectFenceTierCache.ProjectFenceTier projectFenceTier : projectFenceTiers
            .getProjectFenceTiers()) {
          out.append("<Pid Pid=\"").append(projectFenceTier.getPid()).append("\">");
          for (ACMProjectFenceTierCache.FenceTier fenceTier : projectFenceTier.getFenceTiers()) {
            out.append("<Tier Number=\"").append(
                fenceTier.getFenceTierNumber()).append("\">");
            for (CDSSXMLClusterNode node : fenceTier.getClusterNodes()) {
              out.append("<Node Name=\"").append(node.getNodeName()).append(":").append(
                  node.getPort()).append("\"/>");
            }
            out.append("</Tier>");
          }
          out.append("</Pid>");
        }
        out.append("</Tiers>");
        out.append("</UserCluster>");
      }
      out.append("</ProjectFenceTierCache>");
      out.append("</State>");
      return out.toString();
    }

    /**
     * Parses the string and returns an id only when the maps know it, otherwise null. An
     * unparsable string also gives null, because the parse exception is swallowed.
     */
    private IDSSXMLSessionId getSessionId(String augmentedSessionId) {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        IDSSXMLSessionId sessionId =
            IDSSXMLSessionId.Factory.CreateSessionId(augmentedSessionId);
        switch (sessionId.getType()) {
          case MASTER_SESSION_ID:
            Optional<IMasterSessionId> midOpt = getMasterSessionId(sessionId.castMasterSessionId());
            return midOpt.isPresent() ? midOpt.get() : null;
          case CONFIG_SESSION_ID:
            // For config and project ids, the parsed object is returned rather than the stored
            // key.
            return getConfigSessionId(sessionId.castConfigSessionId());
          case PROJECT_SESSION_ID:
            return getProjectSessionId(sessionId.castProjectSessionId());
          default:
            break;
        }
      } catch (MSTRWebAPIException ignored) {
      }
      return null;
    }

    /**
     * Resolves any registered id string to its master, or null.
     */
    private IMasterSessionId getMasterSessionId(String augmentedSessionId)
        throws MSTRWebAPIException {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        IDSSXMLSessionId sessionId = getSessionId(augmentedSessionId);
        if (sessionId == null) {
          return null;
        }
        Optional<IMasterSessionId> midOpt = getMasterSessionId(sessionId);
        return midOpt.isPresent() ? midOpt.get() : null;
      }
    }

    private IConfigSessionId getConfigSessionId(IConfigSessionId configSessionId) {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        IMasterSessionId masterSessionId = mCsidMsid.get(configSessionId);
        if (masterSessionId == null) {
          return null;
        }
      }
      return configSessionId;
    }

    private IProjectSessionId getProjectSessionId(IProjectSessionId projectSessionId) {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        IMasterSessionId masterSessionId = mPsidMsid.get(projectSessionId);
        if (masterSessionId != null) {
          return projectSessionId;
        }
      }
      return null;
    }

    /**
     * Finds the csid whose bundle equals a probe bundle built from the node, the master's cluster
     * name and its application type, with no TTL and closeable set to true. The lookup uses the
     * reverse side of the BiMap.
     */
    private IConfigSessionId getConfigSessionId(IMasterSessionId mid, String machineName, int port) {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        BiMap<IConfigSessionId, ACMSessionBundle> csidMap = mMsidCsid.get(mid);
        if (csidMap == null) {
          return null;
        }
        ACMMasterSessionBundle msidCsid = mMsidBundles.get(mid);
        int applicationType = msidCsid.mCSParams.mApplicationType;
        String clusterName = msidCsid.mClusterName;
        ACMSessionBundle sessionBundle = new ACMSessionBundle(
            null, new ACMClusterInfo(machineName, port, clusterName, applicationType), true);
        return csidMap.getByT2(sessionBundle);
      }
    }

    /**
     * Returns the master's preferred config session if its node is active, otherwise picks a
     * replacement. A read-locked first pass serves the common case; a write-locked second pass
     * checks again and updates the preference.
     */
    private IConfigSessionId getPreferredConfigSessionId(IMasterSessionId mid) {

      // This is a first pass of the preferred config session Id. If no
      // config session exists and creation is needed, obtain a write lock.
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        IConfigSessionId preferredCsid = mMsidPreferredCsid.getByT1(mid);
        VALID_SESSION valid = validateSessionOnLiveMachine(preferredCsid);
        if (valid == VALID_SESSION.VALID) {
          return preferredCsid;
        }
      }

      // In this second pass, pick another live config session Id and update the
      // preferred maps.
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        IConfigSessionId preferredCsid = mMsidPreferredCsid.getByT1(mid);
        // Checked again under the write lock, because another thread may have replaced the
        // preferred session between the two passes.
        VALID_SESSION valid = validateSessionOnLiveMachine(preferredCsid);
        switch (valid) {
          case VALID:
            return preferredCsid;
          case INVALID:
            // A preferred session on an inactive node is dropped before a replacement is searched
            // for.
            mMsidPreferredCsid.removeByT1(mid);
            break;
          case NULL: // Carry on
          default:
            break;
        }
        BiMap<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> csidBundle = mMsidCsid.get(mid);
        if (csidBundle != null) {
          // The first config session on an active node becomes the preferred one. Iteration order
          // follows the BiMap.
          for (Map.Entry<IDSSXMLSessionId.IConfigSessionId, ACMSessionBundle> e : csidBundle
              .entrySet()) {
            IDSSXMLSessionId.IConfigSessionId csid = e.getKey();
            valid = validateSessionOnLiveMachine(csid);
            switch (valid) {
              case VALID:
                setPreferredConfigSessionId(mid, csid, e.getValue().mClusterInfo, e.getValue().mIsCloseable);
                return csid;
              default:
                continue;
            }
          }
        }

        // When no config session qualifies, a config id is derived from each cached project
        // session in turn. The first one on an active node is registered and made preferred.
        Collection<ProjectSessionInfo> cachedProjects = getProjectSessionInfos(mid);
        for (ProjectSessionInfo info : cachedProjects) {
          try {
            IDSSXMLSessionId.IConfigSessionId configSessionId =
                ACMSessionIdParser.convertToConfigSessionId(info.mProjectSessionId);
            valid = validateSessionOnLiveMachine(configSessionId);
            switch (valid) {
              case VALID:
                ACMMasterSessionBundle masterSession = getMasterSessionBundle(mid);
                if (masterSession != null) {
                  // The cluster info uses the master's node and port, not the project session's.
                  ACMClusterInfo clusterInfo =
                      new ACMClusterInfo(mid.getIServerNodeName(), mid.getPort(),
                          masterSession.mClusterName,
                          masterSession.mCSParams.mApplicationType);
                  createConfigSessionId(mid, configSessionId, clusterInfo, info.mSidBundle.mIsCloseable);
                  setPreferredConfigSessionId(mid, configSessionId, clusterInfo, info.mSidBundle.mIsCloseable);
                  return configSessionId;
                }
                break;
              default:
                continue;
            }
          } catch (MSTRWebAPIException ignored) {

          }
        }
        // Null means no live config session could be found or derived. The caller then creates one
        // unless creation is suppressed.
        return null;
      }
    }

    /**
     * A null id is reported as NULL, so callers can tell "no preferred session" apart from
     * "preferred session on an inactive node".
     */
    private VALID_SESSION validateSessionOnLiveMachine(IDSSXMLSessionId sessionId) {
      if (sessionId == null) {
        return VALID_SESSION.NULL;
      }
      if (ACMClusterMap.getInstance().getClusterNode(sessionId.getIServerNodeName(),
          sessionId.getPort(), ACMClusterMap.ACTIVE_MODES.ACTIVE) == null) {
        return VALID_SESSION.INVALID;
      }
      return VALID_SESSION.VALID;
    }

    /**
     * Marks csid as preferred and registers or refreshes its config bundle in the same
     * write-locked step.
     */
    private void setPreferredConfigSessionId(IMasterSessionId mid, IConfigSessionId csid,
        ACMClusterInfo clusterInfo, boolean closeable) {
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        mMsidPreferredCsid.addT1(mid, csid);
        createConfigSessionId(mid, csid, clusterInfo, closeable);
      }
    }

    private IProjectSessionId getProjectSessionId(IMasterSessionId mid, String projectId) {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        PidPsid pidPsid = mMsidPidPsid.get(mid);
        if (pidPsid == null) {
          return null;
        }
        PidPsid.Entry entry = pidPsid.get(projectId);
        return entry == null ? null : entry.mProjectSessionId;
      }
    }

    /**
     * Under the write lock: if the maps already hold the session, a manager preloaded with it is
     * returned without being registered; otherwise the caller joins the manager already in
     * progress or registers a new one. Waiting happens after the lock is released, because the
     * creating thread needs the write lock to record its session and to remove its manager.
     */
    private <T extends IDSSXMLSessionId> SimultaneousSessionCreationManager<T>
    startCreateSessionId(IDSSXMLSessionId.IMasterSessionId id, SSCMSessionTypeInfo<T> sscmSessionTypeInfo) {
      SimultaneousSessionCreationManager<T> ssCreation = null;
      boolean waitForSession = false;
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        T session = sscmSessionTypeInfo.getSessionIdFromMaps(id);
        if (session != null) {
          sscmSessionTypeInfo.setSessionId(session);
          return new SimultaneousSessionCreationManager<>(this, id, sscmSessionTypeInfo);
        }
        ssCreation = (SimultaneousSessionCreationManager<T>) mSimultaneousCreateMap
            .get(sscmSessionTypeInfo.createMapKey(id));
        if (ssCreation == null) {
          ssCreation = new SimultaneousSessionCreationManager<>(this, id, sscmSessionTypeInfo);
          // The newly registered manager has no session id yet, so its getSessionId returns null,
          // which tells the caller to create the session itself.
          mSimultaneousCreateMap.put(sscmSessionTypeInfo.createMapKey(id), ssCreation);
        } else {
          waitForSession = true;
        }
      }
      if (waitForSession) {
        ssCreation.waitUntilSessionIsReady();
      }
      return ssCreation;
    }

    private void removeSimultaneousSession(SimultaneousSessionCreationManager<?> ssCreation) {
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        // Removes whatever manager is registered under this manager's key.
        mSimultaneousCreateMap.remove(ssCreation.createMapKey());
      }
    }

    /**
     * Unregisters a project session and returns it when its bundle is closeable. The removed id is
     * recorded in the dead-session map so it can still be traced to its master. The node load is
     * updated after the lock is released.
     */
    private Collection<IDSSXMLSessionId> removePsid(IProjectSessionId psid) {
      Collection<IDSSXMLSessionId> out = new ArrayList<>();
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        IMasterSessionId mid = mPsidMsid.get(psid);
        if (mid != null) {
          mPsidMsid.remove(psid);
          PidPsid pidPsid = mMsidPidPsid.get(mid);
          if (pidPsid != null) {
            PidPsid.Entry entry = pidPsid.removeByPsid(psid);
            if (entry != null) {
              if (entry.mSidBundle.mIsCloseable) {
                out.add(entry.mProjectSessionId);
              }
              mDeadSessionMap.addPsid(mid, psid, entry.mProjectId);
            }
          }

        }
        // Any seamless-session entry for the id is dropped even if the project maps did not know
        // it.
        mACMSeamlessSessionMaps.remove(psid);
      }
      // Track node load for load balancing
      ACMClusterMap.getInstance().rectifyLoad(out, ACMClusterMap.SESSION_ACTION.CLOSED);
      return out;
    }

    /**
     * Unregisters a config session and returns the ids to close. An unknown csid is returned as
     * is, so the caller still closes it. A known csid is returned only when its bundle is
     * closeable, together with the closeable project session that shares its session id.
     */
    private Collection<IDSSXMLSessionId> removeCsid(IConfigSessionId csid) {
      Collection<IDSSXMLSessionId> out = new ArrayList<>();
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        IMasterSessionId mid = mCsidMsid.get(csid);
        if (mid == null) {
          out.add(csid);
        } else {
          mCsidMsid.remove(csid);
          mDeadSessionMap.addCsid(mid, csid);
          mMsidPreferredCsid.removeByT2(csid);
          BiMap<IConfigSessionId, ACMSessionBundle> csidBundle = mMsidCsid.get(mid);
          if (csidBundle != null) {
            Map.Entry<IConfigSessionId, ACMSessionBundle> entry = csidBundle.removeByT1(csid);
            if (entry != null && entry.getValue().mIsCloseable) {
              out.add(csid);
            }
          }
          try {
            // Builds the project session id with the same session id, node and port. For example,
            // config session S1 on node n1 port 1234 maps to project session S1 on n1 port 1234.
            IProjectSessionId psid =
                IDSSXMLSessionId.Factory
                    .CreateSessionId(IDSSXMLSessionIdParser.builder(csid.getSessionId(),
                        csid.getIServerNodeName(), csid.getPort(), TYPE.PROJECT_SESSION_ID))
                    .castProjectSessionId();
            // removePsid takes the write lock again and adds the project session's result to this
            // one.
            Collection<IDSSXMLSessionId> psids = removePsid(psid);
            out.addAll(psids);
          } catch (MSTRWebAPIException ignored) {
          }
        }
        mACMSeamlessSessionMaps.remove(csid);
      }
      // Track node load for load balancing
      ACMClusterMap.getInstance().rectifyLoad(out, ACMClusterMap.SESSION_ACTION.CLOSED);
      return out;
    }

    /**
     * Removes each of the given config sessions and returns the session ids to close.
     */
    Collection<IDSSXMLSessionId> removeCsids(Collection<IConfigSessionId> configSessionIds) {
      Collection<IDSSXMLSessionId> out = new ArrayList<>();
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        for (IConfigSessionId csid : configSessionIds) {
          Collection<IDSSXMLSessionId> temp = removeCsid(csid);
          out.addAll(temp);
        }
      }
      return out;
    }

    /**
     * Unregisters a master and everything under it and returns the ids to close. A map keyed by id
     * removes duplicates, while sidsToClear separately collects the ids whose node load is
     * released.
     */
    private Collection<IDSSXMLSessionId> removeMasterSessionId(IMasterSessionId mid) {
      Map<IDSSXMLSessionId, IDSSXMLSessionId> out = new HashMap<>();
      Collection<IDSSXMLSessionId> sidsToClear = new ArrayList<>();
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        BiMap<IConfigSessionId, ACMSessionBundle> biMap = mMsidCsid.get(mid);
        if (biMap != null) {
          for (Map.Entry<IConfigSessionId, ACMSessionBundle> csidEntry : biMap.entrySet()) {
            IDSSXMLSessionId sid = csidEntry.getKey();
            // Config sessions marked not closeable are unregistered but neither closed nor counted
            // off the node load.
            if (csidEntry.getValue().mIsCloseable) {
              sidsToClear.add(sid);
              out.put(sid, sid);
            }
            mCsidMsid.remove(sid);
          }
          mCrossProjectCache.remove(mid);
          mMsidCsid.remove(mid);
        }
        mDeadSessionMap.remove(mid);
        IConfigSessionId csid = mMsidPreferredCsid.getByT1(mid);
        if (csid != null) {
          mMsidPreferredCsid.removeByT1(mid);
          // The preferred config session is added to the ids to close whatever its closeable flag.
          if (out.get(csid) == null) {
            out.put(csid, csid);
          }
        }
        PidPsid map = mMsidPidPsid.get(mid);
        if (map != null) {
          for (PidPsid.Entry entry : map.entrySet()) {
            IProjectSessionId psid = entry.mProjectSessionId;
            // Closeable project sessions are counted off the node load. Only those carrying an SS
            // project id also add their config form to the ids to close, and the project session
            // ids themselves are not returned.
            if (entry.mSidBundle.mIsCloseable) {
              sidsToClear.add(psid);
              if (psid.hasSSProjectId()) {
                try {
                  IConfigSessionId config =
                      IDSSXMLSessionIdParser.convertToConfigSessionId(psid);
                  if (out.get(config) == null) {
                    out.put(config, config);
                  }
                } catch (MSTRWebAPIException e) {
                  // If it fails, we can't really remove the csid. But, removing
                  // the psid isn't a big deal, so just ignore.
                }
              }
            }
            mPsidMsid.remove(psid);
          }
          mMsidPidPsid.remove(mid);
        }

        // The user-to-master mapping is removed only when the master bundle recorded a login.
        ACMMasterSessionBundle masterBundle = mMsidBundles.get(mid);
        if (masterBundle != null && masterBundle.mCSParams != null
            && masterBundle.mCSParams.mL != null) {
          removeUserLoginMasterIds(masterBundle.mCSParams.mL, masterBundle.mClusterName, mid);
        }
        mTokenMsid.removeByT1(mid);

        mMsidBundles.remove(mid);
        mACMSeamlessSessionMaps.remove(mid);
      }
      // Track node load for load balancing
      ACMClusterMap.getInstance().rectifyLoad(sidsToClear, ACMClusterMap.SESSION_ACTION.CLOSED);
      return out.values();
    }

    /**
     * Clear the maps. This is to be used cautiously because any read during the duration of the
     * maps clear may affect the state of the map.
     */
    private Map<IMasterSessionId, ClearInfo> clear() {
      Map<IMasterSessionId, ClearInfo> out = new HashMap<>();
      Map<IDSSXMLSessionId.IMasterSessionId, ACMMasterSessionBundle> map1 = new HashMap<>();
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        for (Map.Entry<IMasterSessionId, ACMMasterSessionBundle> entry : mMsidBundles.entrySet()) {
          map1.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<IDSSXMLSessionId.IMasterSessionId, ACMMasterSessionBundle> entry : map1
            .entrySet()) {
          IDSSXMLSessionId.IMasterSessionId sessionId = entry.getKey();
          ACMMasterSessionBundle masterBundle = entry.getValue();
          Collection<IDSSXMLSessionId> sids = removeMasterSessionId(sessionId);
          out.put(sessionId, new ClearInfo(sids, masterBundle));
        }
        // Creation managers still in progress are dropped from the map.
        mSimultaneousCreateMap.clear();
      }
      return out;
    }

    /**
     * This is a list of project session Ids, and does not return the config session id.
     */
    private List<ProjectSessionInfo> getProjectSessionInfos(IMasterSessionId masterSessionId) {
      List<ProjectSessionInfo> out = new ArrayList<>();
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        PidPsid map = mMsidPidPsid.get(masterSessionId);
        if (map != null) {
          for (PidPsid.Entry entry : map.entrySet()) {
            out.add(new ProjectSessionInfo(entry.mProjectSessionId, entry.mProjectId, entry.mSidBundle));
          }
        }
        return out;
      }
    }

    /**
     * Collects a master's config sessions, its preferred session, and config forms of its project
     * sessions. Results are keyed by the raw session id string, so entries sharing a session id
     * collapse into one, and the last put wins. For example, config S1 with a closeable bundle and
     * project P1 on S1 with a non-closeable bundle give one S1 entry holding the project bundle.
     */
    @Override
    public Collection<ConfigSessionInfo> getConfigSessionInfos(IMasterSessionId masterSessionId) {
      Map<String, ConfigSessionInfo> out = new HashMap<>();
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        BiMap<IConfigSessionId, ACMSessionBundle> csidMap = mMsidCsid.get(masterSessionId);
        if (csidMap != null) {
          for (Map.Entry<IConfigSessionId, ACMSessionBundle> e : csidMap.entrySet()) {
            out.put(e.getKey().getSessionId(), new ConfigSessionInfo(e.getKey(), e.getValue()));
          }
        }
        IConfigSessionId preferredCsid = mMsidPreferredCsid.getByT1(masterSessionId);
        if (preferredCsid != null) {
          ACMSessionBundle bundle = getSessionBundle(preferredCsid);
          if (bundle != null) {
            out.put(preferredCsid.getSessionId(), new ConfigSessionInfo(preferredCsid, bundle));
          }
        }
        PidPsid pidPsid = mMsidPidPsid.get(masterSessionId);
        if (pidPsid != null) {
          for (Map.Entry<String, IProjectSessionId> e : pidPsid.mMsidPidPsid.entrySet()) {
            ACMSessionBundle bundle = getSessionBundle(e.getValue());
            if (bundle != null) {
              Optional<IConfigSessionId> csidOpt = constructConfigSessionIdFromPSid(e.getValue());
              if (csidOpt.isPresent()) {
                out.put(csidOpt.get().getSessionId(),
                    new ConfigSessionInfo(csidOpt.get(), bundle));
              }
            }
          }
        }
        return out.values();
      }
    }

    // The simple routine used to convert project sid into config sid.
    private Optional<IConfigSessionId> constructConfigSessionIdFromPSid(
        IProjectSessionId projectSessionId) {
      Optional<IConfigSessionId> sessionId = Optional.empty();
      try {
        IDSSXMLSessionIdParser builder = IDSSXMLSessionIdParser.builder(
            projectSessionId.getSessionId(), projectSessionId.getIServerNodeName(),
            projectSessionId.getPort(), TYPE.CONFIG_SESSION_ID);
        if (projectSessionId.hasLocale()) {
          builder.addLocale(projectSessionId.getLocale());
        }
        if (projectSessionId.hasMessageId()) {
          builder.addMessageId(projectSessionId.getMessageId());
        }
        if (projectSessionId.hasRetVal()) {
          builder.addRetVal(projectSessionId.getRetVal());
        }
        sessionId = Optional.ofNullable(
            IDSSXMLSessionId.Factory.CreateSessionId(builder).castConfigSessionId());
      } catch (MSTRWebAPIException ignored) {

      }
      return sessionId;
    }

    /**
     * This function gets the project Id from a project session Id, looking it up through the
     * associated master session Id.
     */
    private String getProjectId(IProjectSessionId psid) throws MSTRWebAPIException {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        Optional<IMasterSessionId> midOpt = getMasterSessionId(psid);
        if (midOpt.isPresent()) {
          PidPsid pidPsid = mMsidPidPsid.get(midOpt.get());
          if (pidPsid != null) {
            return pidPsid.mMsidPidPsid.getByT2(psid);
          }
        }
      }
      MSTRWebAPIException e =
          new MSTRWebAPIException("Session does not exist", -2147206924);
      Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(),
          StringUtils.getCurrentMethodName(), "EXCEPTION", e.getLocalizableMessage());
      throw e;
    }

    /**
     * Lists the requested project ids with no session under this master, in input order and
     * keeping duplicates. The write lock is needed because a missing project index is created
     * here.
     */
    private ProjectsToConnect getAllProjectsToConnect(IMasterSessionId info,
        Collection<String> responses) throws MSTRWebAPIException {
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        PidPsid pidPsid = mMsidPidPsid.get(info);
        if (pidPsid == null) {
          pidPsid = new PidPsid();
          mMsidPidPsid.put(info, pidPsid);
        }
        ProjectsToConnect out = new ProjectsToConnect(info);
        for (String pid : responses) {
          PidPsid.Entry entry = pidPsid.get(pid);
          if (entry == null) {
            out.mPids.add(pid);
          }
        }
        return out;
      }
    }

    /**
     * With primary set, only the given config or project bundle and its same-id partners are
     * extended, and other types change nothing. Otherwise every bundle related to the id is
     * extended through getSimplifiedSessionRelatedBundles.
     */
    private void extendTtlByIdleTimeout(IDSSXMLSessionId sid, Calendar now, boolean primary) {
      if (primary) {
        switch (sid.getType()) {
          case CONFIG_SESSION_ID:
            extendConfigTtlByIdleTimeout((IConfigSessionId) sid, now);
            break;
          case PROJECT_SESSION_ID:
            extendPSidTtlByIdleTimeout((IProjectSessionId) sid, now);
            break;
          default:
            break;
        }
      } else {
        extendTtlByIdleTimeout(sid, now);
      }
    }

    /**
     * Extends the project session TTL and the TTLs of the config sessions sharing its session id.
     */
    private void extendPSidTtlByIdleTimeout(IProjectSessionId psid, Calendar now) {
      if (psid != null) {
        try (RWLock.Lock lock = mLock.GetWriteLock()) {

          ACMSessionBundle session = getSessionBundle(psid);
          if (session != null) {
            session.mTtl.extendTtlByIdleTimeout(now);
          }

          // Now, get the mid and check each config session, resetting the one
          // corresponding to the psid.
          String sid = psid.getSessionId();
          IMasterSessionId midTemp = mPsidMsid.get(psid);
          if (midTemp != null) {
            Collection<ConfigSessionInfo> infos = getConfigSessionInfos(midTemp);
            for (ConfigSessionInfo info : infos) {
              if (info.mConfigSessionId.getSessionId().equalsIgnoreCase(sid)) {
                extendConfigTtlByIdleTimeout(info.mConfigSessionId, now);
              }
            }
          }
        }
      }
    }

    /**
     * Extends the master's project bundles whose session id matches this config session, ignoring
     * case, and then the config session's own bundle.
     */
    private void extendConfigTtlByIdleTimeout(IConfigSessionId csid, Calendar now) {
      if (csid != null) {
        try (RWLock.Lock lock = mLock.GetWriteLock()) {
          String sid = csid.getSessionId();
          Optional<IMasterSessionId> midOpt = getMasterSessionId(csid);
          if (midOpt.isPresent()) {
            List<ProjectSessionInfo> infos = getProjectSessionInfos(midOpt.get());
            for (ProjectSessionInfo info : infos) {
              if (sid.equalsIgnoreCase(info.mProjectSessionId.getSessionId())) {
                ACMSessionBundle bundle = getSessionBundle(info.mProjectSessionId);
                if (bundle != null) {
                  bundle.mTtl.extendTtlByIdleTimeout(now);
                }
              }
            }
          }
          ACMSessionBundle bundle = getSessionBundle(csid);
          if (bundle != null) {
            bundle.mTtl.extendTtlByIdleTimeout(now);
          }
        }
      }
    }

    /**
     * Returns the project Id (or SS project Id) of the session, or an empty string if it has none.
     */
    private String extractProjectIdFromSesion(IDSSXMLSessionId sid) {
      try {
        if (sid.hasProjectId() || sid.hasSSProjectId()) {
          return sid.hasProjectId() ? sid.getProjectId() : sid.getSSProjectId();
        }
        return "";
      } catch (MSTRWebAPIException e) {
        return "";
      }
    }

    /**
     * Converts any session Id into a config session Id. There is no guarantee that this session Id
     * is real or not.
     */
    Optional<IDSSXMLSessionId.IConfigSessionId> MakeAConfigSessionEvenIfItsNot(
        IDSSXMLSessionId tempSessionId) {
      try {
        IDSSXMLSessionIdParser builder =
            ACMSessionIdParser.builder(tempSessionId.getSessionId(), tempSessionId.getIServerNodeName(),
                tempSessionId.getPort(), TYPE.CONFIG_SESSION_ID);
        if (tempSessionId.hasMessageId()) {
          builder.addMessageId(tempSessionId.getMessageId());
        }
        if (tempSessionId.hasRetVal()) {
          builder.addRetVal(tempSessionId.getRetVal());
        }
        return Optional
            .of(IDSSXMLSessionId.Factory.CreateSessionId(builder).castConfigSessionId());
      } catch (MSTRWebAPIException e) {
        return Optional.empty();
      }
    }

    /**
     * Collects the config and project session bundles related to the given session Id, so both can
     * be updated at one time.
     *
     * @param tempSessionId
     */
    private Collection<ACMSessionBundle> getSimplifiedSessionRelatedBundles(
        IDSSXMLSessionId tempSessionId) {
      try (RWLock.Lock lock = mLock.GetReadLock()) {
        Collection<ACMSessionBundle> out = new ArrayList<>();
        Optional<IMasterSessionId> masterSessionIdOpt = getMasterSessionId(tempSessionId);
        if (!masterSessionIdOpt.isPresent()) {
          return out;
        }
        BiMap<IConfigSessionId, ACMSessionBundle> csidMap =
            mMsidCsid.get(masterSessionIdOpt.get());
        if (csidMap != null) {
          Optional<IConfigSessionId> csidTempOpt = MakeAConfigSessionEvenIfItsNot(tempSessionId);
          if (csidTempOpt.isPresent()) {
            ACMSessionBundle bundle = csidMap.getByT1(csidTempOpt.get());
            if (bundle != null) {
              out.add(bundle);
            }
          }
        }
        if (tempSessionId.getType() == TYPE.PROJECT_SESSION_ID) {
          String projectId = extractProjectIdFromSesion(tempSessionId);
          if (!StringUtils.isEmpty(projectId)) {
            PidPsid pidPsid = mMsidPidPsid.get(masterSessionIdOpt.get());
            if (pidPsid != null) {
              PidPsid.Entry entry = pidPsid.get(projectId);
              // Technically, the validation below is not required.
              if (entry != null &&
                  entry.mProjectSessionId.getSessionId().equalsIgnoreCase(tempSessionId.getSessionId())) {
                out.add(entry.mSidBundle);
              }
            }
          }
        }
        return out;
      }
    }

    /**
     * Extends the idle timeout of all bundles related to the given session Id.
     *
     * @param tempSessionId
     * @param now
     */
    private void extendTtlByIdleTimeout(IDSSXMLSessionId tempSessionId, Calendar now) {
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        Collection<ACMSessionBundle> bundles = getSimplifiedSessionRelatedBundles(tempSessionId);
        for (ACMSessionBundle bundle : bundles) {
          bundle.mTtl.extendTtlByIdleTimeout(now);
        }
      }
    }

    /**
     * Sets only config or project bundles. A master id or an unknown id changes nothing.
     */
    private void setTtl(IDSSXMLSessionId sid, Calendar now) throws MSTRWebAPIException {
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        ACMSessionBundle sessionBundle = getSessionBundle(sid);
        if (sessionBundle != null) {
          sessionBundle.mTtl.setTtl(now);
        }
      }
    }

    /**
     * Extends the TTL of the master the id resolves to and returns that master, or null when it
     * cannot be resolved.
     */
    private IMasterSessionId extendMasterSessionTtlByIdleTimeout(IDSSXMLSessionId sid,
        Calendar now) {
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        Optional<IMasterSessionId> midOpt = getMasterSessionId(sid);
        if (!midOpt.isPresent()) {
          return null;
        }
        ACMMasterSessionBundle msidBundle = getMasterSessionBundle(midOpt.get());
        if (msidBundle != null) {
          msidBundle.mTtl.extendTtlByIdleTimeout(now);
        }
        return midOpt.get();
      }
    }

    /**
     * Same resolution as extendMasterSessionTtlByIdleTimeout, but the master TTL is set to the
     * given time instead of extended.
     */
    private IMasterSessionId setMasterSessionTtl(IDSSXMLSessionId sid, Calendar now)
        throws MSTRWebAPIException {
      try (RWLock.Lock lock = mLock.GetWriteLock()) {
        Optional<IMasterSessionId> midOpt = getMasterSessionId(sid);
        if (!midOpt.isPresent()) {
          return null;
        }
        ACMMasterSessionBundle msidBundle = getMasterSessionBundle(midOpt.get());
        if (msidBundle != null) {
          msidBundle.mTtl.setTtl(now);
        }
        return midOpt.get();
      }
    }

    /**
     * Result of checking a session's node against the active cluster nodes.
     */
    private enum VALID_SESSION {
      VALID, INVALID, NULL
    }

    /**
     * Per master and config session, the set of project ids cached for cross-project access. It
     * takes the enclosing Maps' lock.
     */
    private class CrossProjectCache {
      private final Map<IMasterSessionId, Map<IConfigSessionId, HashSet<String>>> mCsidPids;

      private CrossProjectCache() {
        mCsidPids = new HashMap<>();
      }

      private void add(IMasterSessionId msid, IConfigSessionId csid, Collection<String> pids) {
        // An empty or null collection removes the cached set rather than storing an empty one.
        if (pids == null || pids.isEmpty()) {
          remove(msid, csid);
          return;
        }
        try (RWLock.Lock lock = mLock.GetWriteLock()) {
          Map<IConfigSessionId, HashSet<String>> map = mCsidPids.get(msid);
          if (map == null) {
            map = new HashMap<>();
            mCsidPids.put(msid, map);
          }
          // The input is copied into a new HashSet, so later changes to the caller's collection do
          // not alter the cache.
          map.put(csid, new HashSet<>(pids));
        }
      }

      private void remove(IMasterSessionId msid, IConfigSessionId csid) {
        try (RWLock.Lock lock = mLock.GetWriteLock()) {
          Map<IConfigSessionId, HashSet<String>> map = mCsidPids.get(msid);
          if (map != null) {
            map.remove(csid);
          }
        }
      }

      private void remove(IMasterSessionId msid) {
        try (RWLock.Lock lock = mLock.GetWriteLock()) {
          mCsidPids.remove(msid);
        }
      }

      /**
       * Copies into a new set, so callers never hold the stored set. A missing entry gives an
       * empty set.
       */
      private Set<String> get(IMasterSessionId msid, IConfigSessionId csid) {
        Set<String> temp = null;
        try (RWLock.Lock lock = mLock.GetReadLock()) {
          Map<IConfigSessionId, HashSet<String>> map = mCsidPids.get(msid);
          if (map != null) {
            temp = map.get(csid);
          }
        }
        Set<String> out = new HashSet<>();
        if (temp != null && !temp.isEmpty()) {
          out.addAll(temp);
        }
        return out;
      }
    }

    /**
     * Master to remember-me token entry. The reverse lookup works because TokenAccessCount
     * equality depends only on the token string.
     */
    private final BiMap<IMasterSessionId, TokenAccessCount> mTokenMsid;
  }

  /**
   * Returns the part of the GSS principal name before the first '@', for example "user1@REALM"
   * gives "user1". A missing credential, a missing name, or a GSSException gives null.
   */
  static String getUserFromGSSCredential(ACMGSSCredential cred) {
    if (cred != null) {
      GSSCredential gssCred = cred.getGSSCredential();
      if (gssCred != null) {
        try {
          {
            GSSName gssName = gssCred.getName();
            if (gssName == null) {
              return null;
            }
            String[] gssTokens = gssName.toString().split("@");
            return gssTokens[0]; // Should always have at least one element
          }
        } catch (GSSException e) {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * One remember-me token with its use count, rotation flag, the token it replaced and the time of
   * its first recorded access. The counters are atomics and the replaced-token accessors are
   * synchronized, because lookups change them while holding only the read lock.
   */
  private static class TokenAccessCount {
    private String mToken;
    private String mReplacedToken;
    private AtomicInteger mCurrentAccess = new AtomicInteger(0);
    private AtomicBoolean mCanUpdate = new AtomicBoolean(false);
    // Add for time out for Replaced Cookie
    private AtomicLong mFirstAccess = new AtomicLong(0);

    public TokenAccessCount(String token) {
      mToken = token;
      mCurrentAccess.set(0);
      mCanUpdate.set(false);
      mReplacedToken = null;
      mFirstAccess.set(0);
    }

    private void setFirstAccess(long time) {
      mFirstAccess.set(time);
    }

    private long getFirstAccess() {
      return mFirstAccess.get();
    }

    @SuppressWarnings("unused")
    private synchronized void setReplacedToken(String replacedToken) {
      mReplacedToken = replacedToken;
    }

    @SuppressWarnings("unused")
    private synchronized String getReplacedToken() {
      return mReplacedToken;
    }

    private void setToken(String token) {
      mToken = token;
    }

    @SuppressWarnings("unused")
    private void setUpdated(boolean canUpdate) {
      mCanUpdate.set(canUpdate);
    }

    @SuppressWarnings("unused")
    private boolean getUpdated() {
      return mCanUpdate.get();
    }

    @SuppressWarnings("unused")
    private void setCurrentAccess(int access) {
      mCurrentAccess.set(access);
    }

    @SuppressWarnings("unused")
    private void increaseByOne() {
      mCurrentAccess.incrementAndGet();
    }

    @SuppressWarnings("unused")
    private void decreaseByOne() {
      mCurrentAccess.decrementAndGet();
    }

    private String getToken() {
      return mToken;
    }

    private int getCurrentAccess() {
      return mCurrentAccess.get();
    }

    /**
     * Only the token string takes part, so a probe built from just a token finds the stored entry
     * with its counters. An entry with a null token equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object e) {
      if (e == null || getClass() != e.getClass()) {
        return false;
      }
      return mToken != null &&
          mToken.equals(((TokenAccessCount) e).mToken);

    }

    @Override
    public int hashCode() {
      return Objects.hash(mToken);
    }
  }

  /**
   * These package-private accessors reach the token map directly, without taking the lock. Apart
   * from ut_initTokenMap, each expects an entry to exist for the id and dereferences the lookup
   * result.
   */
  void ut_initTokenMap(IMasterSessionId id, String token)
      throws MSTRWebAPIException {
    TokenAccessCount tac = new TokenAccessCount(token);
    mMaps.mTokenMsid.addT1(id, tac);
  }

  int ut_getAccessCount(IMasterSessionId id) {
    return mMaps.mTokenMsid.getByT1(id).getCurrentAccess();

  }

  String ut_getReplacedToken(IMasterSessionId id) {
    return mMaps.mTokenMsid.getByT1(id).getReplacedToken();
  }

  void ut_setReplacedToken(IMasterSessionId id, String token) {
    mMaps.mTokenMsid.getByT1(id).setReplacedToken(token);
  }

  String ut_getToken(IMasterSessionId id) {
    return mMaps.mTokenMsid.getByT1(id).getToken();
  }

  boolean ut_getCanUpdate(IMasterSessionId id) {
    return mMaps.mTokenMsid.getByT1(id).getUpdated();
  }

  long ut_getFirstAccess(IMasterSessionId id) {
    return mMaps.mTokenMsid.getByT1(id).getFirstAccess();
  }
}
