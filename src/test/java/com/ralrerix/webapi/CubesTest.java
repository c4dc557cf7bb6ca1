/*
 * Drives the document, report and app schema servers of the logged-in session. A dashboard and a
 * cube are imported, read back and deleted, and an imported cube's source is changed. The tests
 * also cover replies that carry no binary and fetch an app schema reply again as bytes. Ids of new
 * objects are taken from the import replies with a regular expression that matches 32 upper-case
 * hex digits, and each test deletes the objects it made.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Cube import, dashboard import and export, app schema requests. */
class CubesTest extends LoggedInTest {
    @Test
    void importADashboardThenExportIt() throws Exception {
        IDSSXMLDocumentServer documents = session.getDocumentServer();
        // An odd-length payload; the export must give back exactly the same bytes.
        byte[] file = "PK-dashboard-file-with-an-odd-length".getBytes(StandardCharsets.UTF_8);
        String folder = StandIn.objectId(session, sid, "Documents");
        IntWrapper status = new IntWrapper();
        String imported = documents.ImportDashboard(sid, new ByteArrayInputStream(file), file.length, folder, status);
        // Reads the new dashboard's id from the first oi element of type 55 in the reply.
        Matcher m = Pattern.compile("<oi id=\"([0-9A-F]{32})\" tp=\"55\"").matcher(imported);
        assertTrue(m.find(), imported);

        IntWrapper exportStatus = new IntWrapper();
        assertArrayEquals(file, documents.ExportDashboard(sid, m.group(1), exportStatus));
        assertEquals(1, exportStatus.getInt());
        // Deletes the dashboard by id and type 55, so the Documents folder is the same for other
        // tests.
        session.getObjectServer().DeleteObject(sid, m.group(1), 55);
    }

    /** An imported file is kept as a cube with its mapping; it is listed, described and counted. */
    @Test
    void importACubeMapItAndReadItBack() throws Exception {
        IDSSXMLReportServer reports = session.getReportServer();
        byte[] file = "Region,Revenue\nNorth,10\nSouth,20".getBytes(StandardCharsets.UTF_8);
        String mapped = importCube("sales.csv", file, new StringWrapper());
        Matcher m = Pattern.compile("<oi id=\"([0-9A-F]{32})\" tp=\"3\" n=\"sales.csv\"").matcher(mapped);
        assertTrue(m.find() && mapped.contains("<cube_map><dim n=\"Region\"/></cube_map>"), mapped);
        String cube = m.group(1);

        assertTrue(reports.GetCubeObjects(sid, 1, -1, null).contains(cube));
        // The reply counts all 3 lines of the file, header included, and gives the line at index 2
        // as North,10.
        String rows = reports.GetCubeElements(sid, cube, 3, null, 2, 1, null);
        assertTrue(rows.contains("<es cnt=\"3\"><e ix=\"2\">North,10</e></es>"), rows);
        // The source info must report the size as the file's length in bytes.
        assertTrue(session.getObjectServer().GetSourceInfo(sid, 0, cube).contains("sz=\"" + file.length + "\""));
        // After one import, both the project settings and the user's cube info report one cube.
        assertTrue(reports.GetProjectDISettings(sid, StandIn.PROJECT).contains("cubes=\"1\""));
        assertTrue(reports.GetUserDICubeInfo(sid, "", "", 0).contains("cubes=\"1\""));
        session.getObjectServer().DeleteObject(sid, cube, 3);
    }

