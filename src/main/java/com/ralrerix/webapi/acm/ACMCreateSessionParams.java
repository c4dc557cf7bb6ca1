/*
 * Immutable bundle of the settings used to create a session, built once through the constructor
 * and copied by deepClone with an optional new authentication mode and application type.
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.webapi.StringWrapper;

import java.util.Optional;

public class ACMCreateSessionParams {
    public final int mApplicationType;
    public final int mAuthMode;
    public final String mClientID;
    public final String mClientVersion;
    public final String mAccessToken;
    public final String mExtraParams;
    public final String mLastMsgId;
    public final String mL;
    public final int mLocale;
    public final StringWrapper mRegionalOptions;
    public final boolean mResolveRegionalOptionsOnly;
    public final boolean mUseExt;
    public final String mUsherEmail;
    public final String mUid;
    public final int mSessionFlags;

    /**
     * Parameters arrive in a different order from the field declarations; the login argument is
     * stored in mL.
     */
    public ACMCreateSessionParams(String clientVersion, String usherEmail, boolean useExt, String login, String uid, StringWrapper regionalOptions, boolean resolveRegionalOptionsOnly,
            int locale, String clientID, int authMode, int sessionFlags, String extraParams, String accessToken,
            String lastMsgId, int applicationType) {
        this.mClientVersion = clientVersion;
        this.mUsherEmail = usherEmail;
        this.mUseExt = useExt;
        this.mL = login;
        this.mUid = uid;
        this.mRegionalOptions = regionalOptions;
        this.mResolveRegionalOptionsOnly = resolveRegionalOptionsOnly;
        this.mLocale = locale;
        this.mClientID = clientID;
        this.mAuthMode = authMode;
        this.mSessionFlags = sessionFlags;
        this.mExtraParams = extraParams;
        this.mAccessToken = accessToken;
        this.mLastMsgId = lastMsgId;
        this.mApplicationType = applicationType;
    }


    /**
     * Copies every field into a new object, taking overrideAuthMode or applicationType only when
     * present; for example deepClone(Optional.of(2), Optional.empty()) yields auth mode 2 and the
     * source's application type. Both arguments must be non-null Optionals, because isPresent is
     * called on them. The mRegionalOptions reference is passed across unchanged, so the copy and
     * the source share one StringWrapper.
     */
    public ACMCreateSessionParams deepClone(Optional<Integer> overrideAuthMode, Optional<Integer> applicationType) {
        return new ACMCreateSessionParams(this.mClientVersion, this.mUsherEmail, this.mUseExt, this.mL,
                this.mUid, this.mRegionalOptions, this.mResolveRegionalOptionsOnly,
                this.mLocale, this.mClientID, overrideAuthMode.isPresent() ? overrideAuthMode.get().intValue()
                        : this.mAuthMode, this.mSessionFlags,
                this.mExtraParams, this.mAccessToken, this.mLastMsgId, applicationType.isPresent()
                        ? applicationType.get().intValue() : this.mApplicationType);
    }
}
