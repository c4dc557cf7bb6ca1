package com.ralrerix.webapi;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Each test runs in a new session of the test user in the test project, closed after it. */
abstract class LoggedInTest {
    protected IDSSXMLServerSession session;
    protected String sid;

    @BeforeEach
    void logIn() throws Exception {
        session = StandIn.session();
        sid = StandIn.login(session);
    }

    @AfterEach
    void logOut() throws Exception {
        session.CloseSession(sid, IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
    }
}
