/*
 * Tests user details, privileges and password changes for the user logged in by LoggedInTest. Each
 * password change is checked by a fresh login through assertLogsIn and undone in a finally block,
 * so the other tests, which log in with StandIn.PASSWORD, keep working. withAes switches the
 * admin's encryption mode to AES around a body and puts the previous mode back afterwards, which
 * the encryption-off test relies on.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Who is logged in, what they may do, and the password change. The client sends the passwords
 * of cpwd in the clear only inside AES-encrypted messages (the stand-in has it resend them as plain
 * XML); with encryption off it sends them as its own cipher text, which the stand-in does not decode.
 */
class UserInfoTest extends LoggedInTest {
    private static final String LOGIN_FAILURE_CODE = "-2147216963";

    @Test
    void userInfoPrivilegesAndPasswordChange() throws Exception {
        StringWrapper first = new StringWrapper();
        StringWrapper fullName = new StringWrapper();
        session.GetUserInfo(sid, first, fullName, new StringWrapper());
        assertFalse(first.getString().isEmpty());
        assertEquals("Ann Analyst", fullName.getString());

        IDSSXMLUserPrivilege privileges = session.GetUserPrivilege(sid);
        // Ids 1 to 199 are granted and 200 is not, which matches AdminHandler's mask for a user
        // other than the administrator.
        assertTrue(privileges.CheckPrivilege(1));
        assertTrue(privileges.CheckPrivilege(199));
        assertFalse(privileges.CheckPrivilege(200));
        assertTrue(session.GetUserPrivilegeXML(sid).contains("<pris pgd="));

        withAes(() -> {
            session.ChangePassword(sid, StandIn.PASSWORD, "analyst2");
            try {
                assertLogsIn("analyst2");
                assertThrows(MSTRWebAPIException.class, () -> assertLogsIn(StandIn.PASSWORD));
            } finally {
                session.ChangePassword(sid, "analyst2", StandIn.PASSWORD);
            }
        });
        assertLogsIn(StandIn.PASSWORD);
    }

    @Test
    void privilegeIdsOutsideOneTo311AreRefused() throws Exception {
        IDSSXMLUserPrivilege privileges = session.GetUserPrivilege(sid);
        // Ids outside 1 to 311 fail with -2147024809, the same value as AdminHandler.E_INVALIDARG.
        assertEquals(-2147024809, assertThrows(MSTRWebAPIException.class, () -> privileges.CheckPrivilege(0)).getErrorCode());
        assertEquals(-2147024809, assertThrows(MSTRWebAPIException.class, () -> privileges.CheckPrivilege(312)).getErrorCode());
    }

    @Test
    void aWrongOldPasswordChangesNothing() throws Exception {
        withAes(() -> {
            MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class, () -> session.ChangePassword(sid, "wrong", "analyst2"));
            assertEquals(LOGIN_FAILURE_CODE, String.valueOf(e.getErrorCode()));
        });
        // The refused change must leave the old password in force.
        assertLogsIn(StandIn.PASSWORD);
    }

    @Test
    void withEncryptionOffThePasswordsAreSentEncryptedAndChanged() throws Exception {
        // This test needs encryption off, the mode withAes restores when it finishes.
        assertEquals(EncryptionMode.OFF, DSSXMLClassFactory.getAdminInstance().getEncryptionMode());
        session.ChangePassword(sid, StandIn.PASSWORD, "analyst3");
        try {
            assertLogsIn("analyst3");
            assertThrows(MSTRWebAPIException.class, () -> assertLogsIn(StandIn.PASSWORD));
        } finally {
            session.ChangePassword(sid, "analyst3", StandIn.PASSWORD);
        }
    }

    private interface Body {
        void run() throws Exception;
    }

    private static void withAes(Body body) throws Exception {
        IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance();
        // The previous mode is restored in finally, so a failing body still leaves the mode as it
        // was.
        EncryptionMode before = admin.getEncryptionMode();
        admin.setEncryptionMode(EncryptionMode.AES);
        try {
            body.run();
        } finally {
            admin.setEncryptionMode(before);
        }
    }

    private static void assertLogsIn(String password) throws Exception {
        IDSSXMLServerSession other = StandIn.session();
        // A fresh session object logs in and closes at once; a wrong password shows up as the
        // MSTRWebAPIException thrown by CreateSession.
        String otherSid = other.CreateSession(StandIn.USER, password, "", StandIn.PROJECT, StandIn.LOCALE, "test", StandIn.AUTH_STANDARD, 0);
        other.CloseSession(otherSid, IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
    }
}
