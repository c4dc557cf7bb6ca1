/*
 * Holds the session passed to create(); the private constructor means create() is the only way to
 * get an instance.
 */
package com.ralrerix.webapi.rest.objects;

import com.ralrerix.webapi.rest.ISession;

public class ObjectsImpl implements Objects {

    private final ISession mSession;

    public static Objects create(final ISession session) {
        return new ObjectsImpl(session);
    }

    private ObjectsImpl(final ISession session) {
        mSession = session;
    }
}
