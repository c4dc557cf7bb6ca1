/*
 * Holds a real session's TTL, cluster info and closeable flag in final fields. Equality and
 * hashing use only the cluster info, so bundles that differ in TTL or flag still match as map keys
 * or set members.
 */
package com.ralrerix.webapi.acm;

import java.util.Objects;

public class ACMSessionBundle {
	public final ACMTimeToLive.RealSessionTTL mTtl;
	public final ACMClusterInfo mClusterInfo;
	public final boolean mIsCloseable;

	public ACMSessionBundle(
			final ACMTimeToLive.RealSessionTTL ttl,
			final ACMClusterInfo clusterInfo,
			boolean isCloseable) {
		mTtl = ttl;
		mClusterInfo = clusterInfo;
		mIsCloseable = isCloseable;
	}

	/**
	 * A ACMSessionBundle is equal iff the cluster info is the same.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ACMSessionBundle)) return false;
		ACMSessionBundle that = (ACMSessionBundle) o;
		// Compares cluster info alone; TTL and the closeable flag do not take part.
		return mClusterInfo.equals(that.mClusterInfo);
	}

	@Override
	public int hashCode() {
		return Objects.hash(mClusterInfo);
	}
}
