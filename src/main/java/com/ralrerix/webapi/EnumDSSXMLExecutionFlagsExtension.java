/*
 * Declares extension execution flags; zero is reserved and each other value is a distinct single
 * bit.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLExecutionFlagsExtension {
	
	public final static int DssExecutionFlagsExtensionReserved = 0x0000;
	public final static int DssExecutionFlagsExtensionCreateCube = 0x0001; //DDA
	public final static int DssExecutionFlagsExtensionPreviewIRR = 0x0002; //IR
	/**
	 * Jumps from bit 0x0002 to 0x0040; the bits between are unassigned here.
	 */
	public final static int DssExecutionFlagsExtensionNonUserAction = 0x0040;
}
