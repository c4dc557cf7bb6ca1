/*
 * Integer codes for file-transfer protocol choices; zero is reserved.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLFTPProtocol
{
	public final static int DssXmlFTPProtocolReserved = 0x0000;
	public final static int DssXmlFTPProtocolFTP = 0x0001;
	public final static int DssXmlFTPProtocolSFTP = 0x0002;
	public final static int DssXmlFTPProtocolFTPS = 0x0003;
	/**
	 * Equals the number of codes 0 through 3, one past the highest.
	 */
	public final static int DssXmlNCSFTPProtocolCount = 0x0004;
}
