/*
 * Keeps the sessions of dead master sessions, so that a later project or config session id can be
 * traced back to its master session id. The four maps form two pairs. One pair is master to config
 * list with config to master, and the other is master to (project session to pid) with project
 * session to master. The add methods write both directions of a pair, and remove(msid) clears both
 * by walking the forward maps. Every access takes the caller-supplied RWLock: a read lock for
 * lookups and a write lock for changes.
 */
package com.ralrerix.webapi;

import com.ralrerix.webapi.IDSSXMLSessionId.IConfigSessionId;
import com.ralrerix.webapi.IDSSXMLSessionId.IMasterSessionId;
import com.ralrerix.webapi.IDSSXMLSessionId.IProjectSessionId;
import com.ralrerix.webapi.utils.RWLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

class ACMDeadSessionMap {

    ACMDeadSessionMap(RWLock rwLock) {
        mLock = rwLock;
        mDeadMsidCsid = new HashMap<IMasterSessionId, Collection<IConfigSessionId> >();
        mDeadCsidMsid = new HashMap<IConfigSessionId, IMasterSessionId>();
        mDeadMsidPsidPid = new HashMap<IMasterSessionId, HashMap<IProjectSessionId, String> >();
        mDeadPsidMsid = new HashMap<IProjectSessionId, IMasterSessionId>();
    }

    /**
     * Returns empty for a null id, an id that fails to cast, an unknown id, and any type other
     * than project or config. For a project id, the stored master id is cloned and the pid
     * recorded for that project session is added to the clone, so the stored key itself is left
     * unchanged.
     */
    Optional<IMasterSessionId> convertToMasterSessionIdFromDead(IDSSXMLSessionId sessionId) {

        if (sessionId == null) {
            return Optional.empty();
        }
        try (RWLock.Lock lock = mLock.GetReadLock()) {
            switch (sessionId.getType()) {
                case PROJECT_SESSION_ID:
                    IProjectSessionId psidClone;
                    try {
                        psidClone = sessionId.castProjectSessionId();
                    } catch (MSTRWebAPIException e) {
                        // Should be defined.
                        return Optional.empty();
                    }
                    IMasterSessionId clonedMid = mDeadPsidMsid.get(psidClone);
                    if (clonedMid == null) {
                        return Optional.empty();
                    }
                    try {
                    clonedMid = clonedMid.Clone();
                    // The lookup uses the clone, so it relies on the clone comparing equal to the
                    // stored master id.
                    HashMap<IProjectSessionId, String> pids = mDeadMsidPsidPid.get(clonedMid);
                    if (pids != null) {
                        String matchedPid = pids.get(psidClone);
                        if (matchedPid != null) {
                            clonedMid.addProjectId(matchedPid);  // In case we could not obtain the master session id ourselves.
                            return Optional.of(clonedMid);
                        }
                    }
                    } catch (MSTRWebAPIException e) {
                        return Optional.empty();
                    }
                    // Reached when this master has no pid map or no pid for this project session;
                    // the method then returns empty after the lock is released.
                    break;
                case CONFIG_SESSION_ID:
                    IConfigSessionId csid;
                    try {
                        csid = sessionId.castConfigSessionId();
                    } catch (MSTRWebAPIException e) {
                        // Should be defined.
                        return Optional.empty();
                    }
                    // Config ids return the stored master id as is, without cloning it or adding a
                    // project id.
                    return Optional.ofNullable(mDeadCsidMsid.get(csid));
                default:  // No return value here.
                    break;
            }
        }
        return Optional.empty();
    }

    /**
     * Adding the same psid again replaces its master in the reverse map and its pid in this
     * master's map.
     */
    void addPsid(IMasterSessionId msid, IProjectSessionId psid, String pid) {
        try (RWLock.Lock lock = mLock.GetWriteLock()) {
            mDeadPsidMsid.put(psid, msid);
            HashMap<IProjectSessionId, String> pids = mDeadMsidPsidPid.get(msid);
            if (pids == null) {
                pids = new HashMap<IProjectSessionId, String>();
                mDeadMsidPsidPid.put(msid, pids);
            }
            pids.put(psid, pid);
        }
    }

    /**
     * The config list is an ArrayList, so adding the same csid twice stores it twice.
     */
    void addCsid(IMasterSessionId msid, IConfigSessionId csid) {
        try (RWLock.Lock lock = mLock.GetWriteLock()) {
            mDeadCsidMsid.put(csid, msid);
            Collection<IConfigSessionId> csids = mDeadMsidCsid.get(msid);
            if (csids == null) {
                csids = new ArrayList<IConfigSessionId>();
                mDeadMsidCsid.put(msid, csids);
            }
            csids.add(csid);
        }
    }

    /**
     * Only entries reachable from this master's forward maps are removed; an msid that was never
     * added is a no-op.
     */
    void remove(IMasterSessionId msid) {

        try (RWLock.Lock lock = mLock.GetWriteLock()) {
            // Remove the Config Session Ids.
            Collection<IConfigSessionId> csids = mDeadMsidCsid.get(msid);
            if (csids != null) {  // It may or may not be in here.
                for (IConfigSessionId csid : csids) {
                    mDeadCsidMsid.remove(csid);
                }
                mDeadMsidCsid.remove(msid);
            }
            // Remove the Project Session Ids.
            HashMap<IProjectSessionId, String> pids = mDeadMsidPsidPid.get(msid);
            if (pids != null) {  // It may or may not be in here.
                for (Map.Entry<IProjectSessionId, String> entry : pids.entrySet()) {
                    mDeadPsidMsid.remove(entry.getKey());
                }
                mDeadMsidPsidPid.remove(msid);
            }
        }
    }

    private final RWLock mLock;
    private final Map< IMasterSessionId, Collection<IConfigSessionId> > mDeadMsidCsid;
    private final Map< IConfigSessionId, IMasterSessionId > mDeadCsidMsid;
    /**
     * The pid held per project session is the value that convertToMasterSessionIdFromDead adds to
     * the cloned master id.
     */
    private final Map< IMasterSessionId, HashMap<IProjectSessionId, String> > mDeadMsidPsidPid;
    private final Map< IProjectSessionId, IMasterSessionId > mDeadPsidMsid;
}
