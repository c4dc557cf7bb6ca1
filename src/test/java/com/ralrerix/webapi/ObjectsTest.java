/*
 * Exercises the object server: listing a folder, then creating, searching, renaming, moving,
 * saving, copying and deleting objects, bulk saves, and the codes of refused calls. Each test
 * creates its own objects under Public Objects or Reports and deletes them at its end, though a
 * failed assertion skips those deletes. Ids are taken from reply XML by the id helper, which
 * matches an oi element by its exact name.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Browse, search and edit metadata objects. */
class ObjectsTest extends LoggedInTest {
    private IDSSXMLObjectServer objects;

    @BeforeEach
    void setUp() throws Exception {
        objects = session.getObjectServer();
    }

    @Test
    void browseCreateSearchAndDelete() throws Exception {
        String publicId = objects.GetFolderID(sid, 7);
        // With the extra last argument 4 the listing's mi root carries fg="4"; the later listings
        // omit it.
        String listing = objects.FindObject(sid, publicId, 8, 0, 0, 0, 0, 4);
        assertTrue(listing.startsWith("<mi fg=\"4\">") && listing.contains("n=\"Reports\"") && listing.contains("n=\"Documents\""), listing);

        // The implementation takes the name before the parent (the interface names them the other way).
        String created = objects.CreateFolder(sid, "Quarterly Work", publicId, "scratch");
        // id fails the test if the reply holds no oi named Quarterly Work.
        String folderId = id(created, "Quarterly Work");
        assertTrue(objects.GetProperties(sid, folderId, 0).contains("des=\"scratch\""));
        assertTrue(objects.FindObject(sid, publicId, 8, 0, 0, 0, 0).contains(folderId));

        String searchId = objects.Search(sid, "<srch_in n=\"Quarterly*\"/>");
        StringWrapper question = new StringWrapper();
        IntWrapper status = new IntWrapper();
        // GetSearchResults fills both wrappers: status must read 0, and the question echoes the
        // search pattern.
        String found = objects.GetSearchResults(sid, searchId, 0, 1, -1, question, status);
        assertEquals(0, status.getInt());
        assertEquals(folderId, id(found, "Quarterly Work"));
        assertTrue(question.getString().contains("pattern=\"Quarterly*\""), question.getString());

        // After the delete the listing of Public Objects no longer holds the folder's id.
        objects.DeleteObject(sid, folderId, 8);
        assertFalse(objects.FindObject(sid, publicId, 8, 0, 0, 0, 0).contains(folderId));
    }

    /** A path lookup finds what browsing finds; server refusals keep their codes. */
    @Test
    void pathLookupAndRefusals() throws Exception {
        String reports = StandIn.objectId(session, sid, "Reports");
        // The path is backslash separated and starts at Public Objects; each backslash is doubled
        // in the Java literal.
        String byPath = objects.FindObjectByPath(sid, 8, 0, 0, 1, -1, "\\Public Objects\\Reports");
        assertEquals(reports, id(byPath, "Reports"));

        // Reports holds objects, so deleting it is refused with a negative code and a message
        // saying it is not empty.
        MSTRWebAPIException notEmpty = assertThrows(MSTRWebAPIException.class, () -> objects.DeleteObject(sid, reports, 8));
        assertTrue(notEmpty.getErrorCode() < 0 && notEmpty.getMessage().contains("not empty"), notEmpty.getMessage());
        // GetFolderID(23) is refused and this fixed code is checked.
        MSTRWebAPIException noFolder = assertThrows(MSTRWebAPIException.class, () -> objects.GetFolderID(sid, 23));
        assertEquals(-2147216373, noFolder.getErrorCode());
        // An unknown search id makes GetSearchResults throw.
        assertThrows(MSTRWebAPIException.class, () -> objects.GetSearchResults(sid, "X", 0, 1, -1, null, new IntWrapper()));
    }

    /** A rename, a move and a save are read back; a save-as and a copy make new objects. */
    @Test
    void renameMoveSaveAndCopy() throws Exception {
        String reports = StandIn.objectId(session, sid, "Reports");
        String documents = StandIn.objectId(session, sid, "Documents");
        // Type 3 is passed for the draft in every later call on it; it starts with definition
        // v="1".
        String draft = id(objects.SaveAsObject(sid, "Draft", 3, reports, "<def v=\"1\"/>", 0, 0), "Draft");
        objects.SetProperties(sid, "<oi id=\"" + draft + "\" n=\"Final\" des=\"checked\"/>", 0);
        objects.MoveObject(sid, draft, 3, 0, "", documents);
        objects.SaveObject(sid, draft, 3, "<def v=\"2\"/>", 0);
        String props = objects.GetProperties(sid, draft, 0);
        // One fixed string checks the new name, the description and the parent folder pf, now
        // Documents, so the attribute order matters; the second definition must also have replaced
        // the first.
        assertTrue(props.contains("n=\"Final\" des=\"checked\" pf=\"" + documents + "\"") && props.contains("<def v=\"2\"/>"), props);

        // The copy goes into Reports under a new name and gets an id of its own.
        String copy = id(objects.CopyObject(sid, draft, 3, 0, "Final copy", reports), "Final copy");
        assertTrue(objects.FindObject(sid, reports, 8, 0, 0, 0, 0).contains(copy));
        objects.DeleteObject(sid, draft, 3);
        objects.DeleteObject(sid, copy, 3);
    }

    /** A bulk save stores each named object; an unknown one refuses the whole save. */
    @Test
    void bulkSave() throws Exception {
        String reports = StandIn.objectId(session, sid, "Reports");
        String first = id(objects.SaveAsObject(sid, "Bulk one", 3, reports, "<def v=\"1\"/>", 0, 0), "Bulk one");
        String second = id(objects.SaveAsObject(sid, "Bulk two", 3, reports, "<def v=\"a\"/>", 0, 0), "Bulk two");
        // The first oi carries a new definition and the second none; the checks below show the
        // second keeps its v="a".
        objects.ExecuteBulkSave(sid, "<oi id=\"" + first + "\"><def v=\"2\"/></oi><oi id=\"" + second + "\"/>");
        assertTrue(objects.GetProperties(sid, first, 0).contains("<def v=\"2\"/>"));
        assertTrue(objects.GetProperties(sid, second, 0).contains("<def v=\"a\"/>"));

        // The unknown id in the second element makes ExecuteBulkSave throw, and the check after it
        // shows the first element's v="3" was not stored either.
        assertThrows(MSTRWebAPIException.class, () -> objects.ExecuteBulkSave(sid,
                "<oi id=\"" + first + "\"><def v=\"3\"/></oi><oi id=\"0123456789ABCDEF0123456789ABCDEF\"/>"));
        assertTrue(objects.GetProperties(sid, first, 0).contains("<def v=\"2\"/>"));
        objects.DeleteObject(sid, first, 3);
        objects.DeleteObject(sid, second, 3);
    }

    private static String id(String xml, String name) {
        // Pattern.quote makes the name match literally; [^>]* keeps the match inside one tag, with
        // n following id there after a space, and only the first match is returned.
        Matcher m = Pattern.compile("<oi id=\"([0-9A-F]{32})\"[^>]* n=\"" + Pattern.quote(name) + "\"").matcher(xml);
        assertTrue(m.find(), xml);
        return m.group(1);
    }
}
