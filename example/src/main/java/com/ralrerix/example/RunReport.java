package com.ralrerix.example;

import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLAdmin;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.IDSSXMLReportServer;
import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.StringWrapper;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The example: uses the library the way a web application does. Connects to a server, logs in,
 * finds a report under Public Objects/Reports, runs it, prints its result and logs out.
 *
 * <pre>
 * RunReport host port login password [project] [report name]
 * </pre>
 */
public final class RunReport {
    private static final int PUBLIC_OBJECTS_FOLDER = 7;
    private static final int FOLDER = 8;

    private RunReport() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: RunReport host port login password [project] [report name]");
            System.exit(2);
        }
        String host = args[0];
        int port = Integer.parseInt(args[1]);
        String project = args.length > 4 ? args[4] : "Tutorial";
        String reportName = args.length > 5 ? args[5] : "Revenue by Region";
        // The web application owns logging; the library's routine records stay out of the way.
        Logger.getLogger("").setLevel(Level.WARNING);

        IDSSXMLAdmin admin = DSSXMLClassFactory.getAdminInstance();
        admin.Connect(host, port, 4, 100);
        IDSSXMLServerSession session = DSSXMLClassFactory.getServerSessionInstance();
        session.putServerName(host);
        session.putPort(port);
        String sid = session.CreateSession(args[2], args[3], "", project, 1033, "example", 1, 0);
        System.out.println("Logged in to " + project + " as " + args[2]);
        try {
            IDSSXMLObjectServer objects = session.getObjectServer();
            String folder = childId(objects, sid, objects.GetFolderID(sid, PUBLIC_OBJECTS_FOLDER), "Reports");
            String reportId = childId(objects, sid, folder, reportName);

            IDSSXMLReportServer reports = session.getReportServer();
            StringWrapper messageId = new StringWrapper();
            reports.Execute(sid, reportId, 0, 0, "", "", "", "", "", messageId, new IntWrapper());
            String result = reports.GetExecutionResults(sid, messageId.getString(), 0, "", "", -1, new IntWrapper());
            System.out.println(reportName + " (" + reportId + "):");
            System.out.println(result);
        } finally {
            session.CloseSession(sid, IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
            System.out.println("Logged out");
        }
        System.exit(0);
    }

    /** The id of the folder's child of that name, read from the folder's contents. */
    private static String childId(IDSSXMLObjectServer objects, String sid, String folderId, String name) throws Exception {
        String contents = objects.FindObject(sid, folderId, FOLDER, 0, 0, 0, 0);
        Matcher m = Pattern.compile("<oi id=\"([0-9A-F]{32})\"[^>]* n=\"" + Pattern.quote(name) + "\"").matcher(contents);
        if (!m.find()) {
            throw new IllegalArgumentException(name + " is not in folder " + folderId);
        }
        return m.group(1);
    }
}
