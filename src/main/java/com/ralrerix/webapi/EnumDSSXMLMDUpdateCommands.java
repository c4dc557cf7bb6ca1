package com.ralrerix.webapi;

/**
 * Command codes run from 0x0001 to 0x0014 with no gaps and are single choices, not bits. The
 * deprecated commands at 0x0005 and 0x0009 keep their codes, so every later command keeps its
 * number.
 */
public interface EnumDSSXMLMDUpdateCommands {
    /**
     * 0 is reserved and names no command.
     */
    public static final int DssXmlMDUpdateReserved = 0x0000;
    /** Gets the current metadata version. */
    public static final int DssXmlMDUpdateCurrentVersion = 0x0001;
    /** Checks if a metadata update is needed. */
    public static final int DssXmlMDUpdateNeedUpdate = 0x0002;
    /** Updates the metadata. */
    public static final int DssXmlMDUpdateUpdate = 0x0003;
    /** Updates the metadata security model. */
    public static final int DssXmlMDUpdateUpdateSecurityModel = 0x0004;
    /** Updates the documents. */
    @Deprecated
    public static final int DssXmlMDUpdateUpdateDocDefns = 0x0005;
    /** Updates the history list schedules. */
    public static final int DssXmlMDUpdateUpdateHistoryListSchedules = 0x0006;
    /** Updates the translations. */
    public static final int DssXmlMDUpdateUpdateTranslations = 0x0007;
    /** Update the MDX source Objects. */
    public static final int DssXmlMDUpdateUpdateMDXSourceObjects = 0x0008;
    /** Update the reports. */
    @Deprecated
    public static final int DssXmlMDUpdateUpdateReportDefns = 0x0009;
    /** Update the privileges and remove the corresponding CLSID object access. */
    public static final int DssXmlMDUpdateUpdatePrivileges = 0x000A;
    /** Update the vast majority of kinds of definitions (in which the corresponding data structures, DefnHelperXXX, implement the interface IUnknown). */
    public static final int DssXmlMDUpdateUpdateDefns = 0x000B;
    /** Unify system objects. */
    public static final int DssXmlMDUpdateUpdateUnifySystemObjects = 0x000C;
    /** Update the privileges and remove the corresponding CLSID object access without updating the existing metadata security model. */
    public static final int DssXmlMDUpdateUpdatePrivilegesIncrmental = 0x000D;
    /** Update the extended types in XDA dictionary file. */
    public static final int DssXmlMDUpdateUpdateXDAExtendedTypes = 0x000E;
    /** Covert the objects to Lean definition format */
    public static final int DssXmlMDUpdateConvertObjectsDefinitionToLeanFormat = 0x000F;
    /** Unify DS system objects. */
	public static final int DssXmlMDUpdateUnifyDSSystemObjects = 0x0010;
    /** Convert DI Cube to Emma Cube* */
    public static final int DssXmlMDUpdateConvertDICubeToEmmaCube = 0x0011;
    /** Update DS objects */
    public static final int DssXmlMDUpdateUpdateDSObjects = 0x0012;
    /** Update Database Instances*/
    public static final int DssXmlMDUpdateUpdateDBInstances = 0x0013;
    /** Update EKM **/
    public static final int DssXmlMDUpdateUpdateEKM = 0x0014;
}
