/*
 * Data type codes plus two classifiers over them. isDateTimeType accepts only Date, Time and
 * TimeStamp. isNumericDataType works the other way round: it names the non-numeric types and
 * returns true for every other int.
 */
package com.ralrerix.webapi;

/**
 * Set of all posibble values for data types.
 * 
 */
public  interface EnumDSSXMLDataType
{
    /**
     * 0xFFFFFFFF as a Java int is -1, so Unknown compares equal to -1.
     */
    public static final int DssXmlDataTypeUnknown        = 0xFFFFFFFF;
    public static final int DssXmlDataTypeReserved       = 0x00000000;
    public static final int DssXmlDataTypeInteger        = 0x00000001;
    public static final int DssXmlDataTypeUnsigned       = 0x00000002;
    public static final int DssXmlDataTypeNumeric        = 0x00000003;
    public static final int DssXmlDataTypeDecimal        = 0x00000004;
    public static final int DssXmlDataTypeReal           = 0x00000005;
    public static final int DssXmlDataTypeDouble         = 0x00000006;
    public static final int DssXmlDataTypeFloat          = 0x00000007;
    public static final int DssXmlDataTypeChar           = 0x00000008;
    public static final int DssXmlDataTypeVarChar        = 0x00000009;
    public static final int DssXmlDataTypeLongVarChar    = 0x0000000a;
    public static final int DssXmlDataTypeBinary         = 0x0000000b;
    public static final int DssXmlDataTypeVarBin         = 0x0000000c;
    public static final int DssXmlDataTypeLongVarBin     = 0x0000000d;
    public static final int DssXmlDataTypeDate           = 0x0000000e;
    public static final int DssXmlDataTypeTime           = 0x0000000f;
    public static final int DssXmlDataTypeTimeStamp      = 0x00000010;
    /**
     * Codes 0x11 to 0x14 have no constant, so Short at 0x15 follows TimeStamp at 0x10.
     */
    public static final int DssXmlDataTypeShort          = 0x00000015;
    public static final int DssXmlDataTypeLong           = 0x00000016;
    public static final int DssXmlDataTypeMBChar         = 0x00000017;
    public static final int DssXmlDataTypeBool           = 0x00000018;
    public static final int DssXmlDataTypePattern        = 0x00000019;
    public static final int DssXmlDataTypeBigDecimal     = 0x0000001e;
    public static final int DssXmlDataTypeCellFormatData = 0x0000001F;
    public static final int DssXmlDataTypeInt64          = 0x00000022;

    /**
     * Returns true for exactly the three codes 0x0e, 0x0f and 0x10;
     * isDateTimeType(DssXmlDataTypeDate) is true, while isDateTimeType(-1) is false.
     */
    public static boolean isDateTimeType(int type)
    {
        switch(type){
            case DssXmlDataTypeDate:
            case DssXmlDataTypeTime:
            case DssXmlDataTypeTimeStamp:
                return true;
            default:
                return false;
        }

    }

    /**
     * Names only the non-numeric codes. For example, isNumericDataType(0x09) for VarChar returns
     * false, while isNumericDataType(0x16) for Long falls through to true.
     */
    public static boolean isNumericDataType(int type)
    {
        switch (type)
        {
        case DssXmlDataTypeDate:
        case DssXmlDataTypeTimeStamp:
        case DssXmlDataTypeTime:
        case DssXmlDataTypePattern:
        case DssXmlDataTypeVarBin:
        case DssXmlDataTypeLongVarBin:
        case DssXmlDataTypeBool:
        case DssXmlDataTypeMBChar:
        case DssXmlDataTypeBinary:
        case DssXmlDataTypeChar:
        case DssXmlDataTypeLongVarChar:
        case DssXmlDataTypeVarChar:
            return false;
        // Any code not listed, including Unknown (-1), Reserved (0), CellFormatData (0x1F) and
        // numbers with no constant at all, reaches this default and is reported as numeric.
        default:
            break;
        }

        return true;
    }

}
