/*
 * Client type codes written in hex. Each constant is one sequential code, not a bit, since 0x03
 * equals 0x01 | 0x02. Codes 1 and 2 carry ClientType names and the rest carry Application names.
 * Every number here from 0x01 to 0x25 also appears as a code in EnumDSSXMLApplicationType.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLClientTypes
{
    /**
     * Agent 0x01 and SysAdmin 0x02 share their numbers with Office and ServerAdmin in
     * EnumDSSXMLApplicationType.
     */
    public static final int DssXmlClientTypeAgent                       = 0x00000001;
    public static final int DssXmlClientTypeSysAdmin                    = 0x00000002;
    public static final int DssXmlApplicationWebAdmin                   = 0x00000003;
    public static final int DssXmlApplicationServer                     = 0x00000004;
    public static final int DssXmlApplicationProjectUpgrade             = 0x00000005;
    /**
     * Web 0x06 and Scheduler 0x07 have the numbers of DSSWeb and DSSScheduler in
     * EnumDSSXMLApplicationType.
     */
    public static final int DssXmlClientTypeWeb                         = 0x00000006;
    public static final int DssXmlClientTypeScheduler                   = 0x00000007;
    public static final int DssXmlApplicationCustomApp                  = 0x00000008;
    public static final int DssXmlApplicationNarrowcastServer           = 0x00000009;
    public static final int DssXmlApplicationObjectManager              = 0x0000000a;
    public static final int DssXmlApplicationODBOProvider               = 0x0000000b;
    public static final int DssXmlApplicationODBOCubeDesigner           = 0x0000000c;
    public static final int DssXmlApplicationCommandManager             = 0x0000000d;
    public static final int DssXmlApplicationEnterpriseManager          = 0x0000000e;
    public static final int DssXmlApplicationCommandLineInterface       = 0x0000000f;
    public static final int DssXmlApplicationProjectBuilder             = 0x00000010;
    public static final int DssXmlApplicationConfigurationWizard        = 0x00000011;
    public static final int DssXmlApplicationMDScan                     = 0x00000012;
    public static final int DssXmlApplicationCacheUtility               = 0x00000013;
    public static final int DssXmlApplicationFireEvent                  = 0x00000014;
    public static final int DssXmlApplicationTypeJavaDesktop            = 0x00000015;
    public static final int DssXmlApplicationWebServices                = 0x00000016;
    /**
     * This name begins with DSS in capitals, unlike its neighbours, and Java names are
     * case-sensitive, so references must spell it exactly this way.
     */
    public static final int DSSXmlApplicationOfficeWS                   = 0x00000017;
    public static final int DssXmlApplicationTools                      = 0x00000018;
    public static final int DssXmlApplicationPortal                     = 0x00000019;
    public static final int DssXmlApplicationTester                     = 0x0000001a;
    public static final int DssXmlApplicationMDUpdate                   = 0x0000001b;
    public static final int DssXmlApplicationCOMBrowser                 = 0x0000001c;
    public static final int DssXmlApplicationMobile                     = 0x0000001d;
    public static final int DssXmlApplicationBulkTranslationTool        = 0x0000001e;
    public static final int DssXmlApplicationHealthCenter               = 0x0000001f;
    public static final int DssXmlApplicationCubeAdvisor                = 0x00000020;
    /**
     * 0x21 has no constant: OneTier is 0x22, which is 34, as in EnumDSSXMLApplicationType.
     */
    public static final int DssXmlApplicationOneTier                    = 0x00000022;
    public static final int DssXmlApplicationDossierWeb                 = 0x00000023;
    public static final int DssXmlApplicationDossierMobile              = 0x00000024;
    public static final int DssXmlApplicationMacWorkstation             = 0x00000025;
    /**
     * WindowsWorkstation is 0x26, which is 38, while EnumDSSXMLApplicationType gives its
     * WindowsWorkstation 37, so the two interfaces hold different numbers for this name;
     * MacWorkstation is 0x25, 37, in both.
     */
    public static final int DssXmlApplicationWindowsWorkstation         = 0x00000026;
}
