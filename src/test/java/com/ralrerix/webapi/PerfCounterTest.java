/*
 * Tests the performance counter server that the session opens for the host and port of
 * StandIn.server(): listing counter types, reading a project's values, German counter names,
 * logging counters, and switching monitoring off and on. The monitoring flag is kept by the server
 * across tests, so the test that clears it sets it again in finally. A session closed before
 * asking is refused a counter server.
 */
package com.ralrerix.webapi;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralrerix.stubserver.StandInServer;

import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Read, localise and log the server's performance counters, and toggle monitoring. */
class PerfCounterTest extends LoggedInTest {
    private StandInServer server;

    @BeforeEach
    void setUp() throws Exception {
        server = StandIn.server();
    }

    @Test
    void readLocaliseAndLogCounters() throws Exception {
        IDSSXMLPerfCounterServer counters = session.getPerfCounterServer(sid, server.getHost(), server.getPort());
        assertTrue(counters.GetCounterTypes(null).contains("n=\"Open Sessions\""));
        String values = counters.GetCounterValues(StandIn.PROJECT);
        // The regex requires Open Sessions in category Server with a positive value without
        // leading zeros, followed later in the reply by Project Jobs in category Project.
        assertTrue(values.matches(".*n=\"Open Sessions\" cat=\"Server\" v=\"[1-9]\\d*\".*n=\"Project Jobs\" cat=\"Project\".*"), values);
        assertTrue(counters.GetLocalizedCounters(Locale.GERMANY).contains("Offene Sitzungen"));
        assertTrue(counters.GetPerfMonitoringEnabled(sid));
    }

    @Test
    void monitoringOffStopsCounterLogging() throws Exception {
        IDSSXMLPerfCounterServer counters = session.getPerfCounterServer(sid, server.getHost(), server.getPort());
        counters.SetPerfMonitoringEnabled(sid, false);
        try {
            assertFalse(counters.GetPerfMonitoringEnabled(sid));
            // While monitoring is off, LogCounters throws.
            assertThrows(MSTRWebAPIException.class, () -> counters.LogCounters(sid, null, 1));
        } finally {
            // Restored even when an assertion fails, so later tests see monitoring on.
            counters.SetPerfMonitoringEnabled(sid, true);
        }
        assertTrue(counters.GetPerfMonitoringEnabled(sid));
    }

    @Test
    void aClosedSessionGetsNoCounterServer() throws Exception {
        IDSSXMLServerSession other = StandIn.session();
        String closed = StandIn.login(other);
        other.CloseSession(closed, IDSSXMLServerSession.DEFAULT_CloseSession_sessionFlags);
        // The closed session fails the privilege check, so no counter server is returned.
        MSTRWebAPIException e = assertThrows(MSTRWebAPIException.class, () -> session.getPerfCounterServer(closed, server.getHost(), server.getPort()));
        assertTrue(e.getMessage().startsWith("Cannot verify user monitoring privilege"), e.getMessage());
    }
}
