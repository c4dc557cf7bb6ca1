/*
 * Groups everything tied to one master session: its id, JWT, GSS credential, create-session
 * parameters, TTL and cluster name, all in final fields. deepClone builds a new bundle in which
 * only the JWT and the create-session parameters are deep-copied.
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.webapi.IDSSXMLSessionId;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.util.Optional;

public class ACMMasterSessionBundle {
	public final IDSSXMLSessionId.IMasterSessionId mMasterSessionId;
	public final ACMJwt mJwt;
	public final ACMGSSCredential mGSSCredential;
	public final ACMCreateSessionParams mCSParams;
	public final ACMTimeToLive.MasterSessionTTL mTtl;
	public final String mClusterName;

	public ACMMasterSessionBundle(
			final IDSSXMLSessionId.IMasterSessionId masterSessionId,
			final ACMJwt jwt,
			final ACMGSSCredential gssCredential,
			final ACMCreateSessionParams csParams,
			final ACMTimeToLive.MasterSessionTTL ttl,
			final String clusterName) {
		mMasterSessionId = masterSessionId;
		mJwt = jwt;
		mCSParams = csParams;
		mTtl = ttl;
		mGSSCredential = gssCredential;
		mClusterName = clusterName;
	}

	/**
	 * Both optionals go only to the parameters' deepClone. The session id, credential, TTL and
	 * cluster name are the same references as in this bundle. A failure while copying the JWT
	 * propagates as MSTRWebAPIException.
	 */
	public ACMMasterSessionBundle deepClone(
			final Optional<Integer> expirationTTL,
			final Optional<Integer> projectTTLDelta) throws MSTRWebAPIException {
		return new ACMMasterSessionBundle(
				mMasterSessionId,
				mJwt.deepClone(),
				mGSSCredential,
				mCSParams.deepClone(expirationTTL, projectTTLDelta),
				mTtl,
				mClusterName);
	}
}
