/*
 * Coordinates threads so that, for each seamless-session request, one thread builds the master
 * session and the others wait for its result. start runs under this object's monitor. It returns a
 * master id already recorded, or it records a placeholder id and returns null, which makes the
 * caller the builder; any other caller waits. The builder must then call finishSuccess, which
 * replaces the placeholder with the real id and wakes the waiters, or finishFail, which drops the
 * entry so the waiters throw. The inner SeamlessSessionMap keeps a forward map from request to
 * master id and a reverse map from master id to its requests, and every access to it is inside
 * synchronized(this).
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.IDSSXMLSessionId;
import com.ralrerix.webapi.IDSSXMLSessionIdParser;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ACMSeamlessSessionMaps {
	private final SeamlessSessionMap mSeamlessSessionMap = new SeamlessSessionMap();
	/**
	 * Marker session id; any master id carrying it is treated as "creation in progress", not as a
	 * real session.
	 */
	private static final String INVALID_SESSION_ID = "00000000000000000000000000000000";

	/**
	 * Builds a new master id object carrying the marker on each call; it is stored as the
	 * placeholder value for a pending request.
	 */
	private IDSSXMLSessionId.IMasterSessionId createInvalidMasterSessionId() throws MSTRWebAPIException {
		return IDSSXMLSessionId.Factory
				.CreateSessionId(IDSSXMLSessionIdParser
						.builder(INVALID_SESSION_ID, "", 0, IDSSXMLSessionId.TYPE.MASTER_SESSION_ID))
				.castMasterSessionId();
	}

	/**
	 * Both null (no entry) and the marker id count as not real.
	 */
	private boolean isRealMasterSessionId(IDSSXMLSessionId.IMasterSessionId msid) {
		if(msid == null) {
			return false;
		}
		if(msid.getSessionId().equals(INVALID_SESSION_ID)) {
			return false;
		}
		return true;
	}

	/**
	 * If the seamless session ID doesn't exist, then add it with an invalid s0_msid.
	 * If the seamless session exists but its s0_msid is an invalid, then wait.
	 * If the seamless session ID has been added and its s0_msid is valid, then return that s0_msid.
	 *
	 * @throws MSTRWebAPIException If interrupted while waiting, or the other thread failed to create the session.
	 */
	public IDSSXMLSessionId.IMasterSessionId start(IDSSXMLSessionId request) throws MSTRWebAPIException {
		// Lookup and placeholder insert happen under one lock, so two threads cannot both find
		// null and both become builders.
		synchronized (this) {
			IDSSXMLSessionId.IMasterSessionId s0_msid = mSeamlessSessionMap.get(request);
			if(isRealMasterSessionId(s0_msid)) {
				return s0_msid;
			}
			if(s0_msid == null) {
				mSeamlessSessionMap.add(createInvalidMasterSessionId(), request);
				// A null return tells the caller it owns building this session and must finish
				// with finishSuccess or finishFail.
				return null;
			}
			Log.logger.logp(Level.INFO,
					StringUtils.getCurrentClassName(),
					StringUtils.getCurrentMethodName(),
					"Begin waiting for another thread to create session from " + request);
			while(true) {
				try {
					// wait releases the monitor so finishSuccess or finishFail can run. The 5000
					// ms timeout makes the loop recheck the map even without a notify, and it
					// repeats for as long as the placeholder remains.
					wait(5 * 1000);
				} catch (InterruptedException e) {
					// Restores the interrupt flag before turning the interruption into an
					// ACMException.
					Thread.currentThread().interrupt();
					String message = "InterruptedException by Object.wait";
					Log.logger.logp(Level.SEVERE,
							StringUtils.getCurrentClassName(),
							StringUtils.getCurrentMethodName(),
							message + " from " + request);
					throw new ACMException(message);
				}
				s0_msid = mSeamlessSessionMap.get(request);
				// The entry vanishing while waiting means finishFail or a remove ran, so the
				// waiter fails too.
				if(s0_msid == null) {
					String message = "Could not create the session during session reconstruction";
					Log.logger.logp(Level.SEVERE,
							StringUtils.getCurrentClassName(),
							StringUtils.getCurrentMethodName(),
							message + " from " + request);
					throw new ACMException(message);
				}
				if(isRealMasterSessionId(s0_msid)) {
					Log.logger.logp(Level.INFO,
						StringUtils.getCurrentClassName(),
						StringUtils.getCurrentMethodName(),
						"Using session from " + request);
					return s0_msid;
				}
			}
		}
	}

	/**
	 * Removing first clears the request from the placeholder's reverse set. add alone would
	 * overwrite only the forward entry and leave the request still listed under the placeholder.
	 */
	public void finishSuccess(IDSSXMLSessionId request, IDSSXMLSessionId.IMasterSessionId s0_msid) {
		synchronized (this) {
			mSeamlessSessionMap.remove(request);
			mSeamlessSessionMap.add(s0_msid, request);
			notifyAll();
		}
	}

	/**
	 * Leaves the map unchanged, so the entry for this request keeps whatever id start recorded for
	 * it.
	 */
	public void finishUseCache(IDSSXMLSessionId request, IDSSXMLSessionId.IMasterSessionId s0_msid) {
		// Do nothing
	}

	/**
	 * Removing the entry makes every waiting start call find null on its next check and throw.
	 */
	public void finishFail(IDSSXMLSessionId request) {
		synchronized (this) {
			remove(request);
			notifyAll();
		}
	}

	/**
	 * Drops every request bound to this master id through the reverse map; null is ignored without
	 * taking the lock.
	 */
	public void remove(IDSSXMLSessionId.IMasterSessionId s0_msid) {
		if(s0_msid == null) {
			return;
		}
		synchronized (this) {
			mSeamlessSessionMap.remove(s0_msid);
		}
	}

	/**
	 * A null request returns before locking; otherwise only this one request is unbound.
	 */
	public void remove(IDSSXMLSessionId request) {
		if(request == null) {
			return;
		}
		synchronized (this) {
			mSeamlessSessionMap.remove(request);
		}
	}

	/**
	 * Copies under the lock, so the caller can iterate without holding it; later changes are not
	 * reflected in the copy.
	 */
	public Map<IDSSXMLSessionId, IDSSXMLSessionId.IMasterSessionId> getSeamlessSessions() {
		final Map<IDSSXMLSessionId, IDSSXMLSessionId.IMasterSessionId> seamlessSessions = new HashMap<>();
		synchronized (this) {
			for (Map.Entry<IDSSXMLSessionId, IDSSXMLSessionId.IMasterSessionId> mapEntry : mSeamlessSessionMap.entrySet()) {
				seamlessSessions.put(mapEntry.getKey(), mapEntry.getValue());
			}
		}
		return seamlessSessions;
	}

	/**
	 * Not synchronized itself; it relies on every caller holding the outer object's monitor.
	 */
	private class SeamlessSessionMap /*HashMap<seamlessSessionIdCachedFromLogin, s0_msid>*/ {
		private final HashMap<IDSSXMLSessionId, IDSSXMLSessionId.IMasterSessionId> mSeamlessSessions = new HashMap<>();
		private final HashMap<IDSSXMLSessionId.IMasterSessionId, HashSet<IDSSXMLSessionId>> mReverseSeamlessSessions = new HashMap<>();

		private IDSSXMLSessionId.IMasterSessionId get(IDSSXMLSessionId seamlessSessionIdCachedFromLogin) {
			return mSeamlessSessions.get(seamlessSessionIdCachedFromLogin);
		}

		/**
		 * put replaces any earlier id for the request without removing the request from that id's
		 * reverse set, so callers remove the request first, as finishSuccess does.
		 */
		private void add(IDSSXMLSessionId.IMasterSessionId s0_msid, IDSSXMLSessionId seamlessSessionIdCachedFromLogin) {
			mSeamlessSessions.put(seamlessSessionIdCachedFromLogin, s0_msid);
			HashSet<IDSSXMLSessionId> reverseSeamlessSession = mReverseSeamlessSessions.get(s0_msid);
			if(reverseSeamlessSession == null) {
				reverseSeamlessSession = new HashSet<>();
				mReverseSeamlessSessions.put(s0_msid, reverseSeamlessSession);
			}
			reverseSeamlessSession.add(seamlessSessionIdCachedFromLogin);
		}

		private void remove(IDSSXMLSessionId.IMasterSessionId s0_msid) {
			// The whole reverse set is taken out first, then each of its requests is removed from
			// the forward map.
			HashSet<IDSSXMLSessionId> seamlessSessionIdCachedFromLoginSet = mReverseSeamlessSessions.remove(s0_msid);
			if(seamlessSessionIdCachedFromLoginSet != null) {
				for (IDSSXMLSessionId seamlessSessionIdCachedFromLogin : seamlessSessionIdCachedFromLoginSet) {
					mSeamlessSessions.remove(seamlessSessionIdCachedFromLogin);
				}
			}
		}

		private void remove(IDSSXMLSessionId seamlessSessionIdCachedFromLogin) {
			// The reverse set is deleted once it becomes empty, so ids with no requests do not
			// stay in the reverse map.
			IDSSXMLSessionId.IMasterSessionId s0_msid = mSeamlessSessions.remove(seamlessSessionIdCachedFromLogin);
			if(s0_msid != null) {
				HashSet<IDSSXMLSessionId> seamlessSessions = mReverseSeamlessSessions.get(s0_msid);
				if(seamlessSessions != null) {
					seamlessSessions.remove(seamlessSessionIdCachedFromLogin);
					if(seamlessSessions.isEmpty()) {
						mReverseSeamlessSessions.remove(s0_msid);
					}
				}
			}
		}

		/**
		 * A live view of the forward map; getSeamlessSessions iterates it only while holding the
		 * outer lock.
		 */
		private Set<Map.Entry<IDSSXMLSessionId, IDSSXMLSessionId.IMasterSessionId>> entrySet() {
			return mSeamlessSessions.entrySet();
		}
	}
}
