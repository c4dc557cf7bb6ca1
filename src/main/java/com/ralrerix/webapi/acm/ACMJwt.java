/*
 * Holds a JWT string encrypted inside an EncryptedObject, and decodes the token's first
 * dot-separated segment from Base64 JSON into a Header that is also kept encrypted. The public
 * constructors parse the token once. getJWT decrypts the raw token on each call, and deepClone
 * decrypts both parts and re-encrypts them into fresh wrappers through the private constructor,
 * which does no parsing. Equality and hashing depend only on the encrypted contents. A mutable
 * token lifetime in minutes travels with the token, and -1 means the feature is off.
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.utils.Base64;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.encryptedobject.EncryptedObject;
import com.ralrerix.utils.encryptedobject.EncryptedObjectException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.webapi.MSTRWebAPIException;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ACMJwt {

	/**
	 * The full token; it is decrypted only in getJWT and deepClone.
	 */
	private final EncryptedObject<String> mContents;
	/**
	 * Computed from the plain string at construction, so isNotEmpty never has to decrypt.
	 */
	private final boolean mIsNotEmtpy;

	/**
	 * Public, but callers must decrypt it through getObject to read the header values.
	 */
	public final EncryptedObject<Header> mHeader;

	/**
	 * Sentinel stored by the one-argument constructor and reported by getTokenLifetimeMinutes as
	 * "off".
	 */
	private static final int FEATURE_OFF_TOKEN_LIFETIME = -1;

	// token lifetime in minutes
	private int mTokenLifetimeMinutes;

	/**
	 * All four values are strings; alg and iss arrive as JSON integers and are stored as decimal
	 * text, so a JSON value of 5 becomes "5".
	 */
	public static class Header implements Serializable {
		private static final long serialVersionUID = 1L;
		public final String mAlgorithm, mIssuer, mType, mVersion;

		public Header(String algorithm, String issuer, String type, String version) {
			mAlgorithm = algorithm;
			mIssuer = issuer;
			mType = type;
			mVersion = version;
		}
	}

	/**
	 * Creates a new {@link ACMJwt} from the given JWT.
	 * @param jwt The JWT.
	 * @throws MSTRWebAPIException
	 */
	public ACMJwt(final String jwt) throws MSTRWebAPIException {
		// Passes -1, so a token built this way reports the lifetime feature as off until
		// setTokenLifetimeMinutes is called.
		this(jwt, FEATURE_OFF_TOKEN_LIFETIME);
	}

	/**
	 * Creates a new {@link ACMJwt} from the given JWT, and a custom lifetime for the token.
	 * @param jwt The JWT.
	 * @param tokenLifetimeMinutes The custom lifetime for the JWT, in minutes.
	 * @throws MSTRWebAPIException
	 */
	public ACMJwt(final String jwt, final int tokenLifetimeMinutes) throws MSTRWebAPIException {
		try {
			// Encryption comes first; an EncryptedObjectException from either wrapper is rethrown
			// as ACMException with the message prefixed.
			mContents = new EncryptedObject<>(jwt);
			mIsNotEmtpy = StringUtils.isNotEmpty(jwt);
			// Takes the text before the first dot, so "aaa.bbb.ccc" yields "aaa"; a token with no
			// dot is decoded whole.
			final String jwtHeaderEncoded = jwt.split("\\.")[0];
			final byte[] base64Bytes = Base64.decode(jwtHeaderEncoded);
			// Decodes the bytes with the platform default charset.
			final String headerJsonStr = new String(base64Bytes);
			// readHeader never returns null; unparsable JSON produces a Header of four empty
			// strings.
			mHeader = new EncryptedObject<>(readHeader(headerJsonStr));
			mTokenLifetimeMinutes = tokenLifetimeMinutes;
		} catch (EncryptedObjectException e) {
			final String message = "Failed to encrypt JWT " + e.getLocalizedMessage();
			throw new ACMException(message);
		}
	}

	/**
	 * Used only by deepClone to assemble a copy from ready-made parts without re-parsing.
	 */
	private ACMJwt(
			final EncryptedObject<String> contents,
			final boolean isNotEmpty,
			final EncryptedObject<ACMJwt.Header> header,
			final int tokenLifetimeMinutes) {
		mContents = contents;
		mIsNotEmtpy = isNotEmpty;
		mHeader = header;
		mTokenLifetimeMinutes = tokenLifetimeMinutes;
	}

	/**
	 * Each part is decrypted and wrapped in a new EncryptedObject, so the copy shares no wrappers
	 * with the original. The lifetime is copied by value, so a later setter call on one does not
	 * affect the other.
	 */
	public ACMJwt deepClone() throws MSTRWebAPIException {
		try {
			return new ACMJwt(
					new EncryptedObject<>(mContents.getObject()),
					mIsNotEmtpy,
					new EncryptedObject<>(mHeader.getObject()),
					mTokenLifetimeMinutes);
		} catch (EncryptedObjectException e) {
			final String message = "Failed to encrypt JWT " + e.getLocalizedMessage();
			throw new ACMException(message);
		}
	}

	private Header readHeader(String headerJsonStr) {
		// A null or empty input skips parsing and falls through to the empty Header.
		if (headerJsonStr != null && !headerJsonStr.isEmpty()) {
			try {
				final JSONObject headerJson = new JSONObject(headerJsonStr);
				// All four keys are required; a missing key or a non-integer alg or iss throws
				// JSONException, which is caught below.
				return new Header(
						new Integer(headerJson.getInt("alg")).toString(),
						new Integer(headerJson.getInt("iss")).toString(),
						headerJson.getString("typ"),
						headerJson.getString("ver"));
			} catch (JSONException e){
				final String methodName = "readHeader";
				// Logs at SEVERE and continues to the empty Header, so a bad header does not make
				// construction fail.
				Log.logger.logp(Level.SEVERE, getClass().getName(), methodName, e.getMessage(), e);
			}
		}
		return new Header("","","","");
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ACMJwt)) return false;
		ACMJwt that = (ACMJwt) o;
		// Header and lifetime are ignored, so two tokens with equal contents but different
		// lifetimes are equal.
		return mContents.equals(that.mContents);
	}

	@Override
	public int hashCode() {
		// Hashes the same single field that equals compares, keeping the two consistent.
		return Objects.hash(mContents);
	}

	public boolean isNotEmpty() {
		return mIsNotEmtpy;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	public String getJWT() throws MSTRWebAPIException {
		try {
			return mContents.getObject();
		} catch (EncryptedObjectException e) {
			String message = "Failed to decrypt the security token. " + e.getLocalizedMessage();
			// Attaches the fixed error code and the decryption exception as the cause, logs at
			// SEVERE, then throws.
			final ACMException cause = new ACMException(message, -2147025423);
			cause.setCause(e);
			final String clazz = StringUtils.getCurrentClassName();
			final String methodName = StringUtils.getCurrentMethodName();
			Log.logger.logp(Level.SEVERE, clazz, methodName, "EXCEPTION", cause.getLocalizableMessage());
			throw cause;
		}
	}
	
	/**
	 * Gets the token lifetime in minutes; -1 if this feature is off.
	 * @return the token lifetime in minutes; -1 if this feature is off.
	 */
	public int getTokenLifetimeMinutes() {
		// Stays -1 for tokens made with the one-argument constructor unless the setter has been
		// called.
		return mTokenLifetimeMinutes;
	}
	
	/**
	 * Sets a new token lifetime in minutes.
	 * @param tokenLifetimeMinutes The new lifetime in minutes.
	 */
	public void setTokenLifetimeMinutes(final int tokenLifetimeMinutes) {
		mTokenLifetimeMinutes = tokenLifetimeMinutes;
	}
}
