/*
 * Holds a GSS credential and the user principal behind one read-write lock, so threads share them
 * with readers running together and writers taking exclusive access. Each getter and setter holds
 * the lock only for its single field access, released by try-with-resources. Reading both values
 * takes two separate acquisitions, so another thread may change one in between.
 */
package com.ralrerix.webapi.acm;

import com.ralrerix.webapi.utils.RWLock;

import java.security.Principal;

import org.ietf.jgss.GSSCredential;

public class ACMGSSCredential {
    private final RWLock mLock = new RWLock();
    /**
     * Both fields stay null until their setters are called.
     */
    private GSSCredential mGSSCredential = null;
    private Principal mUserPrincipal;

    public GSSCredential getGSSCredential() {
        GSSCredential credential;
        try (RWLock.Lock lock = mLock.GetReadLock()){
            credential = this.mGSSCredential;
        }

        return credential;
    }

    public void setGSSCredential(GSSCredential gssCredential) {
        try (RWLock.Lock lock = mLock.GetWriteLock()){
            this.mGSSCredential = gssCredential;
        }

    }

    public Principal getUserPrincipal() {
        Principal principal;
        try (RWLock.Lock lock = mLock.GetReadLock()){
            principal = this.mUserPrincipal;
        }

        return principal;
    }

    public void setUserPrincipal(Principal userPrincipal) {
        try (RWLock.Lock lock = mLock.GetWriteLock()){
            this.mUserPrincipal = userPrincipal;
        }

    }
}
