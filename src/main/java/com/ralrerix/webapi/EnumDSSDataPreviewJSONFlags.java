/*
 * Bit flags for a data-preview JSON request, each constant a single bit so a request is built by
 * OR-ing them; for example Mapping | Data gives 0x3, and a flag is present when (mask & flag) !=
 * 0.
 */
package com.ralrerix.webapi;

public interface EnumDSSDataPreviewJSONFlags {
    public static final int DssDataPreviewJSONMapping                         = 0x00000001;
    public static final int DssDataPreviewJSONData                            = 0x00000002;
    public static final int DssDataPreviewJSONInnerSourceInfo                 = 0x00000004;
    public static final int DssDataPreviewJSONSourceInfo                      = 0x00000008;
    public static final int DssDataPreviewJSONSheetsInfo                      = 0x00000010;
    /**
     * Bit 0x20 has no constant here, so the sequence jumps from SheetsInfo at 0x10 to 0x40.
     */
    public static final int DssDataPreviewJSONDITransfsInfo                   = 0x00000040;
    public static final int DssDataPreviewJSONCrossTabFlatPreview             = 0x00000080;
    public static final int DssDataPreviewJSONRelationshipInfo                = 0x00000100;
    public static final int DssDataPreviewJSONEmmaTableStateInfo              = 0x00000200;
    public static final int DssDataPreviewJSONFullData                        = 0x00000400;
    public static final int DssDataPreviewInnerJSONData                       = 0x00000800;
    public static final int DssDataPreviewJSONGetSimilarTables                = 0x00001000;
    public static final int DssDataPreviewJSONMappingAttributes               = 0x00002000;
    public static final int DssDataPreviewJSONMappingMetrics                  = 0x00004000;
    public static final int DssDataPreviewJSONMappingDBTable                  = 0x00008000;
    public static final int DssDataPreviewJSONTables                          = 0x00010000;
    public static final int DssDataPreviewJSONHierarchyInfo                   = 0x00020000;
    public static final int DssDataPreviewJSONColumns                         = 0x00040000;
    /**
     * ServiceAnyState sits at bit 28, far above the others, so it can be set or cleared without
     * touching bits 0 to 18, where all the other flags here lie.
     */
    public static final int DssDataPreviewJSONServiceAnyState                 = 0x10000000;
}
