/*
 * Integer codes for the states of a job: ready, executing, the various waiting states, completed,
 * error, canceled and stopped, followed by later steps such as resolving a destination,
 * delivering, exporting and pausing. The values are consecutive hexadecimal numbers from 0x0000 to
 * 0x0014 (0 to 20 decimal) with no gaps, so each state has exactly one code.
 */
package com.ralrerix.webapi;

/**
 * Enumeration for Job Status
 */
public interface EnumDSSXMLJobStatus {
    public static final int DssXmlJobStatusReady = 0x0000;
    public static final int DssXmlJobStatusExecuting = 0x0001;
    public static final int DssXmlJobStatusWaiting = 0x0002;
    public static final int DssXmlJobStatusCompleted = 0x0003;
    public static final int DssXmlJobStatusError = 0x0004;
    public static final int DssXmlJobStatusCanceled = 0x0005;
    public static final int DssXmlJobStatusStopped = 0x0006;
    public static final int DssXmlJobStatusWaitingOnGoverner = 0x0007;
    public static final int DssXmlJobStatusWaitingForAutoPrompt = 0x0008;
    public static final int DssXmlJobStatusWaitingForProject = 0x0009;
    public static final int DssXmlJobStatusWaitingForCache = 0x000A;
    public static final int DssXmlJobStatusWaitingForChildren = 0x000B;
    public static final int DssXmlJobStatusWaitingForFetchingResults = 0x000C;
    public static final int DssXmlJobStatusLoadingPrompt = 0x000D;
    /**
     * From here the names use the DssJobStatus prefix instead of DssXmlJobStatus, but the numbers
     * continue the same sequence: 0x000E is 14.
     */
    public static final int DssJobStatusResolvingDestination = 0x000E;
    public static final int DssJobStatusDelivering = 0x000F;
    public static final int DssJobStatusExporting = 0x0010;
    public static final int DssJobStatusWaitingForCacheReady = 0x0011;
    public static final int DssJobStatusWaitingForDIFile = 0x0012;
    public static final int DssJobStatusWaitingForConflictResolve = 0x0013;
    public static final int DssJobStatusJobStepPausing = 0x0014;
}
