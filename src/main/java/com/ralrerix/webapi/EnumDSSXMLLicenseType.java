package com.ralrerix.webapi;

public interface EnumDSSXMLLicenseType {
    /**
     * Type codes run from 0x0000 to 0x0029 without gaps, and each identifies one license type
     * rather than a bit. For example, API at 0x0003 is not Client Reporter and Web joined.
     */
    public static final int DssXmlLicenseTypeReserved = 0x0000;
    /** Current version RC  */
    public static final int DssXmlLicenseTypeClientReporter = 0x0001;
    /** Current version  Web */
    public static final int DssXmlLicenseTypeWeb = 0x0002;
    /** Current version  API */
    public static final int DssXmlLicenseTypeAPI = 0x0003;
    /** Current version  RC */
    public static final int DssXmlLicenseTypeMobile = 0x0004;
    /** Current version  full */
    public static final int DssXmlLicenseTypeArchitect = 0x0005;
    /** Current version  server */
    public static final int DssXmlLicenseTypeServerReporter = 0x0006;
    /** Current version  full */
    public static final int DssXmlLicenseTypeServerIntelligence = 0x0007;
    /** Current version  Proactive */
    public static final int DssXmlLicenseTypeAnalytics = 0x0008;
    /** Future version  Proactive */
    public static final int DssXmlLicenseTypeCollaboration = 0x0009;
    /** Delivery */
    public static final int DssXmlLicenseTypeDistribution = 0x000A;
    /** Transaction */
    public static final int DssXmlLicenseTypeTransaction = 0x000B;
    /** Geospatial */
    public static final int DssXmlLicenseTypeGeospatial = 0x000C;
    /** RalreRix HyperIntelligence */
    public static final int DssXmlLicenseTypeHyperIntelligence = 0x000D;
    /** RalreRix Big Data Driver */
    public static final int DssXmlLicenseTypeBigDataDriver = 0x000E;
    /** OLAP Driver */
    public static final int DssXmlLicenseTypeOLAPDriver = 0x000F;
    /** EMM MobileIron */
    public static final int DssXmlLicenseTypeEMMMobileIron = 0x0010;
    /** EMM Airwatch */
    public static final int DssXmlLicenseTypeEMMAirwatch = 0x0011;
    /** EMM App Config */
    public static final int DssXmlLicenseTypeEMMAppConfig = 0x0012;
    /** EMM BlackBerry Dynamics */
    public static final int DssXmlLicenseTypeEMMBlackberryDynamics = 0x0013;

    /** License Type Client Application Tableau*/
    public static final int DssXmlLicenseTypeClientApplicationTableau = 0x0014;
    /** License Type Client Application PowerBI*/
    public static final int DssXmlLicenseTypeClientApplicationPowerBI = 0x0015;
    /** License Type Client Application Qlik*/
    public static final int DssXmlLicenseTypeClientApplicationQlik = 0x0016;
    /** License Type Client Application Office*/
    public static final int DssXmlLicenseTypeClientApplicationOffice = 0x0017;

    /** License Type Client Hyper Mobile*/
    public static final int DssXmlLicenseTypeClientHyperMobile = 0x0018;
    /** License Type Client Hyper Office*/
    public static final int DssXmlLicenseTypeClientHyperOffice = 0x0019;
    /** License Type Client Hyper Messaging*/
    public static final int DssXmlLicenseTypeClientHyperMessaging = 0x001A;
    /** License Type Client Hyper Screen*/
    public static final int DssXmlLicenseTypeClientHyperScreen = 0x001B;
    /** License Type Client Hyper Voice*/
    public static final int DssXmlLicenseTypeClientHyperVoice = 0x001C;
    /** License Type Client Hyper Desktop*/
    public static final int DssXmlLicenseTypeClientHyperDesktop = 0x001D;
    /** License Type Client Hyper API*/
    public static final int DssXmlLicenseTypeClientHyperAPI = 0x001E;

    /** License Type Client Application Jupyter*/
    public static final int DssXmlLicenseTypeClientApplicationJupyter = 0x001F;

    /** License Type Client Placeholder 1*/
    public static final int DssXmlLicenseTypeClientPlaceholder1 = 0x0020;
    /** License Type Client Placeholder 2*/
    public static final int DssXmlLicenseTypeClientPlaceholder2 = 0x0021;

    /** License Type Client Application RStudio*/
    public static final int DssXmlLicenseTypeClientApplicationRStudio = 0x0022;

    /** License Type Client Place Holder Product 1*/
    public static final int DssXmlLicenseTypeClientProduct01 = 0x0023;

    /** License Type Client Place Holder Product 2*/
    public static final int DssXmlLicenseTypeClientProduct02 = 0x0024;

    /** License Type Client Place Holder Product 3*/
    public static final int DssXmlLicenseTypeClientProduct03 = 0x0025;

    /** License Type Client Place Holder Product 4*/
    public static final int DssXmlLicenseTypeClientProduct04 = 0x0026;

    /** License Type Client Place Holder Product 5*/
    public static final int DssXmlLicenseTypeClientProduct05 = 0x0027;

    /** License Type Client Place Holder Product 6*/
    public static final int DssXmlLicenseTypeClientProduct06 = 0x0028;

    /** License Type Client Product RD */
    public static final int DssXmlLicenseTypeClientDesktop = 0x0029;

    /**
     * Count is the last code, 0x0029 = 41, which equals the number of types from 0x0001 on, since
     * Reserved at 0 is not counted. A type added after ClientDesktop needs this alias moved to it,
     * or the count stays at 41.
     */
    public static final int DssXmlLicenseTypeCount = DssXmlLicenseTypeClientDesktop;
}
