/*
 * Runs the "Regional Overview" document through the document server of the per-test session that
 * LoggedInTest opens. It checks that the message id handed back leads to that document's results.
 * setUp resolves the document id before each test. The tests cover a plain run and fetch,
 * answering prompts, bookmark and existing-instance runs, and failures surfacing as
 * MSTRWebAPIException with the server's code.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Run a document and fetch its results. */
class DocumentsTest extends LoggedInTest {
    private IDSSXMLDocumentServer documents;
    private String docId;

    @BeforeEach
    void setUp() throws Exception {
        documents = session.getDocumentServer();
        docId = StandIn.objectId(session, sid, "Documents", "Regional Overview");
    }

    @Test
    void executeThenFetchResults() throws Exception {
        StringWrapper messageId = new StringWrapper();
        IntWrapper status = new IntWrapper();
        // Execute returns an empty string and reports through the wrappers. messageId receives the
        // id later used to fetch results, and status is expected to be 1.
        assertEquals("", documents.Execute(sid, docId, 0, 0, "", "", messageId, status));
        assertEquals(1, status.getInt());
        assertTrue(documents.getJobID() > 0);

        // The 4 passed here is what the check below expects back as the fg attribute. The result
        // must also name both this message id and the document id.
        String result = documents.GetExecutionResults(sid, messageId.getString(), 0, "", 4, new IntWrapper());
        assertTrue(result.contains("mid=\"" + messageId.getString() + "\"") && result.contains("id=\"" + docId + "\"") && result.contains(" fg=\"4\""), result);
        assertTrue(result.contains("<v>Central</v>"), result);
    }

    @Test
    void answeringPromptsGivesTheStatus() throws Exception {
        StringWrapper messageId = new StringWrapper();
        documents.Execute(sid, docId, 0, 0, "", "", messageId, new IntWrapper());
        // Starting at -99 shows AnswerPrompt actually wrote the status, rather than leaving a
        // value that could already equal 1.
        IntWrapper status = new IntWrapper(-99);
        documents.AnswerPrompt(sid, messageId.getString(), "", 0, 0, "", status);
        assertEquals(1, status.getInt());
    }

    /** Bookmarks send the id as object_id, an existing instance (mid + nk) sends no document at all. */
    @Test
    void bookmarkAndExistingInstanceExecutions() throws Exception {
        StringWrapper first = new StringWrapper();
        documents.Execute(sid, docId, 0, 0, "", "", "", null, first, new IntWrapper(), null, null, 0, true, null, "", "BK1");
        StringWrapper second = new StringWrapper();
        // The document id is empty, and the first run's message id plus key K1 point at the
        // existing instance. A different message id must come back, yet its results still name the
        // original document.
        documents.Execute(sid, "", 0, 0, "", "", "", null, second, new IntWrapper(), first.getString(), "K1", 2);
        assertNotEquals(first.getString(), second.getString());
        String result = documents.GetExecutionResults(sid, second.getString(), 0, "", new IntWrapper());
        assertTrue(result.contains("id=\"" + docId + "\""), result);
    }

    @Test
    void failuresCarryTheServerCode() throws Exception {
        // A null message-id wrapper makes Execute throw, and the message must mention the null
        // wrapper.
        MSTRWebAPIException nullWrapper = assertThrows(MSTRWebAPIException.class,
                () -> documents.Execute(sid, docId, 0, 0, "", "", null, new IntWrapper()));
        assertTrue(nullWrapper.getMessage().contains("Null wrapper"), nullWrapper.getMessage());

        // A well-formed 32-hex-digit id that names no object reaches the server, and getErrorCode
        // must return the server's numeric code.
        MSTRWebAPIException unknown = assertThrows(MSTRWebAPIException.class,
                () -> documents.Execute(sid, "0123456789ABCDEF0123456789ABCDEF", 0, 0, "", "", new StringWrapper(), new IntWrapper()));
        assertEquals(-2147216373, unknown.getErrorCode());
    }
}
