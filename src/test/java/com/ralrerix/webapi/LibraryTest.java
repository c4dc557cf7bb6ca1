/*
 * Publishes, shares and certifies the "Regional Overview" document through the object server and
 * reads the outcome from the user library. The library is read on a second session with no
 * project. Every change is undone at the end, so the library must read exactly "[]". The Ex test
 * publishes a document instance and reads the library twice: as a JSON array, and with
 * INCLUDE_BUNDLES as one object holding document, report and bundle lists. refusals covers an
 * empty id, an empty list, and undoing a publish or share that never happened.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The user library, publishing, sharing and certification. */
class LibraryTest extends LoggedInTest {
    private IDSSXMLObjectServer objects;
    private String docId;

    @BeforeEach
    void setUp() throws Exception {
        objects = session.getObjectServer();
        docId = StandIn.objectId(session, sid, "Documents", "Regional Overview");
    }

    /** The library spans projects, so it is read on a session without a project. */
    @Test
    void publishShareCertifyShowInTheLibrary() throws Exception {
        IDSSXMLServerSession configSession = StandIn.session();
        // Empty project arguments give a session without a project. It is closed in finally even
        // when an assertion fails.
        String csid = configSession.CreateSession(StandIn.USER, StandIn.PASSWORD, "", "", StandIn.LOCALE, "test", StandIn.AUTH_STANDARD, 0);
        try {
            publishShareCertify(csid);
        } finally {
            configSession.CloseSession(csid, 0);
        }
    }

    private void publishShareCertify(String csid) throws Exception {
        objects.PublishObject(sid, docId, EnumDSSXMLObjectPublishActions.PUBLISH, null, null);
        objects.ShareObject(sid, docId, EnumDSSXMLObjectShareActions.SHARE, EnumDSSXMLObjectSharedToUsersFlags.SHARE, new String[] { "administrator" });
        // Certification is set with 1 here and removed below with 0, with the same 55 and trailing
        // 0 both times.
        objects.CertifyObject(sid, docId, 55, 1, 0);

        JSONArray library = new JSONArray(objects.GetUserLibrary(csid));
        // One entry only: publishing, sharing and certifying the same document must not list it
        // more than once.
        assertEquals(1, library.length(), library.toString());
        assertEquals(docId, library.getJSONObject(0).getString("id"));
        assertTrue(library.getJSONObject(0).getBoolean("certified"));
        String info = objects.GetPublishInfo(sid, docId);
        // Two <u elements are expected after one publish and one share; the split yields one piece
        // more than the count.
        assertEquals(2, info.split("<u ").length - 1, info);

        // After unsharing, unpublishing and uncertifying, the library must be exactly the text
        // "[]", not merely an array of length zero.
        objects.ShareObject(sid, docId, EnumDSSXMLObjectShareActions.UNSHARE, null, null);
        objects.PublishObject(sid, docId, EnumDSSXMLObjectPublishActions.UNPUBLISH, null, null);
        objects.CertifyObject(sid, docId, 55, 0, 0);
        assertEquals("[]", objects.GetUserLibrary(csid));
    }

    /** The Ex form runs over the cluster and merges; bundles come back as one object. */
    @Test
    void libraryExMergesContentBundles() throws Exception {
        StringWrapper messageId = new StringWrapper();
        session.getDocumentServer().Execute(sid, docId, 0, 0, "", "", messageId, new IntWrapper());
        // The instance from the document run is published, not the document, yet the library entry
        // below still carries the document id.
        objects.PublishInstance(sid, messageId.getString(), EnumDSSXMLObjectPublishActions.PUBLISH, null);
        try {
            // With null flags the string data parses as a JSON array. With INCLUDE_BUNDLES it
            // parses as an object whose documentContents, reportContents and contentBundles arrays
            // are checked below.
            IDSSXMLObjectServer.StringFormatAndErrorData plain = objects.GetUserLibraryEx(sid, null);
            assertEquals(docId, new JSONArray(plain.getStringData()).getJSONObject(0).getString("id"));
            IDSSXMLObjectServer.StringFormatAndErrorData bundled = objects.GetUserLibraryEx(sid, List.of(EnumDSSXMLLibraryOutputFlag.INCLUDE_BUNDLES));
            JSONObject lib = new JSONObject(bundled.getStringData());
            assertEquals(1, lib.getJSONArray("documentContents").length(), lib.toString());
            assertEquals(0, lib.getJSONArray("reportContents").length(), lib.toString());
            assertEquals(docId, lib.getJSONArray("contentBundles").getJSONObject(0).getJSONArray("contents").getJSONObject(0).getString("id"));
        } finally {
            // Runs even when an assertion fails, unpublishing by the document id.
            objects.PublishObject(sid, docId, EnumDSSXMLObjectPublishActions.UNPUBLISH, null, null);
        }
    }

    /** Checks made before sending, and the client's own text for undoing what was never done. */
    @Test
    void refusals() throws Exception {
        // An empty object id and an empty id list are both refused; no code is checked for either.
        assertThrows(MSTRWebAPIException.class, () -> objects.PublishObject(sid, "", EnumDSSXMLObjectPublishActions.PUBLISH, null, null));
        assertThrows(MSTRWebAPIException.class, () -> objects.PublishObjects(sid, List.of(), null, EnumDSSXMLObjectPublishActions.PUBLISH, null, null));
        MSTRWebAPIException unpublish = assertThrows(MSTRWebAPIException.class,
                () -> objects.PublishObject(sid, docId, EnumDSSXMLObjectPublishActions.UNPUBLISH, null, null));
        // Undoing a publish that never happened gives this fixed code and the client's own
        // wording. For unshare only the wording is checked.
        assertEquals(0x80070057, unpublish.getErrorCode());
        assertTrue(unpublish.getMessage().contains("may not have been previously published"), unpublish.getMessage());
        MSTRWebAPIException unshare = assertThrows(MSTRWebAPIException.class,
                () -> objects.ShareObject(sid, docId, EnumDSSXMLObjectShareActions.UNSHARE, null, null));
        assertTrue(unshare.getMessage().contains("may not have been previously shared"), unshare.getMessage());
    }
}
