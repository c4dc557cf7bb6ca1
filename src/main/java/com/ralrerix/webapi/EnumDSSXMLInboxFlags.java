package com.ralrerix.webapi;

/**
 * Grouped options with values 1 to 7 and 0x10. Only 0x10 is a bit clear of the others, so within
 * groups 1 to 3 OR-ing two values can produce a third constant. For example, 1 | 2 = 3 =
 * DssXmlInboxCurrentProject and 3 | 4 = 7 = DssXmlInboxAllUsersAllProjects. Compare values from
 * these groups with ==.
 */
public interface EnumDSSXMLInboxFlags
{
    // 1. Indicates whether the client needs to (lazy) update the inbox for 
    //    favorites or schedules or not. Some clients need to do this but
    //    this might take some time if the user is connected to a lot of projects.
    //    Currently only tools need to update all favorites (but if somebody 
    //    executes tool on an existing old favoirte objects, then this is also
    //    lazy-updater) The default should be stettings.defaultInboxBrowsingType

    public final static int DssXmlInboxBrowsingInfo            = 0x00000001;
    /**
     * 2 shares no bit with 1, but together they equal DssXmlInboxCurrentProject (3).
     */
    public final static int DssXmlInboxBrowsingDetail          = 0x00000002;

    // 2. Indicates what projects the inbox contents should be for.
    //    Default should be getCurrentProjectID (apart from 
    //    DssXmlInboxAllProjects) where the current ProjectID is set to
    //    Defined by getProjectID method of interface XInfo.
    public final static int DssXmlInboxCurrentProject          = 0x00000003;
    /**
     * 4 is a single bit, yet 3 | 4 gives 7, the all users and all projects value.
     */
    public final static int DssXmlInboxAllProjects             = 0x00000004;
    // Specifies the option to indicate ALL projects and ALL users
    // requires user authorization to do so.
    public final static int DssXmlInboxAllUsersAllProjects     = 0x00000007;

    // 3. Indicates what type of data the inbox contains. 
    //    This controls which instances to retain DssXmlInboxKeepAll;
    //    Default value should be Settings.defaultInboxBrowsingInstanceType
    public final static int DssXmlInboxKeepLatest               = 0x00000005;
    /**
     * 6 = 4 | 2 and 5 = 4 | 1, so these overlap with the project and browsing values.
     */
    public final static int DssXmlInboxKeepAsIs                 = 0x00000006;

    // 4. This flag control the inbox message status that is only from DB, not from memory
    public final static int DssXmlInboxStatusOnly                = 0x00000010;
}
