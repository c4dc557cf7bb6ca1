/*
 * Integer codes identifying the client application type. Each constant is one code, not a bit.
 * Most codes run upward from 1, with gaps at 33, 38 and 40 to 43, and three names share the value
 * 37. Every code here from 1 to 37 also exists, written in hex, in EnumDSSXMLClientTypes.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLApplicationType
{
    /**
     * No constant uses 0, so 0 never matches a named application here.
     */
    public static final int DssXmlApplicationOffice                 = 1;
    public static final int DssXmlApplicationServerAdmin            = 2;
    public static final int DssXmlApplicationWebAdmin               = 3;
    public static final int DssXmlApplicationServer                 = 4;
    public static final int DssXmlApplicationProjectUpgrade         = 5;
    public static final int DssXmlApplicationDSSWeb                 = 6;
    public static final int DssXmlApplicationDSSScheduler           = 7;
    public static final int DssXmlApplicationCustomApp              = 8;
    public static final int DssXmlApplicationNarrowcastServer       = 9;
    public static final int DssXmlApplicationObjectManager          = 10;
    public static final int DssXmlApplicationODBOProvider           = 11;
    public static final int DssXmlApplicationODBOCubeDesigner       = 12;
    public static final int DssXmlApplicationCommandManager         = 13;
    public static final int DssXmlApplicationEnterpriseManager      = 14;
    public static final int DssXmlApplicationCommandLineInterface   = 15;
    public static final int DssXmlApplicationProjectBuilder         = 16;
    public static final int DssXmlApplicationConfigurationWizard    = 17;
    public static final int DssXmlApplicationMDScan                 = 18;
    public static final int DssXmlApplicationCacheUtility           = 19;
    public static final int DssXmlApplicationFireEvent              = 20;
    public static final int DssXmlApplicationTypeJavaDesktop        = 21;
    public static final int DssXmlApplicationWebServices            = 22;
    public static final int DssXmlApplicationOfficeWS               = 23;
    public static final int DssXmlApplicationTools                  = 24;
    public static final int DssXmlApplicationPortal                 = 25;
    public static final int DssXmlApplicationTester                 = 26;
    public static final int DssXmlApplicationMDUpdate               = 27;
    public static final int DssXmlApplicationCOMBrowser             = 28;
    /**
     * From 1 through 32 the codes are consecutive; Mobile is 29.
     */
    public static final int DssXmlApplicationMobile                 = 29;
    public static final int DssXmlApplicationBulkTranslationTool	= 30;
    public static final int DssXmlApplicationHealthCenter			= 31;
    public static final int DssXmlApplicationCubeAdvisor			= 32;
    /**
     * 33 is skipped: OneTier is 34 and comes directly after CubeAdvisor at 32.
     */
    public static final int DssXmlApplicationOneTier    			= 34;
    public static final int DssXmlApplicationDossierWeb             = 35;
    public static final int DssXmlApplicationDossierMobile          = 36;
    /**
     * Mac, Windows and plain Workstation all equal 37, so a lookup from 37 cannot tell them apart,
     * and a switch cannot list two of them as cases because Java rejects duplicate case labels.
     */
    @Deprecated
    public static final int DssXmlApplicationMacWorkstation         = 37;
    /**
     * LibraryMobileAndroid is 39, declared between the two deprecated names for 37; 38 has no
     * constant.
     */
    public static final int DssXmlApplicationLibraryMobileAndroid	= 39;
    @Deprecated
    public static final int DssXmlApplicationWindowsWorkstation     = 37;
    /**
     * Workstation is the one undeprecated name for 37.
     */
    public static final int DssXmlApplicationWorkstation             = 37;
    /**
     * Codes 40 to 43 have no constant, so Tableau starts at 44.
     */
    public static final int DssXmlApplicationTableau                 = 44;
    public static final int DssXmlApplicationQlik                    = 45;
    public static final int DssXmlApplicationPowerBI                 = 46;
    public static final int DssXmlApplicationMicrosoftOffice         = 47;
    /**
     * The Hyper constants form one unbroken run from 48 to 63, so the range test 48 <= type <= 63
     * matches exactly this group.
     */
    public static final int DssXmlApplicationHyperBrowserChrome                 = 48;
    public static final int DssXmlApplicationHyperMobileIOS                    = 49;
    public static final int DssXmlApplicationHyperMobileAndroid                 = 50;
    public static final int DssXmlApplicationHyperOfficeOutlookWeb            = 51;
    public static final int DssXmlApplicationHyperOfficeOutlookWindows            = 52;
    public static final int DssXmlApplicationHyperOfficeOutlookMac            = 53;
    public static final int DssXmlApplicationHyperOfficeOutlookIOS            = 54;
    public static final int DssXmlApplicationHyperOfficeOutlookAndroid            = 55;
    public static final int DssXmlApplicationHyperVoiceAlexa            = 56;
    public static final int DssXmlApplicationHyperMessagingSlack            = 57;
    public static final int DssXmlApplicationHyperDesktopMac            = 58;
    public static final int DssXmlApplicationHyperDesktopWindows            = 59;
    public static final int DssXmlApplicationHyperSDK            = 60;
    public static final int DssXmlApplicationHyperScreenAppleTV            = 61;
    public static final int DssXmlApplicationHyperScreenFireTV            = 62;
    public static final int DssXmlApplicationHyperScreenAndroidTV            = 63;
    /**
     * Jupyter and RStudio take 64 and 65, directly after the Hyper run.
     */
    public static final int DssXmlApplicationJupyter                 = 64;
    public static final int DssXmlApplicationRStudio                 = 65;
    /**
     * Product01 to Product06 take 66 to 71 in order, so ProductN equals 65 + N; Product04, for
     * example, is 69.
     */
    public static final int DssXmlApplicationProduct01               = 66;
    public static final int DssXmlApplicationProduct02               = 67;
    public static final int DssXmlApplicationProduct03               = 68;
    public static final int DssXmlApplicationProduct04               = 69;
    public static final int DssXmlApplicationProduct05               = 70;
    public static final int DssXmlApplicationProduct06               = 71;
    /**
     * 72 is the highest code here.
     */
    public static final int DssXmlApplicationWorkstationMigration    = 72;
}
