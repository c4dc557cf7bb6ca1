/*
 * Four integer codes, 0 to 3, that tell interactive, subscription, predictive cache and realtime
 * jobs apart.
 */
package com.ralrerix.webapi;

/**
 * Enumeration for Job Type
 */
public interface EnumDSSXMLJobType {
    public static final int DssXmlJobTypeInteractive = 0x0000;
    public static final int DssXmlJobTypeSubscription = 0x0001;
    public static final int DssXmlJobTypePredictiveCache = 0x0002;
    public static final int DssXmlJobTypeRealtime = 0x0003;
}
