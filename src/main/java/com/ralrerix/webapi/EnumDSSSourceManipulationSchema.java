/*
 * Bit flags selecting which parts of a source schema are manipulated, combined with OR into one
 * int.
 */
package com.ralrerix.webapi;

public interface EnumDSSSourceManipulationSchema {
	public static final int DssSourceManipulationTableKey           = 0x00000001;
	public static final int DssSourceManipulationEntryLevel         = 0x00000002;
    public static final int DssSourceManipulationLogicalSize        = 0x00000004;
    public static final int DssSourceManipulationRefreshSchema      = 0x00000008;
    /**
     * SchemaAll is the mask of the low 16 bits, so it covers the four flags above but not
     * DoNotUpdateEngineSchema at 0x10000.
     */
    public static final int DssSourceManipulationSchemaAll          = 0x0000FFFF;
    public static final int DssSourceManipulationDoNotUpdateEngineSchema = 0x00010000;
}
