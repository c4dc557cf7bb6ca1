/*
 * Wraps a JWT string, keeping the raw text for equality, hashing and toString, and decoding the
 * first dot-separated segment as Base64 JSON into a Header of algorithm, issuer, type and version
 * strings. The header is parsed once in the constructor. A parse failure is logged and replaced by
 * a header of empty strings, so mHeader is never null even when the token's header is unreadable.
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.utils.Base64;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ACMJwt {
    public final Header mHeader;
    
    private final String mContents;
    
    public ACMJwt(String jwt) {
        mContents = jwt;
        // Only the text before the first dot is decoded; a string with no dot is taken whole as
        // the header.
        String headerAsString = jwt.split("\\.")[0];
        byte[] headerAsBytes = Base64.decode(headerAsString);
        mHeader = readHeader(new String(headerAsBytes));
    }
    
    private Header readHeader(String header) {
        Header result = null;
        if (header != null && !header.isEmpty()) {
            try {
                JSONObject json = new JSONObject(header);
                // alg and iss are read as integers and stored as their decimal text, so an alg of
                // 2 becomes "2".
                Integer algorithmId = new Integer(json.getInt("alg"));
                Integer issuerId = new Integer(json.getInt("iss"));
                String type = json.getString("typ");
                String version = json.getString("ver");
                result = new Header(algorithmId.toString(), issuerId.toString(), type, version);
            } catch (JSONException e) {
                // Only JSON errors are caught here; a missing key or a wrong type lands in this
                // branch and leaves result null.
                Log.logger.logp(Level.SEVERE, this.getClass().getName(), "readHeader", e.getMessage(), e);
            }
        }

        // Covers both an empty decoded header and a failed parse.
        if (result == null) {
            result = new Header("", "", "", "");
        }
        
        return result;
    }
    
    @Override
    public boolean equals(Object another) {

        if (this == another) {
            return true;
        }
        
        if (!(another instanceof ACMJwt)) {
            return false;
        }

        ACMJwt ti = (ACMJwt)another;
        // Equality uses the full token text, not the decoded header.
        return this.mContents.equals(ti.mContents);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.mContents);
    }

    /**
     * @return true if it is not empty/null, false otherwise.
     */
    public boolean isNotEmpty() {
        return StringUtils.isNotEmpty(mContents);
    }

    @Override
    public String toString() {
        return mContents;
    }

    public static class Header {
        public final String mAlgorithm;
        public final String mIssuer;
        public final String mType;
        public final String mVersion;
        
        public Header(String algorithm, String issuer, String type, String version) {
            super();
            mAlgorithm = algorithm;
            mIssuer = issuer;
            mType = type;
            mVersion = version;
        }        
    }
}
