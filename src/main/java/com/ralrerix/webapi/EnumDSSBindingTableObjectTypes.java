package com.ralrerix.webapi;

/**
 * defines the DSS Binding Table Object Types as integer constants 
 */
public interface EnumDSSBindingTableObjectTypes {

    /**
     * C++ wrapper for BindingTableObjectAll(value=0)
     */
    public static final int DssBindingTableObjectAll = 0;
    /**
     * C++ wrapper for BindingTableObjectTableAndDBTable(value=1)
     */
    public static final int DssBindingTableObjectTableAndDBTable = 1;
    /**
     * C++ wrapper for BindingTableObjectReport(value=2)
     */
    public static final int DssBindingTableObjectReport = 2;
    /**
     * C++ wrapper for BindingTableObjectTemplate(value=4)
     */
    public static final int DssBindingTableObjectTemplate = 4;
    /**
     * C++ wrapper for BindingTableObjectColumn(value=8)
     */
    public static final int DssBindingTableObjectColumn = 8;

}
