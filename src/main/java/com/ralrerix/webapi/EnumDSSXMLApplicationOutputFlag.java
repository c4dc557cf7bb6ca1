package com.ralrerix.webapi;

public enum EnumDSSXMLApplicationOutputFlag {
    /**
	 * No locale or ACLs should be returned.
	 */	
	DEFAULT(0),
    /**
     * Output locale information.
     */
    INCLUDE_LOCALE(0x1),
    /**
     * Output ACLs for the object.
     */
    INCLUDE_ACL(0x2)
    ;
	
    private final int value;
    private EnumDSSXMLApplicationOutputFlag(int value) {
    	this.value = value;
    }
    public int getValue() {
    	return value;
    }
    /**
     * Reverse lookup by exact value. A combined mask such as 0x3, or any unknown value, yields
     * DEFAULT rather than null or an exception.
     */
    public static EnumDSSXMLApplicationOutputFlag valueOf(int value) {
    	EnumDSSXMLApplicationOutputFlag[] array = EnumDSSXMLApplicationOutputFlag.values();
    	for(int i = 0; i < array.length; i ++) {
    		if(value == array[i].value) {
    			return array[i];
    		}
    	}
    	return DEFAULT;
    }
}
