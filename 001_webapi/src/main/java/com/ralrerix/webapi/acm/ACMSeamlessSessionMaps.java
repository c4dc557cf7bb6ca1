package com.ralrerix.webapi.acm;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.IDSSXMLSessionId;
import com.ralrerix.webapi.IDSSXMLSessionId.IMasterSessionId;
import com.ralrerix.webapi.IDSSXMLSessionId.TYPE;
import com.ralrerix.webapi.IDSSXMLSessionIdParser;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.utils.BiMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to manage seamless sessions.  Needed to prevent race conditions with multi-threaded applications 
 * trying to recreate the same session at the same time.
 */
public class ACMSeamlessSessionMaps {
	
	private final BiMap<IDSSXMLSessionId, IDSSXMLSessionId.IMasterSessionId> mSeamlessSessions = new BiMap<IDSSXMLSessionId, IDSSXMLSessionId.IMasterSessionId>();
	
	/**
	 * An entry holding this placeholder means another thread is still creating the session;
	 * isRealMasterSessionId tells it apart from a real id.
	 */
	private static final String INVALID_SESSION_ID = "00000000000000000000000000000000";

	private IDSSXMLSessionId.IMasterSessionId createInvalidMasterSessionId() throws MSTRWebAPIException {
		IDSSXMLSessionIdParser sessionIdParser = IDSSXMLSessionIdParser.builder(INVALID_SESSION_ID, "", 0, TYPE.MASTER_SESSION_ID);
		return IDSSXMLSessionId.Factory.CreateSessionId(sessionIdParser).castMasterSessionId();
	}
	
	private boolean isRealMasterSessionId(IMasterSessionId masterSessionId) {
		if (masterSessionId == null) {
			return false;
		}
		if (masterSessionId.getSessionId().equals(INVALID_SESSION_ID)) {
			return false;
		}
		return true;
	}

	/**
	 * Query the mapping of a seamless session id to the master session id
	 * @param seamlessSessionId The session id passed in by the client app
	 * @return A master session id, if it is valid.  Otherwise null, which tells the client that it should
	 * create the seamless session.  
	 * @throws MSTRWebAPIException 
	 */
	public IDSSXMLSessionId.IMasterSessionId start(IDSSXMLSessionId seamlessSessionId) throws MSTRWebAPIException {
		// Three outcomes: a real id is returned, no entry means the caller must create the session
		// (null), and a placeholder means waiting for the creator.
		synchronized (this) {
			// See if we already have a master session id associated with the seamless id
			IDSSXMLSessionId.IMasterSessionId masterSessionId = mSeamlessSessions.getByT1(seamlessSessionId);
			if (isRealMasterSessionId(masterSessionId)) {
				return masterSessionId;
			}
			if (masterSessionId == null) {
				// No seamless session yet established, so caller must establish it
				mSeamlessSessions.addT1(seamlessSessionId, createInvalidMasterSessionId());
				return null;
			}

			// Another thread is in the process of creating the seamless session
			Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "Begin waiting for another thread to create session from " + seamlessSessionId);
			do {
				try {
					// wait releases the monitor. The 5 second timeout rechecks even without a
					// notify, and an interrupt only causes another check.
					wait(5000);
				} catch (InterruptedException e1) {
				}
				masterSessionId = mSeamlessSessions.getByT1(seamlessSessionId);
				// A missing entry means finishFail removed it, and every waiter throws rather than
				// one of them retrying.
				if (masterSessionId == null) {
					// The creating thread failed and removed the entry
					String errorMsg = "Could not create the session during session reconstruction";
					Log.logger.logp(Level.SEVERE, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), errorMsg + " from " + seamlessSessionId);
					throw new ACMException(errorMsg);					
				}
			} while (!isRealMasterSessionId(masterSessionId));
	
			Log.logger.logp(Level.INFO, StringUtils.getCurrentClassName(), StringUtils.getCurrentMethodName(), "Using session from " + seamlessSessionId);

			return masterSessionId;
		}
	}

	/**
	 * @param seamlessSessionId The session id used in the last session load request
	 * @param newMasterSessionId The result of the loadSession call
	 */
	public void finishSuccess(IDSSXMLSessionId seamlessSessionId, IMasterSessionId newMasterSessionId) {
		synchronized (this) {
			// Replaces the placeholder with the real id under the same lock the waiters use.
			mSeamlessSessions.removeByT1(seamlessSessionId);
			mSeamlessSessions.addT1(seamlessSessionId, newMasterSessionId);
			// Wakes waiters for every seamless id; each rechecks only its own entry.
			notifyAll();
		}
	}

	/**
	 * Does nothing.
	 * @param seamlessSessionId The session id used in the last session load request
	 * @param newMasterSessionId The result of the loadSession call
	 */
	public void finishUseCache(IDSSXMLSessionId seamlessSessionId, IMasterSessionId newMasterSessionId) {
	}

	/**
	 * @param seamlessSessionId The session id used in the last session load request
	 */
	public void finishFail(IDSSXMLSessionId seamlessSessionId) {
		synchronized (this) {
			// Removing the entry makes current waiters throw, and the next start call returns null
			// so creation is retried.
			remove(seamlessSessionId);
			notifyAll();
		}
	}

	/**
	 * Remove a seamless session from the map.  This should only be called when the main session is being deleted and
	 * we know absolutely that no other thread is trying to reconstruct it.
	 */
	public void remove(IMasterSessionId masterSessionId) {
		if (masterSessionId == null) {
			return;
		}
		synchronized (this) {
			mSeamlessSessions.removeByT2(masterSessionId);
		}
	}

	public void remove(IDSSXMLSessionId sessionId) {
		if (sessionId == null) {
			return;
		}
		synchronized (this) {
			mSeamlessSessions.removeByT1(sessionId);
		}
	}

	public Map<IDSSXMLSessionId, IMasterSessionId> getSeamlessSessions()
	{
		// A copy is taken under the lock; changing it does not affect this object.
		Map<IDSSXMLSessionId, IMasterSessionId> seamlessSessions = new HashMap<IDSSXMLSessionId, IDSSXMLSessionId.IMasterSessionId>();
		synchronized (this) {
			for (Map.Entry<IDSSXMLSessionId, IMasterSessionId> entry : mSeamlessSessions.entrySet()) {
				seamlessSessions.put(entry.getKey(), entry.getValue());
			}
		}
		return seamlessSessions;
	}
}