    /** A changed import keeps its rows and reports its new source; an unknown import is refused. */
    @Test
    void changeAnImportedCubesSource() throws Exception {
        IDSSXMLReportServer reports = session.getReportServer();
        byte[] file = "Store,Sales\nLeeds,7".getBytes(StandardCharsets.UTF_8);
        StringWrapper message = new StringWrapper();
        Matcher m = Pattern.compile("<oi id=\"([0-9A-F]{32})\"").matcher(importCube("stores.csv", file, message));
        assertTrue(m.find());
        String cube = m.group(1);

        // The first change passes a trailing string argument and sheet 2, and the second uses the
        // shorter overload with sheet 3. Both must update role, source and sheet in the source
        // info, while the size stays the file's length.
        reports.ChangeImportedCube(sid, cube, 2, "", false, "", "ROLE1", "SOURCE1", 0, 0, 0, "", message, new IntWrapper(), "");
        String source = session.getObjectServer().GetSourceInfo(sid, 0, cube);
        assertTrue(source.contains("kind=\"oasrc\" dbrid=\"ROLE1\" said=\"SOURCE1\" sheet=\"2\"") && source.contains("sz=\"" + file.length + "\""), source);
        reports.ChangeImportedCube(sid, cube, 3, "", false, "", "ROLE2", "SOURCE2", 0, 0, 0, "", message, new IntWrapper());
        assertTrue(session.getObjectServer().GetSourceInfo(sid, 0, cube).contains("kind=\"oasrc\" dbrid=\"ROLE2\" said=\"SOURCE2\" sheet=\"3\""));
        StringWrapper unknown = new StringWrapper();
        // The message wrapper carries an import id that no import produced, so the change is
        // refused.
        unknown.setString("0123456789ABCDEF0123456789ABCDEF");
        assertThrows(MSTRWebAPIException.class, () -> reports.ChangeImportedCube(sid, cube, 1, "", true, "", 0, 0, "", unknown, new IntWrapper()));
        session.getObjectServer().DeleteObject(sid, cube, 3);
    }

    /** Imports the file as a cube (its import message in message) and maps it; the mapping reply. */
    private String importCube(String name, byte[] file, StringWrapper message) throws MSTRWebAPIException {
        IDSSXMLReportServer reports = session.getReportServer();
        // The import fills message with its import message, which goes straight into
        // SetCubeMapping; every mapping made here adds only a Region dimension, whatever columns
        // the file has.
        reports.ImportCube(sid, null, name, "csv", file.length, new ByteArrayInputStream(file), 0, 0, "", message, new IntWrapper());
        return reports.SetCubeMapping(sid, message.getString(), "<dim n=\"Region\"/>");
    }

    /** A reply without a binary gives null, and the server's 1 becomes 19. */
    @Test
    void binaryGettersWithoutPayload() throws Exception {
        IntWrapper status = new IntWrapper();
        assertNull(session.getDocumentServer().ExportDashboard(sid, StandIn.objectId(session, sid, "Documents", "Regional Overview"), status));
        assertEquals(19, status.getInt());
        IntWrapper appStatus = new IntWrapper();
        // An app schema result for a module with no reply behaves in the same way as the empty
        // dashboard export: null and status 19.
        assertNull(session.getAppSchemaServer().GetResults(sid, "MODULE-NONE", 0, appStatus));
        assertEquals(19, appStatus.getInt());
    }

    /** The reply's leading int is skipped; the last reply of a module can be fetched as a binary. */
    @Test
    void appSchemaRequestThenItsResult() throws Exception {
        IDSSXMLAppSchemaServer appSchema = session.getAppSchemaServer();
        // The reply echoes the module id as mid and the 3 as os.
        String info = appSchema.GetSystemInfo(sid, "MODULE1", 3);
        assertTrue(info.startsWith("<appschema cmd_id=\"4\" mid=\"MODULE1\" os=\"3\""), info);
        String functions = appSchema.GetSystemFunctions(sid, "MODULE1", List.of("F1", "F2"));
        assertTrue(functions.endsWith("><oi oid=\"F1\"/><oi oid=\"F2\"/></appschema>"), functions);

        // Forwards a GET for /tables with a header list that ends in an empty line; the reply must
        // echo the method and the path.
        String forwarded = appSchema.Forward(sid, "", "MODULE1", "GET", List.of("Accept: */*", ""), "", "/tables");
        assertTrue(forwarded.contains("type=\"GET\"") && forwarded.contains("path=\"/tables\""), forwarded);
        IntWrapper status = new IntWrapper();
        // GetResults for the module returns the last forwarded reply as UTF-8 bytes equal to the
        // string, and sets status 1.
        assertEquals(forwarded, new String(appSchema.GetResults(sid, "MODULE1", 0, status), StandardCharsets.UTF_8));
        assertEquals(1, status.getInt());
    }
}
