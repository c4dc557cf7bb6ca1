/*
 * Executes reports through the report server and reads their results: a window of rows, the whole
 * result as a stream, and a prompted report. Execute fills the message id wrapper, and every later
 * call names the execution by that id. A prompted report answers with its prompts until
 * AnswerPrompt is called.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/** Run a report and page through its result. */
class ReportTest extends LoggedInTest {
    @Test
    void executeThenFetchAPageOfRows() throws Exception {
        String reportId = StandIn.objectId(session, sid, "Reports", "Revenue by Region");
        IDSSXMLReportServer reports = session.getReportServer();
        StringWrapper messageId = new StringWrapper();
        reports.Execute(sid, reportId, 0, 0, "", "", "", "", "", messageId, new IntWrapper());
        assertFalse(messageId.getString().isEmpty());

        // With this window three r elements come back, one of them with ix="2".
        String page = reports.GetExecutionResults(sid, messageId.getString(), 0, "<wnd bb=\"2\" bc=\"3\"/>", "", -1, new IntWrapper());
        assertTrue(page.contains("id=\"" + reportId + "\""), page);
        // split drops only trailing empty strings, and "<r ix=" is always followed by more text,
        // so pieces minus one is the row count.
        assertEquals(3, page.split("<r ix=").length - 1, page);
        assertTrue(page.contains("<r ix=\"2\">"), page);

        // the whole result as a stream; once the connection is released nothing is left to read
        IResultsAsStream stream = reports.GetExecutionResultsAsStream(sid, messageId.getString(), 0, "", 0, "");
        StringWriter rows = new StringWriter();
        // transferTo reads the stream to its end before the connection is released.
        stream.getReader().transferTo(rows);
        assertTrue(rows.toString().contains("<r ix=\"3\">"), rows.toString());
        stream.releaseConnection();
        assertEquals(-1, stream.getReader().read());
    }

    @Test
    void aPromptedReportWaitsForItsAnswer() throws Exception {
        String reportId = StandIn.objectId(session, sid, "Reports", "Top Regions");
        IDSSXMLReportServer reports = session.getReportServer();
        StringWrapper messageId = new StringWrapper();
        reports.Execute(sid, reportId, 0, 0, "", "", "", "", "", messageId, new IntWrapper());

        String prompts = reports.GetExecutionResults(sid, messageId.getString(), 0, "", "", -1, new IntWrapper());
        // Before an answer the results hold a prs element.
        assertTrue(prompts.contains("<prs"), prompts);
        IDSSXMLDocumentServer documents = session.getDocumentServer();
        // The document server's HasPromptAnswer reads false before AnswerPrompt and true after it.
        assertFalse(documents.HasPromptAnswer(sid, messageId.getString(), new StringWrapper()));
        reports.AnswerPrompt(sid, messageId.getString(), "<pa>2</pa>", 0, 0, "", "", "", "", new IntWrapper());
        assertTrue(documents.HasPromptAnswer(sid, messageId.getString(), new StringWrapper()));
        String result = reports.GetExecutionResults(sid, messageId.getString(), 0, "", "", -1, new IntWrapper());
        // After the answer <pa>2</pa> the result holds two rows.
        assertEquals(2, result.split("<r ix=").length - 1, result);
    }
}
